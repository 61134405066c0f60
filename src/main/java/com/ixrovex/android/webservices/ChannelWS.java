/*
 * Wraps the channel endpoints: listing the user's channels and friends, fetching one channel's
 * details, creating a channel and marking a direct message read. Each public method issues a GET
 * or POST through HttpHelper with the token header from BaseWS, and its anonymous response
 * listener hands the body to a private parser or straight to the caller's listener. Gson parses
 * bodies into ChannelData or UserData, and each listener interface pairs a success callback with a
 * failure callback that carries the VolleyError.
 */
package com.ixrovex.android.webservices;

import android.content.Context;
import android.util.Log;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.ixrovex.android.model.ChannelData;
import com.ixrovex.android.model.UserData;
import com.ixrovex.android.utils.HttpHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class used for making webservices related to channel.
 */
public class ChannelWS extends BaseWS{

    /**
     * Context passed to every HttpHelper request made by this instance.
     */
    private Context mContext;

    private final String CHANNELS_URL = "https://www.chat-service.example/user/channels";
    private final String USER_FRIENDS_URL = "https://www.chat-service.example/user/friends";
    private final String CREATE_CHANNEL_URL = "https://www.chat-service.example/channel/create";
    private final String READ_DIRECT_MESSAGES_URL = "https://www.chat-service.example/channel/read";
    private final String PARTICIPANTS = "participants";
    private final String CHANNEL_ID = "channelID";
    private final String DIRECT_MESSAGE_ID = "directMessageID";
    /**
     * The %s placeholder is replaced by the channel id, e.g. channel 15 gives
     * .../channel/15/information.
     */
    private final String GET_CHANNEL_DETAILS = "https://www.chat-service.example/channel/%s/information";


    public ChannelWS(Context context){
        this.mContext = context;
    }

    public interface OnGetUserFriendsResponseListener{
        void onGetUserFriendsSuccess(ArrayList<UserData> userFriendList);
        void onGetUserFriendsFailure(VolleyError error);
    }

    /**
     * Error responses are forwarded unchanged to onGetUserFriendsFailure; successful bodies go to
     * fetchUserFriendList.
     */
    public void getUserFriends(String token, final OnGetUserFriendsResponseListener listener){

        HttpHelper.callGetWebService(USER_FRIENDS_URL, null, getTokenHeader(token),
                new HttpHelper.OnHttpResponseListener() {
                    @Override
                    public void onSuccess(String response) {
                        fetchUserFriendList(response, listener);
                    }
                    @Override
                    public void onError(VolleyError error) {
                        getUserFriendError(error,listener);
                    }
                }, mContext);
    }

    public interface OnGetChannelsResponseListener{
        void onGetChannelsSuccess(ArrayList<ChannelData> friendList);
        void onGetChannelsFailure(VolleyError error);
    }

    /**
     * Mirrors getUserFriends: fetchChannelList parses successful bodies and
     * getChannelsResponseError relays failures.
     */
    public void getChannels(String token, final OnGetChannelsResponseListener listener){
        HttpHelper.callGetWebService(CHANNELS_URL, null, getTokenHeader(token),
                new HttpHelper.OnHttpResponseListener() {
                    @Override
                    public void onSuccess(String response) {
                        fetchChannelList(response, listener);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        getChannelsResponseError(error,listener);
                    }
                }, mContext);
    }

    private void getChannelsResponseError(VolleyError error, OnGetChannelsResponseListener listener){
        listener.onGetChannelsFailure(error);
    }

