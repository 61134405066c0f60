/*
 * Runs the group chat screen on top of a shared messages base class. It ties the message list to
 * the group selected in the host GroupBoardActivity, stores and shows messages pushed over the
 * socket, keeps a list of who is typing, and emits this user's own typing state. Socket events
 * reach the listener set in setListeners: "message" events write to the database and the visible
 * list, and "messageStatus" events update messageStatusList and its adapter. Sent messages also go
 * to the onboarding reply endpoint when the group's bot is active, and the report menu item posts
 * a diagnostic dump into the chat in pieces.
 */
package com.ixrovex.android.fragments;

import android.content.Intent;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.ixrovex.android.R;
import com.ixrovex.android.activities.FullScreenViewActivity;
import com.ixrovex.android.activities.GroupBoardActivity;
import com.ixrovex.android.db.GroupMessageDbHelper;
import com.ixrovex.android.model.BaseMessageData;
import com.ixrovex.android.model.GroupMessageData;
import com.ixrovex.android.model.InviteMember;
import com.ixrovex.android.model.MessageStatusData;
import com.ixrovex.android.model.SocketData;
import com.ixrovex.android.model.TypingStatusData;
import com.ixrovex.android.services.BaseChatImageUploadService;
import com.ixrovex.android.services.GroupChatImageUploadService;
import com.ixrovex.android.singletons.GroupSingleton;
import com.ixrovex.android.singletons.SocketSingleton;
import com.ixrovex.android.utils.AppUtilityMethods;
import com.ixrovex.android.utils.HttpHelper;
import com.ixrovex.android.utils.SocketBroadcastReceiver;
import com.ixrovex.android.utils.SocketEventParser;
import com.ixrovex.android.webservices.GroupMessageWS;
import com.ixrovex.android.webservices.OnboardingWS;

