/*
 * Uploads the file at "key_url" as the user's avatar and shows progress in a notification that
 * every later step updates under one ID. After a successful upload, the returned "avatar" URL is
 * saved in preferences and broadcast under the "data" extra with the avatar-update action. A
 * failure before or during the request leaves the notification in a failed state that the user can
 * dismiss.
 */
package com.ixrovex.android.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.VolleyError;
import com.ixrovex.android.R;
import com.ixrovex.android.utils.AppNotificationID;
import com.ixrovex.android.utils.AppPreferences;
import com.ixrovex.android.utils.AppUtilityMethods;
import com.ixrovex.android.utils.HttpHelper;
import com.ixrovex.android.volleywrappers.VolleyMultipartRequestWithProgress;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadProfilePicIntentService extends IntentService {

    private final String REQUEST_HEADER_TOKEN = "x-access-token";
    private final String FILE = "file";

    private final String UPLOAD_AVTAR_URL = "https://api.backend.example/user/upload/avatar";


    public UploadProfilePicIntentService() {
        super(UploadProfilePicIntentService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The ID, manager and builder sit outside the try, so the catch block below can mark the
        // same notification as failed.
        final int notificationID = AppNotificationID.getID();
        final NotificationManager notificationManager = (NotificationManager) getSystemService(this.NOTIFICATION_SERVICE);

        //Create the notification builder
        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "my_channel_01");
        try {

            notificationBuilder.setContentTitle(getString(R.string.profile_pic_upload))
                    .setContentText(getString(R.string.upload_in_progress))
                    .setSmallIcon(android.R.drawable.stat_sys_upload)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                    .setColor(ContextCompat.getColor(this,R.color.colorAccent))
                    .setTicker(getString(R.string.upload_in_progress))
                    .setOngoing(true);

            //Build the notification and issues it with notification manager.
            notificationBuilder.setProgress(0, 0, true);
            // Posted before "key_url" is read, so if the extra is missing the exception is caught
            // below, where this notification is marked as failed.
            notificationManager.notify(notificationID, notificationBuilder.build());

            final HashMap<String, String> header = new HashMap<>();
            // Uses an empty default when no token is stored, so the header is sent regardless.
            header.put(REQUEST_HEADER_TOKEN, AppPreferences.getString("prefs_token","", this));

            String filepath = intent.getStringExtra("key_url");
            File file = new File(filepath);
            // The size in bytes, cast to int, is the bar maximum; it is 0 when the file does not
            // exist.
            final int totalSize = (int) file.length();
            // set `indeterminate` to false, and start with 0 progress
            notificationBuilder.setProgress(totalSize, 0, false);
            notificationManager.notify(notificationID, notificationBuilder.build());

            // The full file is read into memory before the upload starts.
            byte[] byteArray = AppUtilityMethods.fullyReadFileToBytes(file);
            // "me.jpg" gives "jpg", and a name without a dot is used whole.
            String fileExt = file.getName().substring(file.getName().lastIndexOf(".") + 1);

            // No form fields go with the file here; it is sent under its own file name.
            HttpHelper.uploadFileWithProgress(UPLOAD_AVTAR_URL, header, file.getName(), fileExt, byteArray, new VolleyMultipartRequestWithProgress.OnFileUploadProgressListener() {
                @Override
                public void onFileUploadProgress(int progress) {
                    // Updates the progress bar.
                    notificationBuilder.setProgress(totalSize, progress, false);
                    // Progress is drawn against totalSize, so 300 of 1200 puts the bar at a
                    // quarter.
                    notificationManager.notify(notificationID, notificationBuilder.build());

                }
            }, new HttpHelper.OnHttpResponseListener() {
                @Override
                public void onSuccess(String response) {

                    // Logs the raw server reply under an empty tag.
                    Log.d("", "onSuccess() called with: response = [" + response + "]");

                    // When the upload is finished, updates the notification
                    notificationBuilder.setProgress(0, 0, false);
                    // The notification is finished before the reply is parsed, so it shows
                    // completed even when parsing fails.
                    notificationBuilder.setContentText(getString(R.string.upload_completed));
                    notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_upload_done);
                    notificationBuilder.setOngoing(false);
                    notificationManager.notify(notificationID, notificationBuilder.build());


                    try {
                        JSONObject obj = new JSONObject(response);
                        // getString throws JSONException when "avatar" is absent, which skips both
                        // the save and the broadcast.
                        String avtarUrl = obj.getString("avatar");
                        AppPreferences.set("prefs_logged_in_user_avtar_url", avtarUrl, getApplicationContext());
                        // Receivers registered for this action get the new URL in the "data"
                        // extra.
                        Intent i = new Intent("com.ixrovex.android.action_user_avatar_update");
                        i.putExtra("data", avtarUrl);
                        sendBroadcast(i);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    // Ends in a dismissible failed state with the bar removed, matching the catch
                    // block below.
                    notificationBuilder.setProgress(0, 0, false);
                    notificationBuilder.setContentText(getString(R.string.upload_failed));
                    notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_upload_done);
                    notificationBuilder.setOngoing(false);
                    notificationManager.notify(notificationID, notificationBuilder.build());
                }
            }, UploadProfilePicIntentService.this);
        } catch (Exception e) {
            // This is also reached if the notification setup itself throws. In that case a failed
            // notification is posted under the same ID even though no progress was ever shown.
            e.printStackTrace();
            notificationBuilder.setProgress(0, 0, false);
            notificationBuilder.setContentText(getString(R.string.upload_failed));
            notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_upload_done);
            notificationBuilder.setOngoing(false);
            notificationManager.notify(notificationID, notificationBuilder.build());
        }
    }
}
