/*
 * Opens one fixed local SQLite database and routes creation and version upgrades to subclass
 * hooks. The protected constructor stores the new handler in a static field that getInstance
 * returns, so a subclass must be built before any table helper asks for the instance. onCreate
 * hands table creation to createTable. onUpgrade reports the version change to an optional static
 * listener, runs version-specific migration steps, then calls onCreate again. truncateDataBase
 * reuses onUpgrade with equal versions, which skips the migration switch and only runs the
 * listener and onCreate.
 */
package com.garrolin.utils.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public abstract class BaseDataBaseHandler extends SQLiteOpenHelper {

    public static final String LOCAL_DB_NAME = "squid_hub_local_db";
    /**
     * SQLiteOpenHelper compares this with the stored version: when the stored version is lower it
     * calls onUpgrade with both numbers, and when no database file exists it calls onCreate.
     */
    public static final int LOCAL_DB_VERSION = 4;
    /**
     * Only the protected constructor assigns this, so getInstance returns the last handler built
     * through that constructor; the public constructor leaves it unchanged.
     */
    protected static BaseDataBaseHandler instance;
    /**
     * Static, so one listener is shared by every handler; while it is null, onUpgrade sends no
     * callback.
     */
    private static BaseDataBaseHandler.onDBUpgradeListener onDBUpgradeListener;
    /**
     * Starts true and is cleared by onCreate, so once onCreate has run on this object,
     * truncateDataBase returns without touching the database.
     */
    private boolean isNeedToTruncate = true;

    public interface onDBUpgradeListener {
        void onDBUpdate(int oldVersion, int newVersion);
    }

    protected BaseDataBaseHandler(Context context) {
        super(context, LOCAL_DB_NAME, (SQLiteDatabase.CursorFactory) null, LOCAL_DB_VERSION);
        instance = this;
        Log.d("LocalDataBaseHandler", "db handler initialised");
    }

    public BaseDataBaseHandler(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Throws AssertionError rather than returning null, so callers either get a handler or fail at
     * once.
     */
    public static synchronized BaseDataBaseHandler getInstance() {
        if(instance == null) {
            throw new AssertionError("intialise getInstance(context)");
        } else {
            return instance;
        }
    }

    public void truncateDataBase() {
        if(!this.isNeedToTruncate) {
            return;
        }

        // Passing equal old and new versions makes onUpgrade skip its migration switch, so this
        // only notifies the listener and runs onCreate, which also clears isNeedToTruncate; later
        // calls then return early.
        this.onUpgrade(this.getWritableDatabase(), LOCAL_DB_VERSION, LOCAL_DB_VERSION);
    }

    /**
     * Called by SQLiteOpenHelper when the database file is first created, and also from onUpgrade
     * on an existing database.
     */
    public void onCreate(SQLiteDatabase database) {
        this.isNeedToTruncate = false;
        this.createTable(database);
        Log.d("LocalDataBaseHandler", "db created>" + this.getDatabaseName());
    }

    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Log.e("LocalDataBaseHandler", "local db upgraded from " + oldVersion + " to " + newVersion);
        // The listener gets the raw version numbers before any migration step has run.
        if(onDBUpgradeListener != null) {
            onDBUpgradeListener.onDBUpdate(oldVersion, newVersion);
        }

        // Only a real upgrade enters the switch. Version 3 runs only upgradeDbFromTwoToThree; any
        // version not listed, for example 0, drops the notes table and rebuilds through onCreate.
        if(newVersion > oldVersion) {
           switch(oldVersion) {
                case 1:
                    upgradeDbFromOneToTwo(database);
                    upgradeDbFromOneToTwo(database);
                    this.upgradeDbFromTwoToThree(database);
                    break;
                case 2:
                    this.upgradeDbFromOneToTwo(database);
                    this.upgradeDbFromTwoToThree(database);
                    break;
                case 3:
                    this.upgradeDbFromTwoToThree(database);
                    break;
                default:
                    Log.w("TAG", "Unknown version " + oldVersion + ". Creating new database.");
                    database.execSQL("DROP TABLE IF EXISTS notes");
                    this.onCreate(database);
            }
        }

        // Runs on every call, including the equal-version calls from truncateDataBase, so
        // createTable is invoked on a database whose tables may already exist.
        this.onCreate(database);
    }
    /**
     * Each ALTER has its own try block, so a failure on one table, such as the column already
     * existing, is logged and the other table still gets its column.
     */
    private void upgradeDbFromOneToTwo(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE messages ADD COLUMN is_bot_message INTEGER");
        } catch (SQLException e) {
            Log.e("TAG", "Error executing SQL: ", e);
        }
        try {
            db.execSQL("ALTER TABLE pending_message ADD COLUMN is_bot_message INTEGER");
        } catch (SQLException e) {
            Log.e("TAG", "Error executing SQL: ", e);
        }
    }

    /**
     * Subclass hook that builds the tables; it is called from onCreate on first creation and after
     * every onUpgrade.
     */
    protected abstract void createTable(SQLiteDatabase database);
    protected abstract void upgradeDbFromTwoToThree(SQLiteDatabase database);
    /**
     * Static setter; passing null turns upgrade notifications off for all handlers.
     */
    public static void setOnDBUpgradeListener(BaseDataBaseHandler.onDBUpgradeListener listener) {
        onDBUpgradeListener = listener;
    }
    /**
     * The trailing space lets a table name be appended directly.
     */
    public static final String SELECT_QUERY = "SELECT  * FROM ";

    public static final String FIELD_TYPE_TEXT = "TEXT";
    public static final String FIELD_TYPE_REAL = "REAL";
    public static final String FIELD_TYPE_INTEGER = "INTEGER";
    public static final String FIELD_TYPE_DATETIME = "DATETIME";
    /**
     * The leading spaces in these modifiers let them be appended straight after a column type,
     * e.g. INTEGER + FIELD_PRIMARY gives "INTEGER PRIMARY KEY".
     */
    public static final String FIELD_AUTO_INCREMENT = " AUTOINCREMENT";
    public static final String FIELD_AUTO_INCREMENT_NULL = FIELD_AUTO_INCREMENT + " NOT NULL";
    public static final String FIELD_PRIMARY = " PRIMARY KEY";
    public static final String FIELD_UNIQUE = " UNIQUE";
    public static final String FIELD_IS_SYNCED = "isSynced";
}
