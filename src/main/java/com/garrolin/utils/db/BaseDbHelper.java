/*
 * Generic table access built on the shared handler from BaseDataBaseHandler.getInstance(). Each
 * subclass names its table and key column in setTableNameAndKeyField and supplies the row mapping
 * through the ITable methods initialiseData, initialiseContent and getKeyValue. Inserts, updates
 * and deletes turn objects into ContentValues and pass them to SQLite. Reads run raw SELECT
 * statements and turn each cursor row into an object through the getEntriesFromCursor overloads,
 * which also apply limits and reversal. DbRawQueryTask does the same kind of read on a background
 * thread and hands the list to a listener on the main thread.
 */
package com.garrolin.utils.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @param <T> : Data Object
 * @param <K> : Key Value Object : String/Integer/ Any other
 */
public abstract class BaseDbHelper<T, K> implements ITable<T, K> {
    /**
     * Set by setTableNameAndKeyField during construction and concatenated into every statement
     * here.
     */
    public String tableName = null;
    public static final String FIELD_ID = "_id";
    /**
     * Key column used in update WHERE clauses; updateEntriesInTable removes it from the values
     * before writing.
     */
    public String keyField;


    /**
     * Calls the abstract hook from the constructor, so the subclass implementation runs before the
     * subclass's own field initialisers and must not depend on them.
     */
    public BaseDbHelper() {
        setTableNameAndKeyField();
    }

    @Override
    public void clearTable() {
        SQLiteDatabase db = BaseDataBaseHandler.getInstance().getWritableDatabase();
        // A null where clause deletes every row but keeps the table.
        db.delete(tableName, null, null);
    }