    /**
     * A JSON array is expected; each element is re-serialised with String.valueOf and handed to
     * Gson as a ChannelData. If the body or an element fails as JSON, the exception is only
     * printed and the channels parsed so far, possibly none, still go to onGetChannelsSuccess,
     * never to the failure callback.
     */
    private void fetchChannelList(String response, OnGetChannelsResponseListener listener){
        Log.d("","fetchChannelList() called with: response = [" + response + "], OnGetChannelsResponseListener = [" + listener + "]");
        ArrayList<ChannelData> channels = new ArrayList<>();
        try {

            JSONArray channelsArray = new JSONArray(response);
            Gson gson        = new Gson();

            for(int i=0; i<channelsArray.length(); i++){

                channels.add(gson.fromJson(String.valueOf(channelsArray.get(i)), ChannelData.class));
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        listener.onGetChannelsSuccess(channels);
    }

    private void getUserFriendError(VolleyError error, OnGetUserFriendsResponseListener listener){
        listener.onGetUserFriendsFailure(error);
    }

    /**
     * The channel id goes into the URL path rather than a parameter; the body is expected to be a
     * JSON array whose first element describes the channel.
     */
    public void getChannelDetails(String token, String channelId, final OnGetChannelDetailsResponseListener listener){
        HttpHelper.callGetWebService(String.format(GET_CHANNEL_DETAILS, channelId), null, getTokenHeader(token),
                new HttpHelper.OnHttpResponseListener() {
                    @Override
                    public void onSuccess(String response) {
                        fetchChannelDetails(response, listener);
                    }
                    @Override
                    public void onError(VolleyError error) {
                        listener.onGetChannelDetailsFailure(error);
                    }
                }, mContext);
    }

    /**
     * Only the first array element is used. An empty array throws JSONException, which is caught,
     * so a failure is reported. A null response, or a first element
     * of JSON null, triggers no callback at all.
     */
    private void fetchChannelDetails(String response, OnGetChannelDetailsResponseListener listener){
        Gson gson        = new Gson();
        // Gson's result replaces this default object once parsing succeeds; the default also
        // supplies the target class through getClass().
        ChannelData channelData = new  ChannelData();
        if (response != null) {
            try {

                JSONArray channelsArray = new JSONArray(response);
                channelData = gson.fromJson(String.valueOf(channelsArray.get(0)),channelData.getClass());
            }catch (JSONException e) {
                e.printStackTrace();
                listener.onGetChannelDetailsFailure(new VolleyError(e));
                return;
            }
            if (channelData != null) {
                listener.onGetChannelDetailsSuccess(channelData);
            }
        }
    }

    /**
     * Works like fetchChannelList: the friends array is mapped element by element to UserData, and
     * a JSON failure still reports success with the users parsed before it.
     */
    private void fetchUserFriendList(String response, OnGetUserFriendsResponseListener listener){
        ArrayList<UserData> users = new ArrayList<UserData>();
        try {

            JSONArray friendsArray = new JSONArray(response);
            Gson gson        = new Gson();

            for(int i=0; i<friendsArray.length(); i++){

                users.add(gson.fromJson(String.valueOf(friendsArray.get(i)), UserData.class));
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        listener.onGetUserFriendsSuccess(users);
    }

    public interface OnCreateChannelResponseListener{
        void onCreateChannelsSuccess(ChannelData channelData);
        void onCreateChannelsFailure(VolleyError error);
    }

    /**
     * Only the first id in the list becomes a participant; an empty list throws
     * IndexOutOfBoundsException before any request is sent.
     */
    public void createChannel(ArrayList<Integer> tempUserId, final String token, final OnCreateChannelResponseListener listener){
        JSONObject postParam = new JSONObject();

        JSONArray tempArray = new JSONArray();
        tempArray.put(tempUserId.get(0));

        try {

            postParam.put(PARTICIPANTS, tempArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This call posts a JSONObject body, {"participants": [id]}, rather than the
        // form-parameter map the other POSTs here use.
        HttpHelper.callPostWebService(CREATE_CHANNEL_URL, postParam, getTokenHeader(token),
                new HttpHelper.OnHttpResponseListener() {
                    @Override
                    public void onSuccess(String response) {
                        fetchCreatedChannel(response,listener);
                    }
                    @Override
                    public void onError(VolleyError error) {
                        listener.onCreateChannelsFailure(error);
                    }
                }, mContext);
    }

    public interface OnDirectMessageResponseListener{
        void onReadMessageSuccess(String message);
        void onReadMessageFailure(VolleyError error);
    }

    /**
     * Posts the channel and direct message ids as form parameters; the raw response text is passed
     * to onReadMessageSuccess without parsing.
     */
    public void readDirectMessage(String channelId, String directMessageId, final String token, final  OnDirectMessageResponseListener listener){
        HashMap<String,String> params = new HashMap();
        params.put(CHANNEL_ID, channelId);
        params.put(DIRECT_MESSAGE_ID,directMessageId);
        HttpHelper.callPostWebService(READ_DIRECT_MESSAGES_URL, params, getTokenHeader(token),
                new HttpHelper.OnHttpResponseListener() {
                    @Override
                    public void onSuccess(String response) {
                        listener.onReadMessageSuccess(response);

                    }
                    @Override
                    public void onError(VolleyError error) {
                        listener.onReadMessageFailure(error);
                    }
                }, mContext);
    }
    /**
     * Gson reads the whole body as one ChannelData object, unlike the array responses the other
     * parsers expect.
     */
    private void fetchCreatedChannel(String response,OnCreateChannelResponseListener listener) {
        Gson gson        = new Gson();
        listener.onCreateChannelsSuccess(gson.fromJson(response, ChannelData.class));
    }

    /**
     * Failure is also raised with a VolleyError that wraps a JSONException when the details body
     * cannot be parsed, not only on network errors.
     */
    public interface OnGetChannelDetailsResponseListener{
        void onGetChannelDetailsSuccess(ChannelData channelData);
        void onGetChannelDetailsFailure(VolleyError error);
    }
}
