/*
 * Base fragment for a paged database list. A subclass supplies the DbItemListManager, and the
 * fragment is registered as its listener while its view exists. It asks for pages of nItemsToFetch
 * rows, either from the start or after the rows already loaded.
 */
package com.garrolin.utils.db.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixrovex.android.fragments.BaseImageResourceFragment;

public abstract class BaseDbListFragment<T, K> extends BaseImageResourceFragment
        implements DbItemListListener {
    protected DbItemListManager<T, K> dbItemListManager;
    protected int nItemsToFetch = 50;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setDbListManager must assign dbItemListManager here, because the next line uses it at
        // once.
        setDbListManager();
        dbItemListManager.addListListener(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    protected abstract void setDbListManager();

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // The null check covers a view destroyed before any manager was set.
        if (dbItemListManager != null)
            dbItemListManager.removeListListener(this);
        super.onDestroyView();
    }

    @Override
    public void onListUpdate(DbItemListManager dbItemListManager) {

    }

    @Override
    public void onFailure(DbItemListManager dbItemListManager) {

    }

    private boolean loadMoreItems() {
        boolean isAllItemFetched = dbItemListManager.isAllItemFetched();
        if (!isAllItemFetched) {
            dbItemListManager.fetchMoreItems(nItemsToFetch);
        }
        // Returns the flag as it was read before the fetch, so false means more rows may exist and
        // a page was requested, unless a fetch was already running.
        return isAllItemFetched;
    }

    /**
     *
     * @return true if all items are loaded
     */
    public boolean fetchMoreItemsIfAvailable() {
        boolean isAllItemFetched = loadMoreItems();
        return isAllItemFetched;
    }

    public void fetchItemsFromStart() {
        dbItemListManager.fetchListFromStart(nItemsToFetch);
    }
}
