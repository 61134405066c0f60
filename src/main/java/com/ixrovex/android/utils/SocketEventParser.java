/*
 * Applies a parsed socket event to the shared GroupSingleton state. It picks a handler by the
 * event's type and then by its action, matching both while ignoring case; other types are ignored.
 * Group events add a member who accepted an invitation, or remove one who left, and finish the
 * given Activity when the logged-in user is the one leaving. Category events parse the payload as
 * a category, then delete it, keep it or insert it in the category map by id. Each handler catches
 * its own exceptions and only prints them.
 */
package com.ixrovex.android.utils;

import android.app.Activity;

import com.ixrovex.android.model.Category;
import com.ixrovex.android.model.InviteMember;
import com.ixrovex.android.model.SocketData;
import com.ixrovex.android.singletons.GroupSingleton;
import com.ixrovex.android.webservices.CategoryWS;
import com.ixrovex.android.webservices.UserWS;

import org.json.JSONObject;

public class SocketEventParser  {
    public static void parseSocketEvent(SocketData data, Activity context) {
        if (data.getType().equalsIgnoreCase("category"))
            performCategoryEvent(data, context);
        else if (data.getType().equalsIgnoreCase("group"))
            performGroupEvent(data, context);
    }

    //For group events
    public static void performGroupEvent(SocketData data, Activity context) {
        try {
            GroupSingleton singleton = GroupSingleton.getInstance();
            if (data.getAction().equalsIgnoreCase("userAcceptedInvitation")) {
                UserWS userWS = new UserWS(context);
                try {
                    // The payload is the user's JSON, and the member is keyed by user id, so a
                    // repeated acceptance replaces the earlier entry.
                    InviteMember member = userWS.parseUserObject(new JSONObject(data.getData()));
                    singleton.getUsersInGroup().put(member.getUserId(), member);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (data.getAction().equalsIgnoreCase("userLeft")) {
                try {
                    String userId = AppPreferences.getString("prefs_logged_in_user_id", "", context);
                    // Here the payload is a bare user id, compared ignoring case with the stored
                    // logged-in id, which falls back to empty when none is saved.
                    if (userId.equalsIgnoreCase(data.getData())) {
                        // The current user left, so the screen closes instead of the member map
                        // being edited.
                        context.finish();
                    }else{
                        singleton.getUsersInGroup().remove(data.getData());
                    }
                } catch (Exception e) { e.printStackTrace(); }
            } 
        } catch (Exception e) { e.printStackTrace(); }
    }

    //For Category event
    public static Category performCategoryEvent(SocketData data, Activity context) {
        try {
            GroupSingleton singleton = GroupSingleton.getInstance();
            // Parsed before the action check because every branch, including delete, needs the
            // category id.
            Category category = new CategoryWS(context).parseJsonCategory(new JSONObject(data.getData()));
            if (data.getAction().equalsIgnoreCase("delete")) {
                singleton.getCategories().remove(category.getId());
            } else if (!data.getAction().equalsIgnoreCase("newOrder")) {
                // Other actions than "delete" and "newOrder" (an id-to-order map) insert or
                // replace the category by id.
                singleton.getCategories().put(category.getId(), category);
            }
            return category;
        } catch (Exception e) { e.printStackTrace(); }
        // Null signals a payload that failed to parse; otherwise the parsed category is returned,
        // even for "newOrder".
        return null;
    }
}
