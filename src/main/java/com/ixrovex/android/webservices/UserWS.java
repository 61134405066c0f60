/*
 * Fetches the signed-in user's friends and profile settings and saves profile edits, each request
 * carrying the token in the x-access-token header. Friend responses are a JSON array whose items
 * parseUserObject turns into InviteMember objects. onLoadFriendsSuccess keeps every friend, while
 * the group variant drops those whose user id is a key of the given map. Results go to
 * onFriendsListWSListener as members plus their emails, with null lists meaning failure;
 * updateUsersInformation reuses that listener and gives empty lists on success.
 * getUsersInformation reads only the sound and email flags and reports false for both on any
 * failure.
 */
package com.ixrovex.android.webservices;

import android.content.Context;
import android.util.Log;

import com.android.volley.VolleyError;
import com.ixrovex.android.model.InviteMember;
import com.ixrovex.android.utils.HttpHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserWS {

    /**
     * The two read endpoints are fetched with GET; the update endpoint is sent with POST.
     */
    private final String GET_FRIENDS_URL = "https://www.backend.example/user/friends";
    private final String GET_USERS_INFORMATION = "https://www.backend.example/user/information";
    private final String UPDATE_USERS_INFORMATION = "https://www.backend.example/user/update";

    private final String REQUEST_PARAM_TOKEN = "x-access-token";

    private final String ID = "id";
    private final String FIRSTNAME = "firstname";
    private final String LASTNAME = "lastname";
    private final String EMAIL = "email";
    private final String AVATAR = "avatar";
    private final String PHONE_NUMBER = "phoneNumber";
    private final String AVATAR_COLOR = "avatarColor";
    private final String SOUND_NOTIFICATION = "soundNotification";
    private final String EMAIL_NOTIFICATION = "emailNotification";
    private final String ACCOUNT_NOTIFICATION = "marketingNotification";

    /**
     * Forwarded to HttpHelper with every request made by this object.
     */
    private Context mContext;

    public UserWS(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Both lists are null on failure; on success both are non-null, though they may be empty.
     */
    public interface onFriendsListWSListener {
        void onFriendListResponse(ArrayList<InviteMember> data,
                ArrayList<String> alContactEmailIds);
    }

    public interface onGetProfileListener {
        void onGetProfileResponse(boolean soundNotification, boolean emailNotification);
    }

    /**
     * Gets the list of friends
     */
    public void getFriendsList(String token, final onFriendsListWSListener onFriendsListWSListener) {

        HashMap<String, String> headers = new HashMap<>();
        headers.put(REQUEST_PARAM_TOKEN, token);
        // Params are null, so only the token header goes with the GET.
        HttpHelper.callGetWebService(GET_FRIENDS_URL,
                null,
                headers,
                new HttpHelper.OnHttpResponseListener() {
                    @Override
                    public void onSuccess(String response) {
                        onLoadFriendsSuccess(response, onFriendsListWSListener);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        onFriendsListWSListener.onFriendListResponse(null, null);
                    }
                }, mContext);
    }

    /**
     * Parses the response of getFriendsList
     */
    private void onLoadFriendsSuccess(String response,
            onFriendsListWSListener onFriendsListWSListener) {
        try {
            // The body must be a top-level JSON array; a JSON object or non-JSON text throws
            // JSONException, and the listener gets (null, null).
            JSONArray jsonArray = new JSONArray(response);
            // Logs the whole array at error level on every successful call.
            Log.e("response", jsonArray.toString());
            ArrayList<InviteMember> data = new ArrayList<>();
            ArrayList<String> alContactEmailIds = new ArrayList<>();

            // Both lists grow together, so the email at index i belongs to the member at index i.
            for (int i = 0; i < jsonArray.length(); i++) {
                InviteMember object = parseUserObject(jsonArray.getJSONObject(i));
                data.add(object);
                alContactEmailIds.add(object.getEmail());
            }
            onFriendsListWSListener.onFriendListResponse(data, alContactEmailIds);
        } catch (JSONException e) {
            e.printStackTrace();
            onFriendsListWSListener.onFriendListResponse(null, null);
        }
    }

    /**
     * Sends the same request as getFriendsList; only the parsing of the reply differs.
     */
    public void getFriendsListWithoutCurrentGroupUsers(
            String token,
            final HashMap<String, InviteMember> currentGroupUsers,
            final onFriendsListWSListener onFriendsListWSListener) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put(REQUEST_PARAM_TOKEN, token);
        HttpHelper.callGetWebService(GET_FRIENDS_URL,
                null,
                headers,
                new HttpHelper.OnHttpResponseListener() {
                    @Override
                    public void onSuccess(String response) {
                        onLoadFriendsSuccessWithoutCurrentGroupUsers(
                                response,
                                currentGroupUsers,
                                onFriendsListWSListener);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        onFriendsListWSListener.onFriendListResponse(null, null);
                    }
                }, mContext);
    }

    /**
     * Parses the friends response, leaving out users already in the current group
     */
    private void onLoadFriendsSuccessWithoutCurrentGroupUsers(
            String response,
            HashMap<String, InviteMember> alCurrentSelectedItems,
            onFriendsListWSListener onFriendsListWSListener) {
        try {
            JSONArray jsonArray = new JSONArray(response);
            Log.e("response", jsonArray.toString());
            ArrayList<InviteMember> data = new ArrayList<>();
            ArrayList<String> alContactEmailIds = new ArrayList<>();

            for (int i = 0; i < jsonArray.length(); i++) {
                InviteMember object = parseUserObject(jsonArray.getJSONObject(i));
                // Friends are matched by user id against the map's keys, and a null map keeps
                // everyone; with keys {"7"} and friends 7 and 9, data ends up holding only 9.
                if (alCurrentSelectedItems == null || !alCurrentSelectedItems.containsKey(object.getUserId())) {
                    data.add(object);
                }
                // Emails are collected for every friend, filtered or not, so this list can be
                // longer than data and its indexes no longer line up with it.
                alContactEmailIds.add(object.getEmail());
            }
            onFriendsListWSListener.onFriendListResponse(data, alContactEmailIds);
        } catch (JSONException e) {
            e.printStackTrace();
            onFriendsListWSListener.onFriendListResponse(null, null);
        }
    }

    /**
     * Get's user information
     */
    public void getUsersInformation(String token,
            final onGetProfileListener ongetProfileListener) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put(REQUEST_PARAM_TOKEN, token);
        HttpHelper.callGetWebService(GET_USERS_INFORMATION,
                null,
                headers,
                new HttpHelper.OnHttpResponseListener() {
                    @Override
                    public void onSuccess(String response) {
                        onGetProfileSuccess(response, ongetProfileListener);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // (false, false) is also a valid answer, so callers cannot tell a failed
                        // request from both settings being off.
                        ongetProfileListener.onGetProfileResponse(false, false);
                    }
                }, mContext);
    }

    /**
     * Parses the profile response and passes the notification settings to the listener
     */
    private void onGetProfileSuccess(String response, onGetProfileListener ongetProfileListener) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // A missing key counts as false; getString turns a JSON boolean into text, so true and
            // "true" both give true.
            ongetProfileListener.onGetProfileResponse(jsonObject.has(SOUND_NOTIFICATION) ?
                            jsonObject.getString(SOUND_NOTIFICATION).equalsIgnoreCase("true") :
                            false,
                    jsonObject.has(EMAIL_NOTIFICATION)
                            ? jsonObject.getString(EMAIL_NOTIFICATION).equalsIgnoreCase("true")
                            : false);
        } catch (Exception e) {
            ongetProfileListener.onGetProfileResponse(false, false);
        }
    }

    /**
     * Updates user information
     */
    public void updateUsersInformation(String token,
            String firstname,
            String lastname,
            String phoneNumber,
            boolean soundNotification,
            boolean emailNotification,
            boolean marketingNotification,
            final onFriendsListWSListener onFriendsListWSListener) {
        // The flags are put as JSON booleans rather than strings; on a successful post the
        // response body is not read.
        try {
            HashMap<String, String> headers = new HashMap<>();
            headers.put(REQUEST_PARAM_TOKEN, token);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(FIRSTNAME, firstname);
            jsonObject.put(LASTNAME, lastname);
            jsonObject.put(PHONE_NUMBER, phoneNumber);
            jsonObject.put(SOUND_NOTIFICATION, soundNotification);
            jsonObject.put(EMAIL_NOTIFICATION, emailNotification);
            jsonObject.put(ACCOUNT_NOTIFICATION, marketingNotification);
            HttpHelper.callPostWebService(UPDATE_USERS_INFORMATION,
                    jsonObject,
                    headers,
                    new HttpHelper.OnHttpResponseListener() {
                        @Override
                        public void onSuccess(String response) {
                            // Empty lists stand for a successful update, unlike the null pair used
                            // for errors.
                            onFriendsListWSListener.onFriendListResponse(new ArrayList<InviteMember>(),
                                    new ArrayList<String>());
                        }

                        @Override
                        public void onError(VolleyError error) {
                            onFriendsListWSListener.onFriendListResponse(null, null);
                        }
                    }, mContext);
        } catch (Exception e) {
            // If building the body throws, only the stack trace is printed and the listener is
            // never called.
            e.printStackTrace();
        }

    }

    /**
     * Parses the {InviteMember} response object
     */
    public InviteMember parseUserObject(JSONObject object) throws JSONException {
        InviteMember member = new InviteMember();
        if (object.has(FIRSTNAME)) {
            String fname = object.getString(FIRSTNAME);
            member.setFirstName(fname);
            member.setName(fname);
        }
        // Without a firstname key, the name is the last name alone: "Lee" gives "Lee".
        if (object.has(LASTNAME)) {
            String lname = object.getString(LASTNAME);
            // When a first name is present, appends to the first name set just above, so "Ana"
            // and "Lee" give "Ana Lee". The firstname step has to run first.
            member.setName(object.has(FIRSTNAME) ? member.getName() + " " + lname : lname);
            member.setLastName(lname);
        }
        // getString turns a numeric id 7 into "7", and that string is what the group filter
        // compares against its map keys.
        if (object.has(ID)) {
            member.setUserId(object.getString(ID));
        }

        if (object.has(EMAIL)) {
            member.setEmail(object.getString(EMAIL));
        }
        if (object.has(AVATAR)) {
            member.setPhotoUrl(object.getString(AVATAR));
        }
        if (object.has(AVATAR_COLOR)) {
            member.setAvtarColor(object.getString(AVATAR_COLOR));
        }
        return member;
    }
}
