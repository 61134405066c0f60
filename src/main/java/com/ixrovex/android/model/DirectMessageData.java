/*
 * Direct-message record that adds a channel id to the shared message fields. The id is kept as
 * text, stored in the chat database's dialog_id column and exposed as an int medium id.
 */
package com.ixrovex.android.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;
import com.ixrovex.android.db.BaseChatMessageDbHelper;

public class DirectMessageData extends BaseMessageData {

    @SerializedName("ChannelId")
    private String channelId = "";

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    @Override
    public void initWithCursor(Cursor cursor) {
        super.initWithCursor(cursor);

        // Reads by column position after the base fields are loaded, so COLUMN_POS_DIALOG_ID must
        // point at the dialog_id column written below.
        this.channelId = cursor.getString(BaseChatMessageDbHelper.COLUMN_POS_DIALOG_ID);
    }

    @Override
    public ContentValues objectToCursor() {
        ContentValues contentValues = super.objectToCursor();

        contentValues.put("dialog_id", channelId);

        return contentValues;
    }

    /**
     * Parses the stored text, for example "42" gives 42. The default "" or any non-numeric id
     * throws NumberFormatException.
     */
    @Override
    public int getMediumId() {
        return Integer.parseInt(channelId);
    }

    @Override
    public void setMediumId(int mediumId) {
        // Stores decimal text so getMediumId can parse it back.
        channelId = "" + mediumId;
    }
}
