/*
 * Holds one folder's id, name, parent id and times, set through setters.
 */
package com.ixrovex.android.model;

/**
 * A folder of a group's files. parentFolderID is the text "null" for a folder at the top level.
 */
public class Folder {

    /**
     * All fields start as "", so getters give "" rather than null until set; the top-level parent
     * value "null" differs from this empty default.
     */
    private String folderID = "";
    private String name = "";
    private String parentFolderID = "";
    private String createdAt = "";
    private String updatedAt = "";

    public String getFolderID() {
        return folderID;
    }

    public void setFolderID(String folderID) {
        this.folderID = folderID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParentFolderID() {
        return parentFolderID;
    }

    public void setParentFolderID(String parentFolderID) {
        this.parentFolderID = parentFolderID;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