    @Override
    public long addEntryInTable(T type) {
        SQLiteDatabase db = BaseDataBaseHandler.getInstance().getWritableDatabase();
        ContentValues values = initialiseContent(type);
        // CONFLICT_IGNORE skips a row that clashes with a unique or primary key constraint, and
        // the call then returns -1 instead of a row id.
        return db.insertWithOnConflict(tableName, "", values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    @Override
    public void addEntriesInTable(List<T> dataList) {
        SQLiteDatabase db = BaseDataBaseHandler.getInstance().getWritableDatabase();

        // Each object is a separate insert, and clashing rows are skipped as in addEntryInTable.
        for (T dataObj : dataList) {
            ContentValues values = initialiseContent(dataObj);
            db.insertWithOnConflict(tableName, "", values, SQLiteDatabase.CONFLICT_IGNORE);
        }
    }

    @Override
    public void deleteEntries(List<T> dataList) {
        // Deletes one row per object by its key through the subclass's deleteEntry.
        for (int i = 0; i < dataList.size(); i++) {
            deleteEntry(getKeyValue(dataList.get(i)));
        }
    }

    @Override
    public List<T> getEntries(int limit, boolean isReverseOrder) {
        List<T> dataList = new ArrayList<>();

        SQLiteDatabase db = BaseDataBaseHandler.getInstance().getWritableDatabase();

        String selectQuery = "SELECT  * FROM " + tableName;

        Cursor dbCursor = db.rawQuery(selectQuery, null);
        // Limit and reversal are applied in Java after querying the whole table; e.g. limit 3 with
        // reverse true reads rows 1, 2, 3 in cursor order and returns 3, 2, 1.
        dataList = getEntriesFromCursor(dbCursor, limit, isReverseOrder);
        dbCursor.close();
        return dataList;
    }

    @Override
    public Map<K, T> getEntriesInMap(int limit) {

        Map<K, T> dataList = new HashMap<>();

        SQLiteDatabase db = BaseDataBaseHandler.getInstance().getWritableDatabase();

        String selectQuery = "SELECT  * FROM " + tableName;
        Cursor dbCursor = db.rawQuery(selectQuery, null);

        // A limit below 1 reads every row. Rows that share a key overwrite earlier ones, so the
        // map can hold fewer entries than rows read.
        if (limit < 1) {
            if (dbCursor.moveToFirst()) {
                do {
                    T dataObj = initialiseData(dbCursor);
                    dataList.put(getKeyValue(dataObj), dataObj);
                } while (dbCursor.moveToNext());
            }
        } else {
            if (dbCursor.moveToFirst()) {
                do {
                    T dataObj = initialiseData(dbCursor);
                    dataList.put(getKeyValue(dataObj), dataObj);
                } while (--limit != 0 && dbCursor.moveToNext());
            }
        }
        dbCursor.close();
        return dataList;
    }

    @Override
    public int getNumberOfEntries() {
        // Counts by loading and mapping every row; -1 means no limit.
        return getEntries(-1, false).size();
    }

    @Override
    public int updateEntry(K key, T dataObj) {
        // Unlike updateEntriesInTable, this leaves the key column in the values and writes through
        // the subclass's updateEntry(K, ContentValues).
        ContentValues values = initialiseContent(dataObj);
        return updateEntry(key, values);
    }

    @Override
    public int updateEntry(K primaryKey, String fieldName, int value) {
        // A single-entry ContentValues changes only fieldName in the matching row.
        ContentValues values = new ContentValues(1);
        values.put(fieldName, value);
        return updateEntry(primaryKey, values);
    }

    @Override
    public int updateEntry(K key, String fieldName, String value) {
        ContentValues values = new ContentValues(1);
        values.put(fieldName, value);
        return updateEntry(key, values);
    }

    @Override
    public void updateEntriesInTable(List<T> dataList) {
        SQLiteDatabase db = BaseDataBaseHandler.getInstance().getWritableDatabase();
        for (T dataObj : dataList) {
            ContentValues values = initialiseContent(dataObj);
            // The key appears only in the WHERE clause, so it is removed from the SET values.
            values.remove(keyField);
            // The key is bound as its String.valueOf text. CONFLICT_REPLACE lets an update that
            // would break a unique constraint replace the conflicting row.
            db.updateWithOnConflict(tableName, values, keyField + "=?", new String[]{String.valueOf(getKeyValue(dataObj))}, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    @Override
    public Cursor getCursor() {
        // Returns an open cursor over every row; the caller must close it.
        return BaseDataBaseHandler.getInstance().getWritableDatabase().rawQuery("SELECT  * FROM " + tableName, null);
    }

    @Override
    public List<T> getEntriesForField(String field, int value) {
        // The cursor is closed here after mapping, so callers get only the list.
        Cursor messageCursor = getCursorForField(field, value);
        List<T> entriesList = getEntriesFromCursor(messageCursor);
        messageCursor.close();
        return entriesList;
    }

    @Override
    public Cursor getCursorForField(String field, int value) {
        SQLiteDatabase db = BaseDataBaseHandler.getInstance().getReadableDatabase();
        // The int is concatenated into the SQL as a plain number.
        return db.rawQuery("SELECT * FROM "+ tableName +" WHERE " + field + "=" + value, null);
    }

    @Override
    public List<T> getEntriesForField(String field, String value) {
        Cursor messageCursor = getCursorForField(field, value);
        List<T> entriesList = getEntriesFromCursor(messageCursor);
        messageCursor.close();
        return entriesList;
    }

    @Override
    public Cursor getCursorForField(String field, String value) {
        SQLiteDatabase db = BaseDataBaseHandler.getInstance().getReadableDatabase();
        // sqlEscapeString wraps the value in single quotes and doubles any inner quote, e.g.
        // O'Neil becomes 'O''Neil', so it can be concatenated into the statement.
        value = DatabaseUtils.sqlEscapeString(value);
        return db.rawQuery("SELECT * FROM " + tableName + " WHERE " + field + "=" + value, null);
    }

    @Override
    public List<T> getEntriesFromCursor(Cursor messageCursor) {
        List<T> list = new ArrayList<>();
        // A null cursor yields an empty list rather than an exception.
        if (messageCursor == null) {
            return list;
        }
        if (messageCursor.moveToFirst()) {
            do {
                T message = initialiseData(messageCursor);
                list.add(message);
            } while (messageCursor.moveToNext());
        }
        return list;
    }

    public List<T> getEntriesForField(String field, String value, int limit) {
        // Passes true for reversal; with limit 2 over rows A, B, C the first two rows are taken
        // and returned as B, A.
        return getEntriesFromCursor(getCursorForField(field, value), limit, true);
    }

    public void getEntriesAsync(int limit, boolean isReverseOrder, DbQueryTaskListener listener) {
        String selectQuery = "SELECT  * FROM " + tableName;

        // No selection arguments are bound. A limit of 0 maps every row without reversal; any
        // other value goes through the limit and reverse logic.
        new DbRawQueryTask(listener, null, limit, isReverseOrder).execute(selectQuery);
    }

    public void getEntriesAsync(int limit, String sortField, boolean isReverseOrder, DbQueryTaskListener listener) {
        // The SQL already sorts ascending by sortField, and the flag is inverted before it reaches
        // the task. With isReverseOrder false and limit 2 over values 1, 2, 3, rows 1 and 2 are
        // taken and returned as 2, 1. A limit of 0 skips reversal and returns ascending order.
        String selectQuery = "SELECT  * FROM " + tableName + " ORDER BY " + sortField + " ASC ";

        new DbRawQueryTask(listener, null, limit, !isReverseOrder).execute(selectQuery);
    }

    /**
     * A limit below 1 maps every row; otherwise only the first limit rows. Reversal is applied
     * last, to the rows already taken, and the cursor is left open for the caller.
     */
    public List<T> getEntriesFromCursor(Cursor messageCursor, int limit, boolean isReverseOrder) {
        ArrayList<T> dataList = new ArrayList<>();

        if (limit < 1) {
            if (messageCursor.moveToFirst()) {
                do {
                    T data = initialiseData(messageCursor);
                    dataList.add(data);
                } while (messageCursor.moveToNext());
            }
        } else {
            if (messageCursor.moveToFirst()) {
                do {
                    T data = initialiseData(messageCursor);
                    dataList.add(data);
                } while (--limit != 0 && messageCursor.moveToNext());
            }
        }
        if (isReverseOrder) {
            Collections.reverse(dataList);
        }
        return dataList;
    }

    /**
     * With isBackCalling true and a positive limit, it walks back from the last row and then
     * reverses, returning the last limit rows in cursor order; e.g. rows A to E with limit 2 give
     * D, E. A limit below 1 ignores the direction and returns all rows.
     */
    public List<T> getEntriesFromCursorDirection(Cursor messageCursor, int limit, boolean isBackCalling) {
        ArrayList<T> dataList = new ArrayList<>();

        if (limit < 1) {
            if (messageCursor.moveToFirst()) {
                do {
                    T data = initialiseData(messageCursor);
                    dataList.add(data);
                } while (messageCursor.moveToNext());
            }
        } else {
            if (isBackCalling) {
                if (messageCursor.moveToLast()) {
                    do {
                        T data = initialiseData(messageCursor);
                        dataList.add(data);
                    } while (--limit != 0 && messageCursor.moveToPrevious());
                    // Restores cursor order after the backwards walk.
                    Collections.reverse(dataList);
                }
            } else {
                if (messageCursor.moveToFirst()) {
                    do {
                        T data = initialiseData(messageCursor);
                        dataList.add(data);
                    } while (--limit != 0 && messageCursor.moveToNext());
                }
            }
        }
        return dataList;
    }

    public List<T> getEntriesForField(String field, int value, int limit) {
        // An empty orderBy reaches the five-argument overload, so the SQL ends in "LIMIT n" with
        // no ORDER BY.
        return getEntriesFromCursor(getCursorForField(field, value, null, "", limit));
    }

    public List<T> getEntriesForField(String field, int value, String order, int limit) {
        // Closes the cursor after mapping, like the two-argument overloads.
        Cursor messageCursor = getCursorForField(field, value, order, limit);
        List<T> entriesList = getEntriesFromCursor(messageCursor);
        messageCursor.close();
        return entriesList;
    }

    public List<T> getEntriesForField(String field, String value, String order, int limit) {
        return getEntriesFromCursor(getCursorForField(field, value, order, limit));
    }

    public List<T> getEntriesForField(String[] field, String[] value, String order, int limit) throws Exception {
        Cursor messageCursor = getCursorForField(field, value, order, limit);
        List<T> entriesList = getEntriesFromCursor(messageCursor);
        messageCursor.close();
        return entriesList;
    }

    public List<T> getEntriesForField(String field, int value, String[] order, String orderField, int limit) {
        // Only orderField reaches the query, where it is used as the ORDER BY term.
        return getEntriesFromCursor(getCursorForField(field, value, orderField, limit));
    }

    public Cursor getCursorForField(String field, int value, String order, int limit) {
        SQLiteDatabase db = BaseDataBaseHandler.getInstance().getReadableDatabase();
        // ORDER BY and LIMIT are always added, so order must be a valid expression; in SQLite a
        // negative limit means no cap.
        return db.rawQuery("SELECT * FROM "+ tableName +" WHERE " + field + "=" + value + "  ORDER BY " + order +" LIMIT " + limit, null);
    }

    public Cursor getCursorForField(String field, String value, String order, int limit) {
        SQLiteDatabase db = BaseDataBaseHandler.getInstance().getReadableDatabase();
        Cursor messageCursor;
        // A limit of zero or less drops the LIMIT clause. The value is bound as an argument rather
        // than concatenated.
        if(limit <=0) {
            messageCursor = db.rawQuery("SELECT * FROM " + tableName + " WHERE " + field + "=" + "? " + " ORDER BY " + order, new String[]{value});
        } else {
            messageCursor = db.rawQuery("SELECT * FROM " + tableName + " WHERE " + field + "=" + "? " + " ORDER BY " + order + " LIMIT " + limit, new String[]{value});

        }
        return messageCursor;
    }

    /**
     * Builds a query matching every field to the value at the same index, joined with AND.
     * The order clause, if not null, is appended as is before the limit.
     *
     * @throws Exception if fields and values are given but empty or of different length
     */
    public Cursor getCursorForField(String[] fields, String[] fieldData, String order, int limit) throws Exception {
        String query = "SELECT * FROM " + tableName + " ";
        String[] selectionArgs = null;

        // If either array is null, both the WHERE clause and the arguments are left out, so every
        // row qualifies.
        if (fields != null && fieldData != null) {
            if (fields.length <= 0 || fields.length != fieldData.length) {
                throw new Exception("Add valid field and values for the where query.");
            }
            // Each field gets its own placeholder, so fieldData binds by position; e.g. fields {a,
            // b} build WHERE a=? AND b=?.
            query = query + " WHERE " + fields[0] + "=? ";
            for (int i = 1; i < fields.length; i++) {
                query = query + " AND " + fields[i] + "=? ";
            }
            selectionArgs = fieldData;
        }
        if (order != null) {
            // order is appended raw with no keyword, so it must carry its own ORDER BY.
            query = query + order;
        }
        // LIMIT is always present; in SQLite a negative limit means no cap.
        query = query + " LIMIT " + limit;
        return BaseDataBaseHandler.getInstance().getReadableDatabase().rawQuery(query, selectionArgs);
    }

    public Cursor getCursorForField(String field, int value, String[] order, String orderBy, int limit) {
        SQLiteDatabase db = BaseDataBaseHandler.getInstance().getReadableDatabase();
        // orderBy is spliced in raw, so it must include ORDER BY itself if ordering is wanted.
        return db.rawQuery("SELECT * FROM "+ tableName +" WHERE " + field + "=" + value + " " + orderBy + " LIMIT " + limit, null);
    }

    /**
     * Reads only the first match's _id and returns -1 when no row matches.
     */
    public int getPrimaryId(String field, String value) {
        String query = "SELECT " + FIELD_ID + " FROM " + tableName + " WHERE " + field + " = ?" + " LIMIT 1";

        SQLiteDatabase db = BaseDataBaseHandler.getInstance().getReadableDatabase();
        Cursor c = db.rawQuery(query, new String[]{value});

        int id = -1;
        if (c.moveToNext()) {
            id = c.getInt(0);
        }
        c.close();
        return id;
    }

    public int getCountForField(String field, String value) {
        String query = "SELECT COUNT(*) FROM " + tableName + " WHERE " + field + " = ?";

        SQLiteDatabase db = BaseDataBaseHandler.getInstance().getReadableDatabase();
        Cursor c = db.rawQuery(query, new String[]{value});

        // Stays 0 if the cursor yields no row.
        int count = 0;
        if (c.moveToNext()) {
            count = c.getInt(c.getColumnIndex("COUNT(*)"));
            c.close();
        }
        return count;
    }

    public T getLatestMessage(){
        SQLiteDatabase db = BaseDataBaseHandler.getInstance().getReadableDatabase();
        // Sorting by _id descending with LIMIT 1 leaves one row, the highest _id, and moveToLast
        // lands on it. Returns null for an empty table.
        Cursor messageCursor = db.rawQuery("SELECT * FROM "+ tableName +" ORDER BY _id DESC LIMIT 1", null);
        T latest = null;
        if(messageCursor.moveToLast()){
            latest = initialiseData(messageCursor);
        }
        messageCursor.close();
        return latest;
    }

    protected abstract void setTableNameAndKeyField();

    /**
     * Receives the mapped rows once a background query finishes.
     */
    public interface DbQueryTaskListener<T> {
        public void onQueryComplete(List<T> items);
    }

    /**
     * A non-static inner class, so it maps rows with the enclosing helper's initialiseData and
     * holds a reference to that helper.
     */
    public class DbRawQueryTask extends AsyncTask<String, Void, List<T>> {
        String[] selectionArg = null;
        int number = 0;
        boolean isNewFirst = false;
        private DbQueryTaskListener<T> listener;

        public DbRawQueryTask(DbQueryTaskListener<T> listener) {
            this.listener = listener;
        }

        public DbRawQueryTask(DbQueryTaskListener<T> listener, String[] selectionArg, int number, boolean isNewFirst) {
            this.listener = listener;
            this.selectionArg = selectionArg;
            this.number = number;
            this.isNewFirst = isNewFirst;
        }

        public DbRawQueryTask(String[] selectionArg, int number, boolean isNewFirst) {
            this.selectionArg = selectionArg;
            this.number = number;
            this.isNewFirst = isNewFirst;
        }

        @Override
        protected List<T> doInBackground(String... queries) {
            SQLiteDatabase db = BaseDataBaseHandler.getInstance().getWritableDatabase();
            Cursor cursor = db.rawQuery(queries[0], selectionArg);
            List<T> items;
            // A number of 0 maps every row without reversal; any other value uses the limit and
            // reverse logic.
            if (number == 0) {
                items = getEntriesFromCursor(cursor);
            } else {
                items = getEntriesFromCursor(cursor, number, isNewFirst);
            }
            cursor.close();
            return items;
        }

        @Override
        protected void onPostExecute(List<T> items) {
            // onPostExecute runs on the main thread; a task built without a listener discards its
            // results.
            if (listener != null) listener.onQueryComplete(items);
        }
    }

}
