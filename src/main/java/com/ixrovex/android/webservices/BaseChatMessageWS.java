/*
 * Defines the shared shape of chat-message web services: subclasses send create, load and delete
 * requests and pass successful bodies to the two protected helpers here, which parse them through
 * the subclass's parseMessageJsonObject and call the listener. Parse failures reach the listener
 * as null instead of being thrown.
 */
package com.ixrovex.android.webservices;

import android.content.Context;

import com.ixrovex.android.model.BaseMessageData;
import com.ixrovex.android.utils.HttpHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseChatMessageWS extends BaseWS{

    /**
     * Paging parameter names; subclasses put the start index and page size under them.
     */
    protected final String REQUEST_PARAM_START = "start";
    protected final String REQUEST_PARAM_COUNT = "count";

    public abstract void createNewMessage(String token, String channelId, String message, String fileURL, String uniqueTag, OnCreateMessageListener listener);

    public interface OnCreateMessageListener{
        void onMessageCreatedResponse(BaseMessageData directMessage);
    }

    /**
     * The body must be one JSON object; otherwise the stack trace is printed and the listener gets
     * null.
     */
    protected void onCreateMessageSuccess(String usresponse, OnCreateMessageListener listener){
        try{
            JSONObject jsonObject = new JSONObject(usresponse);
            listener.onMessageCreatedResponse(parseMessageJsonObject(jsonObject));
        }catch(JSONException je){
            je.printStackTrace();
            listener.onMessageCreatedResponse(null);
        }
    }

    public abstract void loadMessages(String token, int channelId, int fromIndex, int count, OnLoadMessagesListener listener);

    public abstract BaseMessageData parseMessageJsonObject(JSONObject jsonObject);

    public interface OnLoadMessagesListener{
        void onLoadMessagesResponse(ArrayList<BaseMessageData> directMessageDataList, int messageCount);
    }

    protected void onLoadMessageSuccess(String usresponse, OnLoadMessagesListener listener){
        try{

            JSONArray loadedDirectMessages = new JSONArray(usresponse);
            ArrayList<BaseMessageData> directMessagesList = new ArrayList<>();

            // to make list in desc order into asc order otherwise we can reverse list
            for (int i=(loadedDirectMessages.length()-1); i>=0; i--){
                // A malformed element aborts the whole load, so the listener gets null and 0
                // rather than a partial list.
                JSONObject jsonObject = loadedDirectMessages.getJSONObject(i);
                BaseMessageData directMessage = parseMessageJsonObject(jsonObject);
                directMessagesList.add(directMessage);
            }
            // A response [m3, m2, m1] becomes [m1, m2, m3] with a count of 3, the raw array
            // length.
            listener.onLoadMessagesResponse(directMessagesList,loadedDirectMessages.length());

        }catch(JSONException je){
            je.printStackTrace();
            listener.onLoadMessagesResponse(null,0);
        }
    }

    public abstract void deleteMessage(BaseMessageData messageData, HttpHelper.OnHttpResponseListener listener, Context context);
}
