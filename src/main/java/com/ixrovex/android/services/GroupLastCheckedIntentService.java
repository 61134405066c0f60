/*
 * Reports to the server that the currently open group was checked, posting the group id with a
 * mobile flag. The service stops itself once the request ends, whatever the outcome.
 */
package com.ixrovex.android.services;

import android.app.IntentService;
import android.content.Intent;

import com.android.volley.VolleyError;
import com.ixrovex.android.utils.AppConstants;
import com.ixrovex.android.utils.AppPreferences;
import com.ixrovex.android.utils.HttpHelper;

import java.util.HashMap;

import org.json.JSONObject;

public class GroupLastCheckedIntentService extends IntentService {

    private final String REQUEST_HEADER_TOKEN = "x-access-token";
    private final String GROUP_ID = "groupID";
    private final String MOBILE = "mobile";
    private final String LAST_CHECKED_URL = "https://www.chatapp.example/group/lastchecked";

    public GroupLastCheckedIntentService() {
        super(GroupLastCheckedIntentService.class.getName());
    }

    @Override
    protected void onHandleIntent(final Intent intent)
    {
        try {
            final HashMap<String, String> headers = new HashMap<>();
            headers.put(REQUEST_HEADER_TOKEN, AppPreferences.getString(
                    "prefs_token",
                    "",
                    this
            ));

            final JSONObject body = new JSONObject();
            // The group id is read from AppConstants when the intent is handled, not from the
            // intent. If it is null, org.json's put removes the key and only mobile is sent.
            body.put(GROUP_ID, AppConstants.currentGroupID);
            body.put(MOBILE, true);

            // The request is asynchronous, so onHandleIntent returns before either callback runs.
            // Both callbacks call stopSelf, and no error is reported.
            HttpHelper.callPostWebServiceFromBackground(LAST_CHECKED_URL, body, headers,
                                      new HttpHelper.OnHttpResponseListener() {
                                          @Override
                                          public void onSuccess(String response) {
                                              stopSelf();
                                          }

                                          @Override
                                          public void onError(VolleyError error) {
                                              stopSelf();
                                          }
                                      }, this);
        } catch (Exception e) {
            // Catches failures while building the request, such as a JSONException from put.
            stopSelf();
        }
    }

}
