/*
 * Shows one list of direct message channels and of friends who have no channel yet. The list is
 * built from two server calls and kept current by socket broadcasts. Each resume, and each
 * selection of this tab, fetches channels and then friends, whichever way the first call ends, and
 * then merges, filters, sorts and redraws. Socket events for new direct messages update the
 * matching channel and may flag it unread, while accepted invitations and pushed channels are
 * appended before the same merge. Tapping a row or swiping it left asks HomeActivity to open the
 * chat for that item, and the receiver and page listener added when the view is built are removed
 * when it is destroyed.
 */
package com.ixrovex.android.fragments;

import android.content.IntentFilter;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.ixrovex.android.R;
import com.ixrovex.android.activities.HomeActivity;
import com.ixrovex.android.adapter.DmChannelListAdapter;
import com.ixrovex.android.comparators.ChannelListComparator;
import com.ixrovex.android.model.BaseItemInfo;
import com.ixrovex.android.model.ChannelData;
import com.ixrovex.android.model.DirectMessageData;
import com.ixrovex.android.model.SocketData;
import com.ixrovex.android.model.UserData;
import com.ixrovex.android.singletons.ChannelSingleton;
import com.ixrovex.android.utils.AppConstants;
import com.ixrovex.android.utils.SocketBroadcastReceiver;
import com.ixrovex.android.webservices.ChannelWS;

import java.util.ArrayList;
import java.util.Collections;

public class DmChannelListFragment extends BaseFragment implements DmChannelListAdapter.onItemClickListener, ViewPager.OnPageChangeListener {

    public ChannelWS channelWS;
    /**
     * Holds friends from the last successful friend request plus users from accepted invitations;
     * updateList prunes those who already own a channel.
     */
    public ArrayList<UserData> userDataArrayList = new ArrayList<>();
    /**
     * Holds channels from the last successful channel request plus channels pushed over the
     * socket; a failed request leaves the previous contents.
     */
    public ArrayList<ChannelData> channelDataArrayList = new ArrayList<>();
    @BindView(R.id.rv_direct_message_list)
    RecyclerView rv_direct_message_list;
    private DmChannelListAdapter dmChannelListAdapter;
    private SocketBroadcastReceiver socketBroadcastReceiver;
    private String token;
    private Toolbar header;
    private TextView txt_header_title;
    private View view;
    /**
     * This is the list handed to the adapter's constructor; updateList clears and refills this
     * same instance rather than replacing it.
     */
    private ArrayList<BaseItemInfo> userList = new ArrayList<>();
    private ItemTouchHelper.SimpleCallback simpleItemTouchCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout must be inflated first, because initComponents binds views against it and
        // reads the header from it.
        view = inflater.inflate(R.layout.fragment_direct_message_list, container, false);
        setHasOptionsMenu(true);
        // Order matters here: initComponents creates the receiver and adapter that setListeners
        // then configures.
        initComponents();
        setHeader();
        setSkin();
        prepareViews();
        setListeners();

