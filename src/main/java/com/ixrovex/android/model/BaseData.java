package com.ixrovex.android.model;

import com.google.gson.annotations.SerializedName;

/**
 * Holds only the server id, so Gson finds no duplicate names in the subclasses. Objects of the
 * same class are equal when their ids are; without an id an object matches only itself.
 */
public class BaseData {

    @SerializedName("id")
    private Integer id;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object obj) {
        return obj == this || id != null && obj != null && obj.getClass() == getClass() && id.equals(((BaseData) obj).id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : super.hashCode();
    }
}
