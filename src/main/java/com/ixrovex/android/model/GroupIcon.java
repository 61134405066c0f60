package com.ixrovex.android.model;

/**
 * A group icon: the key the server stores, its drawable and its place in the icon picker.
 */
public class GroupIcon {

    private final String name;
    private final int drawableResource;
    private final int order;

    public GroupIcon(String name, int drawableResource, int order) {
        this.name = name;
        this.drawableResource = drawableResource;
        this.order = order;
    }

    public String getName() {
        return name;
    }

    public int getDrawableResource() {
        return drawableResource;
    }

    public int getOrder() {
        return order;
    }
}
