/*
 * Describes one stored file or link (ids, names, type, folder, timestamps, size, link and group)
 * and lets it pass between Android components as a Parcelable. Identity rests on resourceID:
 * equals and hashCode both use it, so collections treat two copies with the same id as one item.
 * isResourceEditPermissionGranted checks the shared group map in GroupSingleton to tell whether
 * the given group allows resource edits.
 */
package com.ixrovex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrovex.android.singletons.GroupSingleton;

import java.util.ArrayList;

// This model class represents resource object.
public class Resource implements Parcelable {

    public static final Creator<Resource> CREATOR = new Creator<Resource>() {
        @Override
        public Resource createFromParcel(Parcel in) {
            return new Resource(in);
        }

        @Override
        public Resource[] newArray(int size) {
            return new Resource[size];
        }
    };
    private String resourceID = "";
    /**
     * isLayoutAdded is neither written to nor read from the Parcel, so a rebuilt copy always has
     * it false.
     */
    private boolean isLayoutAdded = false;
    private String name = "";
    private String fileName = "";
    private String fileType = "";
    private String folderID = "";
    private String createdAt = "";
    private String updatedAt = "";
    /**
     * size is kept as text and starts as "0" rather than empty.
     */
    private String size = "0", link = "", resourceType = "";
    private String groupId = "";
    private boolean isSelected = false;

    public Resource() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, with resourceType after
     * groupId on both sides. Any new field must be added at the same position in each method.
     */
    protected Resource(Parcel in) {
        resourceID = in.readString();
        name = in.readString();
        fileName = in.readString();
        fileType = in.readString();
        folderID = in.readString();
        createdAt = in.readString();
        updatedAt = in.readString();
        size = in.readString();
        link = in.readString();
        groupId = in.readString();
        resourceType = in.readString();
        isSelected = in.readByte() != 0;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getResourceID() {
        return resourceID;
    }

    public void setResourceID(String resourceID) {
        this.resourceID = resourceID;
    }

    public boolean isLayoutAdded() {
        return isLayoutAdded;
    }

    public void setLayoutAdded(boolean layoutAdded) {
        isLayoutAdded = layoutAdded;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getFolderID() {
        return folderID;
    }

    public void setFolderID(String folderID) {
        this.folderID = folderID;
    }

    public String getCreatedAt() {
        return createdAt;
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

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(resourceID);
        dest.writeString(name);
        dest.writeString(fileName);
        dest.writeString(fileType);
        dest.writeString(folderID);
        dest.writeString(createdAt);
        dest.writeString(updatedAt);
        dest.writeString(size);
        dest.writeString(link);
        dest.writeString(groupId);
        dest.writeString(resourceType);
        dest.writeByte((byte) (isSelected ? 1 : 0));
    }

    @Override
    public int hashCode() {
        // Hashes by resourceID so it agrees with equals. When the id is null it falls back to
        // identity hashing, which matches the identity check that equals uses in that case.
        if (resourceID != null) {
            return resourceID.hashCode();
        }
        return super.hashCode();
    }

    /**
     * Equality is decided by resourceID, so two resources with the same resourceID are equal
     * whatever their other fields hold.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj != null) {
            if (obj instanceof Resource) {
                return resourceID != null ? resourceID.equals(((Resource) obj).resourceID) : this == obj;
            }
        }
        // For null or non-Resource arguments this is Object's identity check, which returns false.
        return super.equals(obj);
    }

    public boolean isResourceEditPermissionGranted(String currentGroupId) {
        // Copies the values of the shared group map into a list and scans it for the group whose
        // id equals currentGroupId, then returns that group's resource permission. For example,
        // with groups "4" and "7" and currentGroupId "7", group 7's flag is returned. When no
        // group matches, the result is false. currentGroupId must not be null, since equals is
        // called on it.
        ArrayList<Group> groups = new ArrayList<>();
        groups.clear();
        groups.addAll(GroupSingleton.getInstance().mGroups.values());
        for (int i = 0; i < groups.size(); i++) {
            if (currentGroupId.equals(groups.get(i).getId())) {
                return groups.get(i).isResourcePermissionGranted();
            }
        }
        return false;
    }
}
