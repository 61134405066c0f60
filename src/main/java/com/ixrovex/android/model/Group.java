/*
 * Holds one group: its display data, invitation and bot flags, a selection flag for the UI and
 * four permission levels. It is passed between Android components as a Parcelable. The Parcel
 * constructor and writeToParcel must handle the same fields in the same order. isSelected is not
 * part of the parcel, so a recreated group starts unselected.
 */
package com.ixrovex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrovex.android.utils.AppConstants;

public class Group implements Parcelable {

    /**
     * Required by Parcelable; Android uses it to rebuild single groups and arrays of groups from a
     * Parcel.
     */
    public static final Creator<Group> CREATOR = new Creator<Group>() {
        @Override
        public Group createFromParcel(Parcel in) {
            return new Group(in);
        }

        @Override
        public Group[] newArray(int size) {
            return new Group[size];
        }
    };
    /**
     * String fields start as "" so a new Group's getters return no null, though setters and
     * readString can still store null.
     */
    private String id = "";
    private String name = "";
    private String icon = "";
    private String label = "";
    private String order = "";
    private boolean isInvitation = false;
    private boolean isBotActive = false;
    private String inviteeUserName = "";
    private boolean isSelected = false;
    /**
     * Permission levels start at 0 and are only compared against EDIT_PERMISSION.
     */
    private int adminPermissions;
    private int messagePermissions;
    private int resourcePermissions;
    private int todoPermissions;

    public Group() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: five strings, the invitation and bot flags
     * as bytes, the invitee name, then the admin, message, resource and to-do ints. Changing one
     * side without the other shifts every later field.
     */
    protected Group(Parcel in) {
        id = in.readString();
        name = in.readString();
        icon = in.readString();
        label = in.readString();
        order = in.readString();
        // Any non-zero byte reads as true.
        isInvitation = in.readByte() != 0;
        isBotActive = in.readByte() != 0;
        inviteeUserName = in.readString();
        adminPermissions = in.readInt();
        messagePermissions = in.readInt();
        resourcePermissions = in.readInt();
        todoPermissions = in.readInt();
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isBotActive() {
        return isBotActive;
    }

    public void setBotActive(boolean botActive) {
        isBotActive = botActive;
    }

    public boolean isInvitation() {
        return isInvitation;
    }

    public void setInvitation(boolean invitation) {
        isInvitation = invitation;
    }

    public String getInviteeUserName() {
        return inviteeUserName;
    }

    public void setInviteeUserName(String inviteeUserName) {
        this.inviteeUserName = inviteeUserName;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public int getAdminPermissions() {
        return adminPermissions;
    }

    public void setAdminPermissions(int adminPermissions) {
        this.adminPermissions = adminPermissions;
    }

    public int getMessagePermissions() {
        return messagePermissions;
    }

    public void setMessagePermissions(int messagePermissions) {
        this.messagePermissions = messagePermissions;
    }

    public int getResourcePermissions() {
        return resourcePermissions;
    }

    public void setResourcePermissions(int resourcePermissions) {
        this.resourcePermissions = resourcePermissions;
    }

    public int getTodoPermissions() {
        return todoPermissions;
    }

    public void setTodoPermissions(int todoPermissions) {
        this.todoPermissions = todoPermissions;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(icon);
        dest.writeString(label);
        dest.writeString(order);
        // Writes 1 for true and 0 for false, matching the readByte != 0 checks.
        dest.writeByte((byte) (isInvitation ? 1 : 0));
        dest.writeByte((byte) (isBotActive ? 1 : 0));
        dest.writeString(inviteeUserName);
        dest.writeInt(adminPermissions);
        dest.writeInt(messagePermissions);
        dest.writeInt(resourcePermissions);
        dest.writeInt(todoPermissions);
    }

    /**
     * Overwrites every field of this group with the other group's values, including isSelected,
     * which parceling drops; the argument must be non-null.
     */
    public void initWithGroup(Group group) {
        this.id = group.getId();
        this.name = group.getName();
        this.icon = group.getIcon();
        this.label = group.getLabel();
        this.order = group.getOrder();
        this.isInvitation = group.isInvitation();
        this.isBotActive = group.isBotActive();
        this.inviteeUserName = group.getInviteeUserName();
        isSelected = group.isSelected();
        adminPermissions = group.getAdminPermissions();
        messagePermissions = group.getMessagePermissions();
        resourcePermissions = group.getResourcePermissions();
        todoPermissions = group.getTodoPermissions();
    }

    /**
     * Granted when the level is at least EDIT_PERMISSION: a level exactly equal to it counts, one
     * below does not. The three checks below use the same rule for their own level.
     */
    public boolean isAdminPermissionGranted() {
        return adminPermissions >= AppConstants.EDIT_PERMISSION;
    }

    public boolean isTodoPermissionGranted() {
        return todoPermissions >= AppConstants.EDIT_PERMISSION;
    }

    public boolean isMessagePermissionGranted() {
        return messagePermissions >= AppConstants.EDIT_PERMISSION;
    }

    public boolean isResourcePermissionGranted() {
        return resourcePermissions >= AppConstants.EDIT_PERMISSION;
    }

}
