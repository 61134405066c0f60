/*
 * Loads rows from a BaseDbHelper in pages and keeps the merged, de-duplicated rows in items.
 * fetchListFromStart and fetchMoreItems start one query at a time, and startFetching chooses it
 * from the field filter, the sort field or neither. Results return through onQueryComplete or the
 * inner DbRawQueryTask; both merge the page and then notify the weakly held listeners. isFetching
 * blocks overlapping queries, itemsFetchedCount is the offset of the next page, and a page shorter
 * than requested marks the list complete.
 */
package com.garrolin.utils.db.ui;

import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.garrolin.utils.db.BaseDbHelper;
import com.ixrovex.android.comparators.MessageComparator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class DbItemListManager<T, K> implements BaseDbHelper.DbQueryTaskListener<T> {
    public String sortField = "";
    public String itemByField = "";
    public String itemByFieldValue = "";
    public boolean isAcending = true;
    protected int itemsFetchedCount = 0;
    protected int itemsToFetch = 100;
    private Class<T> tClass;
    private boolean isNewItem;
    private boolean isAllItemFetched = false;
    private boolean isFetching = false;
    private List<T> items;
    private List<WeakReference<DbItemListListener>> listeners;
    private BaseDbHelper<T, K> dbHelper;

    public DbItemListManager(Class<T> tClass, BaseDbHelper dbHelper, boolean isNewItem) {
        this.tClass = tClass;
        this.dbHelper = dbHelper;
        items = new ArrayList<>();
        listeners = new ArrayList<>(2);
        this.isNewItem = isNewItem;
    }

    public void fetchListFromStart(int nItemsToFetch) {
        if (isFetching) {
            return;
        }
        // Zeroing the offset also makes addItemsToList clear the old rows when the first page
        // arrives.
        itemsFetchedCount = 0;
        isAllItemFetched = false;
        fetchMoreItems(nItemsToFetch);
    }

    private void startFetching() {
        isFetching = true;
        if (!itemByField.isEmpty()) {
            // doInBackground never reads the string argument.
            new DbRawQueryTask().execute("");
        } else if (!sortField.isEmpty()) {
            dbHelper.getEntriesAsync( itemsFetchedCount, sortField, isAcending,this);
        } else {
            dbHelper.getEntriesAsync(itemsFetchedCount,isNewItem, this);
        }
    }

    public void fetchMoreItems(int nItemsToFetch) {
        if (isFetching || isAllItemFetched) {
            return;
        }
        // Stored so that onPageAdded can compare it with the size of the returned page.
        itemsToFetch = nItemsToFetch;
        startFetching();
    }

    @Override
    public void onQueryComplete(List<T> dataList) {
        addItemsToList(dataList);
        onPageAdded(dataList);
    }

    private void onPageAdded(List<T> dataList) {
        // Listeners run before itemsFetchedCount and isAllItemFetched are updated, so inside
        // onListUpdate both still hold the values they had before this page.
        isFetching = false;
        Iterator<WeakReference<DbItemListListener>> iter = listeners.iterator();
        while (iter.hasNext()) {
            WeakReference<DbItemListListener> weakRef = iter.next();
            DbItemListListener listener = weakRef.get();
            if (listener != null) {
                listener.onListUpdate(this);
            }

        }
        // Counts merged rows, so duplicates skipped by addItemsToList lower the next offset: 50
        // rows loaded plus a page of 50 with 3 already present gives 97.
        itemsFetchedCount = items.size();
        // With 50 requested, a page of 50 leaves more to fetch, while a page of 23 or 0 ends the
        // list; when exactly 50 rows remain, one more fetch returning an empty page is needed to
        // detect the end.
        if (itemsToFetch != dataList.size()) {
            //if items fetched count is less than requested then all items have been fetched
            isAllItemFetched = true;
        }

        Log.d("TAG", "onQueryComplete() called with: entries = [" + dataList + "]");
    }

    private void addItemsToList(List<T> entries) {
        // An offset of zero means a restart, so rows from the previous run are dropped.
        if (itemsFetchedCount == 0) {
            items.clear();
        }

        for (int i = 0; i < entries.size(); i++) {
            T entry = entries.get(i);
            // contains relies on T's equals and scans the whole list for each entry.
            if (!items.contains(entry)) {
                items.add(entry);
            }
        }

    }

    public void onFailure(Error error) {
        // Clearing isFetching lets a later fetch start; the offset and the loaded rows are left
        // untouched.
        isFetching = false;
        Iterator<WeakReference<DbItemListListener>> iter = listeners.iterator();
        while (iter.hasNext()) {
            WeakReference<DbItemListListener> weakRef = iter.next();
            DbItemListListener listener = weakRef.get();
            if (listener != null) {
                listener.onFailure(this);
            }
        }

    }

    public void addListListener(DbItemListListener listListener) {
        // Existing listeners are cleared first, so only the most recently added one is kept.
        listeners.clear();
        if (!listeners.contains(new WeakReference<>(listListener))) {
            listeners.add(new WeakReference<>(listListener));
        }

    }

    public void removeListListener(DbItemListListener listListener) {
        if (listeners != null) {
            // WeakReference has identity equality, so match on the referenced listener
            Iterator<WeakReference<DbItemListListener>> iter = listeners.iterator();
            while (iter.hasNext()) {
                if (iter.next().get() == listListener) {
                    iter.remove();
                }
            }
        }

    }

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        this.items = null;
        this.items = items;
    }

    public BaseDbHelper getDbHelper() {
        return dbHelper;
    }

    public boolean isAllItemFetched() {
        return isAllItemFetched;
    }

    public void setAllItemFetched(boolean allItemFetched) {
        isAllItemFetched = allItemFetched;
    }

    public boolean isFetching() {
        return isFetching;
    }

    public class DbRawQueryTask extends AsyncTask<String, Void, List<T>> {

        @Override
        protected List<T> doInBackground(String... params) {
            // Each page runs the field query again and picks its rows from the cursor by position.
            Cursor cursor = dbHelper.getCursorForField(itemByField, itemByFieldValue, sortField, -1);
            List<T> itemList = new ArrayList<>();

            // walk backwards from the newest not yet fetched row
            if (cursor.moveToPosition(cursor.getCount() - itemsFetchedCount - 1)) {
                do {
                    itemList.add(dbHelper.initialiseData(cursor));
                    if (itemList.size() == itemsToFetch) {
                        break;
                    }
                } while (cursor.moveToPrevious());
            }
            cursor.close();

            return itemList;
        }

        @Override
        protected void onPostExecute(List<T> entries) {
            // Runs on the main thread; the whole merged list is sorted again with
            // MessageComparator before listeners hear of the page.
            addItemsToList(entries);
            Collections.sort(items, new MessageComparator());
            onPageAdded(entries);
        }
    }
}
