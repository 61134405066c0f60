/*
 * Shows a one-to-one chat inside HomeActivity and keeps it in step with the server and the socket.
 * A chat partner can arrive through onUserSelected, through a channelID in the fragment arguments,
 * or through a notification intent; the last two fetch the channel and then also end in
 * onUserSelected. onUserSelected sets mediumId, points the shared message list filter at it, and
 * then either creates a channel for a bare UserData or loads the messages of a ChannelData. Socket
 * events add, confirm or delete messages and update the typing indicator, and mostly act only on
 * the channel that matches mediumId. AppConstants.currentChannelID holds the open channel while
 * the fragment is resumed and is cleared on pause.
 */
package com.ixrovex.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.VolleyError;
import com.garrolin.utils.db.ui.DbItemListManager;
import com.ixrovex.android.R;
import com.ixrovex.android.activities.HomeActivity;
import com.ixrovex.android.db.DirectMessageDbHelper;
import com.ixrovex.android.model.BaseItemInfo;
import com.ixrovex.android.model.BaseMessageData;
import com.ixrovex.android.model.ChannelData;
import com.ixrovex.android.model.DirectMessageData;
import com.ixrovex.android.model.InviteMember;
import com.ixrovex.android.model.MessageStatusData;
import com.ixrovex.android.model.SocketData;
import com.ixrovex.android.model.UserData;
import com.ixrovex.android.services.BaseChatImageUploadService;
import com.ixrovex.android.services.DirectChatImageUploadService;
import com.ixrovex.android.singletons.ChannelSingleton;
import com.ixrovex.android.singletons.GroupSingleton;
import com.ixrovex.android.utils.AppConstants;
import com.ixrovex.android.utils.AppPreferences;
import com.ixrovex.android.utils.PlaceHolderForEmptyList;
import com.ixrovex.android.utils.SocketBroadcastReceiver;
import com.ixrovex.android.utils.SocketEventParser;
import com.ixrovex.android.webservices.ChannelWS;
import com.ixrovex.android.webservices.DirectMessageWS;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HomeActivity hands this fragment a selected chat partner and direct-message notifications
 * through the two listener interfaces it implements.
 */
public class DirectMessageChatFragment extends BaseMessagesFragment implements HomeActivity.OnUserSelectedForChatListener, HomeActivity.OnReceiveDMNotification {
    private static final String TAG = "DirectMessageChat";
    private Toolbar header;
    private TextView txt_header_title;
    private ChannelWS channelWS;
    /**
     * Holds the partner last passed to onUserSelected, either a UserData or a ChannelData; it
     * stays null until the first selection.
     */
    private BaseItemInfo selectedUserData;
    /**
     * Starts empty so the "say hi" placeholder can be built before any partner is known.
     */
    private String userName = "";

    @Override
    protected void setDbListManager() {
        // The message manager is shared through ChannelSingleton, so its items are cleared first
        // and the previous chat's messages are not shown in this one.
        ChannelSingleton.getInstance().getMessageManager().getItems().clear();
        dbItemListManager = ChannelSingleton.getInstance().getMessageManager();
    }

    @Override
    protected void initComponents() {
        super.initComponents();
        HomeActivity homeActivity = (HomeActivity) getActivity();
        messageWS = new DirectMessageWS(getContext());
        channelWS = new ChannelWS(getContext());
        homeActivity.setOnReceiveDMNotification(this);
        appProgressDialog = homeActivity.appProgressDialog;
        // The token must be set before getDataFromIntent below, because the channel details
        // request sends it.
        token = homeActivity.token;
        baseChatMessageDbHelper = DirectMessageDbHelper.i;

        if (selectedUserData != null) {
            userName = selectedUserData.getUserName();
        }
        // If no partner has been selected yet, userName is still empty here; onUserSelected
        // rebuilds the placeholder with the real name.
        placeHolderForEmptyList = new PlaceHolderForEmptyList(getActivity(), view.findViewById(R.id.placeholder), getActivity().getString(R.string.say_hi, userName), "", "", R.drawable.placeholder_no_messages, regularTypeface, boldTypeface);

        if (getArguments() != null) {
            getDataFromIntent(getArguments());
        }

        setHasOptionsMenu(true);

        // The manager filters rows on dialog_id and orders them by message_id; onUserSelected
        // supplies the filter value from mediumId.
        dbItemListManager.itemByField = "dialog_id";
        dbItemListManager.sortField = "message_id";

        fab.setVisibility(View.GONE);
    }

    private void getDataFromIntent(Bundle bundle) {
        // A missing or empty channelID does nothing; only a non-empty ID triggers a fetch.
        String channelID = bundle.getString("channelID");
        if (channelID != null && !channelID.equalsIgnoreCase("")) {
            fetchChannelDetailsRequest(channelID);

        }
    }

