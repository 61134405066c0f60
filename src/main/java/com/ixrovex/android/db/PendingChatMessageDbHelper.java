/*
 * Pending message table in pending_message, reached through p or getInstance. It shares the base
 * schema and builds rows as GroupMessageData, the same type as the group table.
 */
package com.ixrovex.android.db;

import com.ixrovex.android.model.BaseMessageData;
import com.ixrovex.android.model.GroupMessageData;

public class PendingChatMessageDbHelper extends BaseChatMessageDbHelper {
    public static final PendingChatMessageDbHelper p = new PendingChatMessageDbHelper();
    public static PendingChatMessageDbHelper getInstance() { return p; }

    @Override
    protected void setTableNameAndKeyField() {
        super.setTableNameAndKeyField();
        // Assigned after super, which would otherwise leave "messages".
        this.tableName = "pending_message";
    }

    @Override
    protected BaseMessageData getNewMessage() {
        return new GroupMessageData();
    }

}
