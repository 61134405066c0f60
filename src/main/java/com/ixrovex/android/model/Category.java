/*
 * Plain holder of six string fields that can move between components as a Parcel; the Parcel
 * constructor and writeToParcel carry the fields in one fixed order, and CREATOR is what Android
 * uses to rebuild an instance.
 */
package com.ixrovex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A to-do category of a group, parsed by hand from server JSON and passed between screens as a
 * Parcel. order is the server's sort position as text.
 */
public class Category implements Parcelable {

    /**
     * Android looks up this static field by name when unparcelling; newArray lets it build typed
     * arrays of categories.
     */
    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
    private String id;
    private String title;
    private String createdAt;
    private String updatedAt;
    private String row;
    private String order;

    public Category() {
    }

    /**
     * Reads the strings back in the order writeToParcel wrote them; a Parcel keeps no field names,
     * so a swapped or missing read shifts every later field.
     */
    protected Category(Parcel in) {
        id = in.readString();
        title = in.readString();
        createdAt = in.readString();
        updatedAt = in.readString();
        row = in.readString();
        order = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with the Parcel constructor.
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(createdAt);
        dest.writeString(updatedAt);
        dest.writeString(row);
        dest.writeString(order);
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setRow(String row) {
        this.row = row;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }
}
