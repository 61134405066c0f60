/*
 * Sends group chat requests to the messaging server as POST calls through HttpHelper: paged loads,
 * loads relative to a latest message id, message creation and deletion. Every request carries the
 * access token in an "x-access-token" header. Successful load and create responses go to the
 * inherited onLoadMessageSuccess and onCreateMessageSuccess handlers, and failures reach the
 * listener as null. parseMessageJsonObject turns one server message object into GroupMessageData.
 */
package com.ixrovex.android.webservices;

import android.content.Context;

import com.android.volley.VolleyError;
import com.ixrovex.android.model.BaseMessageData;
import com.ixrovex.android.model.GroupMessageData;
import com.ixrovex.android.utils.AppPreferences;
import com.ixrovex.android.utils.HttpHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupMessageWS extends BaseChatMessageWS {

    private final String DELETE_MESSAGE_URL = "https://www.messaging-host.example/message/delete";

    private final String GET_MESSAGE_URL = "https://www.messaging-host.example/group/messages";
    private final String GET_LATEST_MESSAGE_URL = "https://www.messaging-host.example/group/messages/latest";
    private final String CREATE_MESSAGE_URL = "https://www.messaging-host.example/message/create";
    private final String REQUEST_PARAM_LATEST_ID = "latestID";

    /**
     * Kept for the life of the instance and passed to HttpHelper on every load and create call;
     * deletion uses the context its caller supplies instead.
     */
    private Context mContext;

    /**
     * JSON keys read by parseMessageJsonObject; they must match the server's spelling exactly,
     * including the capitalised "UserId", because org.json key lookups are case sensitive.
     */
    private final String FROM_BOT = "fromBot";
    private final String ID = "id";
    private final String COMMENT = "comment";
    private final String CREATED_AT = "createdAt";
    private final String UPDATED_AT = "updatedAt";
    private final String USER_ID = "UserId";
    private final String FILE_URL = "fileURL";

    protected final String REQUEST_PARAM_GROUP_ID = "groupID";
    protected final String REQUEST_PARAM_MESSAGE_ID = "messageID";

    public GroupMessageWS(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Sends groupID, latestID and count as strings, so a count of 20 goes out as "20". Any Volley
     * error is reported as (null, 0), so callers must treat a null list as a failed load.
     */
    public void loadMessagesBasedOnLastMessage(String token, String groupId, String latestId, int count, BaseChatMessageWS.OnLoadMessagesListener onLoadMessagesListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put(REQUEST_PARAM_GROUP_ID, groupId);
        params.put(REQUEST_PARAM_LATEST_ID, latestId);
        params.put("count", "" + count);
        HashMap<String, String> header = new HashMap<>();
        header.put("x-access-token", token);

        HttpHelper.callPostWebService(GET_LATEST_MESSAGE_URL,
                params,
                header, new HttpHelper.OnHttpResponseListener() {
                    @Override
                    public void onSuccess(String result) {
                        onLoadMessageSuccess(result, onLoadMessagesListener);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        onLoadMessagesListener.onLoadMessagesResponse(null,0);
                    }
                }, mContext);
    }


    /**
     * The "comment" and "fileURL" literals are the same keys that COMMENT and FILE_URL name for
     * parsing, so request and response use one field naming.
     */
    @Override
    public void createNewMessage(String token, String groupId, String comment, String fileURL, String uniqueTag, final OnCreateMessageListener onCreateMessageListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("comment", comment);
        params.put("fileURL", fileURL);
        params.put(REQUEST_PARAM_GROUP_ID, groupId);

        HashMap<String, String> header = new HashMap<>();
        header.put("x-access-token", token);

        HttpHelper.callPostWebService(CREATE_MESSAGE_URL,
                params,
                header, new HttpHelper.OnHttpResponseListener() {
                    @Override
                    public void onSuccess(String result) {
                        onCreateMessageSuccess(result, onCreateMessageListener);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // A failed request reaches the listener as a null message, never as an
                        // exception.
                        onCreateMessageListener.onMessageCreatedResponse(null);
                    }
                }, mContext);
    }


    /**
     * The medium id is sent under the groupID key, and offset goes out as "start": offset 40 with
     * count 20 sends start "40" and count "20".
     */
    @Override
    public void loadMessages(String token, int mediumId, int offset, int count, final OnLoadMessagesListener onLoadMessagesListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put(REQUEST_PARAM_GROUP_ID, "" + mediumId);
        params.put("start", "" + offset);
        params.put("count", "" + count);
        HashMap<String, String> header = new HashMap<>();
        header.put("x-access-token", token);
        HttpHelper.callPostWebService(GET_MESSAGE_URL,
                params,
                header, new HttpHelper.OnHttpResponseListener() {
                    @Override
                    public void onSuccess(String result) {
                        onLoadMessageSuccess(result, onLoadMessagesListener);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        onLoadMessagesListener.onLoadMessagesResponse(null,0);
                    }
                }, mContext);
    }


    /**
     * Sets each field only when its key is present, so an absent key leaves that field at the
     * GroupMessageData default. A JSONException stops parsing at the field that raised it, for
     * example a fromBot value that is neither a boolean nor the text "true" or "false". Fields set
     * before that point are kept, and the partly filled object is still returned, never null.
     */
    @Override
    public BaseMessageData parseMessageJsonObject(JSONObject messageJson) {
        GroupMessageData groupMessageData = new GroupMessageData();
        try {
            if (messageJson.has(ID)) {
                groupMessageData.setId(messageJson.getString(ID));
            }
            if (messageJson.has(COMMENT)) {
                groupMessageData.setComment(messageJson.getString(COMMENT));
            }
            if (messageJson.has(CREATED_AT)) {
                groupMessageData.setCreatedAt(messageJson.getString(CREATED_AT));
            }
            if (messageJson.has(UPDATED_AT)) {
                groupMessageData.setUpdatedAt(messageJson.getString(UPDATED_AT));
            }
            if (messageJson.has(FROM_BOT)) {
                groupMessageData.setFromBot(messageJson.getBoolean(FROM_BOT));
            }
            if (messageJson.has(USER_ID)) {
                groupMessageData.setUserId(messageJson.getString(USER_ID));
            }
            if (messageJson.has(FILE_URL)) {
                groupMessageData.setFileUrl(messageJson.getString(FILE_URL));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return groupMessageData;
    }

    /**
     * Reads the token from the "prefs_token" preference, which falls back to an empty string. The
     * caller's listener is given straight to HttpHelper, so it receives the raw response or the
     * VolleyError. The message's medium id is sent under the groupID key.
     */
    @Override
    public void deleteMessage(BaseMessageData baseMessageData, HttpHelper.OnHttpResponseListener onHttpResponseListener, Context context) {
        HashMap<String, String> params = new HashMap<>();
        params.put(REQUEST_PARAM_MESSAGE_ID, baseMessageData.getId());
        params.put(REQUEST_PARAM_GROUP_ID, "" + baseMessageData.getMediumId());
        HashMap<String, String> header = new HashMap<>();
        header.put("x-access-token", AppPreferences.getString("prefs_token", "", context));
        HttpHelper.callPostWebService(DELETE_MESSAGE_URL,
                params,
                header, onHttpResponseListener, context);
    }
}
