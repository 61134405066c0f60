/*
 * Represents a user by adding profile fields, which Gson fills by JSON key, to the InviteMember
 * data it extends, and lets that user serve as a BaseItemInfo item. The BaseItemInfo methods read
 * InviteMember data, while the channel, message, date and unread methods return fixed empty
 * values. The name, photo and id accessors are overridden so that getUserName, getUserAvatarUrl
 * and getUserId follow the full name, the avatar and the numeric id.
 */
package com.ixrovex.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserData extends InviteMember implements BaseItemInfo {

    @SerializedName("promotionCodes")
    @Expose
    private PromotionCodeData promotionCodes;

    @SerializedName("timeZone")
    @Expose
    private Object timeZone;

    @SerializedName("avatar")
    @Expose
    private String avatar;

    @SerializedName("timeFormat24h")
    @Expose
    private Boolean timeFormat24h;

    @SerializedName("age")
    @Expose
    private Integer age;

    @SerializedName("language")
    @Expose
    private String language;

    @SerializedName("themeVisual")
    @Expose
    private String themeVisual;

    @SerializedName("themeType")
    @Expose
    private String themeType;

    @SerializedName("facebookAvatar")
    @Expose
    private Object facebookAvatar;

    /**
     * userInChannel has no setter, so only Gson deserialization fills it.
     */
    @SerializedName("UserInChannel")
    @Expose
    private UserInChannelData userInChannel;

    public PromotionCodeData getPromotionCodes() {
        return promotionCodes;
    }

    public void setPromotionCodes(PromotionCodeData promotionCodes) {
        this.promotionCodes = promotionCodes;
    }

    public Object getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(Object timeZone) {
        this.timeZone = timeZone;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Boolean getTimeFormat24h() {
        return timeFormat24h;
    }

    public void setTimeFormat24h(Boolean timeFormat24h) {
        this.timeFormat24h = timeFormat24h;
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getThemeVisual() {
        return themeVisual;
    }

    public void setThemeVisual(String themeVisual) {
        this.themeVisual = themeVisual;
    }

    public String getThemeType() {
        return themeType;
    }

    public void setThemeType(String themeType) {
        this.themeType = themeType;
    }

    public Object getFacebookAvatar() {
        return facebookAvatar;
    }

    public void setFacebookAvatar(Object facebookAvatar) {
        this.facebookAvatar = facebookAvatar;
    }

    public UserInChannelData getUserInChannel() {
        return userInChannel;
    }

    @Override
    public String getUserName() {
        return getName();
    }

    @Override
    public String getUserAvatarUrl() {
        return this.getPhotoUrl();
    }

    @Override
    public String getUserAvatarColor() {
        return this.getAvtarColor();
    }

    @Override
    public int getUserUniqueId() {
        return this.getId();
    }

    /**
     * A user item belongs to no channel and carries no message: the channel id is 0, there is no
     * latest message, the date is 0 and it is never unread.
     */
    @Override
    public int getChannelId() {
        return 0;
    }

    @Override
    public Object getLatestMessage() {
        return null;
    }

    @Override
    public long getLatestUpdateDate() {
        return 0;
    }

    @Override
    public boolean isUnreadMessage() {
        return false;
    }

    /**
     * Turns the numeric id into text; for example, 42 gives "42".
     */
    @Override
    public String getUserId() {
        return getId() + "";
    }

    /**
     * Stores the string through the parent, then parses it into the numeric id. A non-numeric
     * value such as "abc" makes Integer.parseInt throw NumberFormatException after the parent has
     * already stored it.
     */
    @Override
    public void setUserId(String userId) {
        super.setUserId(userId);
        this.setId(Integer.parseInt(userId));
    }

    /**
     * Joins the first and last name with a space; a null part appears as the text "null".
     */
    @Override
    public String getName() {
        return getFirstName() + " " + getLastName();
    }

    /**
     * Returns the avatar field in place of the parent's photo URL, so getUserAvatarUrl also yields
     * the avatar.
     */
    @Override
    public String getPhotoUrl() {
        return avatar;
    }

    @Override
    public String toString() {
        return "userId =" + getUserId() + " FirstName = " + getFirstName();
    }
}
