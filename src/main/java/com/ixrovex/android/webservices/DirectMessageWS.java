/*
 * Implements the message service for direct messages in a channel: it posts form parameters to
 * create, page through and delete messages, and uses Gson to turn each message JSON object into
 * DirectMessageData. The BaseChatMessageWS helpers parse successful create and load responses,
 * while delete passes the caller's HttpHelper listener straight through, so its caller gets the
 * raw response.
 */
package com.ixrovex.android.webservices;

import android.content.Context;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.ixrovex.android.model.BaseMessageData;
import com.ixrovex.android.model.DirectMessageData;
import com.ixrovex.android.utils.AppPreferences;
import com.ixrovex.android.utils.HttpHelper;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Class used for making webservices to make and get channel messages
 */
public class DirectMessageWS extends BaseChatMessageWS{

    private Context mContext;

    private final String GET_CHANNEL_MESSAGES_URL = "https://www.chat-service.example/channel/directmessages";
    private final String CREATE_DIRECT_MESSAGE_URL = "https://www.chat-service.example/directmessage/create";
    private final String DELETE_DIRECT_MESSAGE_URL = "https://www.chat-service.example/directmessage/delete";

    private final String UNIQUE_TAG = "uniqueTag";
    private final String COMMENT = "comment";
    private final String FILE_URL = "fileURL";

    protected final String REQUEST_PARAM_DIRECT_MESSAGE_ID = "directMessageID";
    protected final String REQUEST_PARAM_CHANNEL_ID = "channelID";

    public DirectMessageWS(Context context){
        this.mContext = context;
    }

    @Override
    public void deleteMessage(BaseMessageData messageData, HttpHelper.OnHttpResponseListener listener, Context context){

        HashMap<String, String> params = new HashMap<>();
        // Appending the medium id to an empty string turns it into text whatever its type, e.g. 12
        // becomes "12".
        params.put(REQUEST_PARAM_CHANNEL_ID, messageData.getMediumId()+"");
        params.put(REQUEST_PARAM_DIRECT_MESSAGE_ID, messageData.getId());

        HashMap<String, String> headers = new HashMap<>();
        headers.put(X_ACCESS_TOKEN, AppPreferences.getString("prefs_token","", context));

        HttpHelper.callPostWebService(DELETE_DIRECT_MESSAGE_URL, params, headers, listener, context);
    }

    @Override
    public void createNewMessage(String token, String channelId, String message, String fileURL, String tempUniqueTag, final OnCreateMessageListener listener){

        HashMap<String, String> params = new HashMap<>();

        params.put(COMMENT, message);
        params.put(FILE_URL, fileURL);
        params.put(REQUEST_PARAM_CHANNEL_ID, channelId);
        params.put(UNIQUE_TAG, tempUniqueTag);

        HashMap<String, String> headers = new HashMap<>();
        headers.put(X_ACCESS_TOKEN, token);

        HttpHelper.callPostWebService(CREATE_DIRECT_MESSAGE_URL, params, headers, new HttpHelper.OnHttpResponseListener() {
            @Override
            public void onSuccess(String response) {
                onCreateMessageSuccess(response, listener);
            }

            @Override
            public void onError(VolleyError error) {
                listener.onMessageCreatedResponse(null);
            }
        }, mContext);
    }

    @Override
    public void loadMessages(String token, int channelId, int fromIndex, int count, final OnLoadMessagesListener listener){

        HashMap<String, String> params = new HashMap<>();
        params.put(REQUEST_PARAM_CHANNEL_ID, channelId+"");
        params.put(REQUEST_PARAM_START, fromIndex+"");
        params.put(REQUEST_PARAM_COUNT, count+"");

        HttpHelper.callPostWebService(GET_CHANNEL_MESSAGES_URL, params, getTokenHeader(token),
            new HttpHelper.OnHttpResponseListener() {
                @Override
                public void onSuccess(String response) {
                    onLoadMessageSuccess(response, listener);
                }
                @Override
                public void onError(VolleyError error) {
                    listener.onLoadMessagesResponse(null, 0);
                }
            }, mContext);
    }

    @Override
    public BaseMessageData parseMessageJsonObject(JSONObject jsonObject){

        Gson gson        = new Gson();
        return gson.fromJson(jsonObject.toString(), DirectMessageData.class);
    }
}
