/*
 * Eagerly created singleton that reads the logged-in user id from app preferences on each call,
 * returning an empty string when none is stored.
 */
package com.ixrovex.android.singletons;

import android.content.Context;

import com.ixrovex.android.utils.AppPreferences;

public class CurrentSession {

     private static final CurrentSession ourInstance = new CurrentSession();

    public static CurrentSession getInstance() {
        return ourInstance;
    }

    private CurrentSession() {
    }

    public String getUserId(Context context) {
        return AppPreferences.getString("prefs_logged_in_user_id", "", context);
    }
}
