/*
 * Uploads the file on the service's worker thread by reading it fully into memory and posting one
 * notification under a fresh ID. It then passes the bytes and a JSON "data" field, holding the
 * group and an optional parent folder, to HttpHelper.uploadFile. The progress and response
 * callbacks keep updating that same notification through the captured builder and ID. It ends in a
 * completed or failed state that the user can dismiss.
 */
package com.ixrovex.android.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.BitmapFactory;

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

import org.json.JSONObject;

/**
 * Uploads the file at "key_url" as a resource of the selected group and folder, showing upload
 * progress in a notification. Any exception before the request is queued is printed, and a
 * notification already posted is marked as failed.
 */
public class UploadFileResourceService extends IntentService {

    private final String REQUEST_HEADER_TOKEN = "x-access-token";
    private final String CREATE_RESOURCE_URL = "https://api.backend.example/resource/upload/file";
    private final String REQUEST_PARAM_GROUP_ID = "groupID";
    private final String REQUEST_PARAM_PARENT_FOLDER_ID = "parentFolderID";
    private final String DATA = "data";



    public UploadFileResourceService() {
        super(UploadFileResourceService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // These stay null and 0 until the first notify below, so the catch block only rewrites a
        // notification that was actually shown.
        NotificationCompat.Builder postedBuilder = null;
        int postedID = 0;
        try {
            HashMap<String, String> header = new HashMap<>();
            header.put(REQUEST_HEADER_TOKEN, AppPreferences.getString("prefs_token", "", this));

            String title = intent.getStringExtra("key_title");
            String selectedGroup = intent.getStringExtra("key_selected_group");
            String selectedFolder = intent.getStringExtra("key_selected_folder");
            String filepath = intent.getStringExtra("key_url");
            // A missing "key_url" extra makes this throw before any notification exists, so that
            // failure is only printed.
            File file = new File(filepath);
            // Takes the text after the last dot, or the whole name when there is no dot:
            // "report.pdf" gives "pdf", "README" gives "README", and "shot." gives "".
            String fileExt = file.getName().substring(file.getName().lastIndexOf(".") + 1);
            // The "png" default is only used for the notification title.
            String displayExt = fileExt.trim().equalsIgnoreCase("") ? "png" : fileExt;

            // Every later notify for this upload reuses this ID, so each call replaces the same
            // notification instead of adding one.
            final int notificationID = AppNotificationID.getID();
            final NotificationManager notificationManager = (NotificationManager) getSystemService(this.NOTIFICATION_SERVICE);

            //Create the notification builder
            final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "my_channel_01");
            notificationBuilder.setContentTitle(title+"."+displayExt)
                    .setContentText(getString(R.string.upload_in_progress))
                    .setSmallIcon(android.R.drawable.stat_sys_upload)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                    .setColor(ContextCompat.getColor(this,R.color.colorAccent))
                    .setTicker(getString(R.string.upload_in_progress))
                    .setOngoing(true);

            //Build the notification and issues it with notification manager.
            notificationBuilder.setProgress(0, 0, true);
            notificationManager.notify(notificationID, notificationBuilder.build());
            postedBuilder = notificationBuilder;
            postedID = notificationID;

            // The file length in bytes, cast to int, is the progress maximum; a file that does not
            // exist reports 0.
            final int totalSize = (int) file.length();
            // set `indeterminate` to false, and start with 0 progress
            notificationBuilder.setProgress(totalSize, 0, false);
            notificationManager.notify(notificationID, notificationBuilder.build());

            // The whole file is held in memory before the request is built.
            byte[] byteArray = AppUtilityMethods.fullyReadFileToBytes(file);

            HashMap<String, String> params = new HashMap<>();
            params.put(REQUEST_PARAM_GROUP_ID, selectedGroup);
            // A null extra throws here and is handled by the catch. The literal "null" or an empty
            // string means no folder, so the key is left out.
            if (!(selectedFolder.equalsIgnoreCase("null") || selectedFolder.equalsIgnoreCase(""))) {
                params.put(REQUEST_PARAM_PARENT_FOLDER_ID, selectedFolder);
            }


            // Group and folder are serialised together, so the "data" field carries text such as
            // {"groupID":"g1","parentFolderID":"f2"}.
            JSONObject jsObject = new JSONObject(params);

            HashMap<String, String> param = new HashMap<>();
            param.put(DATA, jsObject.toString());


            // The callbacks below run after this call returns and use the captured final builder,
            // manager, ID and size.
            HttpHelper.uploadFile(CREATE_RESOURCE_URL, param, header, title, fileExt, byteArray, new VolleyMultipartRequestWithProgress.OnFileUploadProgressListener() {
                @Override
                public void onFileUploadProgress(int progress) {
                    // Updates the progress bar.
                    notificationBuilder.setProgress(totalSize, progress, false);
                    // Progress is drawn against totalSize, so 512000 of a 1024000-byte file fills
                    // half the bar.
                    notificationManager.notify(notificationID, notificationBuilder.build());
                }
            }, new HttpHelper.OnHttpResponseListener() {
                @Override
                public void onSuccess(String response) {

                    // When the upload is finished, updates the notification
                    notificationBuilder.setProgress(0, 0, false);
                    notificationBuilder.setContentText(getString(R.string.upload_completed));
                    notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_upload_done);
                    // Clearing ongoing lets the user swipe the finished notification away.
                    notificationBuilder.setOngoing(false);
                    notificationManager.notify(notificationID, notificationBuilder.build());
                }

                @Override
                public void onError(VolleyError error) {

                    notificationBuilder.setProgress(0, 0, false);
                    // This is the same end state as success apart from the text, so the failure
                    // notification can also be dismissed.
                    notificationBuilder.setContentText(getString(R.string.upload_failed));
                    notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_upload_done);
                    notificationBuilder.setOngoing(false);
                    notificationManager.notify(notificationID, notificationBuilder.build());
                }
            }, UploadFileResourceService.this);

        } catch (Exception e) {
            e.printStackTrace();
            // The manager is fetched again because the one above is local to the try block.
            if (postedBuilder != null) {
                postedBuilder.setProgress(0, 0, false);
                postedBuilder.setContentText(getString(R.string.upload_failed));
                postedBuilder.setSmallIcon(android.R.drawable.stat_sys_upload_done);
                postedBuilder.setOngoing(false);
                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(postedID, postedBuilder.build());
            }
        }
    }
}
