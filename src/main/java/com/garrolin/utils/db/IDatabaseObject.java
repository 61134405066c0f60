/*
 * Contract for objects that load themselves from a cursor row and convert themselves to
 * ContentValues.
 */
package com.garrolin.utils.db;

import android.content.ContentValues;
import android.database.Cursor;

public interface IDatabaseObject {
    void initWithCursor(Cursor cursor);

    ContentValues objectToCursor();
}
