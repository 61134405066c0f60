/*
 * Holds a person shown in invitation lists: ids, names, contact details, avatar data, and
 * selection and invite flags. It is built from JSON by Gson, with first and last names under
 * lowercase keys, from the logged-in user's saved preferences through getInstance, or from a
 * Parcel. getInviteMemberObject fills the derived name and string user id in place on a parsed
 * object. Parceling carries most fields but not isInvited or botActive, which come back false.
 */
package com.ixrovex.android.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.ixrovex.android.utils.AppPreferences;

public class InviteMember extends BaseData implements Parcelable {

    /**
     * Required by Parcelable; Android uses it to rebuild members and member arrays from a Parcel.
     */
    public static final Creator<InviteMember> CREATOR = new Creator<InviteMember>() {
        @Override
        public InviteMember createFromParcel(Parcel in) {
            return new InviteMember(in);
        }

        @Override
        public InviteMember[] newArray(int size) {
            return new InviteMember[size];
        }
    };
    /**
     * String fields start as "" so a fresh object returns no null until a setter or parcel stores
     * one.
     */
    private String userId = "";
    private String createdAt = "";
    private String updatedAt = "";
    private String photoUrl = "";
    private String avatarColor = "";
    private String name = "";
    private String phoneNumber = "";
    private boolean isInvited = false;
    /**
     * Gson reads and writes this field under the JSON key firstname; lastName below uses lastname.
     */
    @SerializedName("firstname")
    private String firstName = "";
    @SerializedName("lastname")
    private String lastName = "";
    private String email = "";
    /**
     * Raw image bytes, null by default; a null array survives parceling, because writeByteArray
     * and createByteArray both handle null.
     */
    private byte[] photo = null;
    private boolean isSelected = false;
    private boolean botActive = false;

    public InviteMember() {

    }

    /**
     * Reads in the order writeToParcel writes: ten strings, the photo bytes, then the selection
     * byte. isInvited and botActive are not read and keep false.
     */
    protected InviteMember(Parcel in) {
        userId = in.readString();
        createdAt = in.readString();
        updatedAt = in.readString();
        photoUrl = in.readString();
        avatarColor = in.readString();
        name = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        phoneNumber = in.readString();
        email = in.readString();
        photo = in.createByteArray();
        isSelected = in.readByte() != 0;
    }

    /**
     * Builds a member for the logged-in user from stored preferences, each value defaulting to ""
     * when absent. Only the string userId is filled; the BaseData id is not set. The name joins
     * first and last with one space: "A" and "B" give "A B", and two empty names give a single
     * space.
     */
    public static InviteMember getInstance(Context context) {

        InviteMember inviteMember = new InviteMember();

        String idAsString = AppPreferences.getString("prefs_logged_in_user_id", "", context);
        inviteMember.setUserId(idAsString);

        String email = AppPreferences.getString("prefs_email", "", context);
        inviteMember.setEmail(email);

        String avtarColor = AppPreferences.getString("prefs_logged_in_user_avtar_color", "", context);
        inviteMember.setAvtarColor(avtarColor);

        String photoUrl = AppPreferences.getString("prefs_logged_in_user_avtar_url", "", context);
        inviteMember.setPhotoUrl(photoUrl);

        String phoneNumber = AppPreferences.getString("pref_logged_in_user_phone_number", "", context);
        inviteMember.setPhoneNumber(phoneNumber);

        String firstName = AppPreferences.getString("prefs_logged_in_user_first_name", "", context);
        inviteMember.setFirstName(firstName);

        String lastName = AppPreferences.getString("prefs_logged_in_user_last_name", "", context);
        inviteMember.setLastName(lastName);

        phoneNumber = AppPreferences.getString("pref_logged_in_user_phone_number", "", context);
        inviteMember.setPhoneNumber(phoneNumber);
        inviteMember.setName(inviteMember.getFirstName() + " " + inviteMember.getLastName());
        return inviteMember;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(createdAt);
        dest.writeString(updatedAt);
        dest.writeString(photoUrl);
        dest.writeString(avatarColor);
        dest.writeString(name);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(phoneNumber);
        dest.writeString(email);
        // The photo may be null here; see the field.
        dest.writeByteArray(photo);
        dest.writeByte((byte) (isSelected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Changes and returns this same object, not a copy. The name becomes "first last" and userId
     * becomes the decimal text of the BaseData id, so id 15 gives "15". Call it after the names
     * and id are filled, as they are after Gson parsing.
     */
    public InviteMember getInviteMemberObject() {
        setName(getFirstName() + " " + getLastName());
        setUserId("" + getId());
        setAvtarColor(getAvtarColor());
        setPhotoUrl(getPhotoUrl());
        return this;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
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

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isBotActive() {
        return botActive;
    }

    public void setBotActive(boolean botActive) {
        this.botActive = botActive;
    }

    public byte[] getPhoto() {
        return photo;
    }

    public void setPhoto(byte[] photo) {
        this.photo = photo;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public boolean isInvited() {
        return isInvited;
    }

    public void setInvited(boolean invited) {
        isInvited = invited;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getAvtarColor() {
        return avatarColor;
    }

    public void setAvtarColor(String avatarColor) {
        this.avatarColor = avatarColor;
    }

}
