/*
 * Clears the launcher badge on the device right away, then asks the server to reset badge counts
 * for this device's stored id. The service stops itself after either response.
 */
package com.ixrovex.android.services;

import android.app.IntentService;
import android.content.Intent;

import com.android.volley.VolleyError;
import com.ixrovex.android.utils.AppPreferences;
import com.ixrovex.android.utils.HttpHelper;

import java.util.HashMap;

import me.leolin.shortcutbadger.ShortcutBadger;

public class ResetBadgeIntentService extends IntentService {

    private final String REQUEST_HEADER_TOKEN = "x-access-token";
    private final String DEVICE_ID = "deviceID";
    private final String RESET_BADGES_URL = "https://www.chatapp.example/device/resetbadges";

    public ResetBadgeIntentService() {
        super(ResetBadgeIntentService.class.getName());
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // The local badge is cleared first, whatever the outcome of the server call.
        ShortcutBadger.removeCount(this);

        final HashMap<String, String> headers = new HashMap<>();
        headers.put(REQUEST_HEADER_TOKEN, AppPreferences.getString(
                "prefs_token",
                "",
                this
        ));

        // The body is a plain string map rather than JSON. When no device id is stored, an empty
        // string is sent.
        final HashMap<String, String> params = new HashMap<>();
        params.put(DEVICE_ID, AppPreferences.getString(
                "prefs_notification_device_id",
                "",
                this
        ));

        // Both callbacks call stopSelf; a failed request is not reported or retried.
        HttpHelper.callPostWebServiceFromBackground(RESET_BADGES_URL, params, headers,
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
    }

}
