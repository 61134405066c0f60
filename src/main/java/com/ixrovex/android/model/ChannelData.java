/*
 * Holds one chat channel as parsed by Gson and answers the BaseItemInfo questions for a list row.
 * Most per-user answers go through getFeaturedUser. It uses the featured user sent by the server,
 * or else picks the first member whose id differs from the logged-in id stored in AppPreferences.
 * When no such user is found, the name is empty, the avatar url and color are null, and the unique
 * id is 0. The update time is parsed from the updatedAt string, with 0 as the fallback.
 */
package com.ixrovex.android.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ixrovex.android.utils.AppConstants;
import com.ixrovex.android.utils.AppPreferences;
import com.ixrovex.android.utils.AppSingleton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChannelData extends BaseData implements BaseItemInfo {

    @SerializedName("deleted")
    @Expose
    private Boolean deleted;
    @SerializedName("type")
    @Expose
    private String type;
    /**
     * A primitive long, so an absent JSON key leaves 0 rather than null.
     */
    @SerializedName("lastDirectMessage")
    @Expose
    private long lastDirectMessage;
    @SerializedName("createdAt")
    @Expose
    private String createdAt;
    @SerializedName("updatedAt")
    @Expose
    private String updatedAt;
    @SerializedName("Users")
    @Expose
    private List<UserData> users = null;
    @SerializedName("UserInChannel")
    @Expose
    private UserInChannelData userInChannel;
    @SerializedName("open")
    @Expose
    private Boolean open;
    @SerializedName("active")
    @Expose
    private Boolean active;
    @SerializedName("new")
    @Expose
    private Boolean _new;

    private ArrayList<DirectMessageData> DirectMessages;

    @SerializedName("featuredUser")
    @Expose
    private UserData featuredUser;

    @SerializedName("unreadMessages")
    @Expose
    private Boolean unreadMessages;

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getLastDirectMessage() {
        return lastDirectMessage;
    }

    public void setLastDirectMessage(long lastDirectMessage) {
        this.lastDirectMessage = lastDirectMessage;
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

    public List<UserData> getUsers() {
        return users;
    }

    public void setUsers(List<UserData> users) {
        this.users = users;
    }

    public UserInChannelData getUserInChannel() {
        return userInChannel;
    }

    public void setUserInChannel(UserInChannelData userInChannel) {
        this.userInChannel = userInChannel;
    }

    public Boolean getOpen() {
        return open;
    }

    public void setOpen(Boolean open) {
        this.open = open;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public Boolean getNew() {
        return _new;
    }

    public void setNew(Boolean _new) {
        this._new = _new;
    }

    public Boolean getUnreadMessages() {
        return unreadMessages;
    }

    public void setUnreadMessages(Boolean unreadMessages) {
        this.unreadMessages = unreadMessages;
    }

    /**
     * Prefers the explicit featuredUser. Without one it derives the other participant on every
     * call, so the result follows the logged-in id currently stored in preferences.
     */
    public UserData getFeaturedUser() {
        return featuredUser != null ? featuredUser : getOtherPersonFromUsers();
    }

    public void setFeaturedUser(UserData featuredUser) {
        this.featuredUser = featuredUser;
    }

    @Override
    public String getUserName() {
        UserData featured = getFeaturedUser();
        if (featured == null) return "";
        // Joins the names with one space; a null name part is printed as the text null by string
        // concatenation.
        return featured.getFirstName() + " " + featured.getLastName();
    }

    @Override
    public Object getLatestMessage() {
        // Returns the lastDirectMessage long, boxed as a Long, not a message object.
        return getLastDirectMessage();
    }

    @Override
    public String getUserAvatarUrl() {
        UserData featured = getFeaturedUser();
        return featured != null ? featured.getUserAvatarUrl() : null;
    }

    @Override
    public String getUserAvatarColor() {
        UserData featured = getFeaturedUser();
        return featured != null ? featured.getUserAvatarColor() : null;
    }

    @Override
    public int getUserUniqueId() {
      UserData featured = getFeaturedUser();

      // 0 stands for "no other participant"; toString treats it that way too.
      if (featured == null) return 0;

        return featured.getId();
    }

    /**
     * Returns the first member whose id, written as decimal text, differs from the logged-in id.
     * For example, logged-in "7" with members 7 and 12 returns member 12. A null list, or one with
     * 0 or 1 members, returns null without checking. Every member id must be non-null, because
     * intValue is called on it.
     */
    private UserData getOtherPersonFromUsers() {

        // With no stored id the default "" differs from every member id, so the first member is
        // picked.
        String mLoggedInUserId = AppPreferences.getString("prefs_logged_in_user_id", "", AppSingleton.getContext());

        if (this.users != null && this.users.size() > 1) {
            for (int i = 0; i < users.size(); i++) {
                if (!mLoggedInUserId.equals("" + users.get(i).getId().intValue())) {
                    return users.get(i);
                }
            }
        }

        return null;
    }

    public ArrayList<DirectMessageData> getDirectMessages() {
        return DirectMessages;
    }

    public void setDirectMessages(ArrayList<DirectMessageData> directMessages) {
        DirectMessages = directMessages;
    }

    @Override
    public int getChannelId() {
        // Unboxes the id inherited from BaseData, so the id must be set before this is called.
        return getId();
    }

    @Override
    public boolean isUnreadMessage() {
        // A null unreadMessages counts as read.
        return Boolean.TRUE.equals(getUnreadMessages());
    }

    @Override
    public long getLatestUpdateDate() {

        // A null or empty updatedAt gives 0, the same value as an unparsable one, so callers
        // cannot tell the two apart.
        if (TextUtils.isEmpty(updatedAt)) return 0;

        // Uses the app-wide full date-time pattern; text that does not match throws
        // ParseException, which is turned into 0 below.
        SimpleDateFormat mDateFormat = AppConstants.DATE_TIME_FORMAT_FULL;
        try {
            Date date = mDateFormat.parse(updatedAt);
            return date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public String toString() {
        // Returns an empty string unless the unread flag, the id and another participant are all
        // present. The getUserUniqueId check may read preferences through getOtherPersonFromUsers.
        if (getUnreadMessages() == null || getId() == null || getUserUniqueId() == 0) return "";

        return "Id - " + getId() + " Other user " + getUserUniqueId() + "unreadMessages" + getUnreadMessages();
    }
}
