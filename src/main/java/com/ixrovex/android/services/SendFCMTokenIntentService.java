/*
 * Registers this device for push notifications by POSTing the Firebase token, a device ID derived
 * from build properties and the system name "android" to the backend, with the stored access token
 * in the header. The device ID is recomputed on each run from the same inputs, so it repeats on a
 * device while those stay unchanged. From the reply, "id" is saved in preferences and "badges" is
 * applied to the launcher icon, and both callbacks stop the service.
 */
package com.ixrovex.android.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;

import com.android.volley.VolleyError;
import com.google.firebase.iid.FirebaseInstanceId;
import com.ixrovex.android.utils.AppPreferences;
import com.ixrovex.android.utils.HttpHelper;

import java.util.HashMap;
import java.util.UUID;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONObject;

public class SendFCMTokenIntentService extends IntentService {

    private final String REQUEST_HEADER_TOKEN = "x-access-token";
    private final String DEVICE_TOKEN = "deviceToken";
    private final String UNIQUE_ID = "uniqueID";
    private final String SYSTEM = "system";

    private final String CREATE_DEVICE_URL = "https://api.backend.example/device/create";

    public SendFCMTokenIntentService() {
        super(SendFCMTokenIntentService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        HashMap<String, String> header = new HashMap<>();
        // Falls back to an empty token when none is stored, so the header is always present.
        header.put(REQUEST_HEADER_TOKEN, AppPreferences.getString("prefs_token", "", this));

        // May be null if no token has been generated yet; it is then sent empty, as Volley refuses null values.
        String deviceToken = FirebaseInstanceId.getInstance().getToken();

        HashMap<String, String> params = new HashMap<>();
        params.put(DEVICE_TOKEN, deviceToken != null ? deviceToken : "");
        params.put(UNIQUE_ID, getUnqiueDeviceID());
        params.put(SYSTEM, "android");

        // The reply arrives later through this listener, and both callbacks end with stopSelf().
        HttpHelper.callPostWebServiceFromBackground(CREATE_DEVICE_URL, params, header, new HttpHelper.OnHttpResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    // Each key is checked on its own, so a reply holding only "badges" still
                    // updates the icon count.
                    if (obj.has("id")) {
                        AppPreferences.set("prefs_notification_device_id", obj.getString("id"), SendFCMTokenIntentService.this);
                    }

                    // If "badges" is not an int, getInt throws after "id" may already have been
                    // saved.
                    if (obj.has("badges")) {
                        ShortcutBadger.applyCount(SendFCMTokenIntentService.this, obj.getInt("badges"));
                    }

                } catch (Exception e) {
                    // Do nothing, but not setting the ID means we will not be able to delete the device on logout.
                }
                stopSelf();
            }

            @Override
            public void onError(VolleyError error) {
                stopSelf();
            }
        }, SendFCMTokenIntentService.this);
    }

    private String getUnqiueDeviceID() {
        return getUniquePsuedoID();
    }

    /**
     * Returns a UUID whose high 64 bits come from the hash of a short digit string and whose low
     * 64 bits come from the hash of the serial. The string is "35" followed by seven digits, each
     * a property length mod 10: a BRAND of length 7 adds "7" and a MODEL of length 12 adds "2",
     * giving nine characters in all.
     */
    private String getUniquePsuedoID() {
        // Short ID built from the lengths of several build properties.
        String m_szDevIDShort = "35" +
                Build.BOARD.length() % 10 + Build.BRAND.length() % 10 +

                getPrimaryABI().length() % 10 + Build.DEVICE.length() % 10 +

                Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10 +

                Build.PRODUCT.length() % 10;

        // Combine with the serial if it can be read, otherwise with a fixed fallback value.
        String serial = null;
        try {
            // Read through reflection, so a missing field or a null value throws and the catch
            // substitutes "serial".
            serial = android.os.Build.class.getField("SERIAL").get(null).toString();

            return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        } catch (Exception e) {
            serial = "serial";
        }

        // Reached only when the serial could not be read.
        return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
    }


    private String getPrimaryABI() {
        String abi = "";

        // From API 21 the ABI list puts the preferred one first. An empty list leaves "", which
        // adds the digit 0 to the short ID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String[] abis = Build.SUPPORTED_ABIS;
            if (abis != null && abis.length > 0) {
                abi = abis[0];
            }
        } else {
            abi = android.os.Build.CPU_ABI;
        }

        return abi;
    }

}
