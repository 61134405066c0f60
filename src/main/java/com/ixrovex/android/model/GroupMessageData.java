/*
 * Group-chat message record that adds a group id to the shared message fields. The id is stored in
 * the same dialog_id column as direct-message channel ids and exposed as an int medium id.
 */
package com.ixrovex.android.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixrovex.android.db.BaseChatMessageDbHelper;

public class GroupMessageData extends BaseMessageData {

    private String groupId = "";

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    @Override
    public void initWithCursor(Cursor cursor) {
        super.initWithCursor(cursor);

        // Reads by column position after the base fields, so COLUMN_POS_DIALOG_ID must match the
        // dialog_id column written below.
        this.groupId = cursor.getString(BaseChatMessageDbHelper.COLUMN_POS_DIALOG_ID);
    }

    @Override
    public ContentValues objectToCursor() {
        ContentValues contentValues = super.objectToCursor();

        contentValues.put("dialog_id", groupId);

        return contentValues;
    }

    @Override
    public int getMediumId() {
        // The default "" or any non-numeric id throws NumberFormatException; setMediumId(5) stores
        // "5", which parses back to 5.
        return Integer.parseInt(groupId);
    }

    @Override
    public void setMediumId(int mediumId) {
        groupId = "" + mediumId;
    }
}
