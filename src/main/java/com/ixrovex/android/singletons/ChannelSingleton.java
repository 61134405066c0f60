/*
 * Lazily creates one shared channel state object whose message manager is built on the direct
 * message database helper, and adds a list of users to the base state. destroyInstance clears the
 * base state and then drops the static reference. The next getInstance therefore builds a new
 * object with a new message manager and an empty user list.
 */
package com.ixrovex.android.singletons;

import com.garrolin.utils.db.ui.DbItemListManager;
import com.ixrovex.android.db.DirectMessageDbHelper;
import com.ixrovex.android.model.BaseMessageData;
import com.ixrovex.android.model.ChannelData;
import com.ixrovex.android.model.UserData;

import java.util.ArrayList;
import java.util.List;

public class ChannelSingleton extends BaseChatMediumSingleton {
    private static transient ChannelSingleton instance = null;

    private List<ChannelData> channels;
    /**
     * List all the users related to current group
     */
    private List<UserData> listAllUsers = new ArrayList<UserData>();

    protected ChannelSingleton() {
        super();
        messageManager = new DbItemListManager<>(BaseMessageData.class, DirectMessageDbHelper.i, true);
    }

    public static ChannelSingleton getInstance() {
        if (instance == null) {
            instance = new ChannelSingleton();
        }
        return instance;
    }

    public List<UserData> getListAllUsers() {
        return listAllUsers;
    }

    public void setListAllUsers(List<UserData> listAllUsers) {
        this.listAllUsers = listAllUsers;
    }

    @Override
    public void destroyInstance() {
        super.destroyInstance();
        instance = null;
    }
}
