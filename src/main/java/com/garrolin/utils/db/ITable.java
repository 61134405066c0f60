package com.garrolin.utils.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;
import java.util.Map;

/**
 * @param <T> : Data Object
 * @param <K> : Key Value Object : String/Integer/ Any other
 */
public interface ITable<T, K> {
    /**
     * Table operations for data objects T, looked up by keys of type K.
     */
    public void createTableInDb(SQLiteDatabase db);

    public void clearTable();

    public long addEntryInTable(T dataObj);

    public void addEntriesInTable(List<T> dataList);

    public void updateEntriesInTable(List<T> dataList);

    public void deleteEntries(List<T> dataList);

    public int getNumberOfEntries();

    /**
     * Callers move the cursor themselves between calls, so this has to read only the current row.
     */
    public T initialiseData(Cursor cursor);

    /**
     * The key goes into WHERE clauses and serves as the map key in getEntriesInMap.
     */
    public K getKeyValue(T dataObj);

    public ContentValues initialiseContent(T dataObj);

    public T getEntry(K key);

    /**
     * A convenience method to get all the entries.
     *
     * @param limit,           maximum number of entries, less than 1 for no limit
     * @param isReverseOrder,- true gives reverse order, false means direct order
     * @return
     */
    public List<T> getEntries(int limit, boolean isReverseOrder);

    /**
     * A limit below 1 loads every row. A repeated key keeps the last row read.
     */
    public Map<K, T> getEntriesInMap(int limit);

    public int updateEntry(K key, T dataObj);

    public int updateEntry(K primaryKey, String fieldName, int value);

    public int updateEntry(K primaryKey, String fieldName, String value);

    /**
     * The field and whole-object update overloads all end up here.
     */
    public int updateEntry(K key, ContentValues values);

    public int deleteEntry(K key);

    public Cursor getCursor();

    public List<T> getEntriesForField(String field, int value);

    public Cursor getCursorForField(String field, int value);

    public List<T> getEntriesForField(String field, String value);

    public Cursor getCursorForField(String field, String value);

    public List<T> getEntriesFromCursor(Cursor messageCursor);
}