        // The receiver is registered only after setListeners has given it a listener;
        // onDestroyView holds the matching unregister.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(socketBroadcastReceiver,
                new IntentFilter("broadcast_socket_data"));

        return view;
    }

    @Override
    public void onDestroyView() {

        // Undoes both the registration from onCreateView and the page listener added in
        // setListeners, so a destroyed view gets no socket or pager callbacks.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(socketBroadcastReceiver);

        ((HomeActivity) getActivity()).removePageChangeListener(this);


        super.onDestroyView();
    }

    @Override
    protected void initComponents() {
        // The token is read once here and used by both server requests; this cast requires the
        // host activity to be a HomeActivity.
        token = ((HomeActivity) getActivity()).token;

        // Binding must come before setupItemTouchHelper and the adapter setup below, since both
        // use rv_direct_message_list.
        ButterKnife.bind(this, view);
        header = view.findViewById(R.id.header);

        channelWS = new ChannelWS(getContext());
        socketBroadcastReceiver = new SocketBroadcastReceiver();

        setupItemTouchHelper();

        dmChannelListAdapter = new DmChannelListAdapter(userList,
                getActivity(),
                ((HomeActivity) getActivity()).typefaceNormal,
                ((HomeActivity) getActivity()).typefaceBold);

        rv_direct_message_list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        rv_direct_message_list.setAdapter(dmChannelListAdapter);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume restarts the channels-then-friends request chain.
        getChannelListServerRequest();
    }

    @Override
    protected void setHeader() {
        // The back icon asks HomeActivity to switch to the group list fragment.
        ImageView img_back = header.findViewById(R.id.img_back);
        txt_header_title = header.findViewById(R.id.txt_header_title);

        // Bind title
        txt_header_title.setText(R.string.direct_messages);

        // Set listener
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).switchFragment("action_switch_to_group_list_fragment");
            }
        });
    }

    @Override
    protected void prepareViews() {

    }

    @Override
    protected void setListeners() {
        dmChannelListAdapter.setOnItemClickListener(this);

        Gson gson = new Gson();
        
        // Each socket payload the receiver delivers is forwarded to socketDataReceived.
        socketBroadcastReceiver.setOnSocketDataListener(new SocketBroadcastReceiver.OnSocketDataListener() {
            @Override
            public void onSocketDataReceived(SocketData socketData) {
                socketDataReceived(socketData);
            }
        });

        ((HomeActivity) getActivity()).addPageChangeListener(this);
    }

    private void setupItemTouchHelper() {

        // Declares left and right swipes with no drag directions; getMovementFlags below replaces
        // these for rows that hold an item.
        simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT) {
            @Override

            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Returning false means no reorder happens even when a drag is in progress.
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // Only direct message rows that carry an item react; other holders and empty rows
                // do nothing.
                if (viewHolder instanceof DmChannelListAdapter.DirectMessageViewHolder) {
                    DmChannelListAdapter.DirectMessageViewHolder dmClHolder = (DmChannelListAdapter.DirectMessageViewHolder) viewHolder;

                    if (dmClHolder.baseItemInfo != null) {
                        BaseItemInfo baseItemInfo = dmClHolder.baseItemInfo;

                        // Only a left swipe opens the chat, using the same two calls as
                        // onItemClick.
                        if (direction == ItemTouchHelper.LEFT) {
                            // right to left
                            ((HomeActivity) getActivity()).switchFragment("action_switch_to_dm_chat_fragment");
                            ((HomeActivity) getActivity()).notifyUserSelectedToDMChatFragment(baseItemInfo);
                        }
                    }
                }
            }

            // The empty body means the default translation of the swiped row is not drawn, so the
            // row does not follow the finger.
            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Rows holding an item may be dragged up or down and swiped left only; any other
                // row falls back to the constructor's flags, which allow left and right swipes.
                if (viewHolder instanceof DmChannelListAdapter.DirectMessageViewHolder && ((DmChannelListAdapter.DirectMessageViewHolder) viewHolder).baseItemInfo != null) {
                    return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.LEFT);
                }
                return super.getMovementFlags(recyclerView, viewHolder);
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        // Attaching needs the RecyclerView that ButterKnife bound in initComponents.
        itemTouchHelper.attachToRecyclerView(rv_direct_message_list);
    }

    @Override
    protected void setSkin() {

    }

    private void socketDataReceived(SocketData socketData) {
        // Events that arrive while the fragment is detached are dropped; the next resume or tab
        // selection reloads from the server.
        if(!isAdded()){
            return;
        }
        Gson gson = new Gson();
        // The type "directMessage" is matched ignoring case, but "channel" only exactly; other
        // types are ignored, and a null type or action throws NullPointerException.
        if (socketData.getType().equalsIgnoreCase("directMessage")) {
            String action = socketData.getAction();

            switch (action) {
                case "create": {
                    DirectMessageData directMessageData = gson.fromJson(socketData.getData(), DirectMessageData.class);
                    // The message's mediumId is looked up as a channel id; a message for a channel
                    // not in the list is ignored.
                    ChannelData channelDataTemp = getChannelWithId(directMessageData.getMediumId());

                    if (channelDataTemp != null) {

                        channelDataTemp.setUpdatedAt(directMessageData.getUpdatedAt());
                        // The message id is a string parsed to long, so a non-numeric id throws
                        // NumberFormatException out of this handler.
                        channelDataTemp.setLastDirectMessage(Long.parseLong(directMessageData.getId()));

                        // The channel's message list is replaced by just this newest message
                        // instead of being appended to.
                        ArrayList<DirectMessageData> directMessageDataList = new ArrayList<>();
                        directMessageDataList.add(directMessageData);

                        channelDataTemp.setDirectMessages(directMessageDataList);
                        // currentChannelID holds the open chat's id as a string, so channel 42
                        // matches "42"; any other channel, or an empty id, is flagged unread.
                        if(!AppConstants.currentChannelID.equals(""+channelDataTemp.getChannelId())) {
                            channelDataTemp.setUnreadMessages(true);
                        }
                        updateList();
                    }
                    break;
                }
                case "userAcceptedInvitation": {
                    UserData acceptedUser = gson.fromJson(socketData.getData(), UserData.class);

                    // The accepted user is appended and then goes through updateList, which drops
                    // them again if they already own a channel.
                    userDataArrayList.add(acceptedUser);
                    updateList();
                    dmChannelListAdapter.notifyDataSetChanged();

                    break;
                }
            }
        } else if (socketData.getType().equals("channel")) {
            ChannelData channelData = gson.fromJson(socketData.getData(), ChannelData.class);
            // The pushed channel is appended, and once updateList runs it hides any friend row
            // with the same user id.
            channelDataArrayList.add(channelData);
            updateList();
            dmChannelListAdapter.notifyDataSetChanged();
        }
    }

    private void getChannelListServerRequest() {

        // Both outcomes go on to the friend request, so friends load even when the channel call
        // fails, with the previous channels kept.
        channelWS.getChannels(token, new ChannelWS.OnGetChannelsResponseListener() {
            @Override
            public void onGetChannelsSuccess(ArrayList<ChannelData> channelDataList) {
                // The list is replaced rather than merged, so channels pushed over the socket but
                // not returned by the server are dropped here.
                channelDataArrayList.clear();
                channelDataArrayList.addAll(channelDataList);
                getUserFriendListServerRequest();

            }

            @Override
            public void onGetChannelsFailure(VolleyError error) {
                Log.d("", "onGetChannelsFailure() called with: error = [" + error + "]");
                getUserFriendListServerRequest();
            }
        });
    }

    /**
     * Builds the merged list as channels first, then the remaining friends, sorts it with
     * ChannelListComparator and notifies the adapter.
     */
    private void updateList() {
        // The size before rebuilding decides between a range update and a full refresh below.
        int preList = userList.size();

        userList.clear();
        // This filter must run before the addAll calls, so a friend who owns a channel never
        // appears next to that channel.
        removeUserWhichAlreadyHasChannel(userDataArrayList);
        userList.addAll(channelDataArrayList);
        userList.addAll(userDataArrayList);

        // A comparator exception is caught and only logged, and the list is then not guaranteed to
        // be sorted.
        try {
            Collections.sort(userList, new ChannelListComparator());
        } catch (Exception e){
            Log.d("", "updateList() called");
        }
        dmChannelListAdapter.dataIsUpdated();

        // Example: 4 rows before and 4 after refreshes items 0 to 3 in place, while 4 before and 5
        // after redraws the whole list.
        if (preList == userList.size()) {
            dmChannelListAdapter.notifyItemRangeChanged(0, preList);
        } else {
            dmChannelListAdapter.notifyDataSetChanged();
        }
    }

    private void getUserFriendListServerRequest() {
        // Runs after the channel request so the friend filter sees current channels; either
        // outcome ends in updateList.
        channelWS.getUserFriends(token, new ChannelWS.OnGetUserFriendsResponseListener() {
            @Override
            public void onGetUserFriendsSuccess(ArrayList<UserData> userDataList) {
                userDataArrayList.clear();
                userDataArrayList.addAll(userDataList);

                for (int i = 0; i < userDataList.size(); i++) {

                    // Each friend is added to the shared all-users list in ChannelSingleton unless
                    // an equal entry is already there; contains depends on UserData equality.
                    if (!ChannelSingleton.getInstance().getListAllUsers().contains(userDataList.get(i)))
                        ChannelSingleton.getInstance().getListAllUsers().add(userDataList.get(i));
                }

                updateList();
            }

            @Override
            public void onGetUserFriendsFailure(VolleyError error) {
                Log.d("", "onGetUserFriendsFailure() called with: error = [" + error + "]");
                // On failure the previous friend list is merged again as it was.
                updateList();
            }
        });
    }

    // Drops users that already have a direct message channel, so they are not listed twice
    private void removeUserWhichAlreadyHasChannel(ArrayList<UserData> userDataArrayList) {

        // With no channels there is nothing to remove, so the list is left untouched.
        if (channelDataArrayList.size() > 0) {
            ArrayList<UserData> tempArrayList = new ArrayList<>();
            // Removal works on a copy so the loops below can still index the original list.
            tempArrayList.addAll(userDataArrayList);

            // Example: channels for user ids 5 and 7 with friends 3, 5 and 7 leave only friend 3;
            // the break removes at most one friend per channel.
            for (int i = 0; i < channelDataArrayList.size(); i++) {

                int channelUserId = channelDataArrayList.get(i).getUserUniqueId();

                for (int j = 0; j < userDataArrayList.size(); j++) {
                    if (channelUserId == userDataArrayList.get(j).getUserUniqueId()) {
                        tempArrayList.remove(userDataArrayList.get(j));
                        break;
                    }
                }
            }
            // From updateList the parameter is the field itself, so this rewrites the field in
            // place.
            userDataArrayList.clear();
            userDataArrayList.addAll(tempArrayList);
        }
    }

    /**
     * A tap switches to the chat fragment first and then hands it the item, the same order a left
     * swipe uses.
     */
    @Override
    public void onItemClick(BaseItemInfo baseItemInfo) {

        ((HomeActivity) getActivity()).switchFragment("action_switch_to_dm_chat_fragment");
        ((HomeActivity) getActivity()).notifyUserSelectedToDMChatFragment(baseItemInfo);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Page 2 (this list) clears the open channel and reloads. Pages 0 and 1 only clear it. After
        // clearing, every incoming message marks its channel unread.
        if(position == AppConstants.TAB_TYPE_DIRECT_MESSAGE_LIST){
            AppConstants.currentChannelID = "";
            getChannelListServerRequest();
        } else if(position < AppConstants.TAB_TYPE_DIRECT_MESSAGE_LIST){
            // Tabs after this one leave currentChannelID unchanged.
            AppConstants.currentChannelID = "";
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
    
    /**
     * Linear search that returns the first channel with the given id, or null when none matches or
     * the list is empty.
     */
    public ChannelData getChannelWithId(int channelId) {
        for (int i = 0; i < channelDataArrayList.size(); i++) {
            if (channelDataArrayList.get(i).getChannelId() == channelId)
                return channelDataArrayList.get(i);
        }
        return null;
    }
}
