/*
 * Group message table, reached through i or getInstance. It keeps the base table name messages and
 * builds rows as GroupMessageData.
 */
package com.ixrovex.android.db;

import com.ixrovex.android.model.BaseMessageData;
import com.ixrovex.android.model.GroupMessageData;

public class GroupMessageDbHelper extends BaseChatMessageDbHelper {
    public static final GroupMessageDbHelper i = new GroupMessageDbHelper();
    public static GroupMessageDbHelper getInstance() { return i; }

    @Override
    protected void setTableNameAndKeyField() {
        super.setTableNameAndKeyField();
        // Sets the same value the base already set, so this helper shares the messages table name.
        this.tableName = "messages";
    }

    @Override
    protected BaseMessageData getNewMessage() {
        return new GroupMessageData();
    }

}
