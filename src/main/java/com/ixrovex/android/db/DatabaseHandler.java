/*
 * Concrete database handler for the chat tables. A fresh database gets the group, direct and
 * pending message tables. An upgrade from version two to three adds only the direct message table.
 * initialise creates the shared instance once, and later calls keep the first context.
 */
package com.ixrovex.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.garrolin.utils.db.BaseDataBaseHandler;

public class DatabaseHandler extends BaseDataBaseHandler {
    protected DatabaseHandler(Context context) {
        super(context);
    }

    @Override
    protected void upgradeDbFromTwoToThree(SQLiteDatabase db) {
        // Only dm_messages is new in this step. The other tables already exist.
        DirectMessageDbHelper.i.createTableInDb(db);
    }

    public static void initialise(Context context) {
        // Guards the shared instance so a second call with another context is ignored.
        if (instance == null) {
            instance = new DatabaseHandler(context);
        }
    }

    @Override
    protected void createTable(SQLiteDatabase db) {
        GroupMessageDbHelper.i.createTableInDb(db);
        DirectMessageDbHelper.i.createTableInDb(db);
        PendingChatMessageDbHelper.p.createTableInDb(db);
    }
}
