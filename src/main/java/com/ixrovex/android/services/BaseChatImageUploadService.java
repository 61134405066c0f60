/*
 * Uploads a local image for a chat and then creates the chat message that points to it. Each
 * intent carries a file path and a medium id. The service asks the server for a presigned URL,
 * posts an ImageMessageEvent with the final file address, uploads the bytes, and on success calls
 * sendImageMessage. Subclasses choose the message model and web service through two abstract
 * methods. sendImageMessage records the message in the pending-message table before asking the web
 * service to create it.
 */
package com.ixrovex.android.services;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ixrovex.android.db.PendingChatMessageDbHelper;
import com.ixrovex.android.model.BaseMessageData;
import com.ixrovex.android.utils.AppConstants;
import com.ixrovex.android.utils.AppPreferences;
import com.ixrovex.android.utils.AppUtilityMethods;
import com.ixrovex.android.utils.CommonUtils;
import com.ixrovex.android.utils.HttpHelper;
import com.ixrovex.android.utils.ImageMessageEvent;
import com.ixrovex.android.webservices.BaseChatMessageWS;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseChatImageUploadService extends IntentService {

    private static final String TAG = "ChatImageUploadService";

    /**
     * These fields hold the medium, user and token for the current intent. sendImageMessage reads
     * them, so they must hold this upload's values whenever it runs.
     */
    private int mMediumId;
    private String mUserId;
    private String mToken;

    /**
     * Subclasses fill this in from getMessageService, so one web service object is reused for the
     * service's lifetime.
     */
    protected BaseChatMessageWS messageWS;

    private static final String REQUEST_HEADER_TOKEN = "x-access-token";
    private static final String REQUEST_PARAM_GROUP_ID = "groupID";

    public BaseChatImageUploadService() {
        super(BaseChatImageUploadService.class.getName());
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time, but the HTTP callbacks arrive
     * after it returns. Nothing happens when key_url is empty or the path is not an existing,
     * readable regular file.
     */
    @Override
    protected void onHandleIntent(final Intent intent)
    {
        Log.d("", "onHandleIntent() called with: intent = [" + intent + "]");

        final String url = intent.getStringExtra("key_url");
        if (!TextUtils.isEmpty(url)) {

            final File file = new File(url);
            if (!file.exists() || !file.canRead() || !file.isFile()) {
                return;
            }

            // A missing key_selected_group gives -1, which is still sent as groupID.
            mMediumId = intent.getIntExtra("key_selected_group", -1);
            mUserId = AppPreferences.getString(
                    "prefs_logged_in_user_id",
                    "",
                    this
            );
            mToken = AppPreferences.getString(
                    "prefs_token",
                    "",
                    this
            );

            // These are final copies for the callbacks. Another intent handled before the upload
            // finishes overwrites the fields themselves.
            final int mediumId = mMediumId;
            final String userId = mUserId;
            final String token = mToken;

            final String timeStamp = String.valueOf(System.currentTimeMillis());
            final String fileExtension = CommonUtils.getFileExtension(url);
            // The server filename is the current millisecond time plus the source extension. For
            // example, time 1234 with extension png gives "1234.png".
            final String filename =  timeStamp + "." + fileExtension;

            final HashMap<String, String> headers = new HashMap<>();
            headers.put(
                    REQUEST_HEADER_TOKEN,
                    AppPreferences.getString("prefs_token", "", this)
            );

            final JSONObject body = new JSONObject();
            try {
                body.put(REQUEST_PARAM_GROUP_ID, mMediumId);

                final String mimeType = CommonUtils.getMimeType(url, this);
                body.put("filetype", mimeType);
                body.put("filename",filename);

                // The response arrives asynchronously. The callbacks restore mMediumId, mUserId
                // and mToken from the values captured above.
                HttpHelper.callPostWebServiceFromBackground("https://www.chatapp.example/resource/presigned", body, headers,
                                          new HttpHelper.OnHttpResponseListener() {
                                              @Override
                                              public void onSuccess(String response) {
                                                  try {
                                                      JSONObject mainNode = new JSONObject(response);
                                                      final String presignedUrl = mainNode.getString("url");
                                                      // Cuts off the query string to get the address
                                                      // stored in the message, so ".../1234.png?sig=x"
                                                      // becomes ".../1234.png". The presigned URL must
                                                      // contain "?", because the cut uses the index of
                                                      // that character.
                                                      final String fileLoadUrl  = presignedUrl.substring(0, presignedUrl.indexOf("?"));
                                                      // Posted before the upload starts, so subscribers
                                                      // get the final address and the local path while the
                                                      // bytes are still being sent.
                                                      EventBus.getDefault().post(new ImageMessageEvent(fileLoadUrl, url));
                                                      // -----UPLOAD FILE TO THE PRESIGNED URL----------
                                                      try {
                                                          // Reads the whole file into memory for the upload.
                                                          byte[] imgData = AppUtilityMethods.fullyReadFileToBytes(file);
                                                          HttpHelper.uploadChatFile(presignedUrl, mimeType, imgData, new HttpHelper.OnHttpResponseListener() {
                                                              @Override
                                                              public void onSuccess(String response) {
                                                                  Log.d(TAG, "onSuccess() called with: response = [" + response + "]");

                                                                  mMediumId = mediumId;
                                                                  mUserId = userId;
                                                                  mToken = token;
                                                                  sendImageMessage(fileLoadUrl);
                                                              }

                                                              @Override
                                                              public void onError(VolleyError error) {
                                                                  Log.d(TAG, "onError() called with: error = [" + error + "]");
                                                                  // An upload failure is only shown as a toast, and no
                                                                  // chat message is created.
                                                                  Toast.makeText(BaseChatImageUploadService.this, error.toString(), Toast.LENGTH_LONG).show();
                                                              }
                                                          }, BaseChatImageUploadService.this);

                                                      }catch (Exception e) {
                                                          e.printStackTrace();
                                                          Toast.makeText(BaseChatImageUploadService.this, e.toString(), Toast.LENGTH_LONG).show();
                                                      }
                                                      // -UPLOAD FILE TO THE PRESIGNED URL--END--------
                                                  } catch (JSONException ex) {
                                                      ex.printStackTrace();
                                                      Toast.makeText(BaseChatImageUploadService.this, ex.toString(), Toast.LENGTH_LONG).show();
                                                  }
                                              }

                                              @Override
                                              public void onError(VolleyError error) {
                                                  Log.d(TAG, "onError() called with: error = [" + error + "]");
                                                  // When the presigned-URL request fails, no upload or
                                                  // message follows.
                                                  Toast.makeText(BaseChatImageUploadService.this, error.toString(), Toast.LENGTH_LONG).show();
                                              }
                                          }, this);

            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

    }

    /**
     * Returns a new message model of the subclass's chat type; sendImageMessage fills it in.
     */
    protected abstract BaseMessageData getImageMessageObject();
    /**
     * Returns the web service that creates the message on the server.
     */
    protected abstract BaseChatMessageWS getMessageService();

    /**
     * Fills a new image message with an empty comment, the server file address, and the current
     * user and medium. It stores the message locally, then asks the server to create it.
     */
    protected void sendImageMessage(String urlImgServer){
        final BaseMessageData imageMessage = getImageMessageObject();
        imageMessage.setComment("");
        imageMessage.setFileUrl(urlImgServer);
        imageMessage.setUserId(mUserId);
        imageMessage.setMediumId(mMediumId);

        // The local id comes from the message model and is set as the message id before the entry
        // is written to the pending table.
        final String messageIdForDbOnly = imageMessage.getIdForPendingMessageTable();
        imageMessage.setId(messageIdForDbOnly);

        final SimpleDateFormat dateFormat = AppConstants.DATE_TIME_FORMAT_FULL;
        // setTimeZone changes the shared AppConstants formatter, so every later use of
        // DATE_TIME_FORMAT_FULL also formats in GMT.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        final String date = dateFormat.format(new Date());

        imageMessage.setUpdatedAt(date);

        // Message inserted into the local database
        final long message = PendingChatMessageDbHelper.p.
                addEntryInTable(imageMessage);
        // The long returned by addEntryInTable is only logged.
        Log.d(TAG, "addNewMessageToDataBase() called with: message = [" + message + "]");

        // The medium id and the current millisecond time are passed as strings, together with the
        // token and the file address.
        getMessageService().createNewMessage(mToken, mMediumId + "", "", urlImgServer, System.currentTimeMillis() + "", createdMessage -> {
            // On success, only this in-memory object gets the server id and status 1. A null
            // result changes nothing here.
            if (createdMessage != null) {
                imageMessage.setId(createdMessage.getId());
                imageMessage.setStatus(1);
            }
        });
    }

}
