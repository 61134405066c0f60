/*
 * Specialises the generic helper for tables keyed by an Integer, supplying update, delete and
 * lookup by key through WHERE clauses built from keyField and the numeric key. Object updates
 * remove the key column first, so only the other columns change.
 */
package com.garrolin.utils.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * @param <T> : Data Object
 */
public abstract class IntegerKeyDbHelper<T> extends BaseDbHelper<T, Integer> {

    @Override
    public int updateEntry(Integer key, ContentValues values) {
        SQLiteDatabase db = BaseDataBaseHandler.getInstance().getWritableDatabase();
        // The key is concatenated as a number. CONFLICT_REPLACE lets a unique-constraint clash
        // replace the other row. Returns the number of rows changed.
        return db.updateWithOnConflict(tableName, values, keyField + "=" + key, null, SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public int deleteEntry(Integer key) {
        SQLiteDatabase db = BaseDataBaseHandler.getInstance().getWritableDatabase();
        // Returns the number of rows deleted, 0 when the key is absent.
        return db.delete(tableName, keyField + "=" + key, null);
    }

    @Override
    public T getEntry(Integer key) {
        SQLiteDatabase db = BaseDataBaseHandler.getInstance().getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + tableName + " WHERE " + keyField + "=" + key + "", null);
        try {
            // Returns the first matching row or null; the finally block closes the cursor on both
            // paths.
            if (cursor.moveToFirst()) {
                return initialiseData(cursor);
            } else {
                return null;
            }
        } finally {
            cursor.close();
        }
    }

    @Override
    public int updateEntry(Integer key, T dataObj) {
        ContentValues values = initialiseContent(dataObj);
        // Overrides the base version so the key column stays out of the SET values.
        values.remove(keyField);
        return updateEntry(key, values);
    }

    @Override
    public int updateEntry(Integer primaryKey, String fieldName, int value) {
        ContentValues values = new ContentValues(1);
        values.put(fieldName, value);
        return updateEntry(primaryKey, values);
    }

    @Override
    public int updateEntry(Integer key, String fieldName, String value) {
        ContentValues values = new ContentValues(1);
        values.put(fieldName, value);
        return updateEntry(key, values);
    }

    public void deleteEntry(String fieldName, String entryValue) {
        SQLiteDatabase db = BaseDataBaseHandler.getInstance().getWritableDatabase();
        // Deletes every row whose field equals entryValue, which is bound as an argument; the
        // deleted count is discarded.
        db.delete(tableName, fieldName + "=?", new String[]{entryValue});
    }

}
