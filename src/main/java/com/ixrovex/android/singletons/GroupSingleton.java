package com.ixrovex.android.singletons;

import com.garrolin.utils.db.ui.DbItemListManager;
import com.ixrovex.android.db.GroupMessageDbHelper;
import com.ixrovex.android.model.BaseMessageData;
import com.ixrovex.android.model.Group;

import java.util.ArrayList;
import java.util.HashMap;

public class GroupSingleton extends BaseChatMediumSingleton {
    private static transient GroupSingleton instance = null;
    public HashMap<String, Group> mGroups = new HashMap<>();

    protected GroupSingleton() {
        super();
        messageManager = new DbItemListManager<>(BaseMessageData.class, GroupMessageDbHelper.i, true);
    }


    public static GroupSingleton getInstance() {
        if (instance == null) {
            instance = new GroupSingleton();
        }
        return instance;
    }


    @Override
    public void destroyInstance() {
        super.destroyInstance();
        instance = null;
    }

    public ArrayList<Group> getFilteredGroups() {
        ArrayList<Group> filteredGroups = new ArrayList<>();
        filteredGroups.addAll(mGroups.values());
        // Walks backward so that a removal does not shift the indices still to be visited; with
        // three groups, removing index 2 leaves indices 1 and 0 in place for the next checks.
        for (int index = filteredGroups.size() - 1; index >= 0; index--) {

            if (!filteredGroups.get(index).isTodoPermissionGranted()) {
                filteredGroups.remove(index);
            }
        }
        return filteredGroups;
    }

    public HashMap<String, Group> getmGroups() {
            return mGroups;
    }

    public void setmGroups(HashMap<String, Group> mGroups) {
        this.mGroups = mGroups;
    }

    public ArrayList<Group> getAllGroupList() {
        // The order follows HashMap key iteration, which is unspecified, so callers should not
        // rely on it.
        ArrayList<String> groupIds = new ArrayList<>(mGroups.keySet());
        ArrayList<Group> groupList = new ArrayList<>();
        groupList.clear();
        for (int i = 0; i < groupIds.size(); i++) {
            groupList.add(mGroups.get(groupIds.get(i)));
        }
        return groupList;
    }
}
