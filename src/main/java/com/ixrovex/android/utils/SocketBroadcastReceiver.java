/*
 * Turns a broadcast carrying a JSON string in the "key_socket_data" extra into a SocketData and
 * passes it to one listener. onReceive copies each top-level field that is present. It then reads
 * a few more fields from the nested "object" value when that value is itself a JSON object. The
 * listener lives in a single field, so a new registration replaces the old one, and events that
 * arrive before any registration are parsed and then dropped.
 */
package com.ixrovex.android.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ixrovex.android.model.SocketData;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketBroadcastReceiver extends BroadcastReceiver {
    public interface OnSocketDataListener {
        void onSocketDataReceived(SocketData socketData);
    }

    /**
     * Keys looked up in the broadcast JSON; each SocketData field is set only when its key is
     * present.
     */
    private static final String TYPE = "type";
    private static final String ACTION = "action";
    private static final String STATUS = "status";
    private static final String GROUP_ID = "groupID";
    private static final String USER_ID = "userID";
    private static final String OBJECT = "object";
    private static final String FROM_BOT = "fromBot";
    /**
     * These three keys are read from the nested "object" value, not from the top level.
     */
    private static final String ID = "UserId";
    private static final String CHANNEL_ID = "ChannelId";
    private static final String FROM_USER_ID = "fromUserID";

    private OnSocketDataListener onSocketDataListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        SocketData data = new SocketData();

        try {
            Log.d("TAG", "onReceive() called with: intent = [" + intent.getStringExtra("key_socket_data") + "]");
            JSONObject jsonObject = new JSONObject(intent.getStringExtra("key_socket_data"));
            if (jsonObject.has(TYPE))
                data.setType(jsonObject.getString(TYPE));
            if (jsonObject.has(ACTION))
                data.setAction(jsonObject.getString(ACTION));
            if (jsonObject.has(STATUS))
                data.setStatus(jsonObject.getString(STATUS));
            if (jsonObject.has(GROUP_ID))
                data.setGroupID(jsonObject.getString(GROUP_ID));
            if (jsonObject.has(USER_ID))
                data.setUserID(jsonObject.getString(USER_ID));
            if (jsonObject.has(OBJECT)) {
                // The raw value is stored as a string first, so it still reaches the listener if
                // the nested parse below fails.
                data.setData(jsonObject.getString(OBJECT));
                // A failure here, such as "object" holding a plain string instead of an object, is
                // caught locally so the top-level fields are still delivered.
                try {
                    JSONObject dataObject = new JSONObject(jsonObject.getJSONObject(OBJECT) + "");
                    if (dataObject.has(FROM_BOT))
                        data.setFromBot(dataObject.getBoolean(FROM_BOT));
                    if (dataObject.has(ID))
                        data.setId(dataObject.getString(ID));
                    if (dataObject.has(CHANNEL_ID))
                        data.setChannelID(dataObject.getInt(CHANNEL_ID));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException jse) {
            // If the outer JSON cannot be parsed, the method returns before the listener, so a
            // malformed broadcast produces no callback.
            jse.printStackTrace();
            return;
        }

        if (onSocketDataListener != null)
            onSocketDataListener.onSocketDataReceived(data);
    }

    public void setOnSocketDataListener(OnSocketDataListener onSocketDataListener) {
        this.onSocketDataListener = onSocketDataListener;
    }
}
