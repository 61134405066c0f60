/*
 * Callback the list manager uses to report a newly merged page or a failed query.
 */
package com.garrolin.utils.db.ui;

public interface DbItemListListener {
        void onListUpdate(DbItemListManager dbItemListManager);

        void onFailure(DbItemListManager dbItemListManager);
    }
