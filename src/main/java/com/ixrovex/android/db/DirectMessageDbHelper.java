/*
 * Direct message table: same schema and key as the base, stored in dm_messages, with rows built as
 * DirectMessageData.
 */
package com.ixrovex.android.db;

import com.ixrovex.android.model.BaseMessageData;
import com.ixrovex.android.model.DirectMessageData;

public class DirectMessageDbHelper extends BaseChatMessageDbHelper {
    public static final DirectMessageDbHelper i = new DirectMessageDbHelper();

    @Override
    protected void setTableNameAndKeyField() {
        super.setTableNameAndKeyField();
        // Has to come after the super call, because the base sets tableName to "messages".
        this.tableName = "dm_messages";
    }

    @Override
    protected BaseMessageData getNewMessage() {
        return new DirectMessageData();
    }

}
