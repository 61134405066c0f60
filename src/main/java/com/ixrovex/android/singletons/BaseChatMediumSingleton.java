/*
 * Holds the chat state shared by the group and channel singletons: a message list manager that
 * subclasses create, the current medium id, and category and member maps keyed by string. The
 * setters for the id and the member map record the time they ran in groupIdIntializeTime and
 * userFetchTime. destroyInstance stamps lastDestroyTime and nulls both maps, so they must be set
 * again before they are read.
 */
package com.ixrovex.android.singletons;

import com.garrolin.utils.db.ui.DbItemListManager;
import com.ixrovex.android.model.BaseMessageData;
import com.ixrovex.android.model.Category;
import com.ixrovex.android.model.InviteMember;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BaseChatMediumSingleton {
    protected transient DbItemListManager<BaseMessageData, String> messageManager;
    public transient List<BaseMessageData> removedMessage = new ArrayList<>();
    /**
     * Zero means no medium is selected, and destroyInstance sets it back to zero.
     */
    protected int mediumId = 0; //@GroupId or @ChannelId
    public String debugGroupId = "";
    protected long groupIdIntializeTime = 0;
    public long userFetchTime = 0;
    public long lastDestroyTime = 0;

    protected HashMap<String, Category> categories = new HashMap<>();
    protected HashMap<String, InviteMember> usersInGroup = new HashMap<>();

    protected BaseChatMediumSingleton() {
    }

    public HashMap<String, Category> getCategories() {
        return categories;
    }

    public void setCategories(HashMap<String, Category> categories) {
        this.categories = categories;
    }

    public HashMap<String, InviteMember> getUsersInGroup() {
        return usersInGroup;
    }

    public void setUsersInGroup(HashMap<String, InviteMember> usersInGroup) {
        // The time is recorded before the swap, so userFetchTime reflects the last call whatever
        // map is passed, null included.
        this.userFetchTime = System.currentTimeMillis();
        this.usersInGroup = usersInGroup;
    }

    public void destroyInstance() {
        lastDestroyTime = System.currentTimeMillis();
        // After this, getCategories and getUsersInGroup return null until their setters run again,
        // so code that iterates them must check first.
        categories = null;
        usersInGroup = null;
        mediumId = 0;
    }

    public DbItemListManager<BaseMessageData, String> getMessageManager() {
        return messageManager;
    }

    public int getMediumId() {
        return mediumId;
    }

    public void setMediumId(int mediumId) {
        groupIdIntializeTime = System.currentTimeMillis();
        this.mediumId = mediumId;
    }
}
