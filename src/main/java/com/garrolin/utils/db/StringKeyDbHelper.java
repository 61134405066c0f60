/*
 * Specialises the generic database helper for tables keyed by a string. Each read, update and
 * delete runs against the inherited tableName and keyField through the shared BaseDataBaseHandler
 * instance. Every key goes through DatabaseUtils.sqlEscapeString, which wraps it in single quotes
 * and doubles any quotes inside it, so it becomes a SQL string literal in the WHERE clause.
 */
package com.garrolin.utils.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

public abstract class StringKeyDbHelper<T> extends BaseDbHelper<T, String> {

    public int deleteEntry(String dataKey) {
        SQLiteDatabase sqLiteDatabase = BaseDataBaseHandler.getInstance().getWritableDatabase();
        return sqLiteDatabase
                .delete(tableName, keyField + "=" + DatabaseUtils.sqlEscapeString(dataKey), null);
    }

    /**
     * Builds the result with initialiseData from the first matching row only, or returns null when
     * no row has the key; the cursor is closed in both cases.
     */
    public T getEntry(String dataKey) {
        SQLiteDatabase db = BaseDataBaseHandler.getInstance().getReadableDatabase();
        T data = null;
        Cursor cursor = db
                .rawQuery("SELECT * FROM " + tableName + " WHERE " + keyField + "=" + DatabaseUtils
                        .sqlEscapeString(dataKey), null);
        if (cursor.moveToFirst()) {
            data = initialiseData(cursor);
        }
        cursor.close();
        return data;
    }

    public int updateEntry(String dataKey, T data) {
        ContentValues contentValues = initialiseContent(data);
        // Removing the key column stops the update from rewriting the row's key.
        contentValues.remove(keyField);
        return updateEntry(dataKey, contentValues);
    }

    @Override
    public int updateEntry(String dataKey, String field, int value) {
        ContentValues contentValues = new ContentValues(1);
        contentValues.put(field, value);
        return updateEntry(dataKey, contentValues);
    }

    @Override
    public int updateEntry(String dataKey, String field, String value) {
        ContentValues contentValues = new ContentValues(1);
        contentValues.put(field, value);
        return updateEntry(dataKey, contentValues);
    }

    public int updateEntry(String dataKey, ContentValues contentValues) {
        SQLiteDatabase sqLiteDatabase = BaseDataBaseHandler.getInstance().getWritableDatabase();
        // Returns the number of rows changed; with CONFLICT_REPLACE, a row that breaks a
        // uniqueness constraint is deleted before the new values are written.
        return sqLiteDatabase.updateWithOnConflict(tableName, contentValues,
                keyField + "=" + DatabaseUtils.sqlEscapeString(dataKey), null,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

}