import io.socket.client.Socket;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupMessagesFragment extends BaseMessagesFragment {

    private static final String TAG = "GroupMessagesFragment";

    /**
     * Client for the onboarding endpoints, created in initComponents and used only to forward sent
     * text to the group bot.
     */
    private OnboardingWS onboardingWS;

    /**
     * Host activity, cast in initComponents. It supplies the selected group, the auth token and
     * the shared progress dialog, so this fragment must only be attached to a GroupBoardActivity.
     */
    private GroupBoardActivity parentActivity;


    @Override
    protected void setupViewsForAdminUser() {

        // The message list and the input separator are shown only when the selected group grants
        // message permission. Otherwise both are set to GONE, so they take no space in the layout.
        if (parentActivity.selected_group.isMessagePermissionGranted()) {
            rlt_message_list.setVisibility(View.VISIBLE);
            lyt_user_input_separator.setVisibility(View.VISIBLE);

        } else {
            rlt_message_list.setVisibility(View.GONE);
            lyt_user_input_separator.setVisibility(View.GONE);
        }


    }

    public static GroupMessagesFragment newInstance() {
        return new GroupMessagesFragment();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs again on every resume, so a permission change made while another screen was in
        // front is applied when the user returns.
        setupViewsForAdminUser();
    }

    @Override
    protected Class<? extends BaseChatImageUploadService> getFileUploadClass() {
        // Tells the base class which service class to start for image uploads from this chat.
        return GroupChatImageUploadService.class;
    }

    @Override
    protected void initComponents() {
        super.initComponents();
        // The cast must come before the lines below, which all read the group, token or progress
        // dialog from the host.
        parentActivity = (GroupBoardActivity) getActivity();
        onboardingWS = new OnboardingWS(this.getContext());
        // messageWS and baseChatMessageDbHelper are inherited fields. Assigning them here makes
        // the shared parse and store code work on group messages.
        messageWS = new GroupMessageWS(getActivity());
        baseChatMessageDbHelper = GroupMessageDbHelper.i;
        appProgressDialog = parentActivity.appProgressDialog;

        // The group id is a numeric string, and Integer.parseInt throws NumberFormatException for
        // any other form. The parsed value is reused as the dialog filter below and in onboarding
        // replies.
        mediumId = Integer.parseInt(parentActivity.selected_group.getId());
        token = parentActivity.token;

        // Without this call, the fragment's onOptionsItemSelected is never invoked, and the report
        // action would not reach onReportClick.
        setHasOptionsMenu(true);

        // Records "message" as the board last opened in this group.
        AppUtilityMethods.updateLastOpenedBoardInGroup(parentActivity.selected_group.getId(), "message", parentActivity);

        // Limits the shared list manager to rows whose dialog_id equals this group's id, sorted by
        // the number in message_id (a TEXT column). The value is the string form, for example "42".
        dbItemListManager.itemByField = "dialog_id";
        dbItemListManager.sortField = "CAST(message_id AS INTEGER)";
        dbItemListManager.itemByFieldValue = "" + mediumId;


    }

    @Override
    protected void setHeader() {
        super.setHeader();
    }

    @Override
    protected void setListeners() {
        super.setListeners();

        // The listener method is synchronized, so two socket events delivered to this listener
        // never run its body at the same time.
        socketBroadcastReceiver.setOnSocketDataListener(new SocketBroadcastReceiver.OnSocketDataListener() {
            @Override
            public synchronized void onSocketDataReceived(SocketData socketData) {
                Log.d(TAG, "onSocketDataReceived() called with: socketData = [" + socketData + "]");


                if (socketData.getType().equalsIgnoreCase("message")) {

                    if (socketData.getAction().equalsIgnoreCase("create")) {

                        // A create event that arrives after the fragment has left its activity is
                        // dropped before any parsing or database write.
                        if (!isAdded()) {
                            return;
                        }

                        try {
                            JSONObject dataJsonObject = new JSONObject(socketData.getData());
                            BaseMessageData selectedItem = messageWS.parseMessageJsonObject(dataJsonObject);
                            // The socket payload's group id overrides the medium id, and status 1
                            // is set on every pushed message before it is used.
                            selectedItem.setMediumId(Integer.parseInt(socketData.getGroupID()));
                            selectedItem.setStatus(1);
                            // Messages for other groups are parsed but neither stored nor shown
                            // here.
                            if (socketData.getGroupID().equalsIgnoreCase(parentActivity.selected_group.getId())) {
                                addNewMessageToDataBase(selectedItem);
                                // A message from another user is appended to the list. One
                                // carrying this user's own id goes to onUserMessageSynced instead
                                // of being appended.
                                if (!userId.equals(selectedItem.getUserId())) {
                                    addNewMessage(selectedItem);
                                } else {
                                    onUserMessageSynced(selectedItem);
                                }

                            }

                        } catch (JSONException e) {
                            // A malformed payload is only printed, and the event is then ignored.
                            e.printStackTrace();
                        }
                    } else if (socketData.getAction().equalsIgnoreCase("delete")) {
                        try {
                            JSONObject dataJsonObject = new JSONObject(socketData.getData());
                            BaseMessageData selectedItem = messageWS.parseMessageJsonObject(dataJsonObject);
                            selectedItem.setMediumId(Integer.parseInt(socketData.getGroupID()));
                            selectedItem.setStatus(1);
                            // Only the visible list is limited to the current group. The database
                            // row and any pending copy are removed for a delete in any group.
                            if (socketData.getGroupID().equalsIgnoreCase(parentActivity.selected_group.getId())) {
                                deleteMessage(selectedItem);
                            }
                            deleteMessageFromDatabase(selectedItem);
                            deleteMessageFromPendingMessages(selectedItem);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                } else if (socketData.getType().equalsIgnoreCase("messageStatus")) {
                    Log.d("socketdata", "onSocketDataReceived() called with: socketData = [" + socketData + "]");

                    // The member map is read again from GroupSingleton on each status event. If it
                    // is not loaded yet, the event is dropped and the typing view is not refreshed
                    // either.
                    usersInGroup = GroupSingleton.getInstance().getUsersInGroup();
                    if (usersInGroup == null) {
                        return;
                    }

                    if (socketData.getGroupID().equalsIgnoreCase(parentActivity.selected_group.getId())) {

                        // user id "0" is the onboarding bot
                        if(socketData.getUserID().equals("0")) {
                            if(socketData.getStatus().equalsIgnoreCase("ADD")) {
                                // The bot entry carries only its user id and the fromBot flag.
                                // contains depends on MessageStatusData equality, so a repeated
                                // ADD adds no second row.
                                MessageStatusData messageStatusData = new MessageStatusData();
                                messageStatusData.setUserId(socketData.getUserID());
                                messageStatusData.setFromBot(true);
                                if (!messageStatusList.contains(messageStatusData)) {
                                    messageStatusList.add(messageStatusData);
                                    // After add, the new row sits at size - 1, which is the
                                    // position reported to the adapter.
                                    messageStatusListAdapter.notifyItemInserted(messageStatusList.size() - 1);
                                }
                            } else if(socketData.getStatus().equalsIgnoreCase("remove")) {
                                MessageStatusData messageStatusData = new MessageStatusData();
                                messageStatusData.setUserId(socketData.getUserID());
                                if (messageStatusList.contains(messageStatusData)) {
                                    // The index is taken before removal because notifyItemRemoved
                                    // needs the row's old position, which is lost once it is
                                    // removed.
                                    int index = messageStatusList.indexOf(messageStatusData);
                                    messageStatusList.remove(messageStatusData);
                                    messageStatusListAdapter.notifyItemRemoved(index);
                                }
                            }
                        } else if (usersInGroup.containsKey(socketData.getUserID())) {
                            // For the current group, status events from user ids not in the member
                            // map are ignored.
                            InviteMember inviteMember = usersInGroup.get(socketData.getUserID());


                            // The row is built from the member's photo, id, first name and avatar
                            // color. A remove builds an equal copy the same way and finds its row
                            // through that equality.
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
                                MessageStatusData messageStatusData2 = new MessageStatusData();
                                messageStatusData2.setImageUrl(inviteMember.getPhotoUrl());
                                messageStatusData2.setUserId(inviteMember.getUserId());
                                messageStatusData2.setFirstName(inviteMember.getFirstName());
                                messageStatusData2.setAvtarColor(inviteMember.getAvtarColor());
                                if (messageStatusList.contains(messageStatusData2)) {
                                    int index = messageStatusList.indexOf(messageStatusData2);
                                    messageStatusList.remove(messageStatusData2);
                                    messageStatusListAdapter.notifyItemRemoved(index);
                                }

                            }
                        }

                    } else {


                        // For another group, a remove still deletes a matching row from this
                        // screen's typing list. A user id missing from the member map changes
                        // nothing.
                        if (socketData.getStatus().equalsIgnoreCase("remove")) {
                            if(socketData.getUserID() != null) {
                                InviteMember inviteMember = usersInGroup.get(socketData.getUserID());

                                if(inviteMember != null) {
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
                            // Any other status for another group is handed to SocketEventParser
                            // together with the host activity.
                            SocketEventParser.parseSocketEvent(socketData, parentActivity);

                        }
                    }

                    // Runs after every status event that got past the null check, whichever branch
                    // changed the list.
                    updateMessageTypingStatusView();
                }

            }
        });

    }

    @Override
    protected void onUserInputChanged(boolean isTyping) {
        // A typing user sends "add" and a user who stopped sends "remove".
        String status = "";

        if (!isTyping) {
            status = "remove";
        } else if (isTyping) {
            status = "add";
        } else {
            return;
        }
        // Every member of the group becomes a recipient, as an integer user id from the
        // GroupSingleton map. When the map is null, the list stays empty and the event is still
        // sent.
        ArrayList<Integer> userlist = new ArrayList<>();

        if(GroupSingleton.getInstance().getUsersInGroup() != null) {

            Object[] oList = GroupSingleton.getInstance().getUsersInGroup().values().toArray();

            for (int i = 0; i < oList.length; i++) {
                if (oList[i] instanceof InviteMember) {
                    userlist.add(Integer.parseInt(((InviteMember) oList[i]).getUserId()));
                }
            }
        }

        try {
            TypingStatusData typingStatus = new TypingStatusData();
            typingStatus.setStatus(status);
            typingStatus.setMemberIDs(userlist);
            // The fields are set on TypingStatusData and serialized with Gson. For a typing user
            // in group 42 with members 7 and 9, the emitted text carries status "add", group id 42
            // and ids [7, 9], under the key names that class defines.
            typingStatus.setGroupID(Integer.parseInt(parentActivity.selected_group.getId()));
            SocketSingleton socketInstance = SocketSingleton.getInstance(getActivity());
            Socket mSocket = socketInstance.getSocket();
            Log.d("TAG", "onUserInputChanged() called with: s = [" + new Gson().toJson(typingStatus) + "]");

            // Sent on the socket's "data" event. Any exception in this block, such as a null
            // socket, is only printed.
            mSocket.emit("data", new Gson().toJson(typingStatus));
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    protected BaseMessageData sendMessage(String content) {

        // The base class builds and sends the message first, and the bot copy uses the returned
        // object's comment.
        BaseMessageData messageData = super.sendMessage(content);

        // In groups whose bot is active, each sent text is also forwarded to the onboarding reply
        // endpoint.
        if(parentActivity.selected_group.isBotActive()) {
            initiateOnboardingReplyServerRequest(messageData);
        }

        return messageData;
    }

    @Override
    protected BaseMessageData getNewChatMessageObject() {
        return new GroupMessageData();
    }

    @Override
    public void onImageMessageItemClick(BaseMessageData baseMessageData, int position) {
        Intent fullScreenViewActivityIntent = new Intent(getActivity(), FullScreenViewActivity.class);
        // The full-screen view gets the message id and group id, with userimage passed empty. Its
        // result returns under IMAGE_PREVIEW_REQUEST.
        fullScreenViewActivityIntent.putExtra("userimage", "");
        fullScreenViewActivityIntent.putExtra("messageId", baseMessageData.getId());
        fullScreenViewActivityIntent.putExtra("groupId", baseMessageData.getMediumId());
        startActivityForResult(fullScreenViewActivityIntent, IMAGE_PREVIEW_REQUEST);
    }

    @Override
    protected void setDbListManager() {

        // The message manager is shared through GroupSingleton. Clearing its items first keeps
        // rows loaded for a previously opened group out of this list.
        GroupSingleton.getInstance().getMessageManager().getItems().clear();
        dbItemListManager = GroupSingleton.getInstance().getMessageManager();

    }

    private void fetchLatestMessageFromServer(String message_id) {
        appProgressDialog.show();
    }

    @Override
    protected void initiateOnboardingReplyServerRequest(BaseMessageData messageData) {

        // Sends the host's token, the group id as a string and the message text. Both outcomes are
        // only logged, so a failed bot reply is never shown to the user.
        onboardingWS.replyOnboarding(parentActivity.token, "" + mediumId, messageData.getComment(), new HttpHelper.OnHttpResponseListener() {
            @Override
            public void onSuccess(String response) {

                Log.d("", "onSuccess() called with: response = [" + response + "]");
            }

            @Override
            public void onError(VolleyError error) {
                Log.d("", "onError() called with: error = [" + error + "]");
            }

        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Only action_report is handled here, and every other item goes to the base class.
            case R.id.action_report:
                onReportClick();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    protected void onReportClick() {
        // Builds one text from the current time in milliseconds, the selected group and the whole
        // GroupSingleton as Gson JSON, and the adapter's message map as JSON. It then logs that
        // text to Crashlytics as a non-fatal Throwable.
        String message = "Report - Record time = " + System.currentTimeMillis() + "\n Selected Group Info -\n" + new Gson().toJson
                (parentActivity.selected_group) + "\nGroup Info -\n" + new Gson().toJson(GroupSingleton.getInstance()) + "\n GroupMessageData list Info -\n" +
                new Gson().toJson(messageListAdapter.getMessageListHashMap());
        Crashlytics.logException(new Throwable(message));
        // Splitting on the marker text sends everything before it as one chat message. Part [1],
        // which begins with " -\n" followed by the message map, is sent in pieces.
        String[] messageArray = message.split("GroupMessageData list Info");
        sendMessage(messageArray[0]);
        message = messageArray[1];
        // send the message list in chunks of at most 1100 characters
        int limit = 1100;
        String temp = "";
        while (message.length() > 0) {
            if (message.length() > limit) {
                temp = message.substring(0, limit);
                message = message.substring(limit);
            } else {
                temp = message;
                message = "";
            }
            sendMessage(temp);
        }
    }
}
