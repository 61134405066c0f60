/*
 * Thin static wrappers over Android SharedPreferences. Each call looks up a store by name, either
 * the default AppPreferences file or a caller-given prefName, then reads one typed value or writes
 * or removes one key. Nothing is cached in the class: every method fetches the SharedPreferences
 * again from the Context, and every write goes through a fresh Editor ending in apply().
 */
package com.ixrovex.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {

    /**
     * This store is used by every overload that takes no prefName; values written with a prefName
     * land in a separate file and are not visible here.
     */
    private static final String FILE_NAME = "AppPreferences";

    /**
     * Returns defaultValue only when the key is absent; SharedPreferences throws
     * ClassCastException if the key holds a value of another type, so each key must be read with
     * the same type it was written with.
     */
    public static String getString(String key, String defaultValue, Context context)
    {
        SharedPreferences preferenceManager = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return preferenceManager.getString(key, defaultValue);
    }

    public static int getInt(String key, int defaultValue, Context context)
    {
        SharedPreferences preferenceManager = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return preferenceManager.getInt(key, defaultValue);
    }

    public static boolean getBoolean(String key, boolean defaultValue, Context context)
    {
        SharedPreferences preferenceManager = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return preferenceManager.getBoolean(key, defaultValue);
    }

    public static long getLong(String key, long defaultValue, Context context)
    {
        SharedPreferences preferenceManager = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return preferenceManager.getLong(key, defaultValue);
    }

    /**
     * The value is trimmed before saving, so "  a " is stored and later read back as "a". A null
     * skips the trim, and putString with null removes the key, so the next getString returns its
     * default.
     */
    public static void set(String key, String value, Context context)
    {
        if (value != null) {
            value = value.trim();
        }
        SharedPreferences preferenceManager = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferenceManager.edit();
        edit.putString(key, value);
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after this call already sees the new value.
        edit.apply();
    }

    public static void set(String key, int value, Context context)
    {
        SharedPreferences preferenceManager = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferenceManager.edit();
        edit.putInt(key, value);
        edit.apply();
    }

    public static void set(String key, boolean value, Context context)
    {
        SharedPreferences preferenceManager = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferenceManager.edit();
        edit.putBoolean(key, value);
        edit.apply();
    }

    public static void set(String key, long value, Context context)
    {
        SharedPreferences preferenceManager = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferenceManager.edit();
        edit.putLong(key, value);
        edit.apply();
    }

    public static void remove(String key, Context context)
    {
        SharedPreferences preferenceManager = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferenceManager.edit();
        edit.remove(key);
        edit.apply();
    }

    /**
     * The prefName overloads mirror the default ones but pick the store by name; a key read with a
     * different prefName than it was written with is simply absent.
     */
    public static String getString(String key, String defaultValue, String prefName, Context context)
    {
        SharedPreferences preferenceManager = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return preferenceManager.getString(key, defaultValue);
    }

    public static int getInt(String key, int defaultValue, String prefName, Context context)
    {
        SharedPreferences preferenceManager = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return preferenceManager.getInt(key, defaultValue);
    }

    public static boolean getBoolean(String key, boolean defaultValue, String prefName, Context context)
    {
        SharedPreferences preferenceManager = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return preferenceManager.getBoolean(key, defaultValue);
    }

    public static void set(String key, String value, String prefName, Context context)
    {
        if (value != null) {
            value = value.trim();
        }
        SharedPreferences preferenceManager = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferenceManager.edit();
        edit.putString(key, value);
        edit.apply();
    }

    public static void set(String key, int value, String prefName, Context context)
    {
        SharedPreferences preferenceManager = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferenceManager.edit();
        edit.putInt(key, value);
        edit.apply();
    }

    /**
     * Same effect as set(key, long, context): it writes to the default file under whatever key is
     * passed, not a fixed key.
     */
    public static void setFirstTimeAppLoginTime(String key, long value, Context context)
    {
        SharedPreferences preferenceManager = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferenceManager.edit();
        edit.putLong(key, value);
        edit.apply();
    }

    public static long getFirstTimeAppLoginTime(String key, long defaultValue, Context context)
    {
        SharedPreferences preferenceManager = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return preferenceManager.getLong(key, defaultValue);
    }

    public static void set(String key, boolean value, String prefName, Context context)
    {
        SharedPreferences preferenceManager = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferenceManager.edit();
        edit.putBoolean(key, value);
        edit.apply();
    }

    public static void remove(String key, String prefName, Context context)
    {
        SharedPreferences preferenceManager = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferenceManager.edit();
        edit.remove(key);
        edit.apply();
    }

    /**
     * Same effect as set(key, boolean, context) on the default file.
     */
    public static void setBoolean(String key, boolean value, Context context)
    {
        SharedPreferences preferenceManager = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferenceManager.edit();
        edit.putBoolean(key, value);
        edit.apply();
    }
}