    private void fetchChannelDetailsRequest(String channelID) {
        // On success, the fetched ChannelData goes through the same onUserSelected path as a
        // manual selection; on failure, the error is only logged.
        channelWS.getChannelDetails(token, channelID, new ChannelWS.OnGetChannelDetailsResponseListener() {
            @Override
            public void onGetChannelDetailsSuccess(ChannelData response) {
                onUserSelected(response);
            }

            @Override
            public void onGetChannelDetailsFailure(VolleyError error) {
                Log.d("", "onGetChannelDetailsFailure() called with: error = [" + error + "]");

            }
        });
    }


    @Override
    protected void setHeader() {
        super.setHeader();

        header = (Toolbar) view.findViewById(R.id.header);
        header.setVisibility(View.VISIBLE);
        txt_header_title = (TextView) header.findViewById(R.id.txt_header_title);

        // The back arrow returns to the direct-message list by asking HomeActivity to switch
        // fragments.
        ImageView img_back = (ImageView) header.findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).switchFragment("action_switch_to_dm_list_fragment");
            }
        });

        // The title shows the generic messages string until onUserSelected replaces it with the
        // partner's name.
        txt_header_title.setText(R.string.messages);

        super.setHeader();
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        ((HomeActivity) getActivity()).setSelectedUserListener(this);
        // Handles incoming direct messages, deletions and typing status updates from the socket
        socketBroadcastReceiver.setOnSocketDataListener(new SocketBroadcastReceiver.OnSocketDataListener() {
            @Override
            public synchronized void onSocketDataReceived(SocketData socketData) {
                Log.d("DirectMessageChat", "onSocketDataReceived() called with: socketData = [" + socketData + "]");
                if (socketData.getType().equalsIgnoreCase("directMessage")) {

                    if (socketData.getAction().equalsIgnoreCase("create")) {
                        // Socket events can arrive after the fragment is detached; in that case
                        // the create is dropped before any parsing or UI work.
                        if (!isAdded()) return;
                        try {
                            BaseMessageData messageData = messageWS.parseMessageJsonObject(new JSONObject(socketData.getData()));
                            messageData.setMediumId(socketData.getChannelID());
                            messageData.setStatus(1);

                            // A read request is forced only when currentChannelID is non-empty and
                            // differs from the selected channel's ID; before that request, the new
                            // message's ID becomes the channel's last direct message.
                            if (!AppConstants.currentChannelID.equalsIgnoreCase("") && selectedUserData instanceof ChannelData && !AppConstants.currentChannelID.equals(selectedUserData.getChannelId())) {
                                ((ChannelData) selectedUserData).setLastDirectMessage(Long.parseLong(messageData.getId()));
                                initialiseReadMessageServerRequest(selectedUserData, true);
                            }

                            // Messages for any other channel are neither stored nor shown here.
                            if (socketData.getChannelID() == mediumId) {
                                addNewMessageToDataBase(messageData);
                                // A message from the current user is treated as the server echo of
                                // one sent locally and goes to onUserMessageSynced instead of
                                // being added again, so it does not appear twice.
                                if (!userId.equals(messageData.getUserId()))
                                    addNewMessage(messageData);
                                else
                                    onUserMessageSynced(messageData);
                            }

                        } catch (JSONException e) {
                            // Malformed JSON is printed and that event is dropped.
                            e.printStackTrace();
                        }

                    } else if (socketData.getAction().equalsIgnoreCase("delete"))
                    {
                        try {
                            BaseMessageData messageData = messageWS.parseMessageJsonObject(new JSONObject(socketData.getData()));
                            messageData.setMediumId(socketData.getChannelID());
                            messageData.setStatus(1);

                            // Deletion is removed from the screen only for the open channel, but
                            // the database and pending-message cleanup below runs for any channel.
                            if (socketData.getChannelID() == mediumId) {
                                deleteMessage(messageData);
                            }

                            deleteMessageFromDatabase(messageData);
                            deleteMessageFromPendingMessages(messageData);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                else if (socketData.getType().equalsIgnoreCase("messageStatus")) {
                    Log.d("socketdata", "onSocketDataReceived() called with: socketData = [" + socketData + "]");

                    // The member map is re-read from GroupSingleton on every status event; if it
                    // is null, handling stops before the typing view is refreshed.
                    usersInGroup = GroupSingleton.getInstance().getUsersInGroup();
                    if (usersInGroup == null) return;
                    if (socketData.getChannelID() == mediumId) {

                        // User ID "0" is handled as a bot, whose indicator entry carries only the
                        // ID and the fromBot flag.
                        if(socketData.getUserID().equals("0")){
                            if (socketData.getStatus().equalsIgnoreCase("ADD")) {

                                MessageStatusData messageStatusData = new MessageStatusData();
                                messageStatusData.setUserId(socketData.getUserID());
                                messageStatusData.setFromBot(true);
                                // The contains check, based on MessageStatusData.equals, keeps a
                                // repeated ADD from adding a second entry.
                                if (!messageStatusList.contains(messageStatusData)) {
                                    messageStatusList.add(messageStatusData);
                                    messageStatusListAdapter.notifyItemInserted(messageStatusList.size() - 1);
                                }
                            } else if (socketData.getStatus().equalsIgnoreCase("remove")) {
                                MessageStatusData messageStatusData = new MessageStatusData();
                                messageStatusData.setUserId(socketData.getUserID());
                                if (messageStatusList.contains(messageStatusData)) {
                                    // The index is read before removal, because the adapter must
                                    // be told which row position disappeared.
                                    int index = messageStatusList.indexOf(messageStatusData);
                                    messageStatusList.remove(messageStatusData);
                                    messageStatusListAdapter.notifyItemRemoved(index);
                                }
                            }
                        }
                        else {
                            // Status events from users who are not in the member map are ignored
                            // for the open channel.
                            if (usersInGroup.containsKey(socketData.getUserID())) {
                                InviteMember inviteMember = usersInGroup.get(socketData.getUserID());

                                MessageStatusData messageStatusData = new MessageStatusData();
                                messageStatusData.setImageUrl(inviteMember.getPhotoUrl());
                                messageStatusData.setUserId(inviteMember.getUserId());
                                messageStatusData.setFirstName(inviteMember.getFirstName());
                                messageStatusData.setAvtarColor(inviteMember.getAvtarColor());

                                if (socketData.getStatus().equalsIgnoreCase("ADD")) {

                                    if (!messageStatusList.contains(messageStatusData)) {
                                        messageStatusList.add(messageStatusData);
                                        messageStatusListAdapter.notifyItemInserted(messageStatusList.size() - 1);
                                    }
                                } else if (socketData.getStatus().equalsIgnoreCase("remove")) {
                                    // Remove builds a fresh object with the same fields and uses
                                    // it only to find and remove the matching entry.
                                    MessageStatusData messageStatusData1 = new MessageStatusData();
                                    messageStatusData1.setImageUrl(inviteMember.getPhotoUrl());
                                    messageStatusData1.setUserId(inviteMember.getUserId());
                                    messageStatusData1.setFirstName(inviteMember.getFirstName());
                                    messageStatusData1.setAvtarColor(inviteMember.getAvtarColor());

                                    if (messageStatusList.contains(messageStatusData1)) {
                                        int index = messageStatusList.indexOf(messageStatusData1);
                                        messageStatusList.remove(messageStatusData1);
                                        messageStatusListAdapter.notifyItemRemoved(index);
                                    }
                                }

                            }
                        }
                    }
                    else {
                        // For other channels, only "remove" is handled here by dropping that
                        // user's indicator entry; every other status is passed to
                        // SocketEventParser with the activity.
                        if (socketData.getStatus().equalsIgnoreCase("remove")) {
                            if (socketData.getUserID() != null) {
                                InviteMember inviteMember = usersInGroup.get(socketData.getUserID());

                                if (inviteMember != null) {
                                    MessageStatusData messageStatusData = new MessageStatusData();
                                    messageStatusData.setImageUrl(inviteMember.getPhotoUrl());
                                    messageStatusData.setUserId(inviteMember.getUserId());
                                    messageStatusData.setFirstName(inviteMember.getFirstName());
                                    messageStatusData.setAvtarColor(inviteMember.getAvtarColor());

                                    if (messageStatusList.contains(messageStatusData)) {
                                        int index = messageStatusList.indexOf(messageStatusData);
                                        messageStatusList.remove(messageStatusData);
                                        messageStatusListAdapter.notifyItemRemoved(index);
                                    }
                                }
                            }
                        } else {
                            SocketEventParser.parseSocketEvent(socketData, getActivity());

                        }
                    }
                    // Runs after every messageStatus event that had a member map, whether or not
                    // the channel matched.
                    updateMessageTypingStatusView();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((HomeActivity) getActivity()).setSelectedUserListener(null);
    }

    @Override
    public void onListUpdate(DbItemListManager dbItemListManager) {
        // The adapter is attached on the first list update rather than at setup, and it is never
        // replaced after that.
        if (rv_message_list.getAdapter() == null) {
            rv_message_list.setAdapter(messageListAdapter);
        }
        super.onListUpdate(dbItemListManager);
    }

    @Override
    protected void onUserInputChanged(boolean isEmpty) {

    }

    @Override
    protected void setupViewsForAdminUser() {



    }

    @Override
    protected Class<? extends BaseChatImageUploadService> getFileUploadClass() {
        // The base class uses this service class to upload images sent in this chat.
        return DirectChatImageUploadService.class;
    }

    @Override
    protected BaseMessageData getNewChatMessageObject() {
        // Outgoing messages in this chat are built as DirectMessageData.
        return new DirectMessageData();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onUserSelected(BaseItemInfo userData) {

        // A null selection is ignored before any state changes.
        if (userData == null) return;

        new AppPreferences();
        // The channel ID is stored as a string under the last-visited key, even for a UserData
        // that does not yet have a channel.
        AppPreferences.set("prefs_last_channel_visit_id", "" + userData.getChannelId(), getActivity());

        if (userData != null) {
            txt_header_title.setText(userData.getUserName());
            selectedUserData = userData;
        }

        if (selectedUserData != null) {
            userName = selectedUserData.getUserName();
        }
        placeHolderForEmptyList = new PlaceHolderForEmptyList(getActivity(), view.findViewById(R.id.placeholder), getActivity().getString(R.string.say_hi, userName), "", "", R.drawable.placeholder_no_messages, regularTypeface, boldTypeface);

        if (messageListAdapter != null)
            messageListAdapter.getUsersInGroup().clear();
        // mediumId drives the socket filtering, the list filter below, and the current channel ID.
        mediumId = userData.getChannelId();
        if (dbItemListManager != null)
            dbItemListManager.itemByFieldValue = String.valueOf(mediumId);
        AppConstants.currentChannelID = "" + mediumId;

        // Before the first list update there is no adapter and nothing shown to clear.
        if (messageListAdapter != null)
            onMessagesFetch(new HashMap<>(), 0);
        // Resetting the first message makes loading start from the beginning of the new chat.
        firstMessageInList = null;

        if (userData instanceof UserData) {
            // A UserData has no channel yet, so one is created. On success, this method runs again
            // with the returned ChannelData and takes the branch below. That makes two passes for
            // one tap.
            createChannelServerRequest(userData);

        } else if (userData instanceof ChannelData) {
            // On a plain selection, the read request is sent only if the channel reports unread
            // messages.
            initialiseReadMessageServerRequest(userData, false);
            UserData featuredUser = ((ChannelData) userData).getFeaturedUser();
            // Without an adapter yet, the map it will be built on.
            (messageListAdapter != null ? messageListAdapter.getUsersInGroup() : GroupSingleton.getInstance().getUsersInGroup()).put(featuredUser.getUserId(), featuredUser);
            // The flag makes the fetch read local rows first before fetching from the start.
            isFirstTimeFetchFromLocal = true;
            fetchItemsFromStart();
        }

    }

    /**
     * byForce is true from the socket path, which has just set the last message ID, and false from
     * a user selection.
     */
    private void initialiseReadMessageServerRequest(BaseItemInfo userData, boolean byForce) {
        if (userData instanceof ChannelData) {
            ChannelData channelData = (ChannelData) userData;
            if (byForce) {
                sendReadMessageServerRequest(channelData);
            } else if (userData.isUnreadMessage()) {
                sendReadMessageServerRequest(channelData);

            }

        }
    }

    private void sendReadMessageServerRequest(ChannelData channelData) {
        // Both IDs are sent as decimal strings; success and failure are only logged.
        channelWS.readDirectMessage(channelData.getChannelId() + "", channelData.getLastDirectMessage() + "", token, new ChannelWS.OnDirectMessageResponseListener() {
            @Override
            public void onReadMessageSuccess(String response) {
                Log.d("", "onReadMessageSuccess() called with: response = [" + response + "]");
            }

            @Override
            public void onReadMessageFailure(VolleyError error) {
                Log.d("", "onReadMessageFailure() called with: error = [" + error + "]");
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        setupViewsForAdminUser();
        // Restores the open channel ID that onPause cleared, so socket handling again treats this
        // channel as current.
        AppConstants.currentChannelID = mediumId + "";
    }

    @Override
    public void onPause() {
        super.onPause();
        // An empty value tells the socket handler that no channel is currently open.
        AppConstants.currentChannelID = "";
    }

    private void createChannelServerRequest(final BaseItemInfo userData) {
        // A one-element list holds the partner's unique ID; Integer.valueOf throws
        // NumberFormatException if that ID is not numeric.
        ArrayList<Integer> selectedUsers = new ArrayList();
        selectedUsers.add(Integer.valueOf(userData.getUserUniqueId()));

        channelWS.createChannel(selectedUsers, token, new ChannelWS.OnCreateChannelResponseListener() {
            @Override
            public void onCreateChannelsSuccess(ChannelData response) {
                onUserSelected(response);

            }

            @Override
            public void onCreateChannelsFailure(VolleyError error) {
                // A failed channel creation only shows the Volley error message as a toast and
                // leaves the chat empty.
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();

            }
        });
    }

    @Override
    public void onMessageReceived(Intent data) {
        // A notification's extras follow the same channelID path as the fragment arguments.
        if(data!=null)
        getDataFromIntent(data.getExtras());
    }
}
