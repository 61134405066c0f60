/*
 * Abstract base for SQLite message tables that use the text message_id as primary key. Subclasses
 * name the table and supply the concrete message object. Rows become objects through that object's
 * initWithCursor, and objects become rows through its objectToCursor. Search and field queries
 * read through the shared BaseDataBaseHandler instance, which must already exist when they are
 * called.
 */
package com.ixrovex.android.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.garrolin.utils.db.BaseDataBaseHandler;
import com.garrolin.utils.db.StringKeyDbHelper;
import com.ixrovex.android.model.BaseMessageData;

import java.util.List;

public abstract class BaseChatMessageDbHelper extends StringKeyDbHelper<BaseMessageData> {
    /**
     * Column indexes follow the CREATE TABLE order, with _id at 0: message_id 1, dialog_id 2,
     * sender_id 3, content 4, create_time 5, update_time 6, file_id 7, message_status 8,
     * is_bot_message 9. Reordering the columns means updating these too.
     */
    public static final int COLUMN_POS_CONTENT=4;
    public static final int COLUMN_POS_CREATED_AT=5;
    public static final int COLUMN_POS_DIALOG_ID=2;
    public static final int COLUMN_POS_FILE_ID=7;
    public static final int COLUMN_POS_IS_BOT_MESSAGE=9;
    public static final int COLUMN_POS_MESSAGE_ID=1;
    public static final int COLUMN_POS_MESSAGE_STATUS=8;
    public static final int COLUMN_POS_SENDER_ID=3;
    public static final int COLUMN_POS_UPDATED_AT=6;
    public static final String FIELD_CONTENT="content";
    public static final String FIELD_CREATE_TIME="create_time";
    public static final String FIELD_DIALOG_ID="dialog_id";
    public static final String FIELD_FILE_ID="file_id";
    public static final String FIELD_IS_BOT_MESSAGE="is_bot_message";
    public static final String FIELD_MESSAGE_ID="message_id";
    public static final String FIELD_MESSAGE_STATUS="message_status";
    public static final String FIELD_SENDER_ID="sender_id";
    public static final String FIELD_UPDATE_TIME="update_time";
    /**
     * Matches only the base default table name. Subclasses may overwrite tableName, so use
     * this.tableName for the real table.
     */
    public static final String TABLE_NAME="messages";

    protected abstract BaseMessageData getNewMessage();

    @Override
    protected void setTableNameAndKeyField() {
        // Subclasses call this first and then replace tableName. The key field stays message_id
        // for all of them.
        this.tableName = "messages";
        this.keyField = FIELD_MESSAGE_ID;
    }

    @Override
    public void createTableInDb(SQLiteDatabase db) {
        // IF NOT EXISTS makes repeat calls harmless, for example when dm_messages is created both
        // on a fresh install and on upgrade. A second row with the same message_id conflicts on
        // the primary key.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + this.tableName + " ( _id INTEGER , " + FIELD_MESSAGE_ID + " TEXT PRIMARY KEY , " + FIELD_DIALOG_ID + " TEXT , " + FIELD_SENDER_ID + " TEXT , " + "content" + " TEXT , " + FIELD_CREATE_TIME + " TEXT , " + FIELD_UPDATE_TIME + " TEXT , " + FIELD_FILE_ID + " TEXT , " + FIELD_MESSAGE_STATUS + " INTEGER , " + FIELD_IS_BOT_MESSAGE + " INTEGER )");
    }

    @Override
    public BaseMessageData initialiseData(Cursor cursor) {
        // The table has 10 columns. A cursor with fewer than 9 yields null instead of an object,
        // so callers must handle a null result.
        if (cursor.getColumnCount() < 9) {
            Log.e("TAG", "the_Field_Count_Is_Not_Sufficient_To_Initialise_Whole_Object_Hence_Returning_Without_Initialising_messages_Object");
            return null;
        }
        // getNewMessage decides the concrete type that fills itself from the cursor.
        BaseMessageData temp = getNewMessage();
        temp.initWithCursor(cursor);
        return temp;
    }

    @Override
    public ContentValues initialiseContent(BaseMessageData temp) {
        return temp.objectToCursor();
    }

    @Override
    public void deleteEntries(List<BaseMessageData> deleteList) {
        // Deletes one row per message by its id, each through a separate deleteEntry call. An
        // empty list does nothing.
        for (int i = 0; i < deleteList.size(); i++) {
            deleteEntry(deleteList.get(i).getId());
        }
    }

    @Override
    public String getKeyValue(BaseMessageData t) {
        return t.getId();
    }

    // The keyword is bound as a selection argument; only the column and table names are formatted in.
    private static final String WORD_WITH_STATEMENT_FILTER = "SELECT * FROM %s WHERE %s(%s LIKE  ? OR %s LIKE  ?)";

    /**
     * With condition "message_status", value 1 and keyword "hi", this runs SELECT * FROM <table>
     * WHERE message_status=1 AND (content LIKE ? OR content LIKE ?) with both arguments "%hi%". A
     * null condition drops the prefix. The caller must close the returned cursor.
     */
    public Cursor getWordMatches(String kewWord, String condition, int value) {
        String queryString = "";
        if (condition != null) {
            queryString = condition + "=" + value + " AND ";
        }
        String pattern = "%" + kewWord + "%";
        SQLiteDatabase db = BaseDataBaseHandler.getInstance().getReadableDatabase();
        return db.rawQuery(String.format(WORD_WITH_STATEMENT_FILTER, this.tableName, queryString, FIELD_CONTENT, FIELD_CONTENT), new String[]{pattern, pattern});

    }

    /**
     * Selects rows by dialog_id and hands them, together with condition and true, to the base
     * helper's getEntriesFromCursorDirection.
     */
    public List<BaseMessageData> getChatMessageForDialogId(int dialogId, int condition) {
        return getEntriesFromCursorDirection(getCursorForField(FIELD_DIALOG_ID, dialogId), condition, true);
    }

    private Cursor query(String selection, String[] selectionArgs, String[] columns) {
        SQLiteDatabase database = BaseDataBaseHandler.getInstance().getReadableDatabase();
        // Queries every column of this table whatever columns holds.
        Cursor cursor = database.query(this.tableName, null, selection, selectionArgs, null, null, null);

        if (cursor == null) {
            return null;
        } else if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        return cursor;

    }

    public List<BaseMessageData> getUnsavedMessage() {
        // Status 0 marks a message not yet saved.
        return getEntriesForField(FIELD_MESSAGE_STATUS, 0);
    }

    public BaseMessageData getLatestMessageSent(String senderId) {
        List<BaseMessageData> mesages = getEntriesForField(FIELD_SENDER_ID, senderId);
        // Takes the last element in the order getEntriesForField returns. If the sender has no
        // messages, it returns null.
        return mesages.size() > 0 ? mesages.get(mesages.size() - 1) : null;
    }
}
