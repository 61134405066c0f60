/*
 * An abstract chat screen that shows one conversation's messages grouped under per-day section
 * headers. It loads pages of messages from a local database through the inherited list manager,
 * and it pulls older pages from the server into that database. onListUpdate groups the loaded rows
 * by a "MMM dd, yyyy" day key. onMessagesFetch copies those groups into the chatMessages map,
 * which it shares with MessageListAdapter, and then sends the matching change notifications.
 * Server pages go through AddMessagesToDatabaseTask, whose result decides between a full reload
 * and loading the next local page. Outgoing text is stored in the pending table and shown at once,
 * and images are sent through a subclass-supplied upload service and come back as EventBus events.
 */
package com.ixrovex.android.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;
import com.garrolin.utils.db.ui.BaseDbListFragment;
import com.garrolin.utils.db.ui.DbItemListManager;
import com.ixrovex.android.R;
import com.ixrovex.android.adapter.ChatImagePreviewAdapter;
import com.ixrovex.android.adapter.MessageListAdapter;
import com.ixrovex.android.adapter.MessageStatusAdapter;
import com.ixrovex.android.db.BaseChatMessageDbHelper;
import com.ixrovex.android.db.GroupMessageDbHelper;
import com.ixrovex.android.db.PendingChatMessageDbHelper;
import com.ixrovex.android.model.BaseMessageData;
import com.ixrovex.android.model.InviteMember;
import com.ixrovex.android.model.MessageStatusData;
import com.ixrovex.android.services.BaseChatImageUploadService;
import com.ixrovex.android.singletons.GroupSingleton;
import com.ixrovex.android.utils.AppConstants;
import com.ixrovex.android.utils.AppFonts;
import com.ixrovex.android.utils.AppPreferences;
import com.ixrovex.android.utils.AppProgressDialog;
import com.ixrovex.android.utils.ImageCompress;
import com.ixrovex.android.utils.ImageMessageEvent;
import com.ixrovex.android.utils.PlaceHolderForEmptyList;
import com.ixrovex.android.utils.SocketBroadcastReceiver;
import com.ixrovex.android.webservices.BaseChatMessageWS;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;

public abstract class BaseMessagesFragment extends BaseDbListFragment<BaseMessageData, String> implements MessageListAdapter.OnMessageItemClickListener {


    @BindView(R.id.rv_message_list)
    RecyclerView rv_message_list;


    @BindView(R.id.edt_message_list)
    EditText edt_message_list;

    @BindView(R.id.txt_message_list_send)
    TextView txt_message_list_send;

    @BindView(R.id.lnr_message_list_send)
    LinearLayout lnr_message_list_send;

    @BindView(R.id.rlt_message_list)
    RelativeLayout rlt_message_list;

    @BindView(R.id.img_message_camera)
    ImageButton fab;

    @BindView(R.id.lyt_user_input_separator)
    View lyt_user_input_separator;

    @BindView(R.id.user_name)
    TextView userTyping;

    @BindView(R.id.typing_indicator)
    AVLoadingIndicatorView typingIndecator;

    @BindView(R.id.image_recycler_view)
    RecyclerView chat_image_preview_recycler_view;

    @BindView(R.id.rv_user_typing_list)
    RecyclerView rv_message_status_list;

    @BindView(R.id.linImageContainer)
    LinearLayout linImageContainer;

    @BindView(R.id.lyt_ShowSomeoneTypingContainer)
    View lyt_message_status_list;

    protected View view;
    /**
     * Session token read from preferences in initComponents and passed to every web service call.
     */
    protected String token;
    protected Typeface regularTypeface;
    protected Typeface boldTypeface;
    MessageListAdapter messageListAdapter;
    /**
     * Logged-in user id, set in prepareViews and stamped on each outgoing text or image message.
     */
    protected String userId = "";

    /**
     * Created in setSkin; the scroll listener reads the first visible position from it to detect
     * the top of the list.
     */
    private LinearLayoutManager mLayoutManager;
    /**
     * Shown in prepareViews before anything is loaded, so it must be assigned before onCreateView
     * runs.
     */
    protected AppProgressDialog appProgressDialog;
    /**
     * Day key to that day's messages; the same instance is handed to the adapter, so in-place
     * edits appear after a notify call; created lazily together with the adapter by the first of
     * onListUpdate, onMessagesFetch or addNewMessage.
     */
    private HashMap<String, ArrayList<BaseMessageData>> chatMessages;

    PlaceHolderForEmptyList placeHolderForEmptyList;

    protected SocketBroadcastReceiver socketBroadcastReceiver;

    /**
     * Page size for server requests; a response whose reported total differs from it ends
     * scroll-triggered server loading.
     */
    protected final int LOAD_MORE_COUNT = 50;
    private final int LOAD_INITIAL_COUNT = 50;
    protected final int HIDE_SHEET_DELAYED_MILLIS = 500;

    /**
     * Item at index 0 of the loaded list after the last fetch; null makes the next onMessagesFetch
     * a full refresh that scrolls to the bottom.
     */
    BaseMessageData firstMessageInList;
    AlertDialog.Builder messageDeletionDialog;
    /**
     * Conversation id used for web calls, stamped on new and downloaded messages, and compared in
     * onListUpdate to drop rows of another conversation.
     */
    int mediumId;
    static final int IMAGE_PREVIEW_REQUEST = 3;
    private ChatImagePreviewAdapter cht_image_preview_adapter;
    /**
     * Compressed image paths picked for sending; filled in onActivityResult and emptied when the
     * send button is tapped.
     */
    private ArrayList<String> list_images;
    private final int numberOfImagesToSelect = 10;
    MessageStatusAdapter messageStatusListAdapter;
    /**
     * Entries behind the typing indicator; updateMessageTypingStatusView shows the indicator while
     * this is non-empty.
     */
    ArrayList<MessageStatusData> messageStatusList = new ArrayList<>();

    /**
     * These two flags stop repeated scroll events from starting a second local or server load
     * while one is running.
     */
    private boolean isLoadMoreFromLocalGettingLoaded = false;
    private boolean isLoadMoreFromServerGettingLoaded = false;
    BaseChatMessageWS messageWS;
    BaseChatMessageDbHelper baseChatMessageDbHelper;
    HashMap<String, InviteMember> usersInGroup;
    /**
     * Created in onResume and set back to null in onPause, so each resume registers a fresh
     * instance.
     */
    private BroadcastReceiver receiver;
    /**
     * Image messages shown locally before the server confirms them; onUserMessageSynced matches
     * them by file name.
     */
    private List<BaseMessageData> pendingImageMessages = new ArrayList<>();
    /**
     * Cleared by fetchPreviousMessageFromServer once a response's total differs from
     * LOAD_MORE_COUNT, after which scrolling up only loads local pages.
     */
    private boolean isServerMessagePending = true;
    /**
     * Lets only the first onListUpdate start a server fetch from offset 0.
     */
    boolean isFirstTimeFetchFromLocal = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The builder is kept and reused; onMessageItemClick sets its buttons again on each tap.
        messageDeletionDialog = new AlertDialog.Builder(getActivity())
                .setCancelable(true)
                .setTitle(R.string.confirm)
                .setMessage(getString(R.string.do_you_want_delete_this_message_que));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_messages, container, false);
        // initComponents must run first: it binds the views, loads the typefaces that setHeader
        // uses and creates socketBroadcastReceiver, which is registered below.
        initComponents();
        setHeader();
        setSkin();
        // setSkin has to come before this, because loading can build the adapter and scroll
        // through mLayoutManager.
        prepareViews();
        setListeners();
        setupViewsForAdminUser();
        // Paired with the unregister call in onDestroyView.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(socketBroadcastReceiver, new IntentFilter("broadcast_socket_data"));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (receiver == null)
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A member-update broadcast can arrive before the first load has created the
                    // adapter, and there is nothing to refresh then.
                    if (rv_message_list == null || rv_message_list.getAdapter() == null) {
                        return;
                    }
                    // Subclass hook, empty here; refreshSections then rebuilds the header rows
                    // before the full redraw.
                    verifyMessageListBasedOnGroupId();

                    if (messageListAdapter != null) {
                        messageListAdapter.refreshSections();
                        rv_message_list.getAdapter().notifyDataSetChanged();
                    }

                }
            };

        // Registered on the activity and removed again in onPause.
        getActivity().registerReceiver(receiver, new IntentFilter("com.ixrovex.android.action_group_member_update"));
        // The adapter keeps a single static listener, so only the resumed fragment receives item
        // clicks; onPause clears it.
        MessageListAdapter.setOnMessageItemClickListener(this);
        // Whenever the list manager holds a list, each resume requests the newest server page at
        // offset 0.
        if (dbItemListManager.getItems() != null) {
            if (dbItemListManager.getItems().size() > 0) {
                fetchPreviousMessageFromServer(0);
            } else {
                fetchPreviousMessageFromServer(0);
               }

        }
    }

    @Override
    public void onDestroyView() {
        // Unregistered before super so the context is still available.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(socketBroadcastReceiver);
        super.onDestroyView();
        // Set to null after super so the base teardown still sees it; later callbacks check for
        // null to tell that the view is gone.
        dbItemListManager = null;
    }

    protected void setData() {
        // The adapter wraps the shared chatMessages map, so it must exist before this is called.
        messageListAdapter = new MessageListAdapter(chatMessages, regularTypeface, boldTypeface, getActivity(), new MessageListAdapter.onPersonNoLongerInGroupIssueAppear() {
            @Override
            public void onPersonNoLongerIssue(String uniqueId, String msg) {

                rv_message_list.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) {
                            return;
                        }
                    }
                }, 100);

            }
        });

        rv_message_list.setAdapter(messageListAdapter);
        rv_message_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // dy < 0 means the user is scrolling toward older messages; within five rows of
                // the top, a local page and a server page may both be requested.
                if (dy < 0) {
                    //check for scroll up
                    if (mLayoutManager.findFirstVisibleItemPosition() < 5) {

                        // This flag is released two seconds after onMessagesFetch, which also
                        // spaces out local page loads.
                        if (!isLoadMoreFromLocalGettingLoaded && !dbItemListManager.isAllItemFetched()) {
                            isLoadMoreFromLocalGettingLoaded = true;
                            loadMoreLocalMessages();
                        }
                        if (isServerMessagePending && !isLoadMoreFromServerGettingLoaded) {
                            isLoadMoreFromServerGettingLoaded = true;
                            // The offset is the number of rows already loaded; for example, with
                            // 100 rows the request asks for 50 messages starting at 100.
                            fetchPreviousMessageFromServer(dbItemListManager.getItems().size());
                        }

                    }
                }
            }
        });

        // Only full-data changes (onChanged) update the placeholder here; range notifications
        // reach it through the explicit checkIfMessageListIsEmpty calls.
        messageListAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                checkIfMessageListIsEmpty();
            }
        });
    }

    protected void fetchPreviousMessageFromServer(int offset) {
        // Dismissed directly only when the response is null; otherwise the database task or
        // onMessagesFetch dismisses it.
        appProgressDialog.show();
        messageWS.loadMessages(token, mediumId, offset, LOAD_MORE_COUNT, new BaseChatMessageWS.OnLoadMessagesListener() {
            @Override
            public void onLoadMessagesResponse(ArrayList<BaseMessageData> messages, int totalMessagesOnServer) {
                isLoadMoreFromServerGettingLoaded = false;
                if (messages != null) {
                    addNewMessagesToDataBase(messages);
                    // A reported total of 50 keeps server paging on; 37 turns it off.
                    if (totalMessagesOnServer != LOAD_MORE_COUNT) {
                        isServerMessagePending = false;
                    }
                } else {
                    appProgressDialog.dismiss();
                }
            }
        });
    }

    protected void showAttachFilePopup() {
        PopupMenu popup = new PopupMenu(getActivity(), fab);
        popup.inflate(R.menu.attach_files);

        // Looks up PopupMenu's private "mPopup" field by reflection and calls
        // setForceShowIcon(true) on it so menu icons are drawn; any failure only prints the stack
        // trace and the menu shows without icons.
        try {
            Field[] fields = popup.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popup);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper
                            .getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        for (int i = 0; i < popup.getMenu().size(); i++) {
            Drawable newIcon = popup.getMenu().getItem(i).getIcon();
            if (newIcon != null) {
                // mutate() keeps the tint from spreading to other users of the same drawable
                // resource.
                newIcon.mutate();
                newIcon.setColorFilter(getResources().getColor(R.color.popup_icon_color), PorterDuff.Mode.SRC_ATOP);
            }
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_camera:
                        if (verifyPermissionForCamera()) {
                            openCamera();
                        }
                        break;
                    case R.id.action_gallery:
                        if (verifyPermissionForGallery()) {
                            // The gallery picker allows up to numberOfImagesToSelect images;
                            // request code 2000 is handled in onActivityResult.
                            Intent intent = new Intent(getActivity(), AlbumSelectActivity.class);
                            intent.putExtra("limit", numberOfImagesToSelect);
                            startActivityForResult(intent, 2000);
                        }
                        break;
                }
                return false;
            }
        });
        popup.show();
    }

    /**
     * Subclass hook, empty here; called when the group-member update broadcast arrives.
     */
    protected void verifyMessageListBasedOnGroupId() {

    }

    @Override
    protected void initComponents() {
        // Every @BindView field is null until this call, so it must stay first.
        ButterKnife.bind(this, view);
        // Falls back to an empty string when no token is stored.
        token = AppPreferences.getString("prefs_token", "", getActivity());
        chat_image_preview_recycler_view.setVisibility(View.GONE);
        linImageContainer.setVisibility(View.GONE);
        rv_message_status_list.setVisibility(View.GONE);
        LinearLayoutManager horizontalLayoutManagaer
                = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        chat_image_preview_recycler_view.setLayoutManager(horizontalLayoutManagaer);
        // On the first run the preview adapter is still null; onActivityResult sets a new one
        // after each pick.
        chat_image_preview_recycler_view.setAdapter(cht_image_preview_adapter);
        regularTypeface = AppFonts.get("fonts/Lato-Regular.ttf", getActivity());
        boldTypeface = AppFonts.get("fonts/Lato-Bold.ttf", getActivity());
        socketBroadcastReceiver = new SocketBroadcastReceiver();
        // Placeholder shown in place of the list by checkIfMessageListIsEmpty whenever the list
        // has no rows.
        placeHolderForEmptyList = new PlaceHolderForEmptyList(getActivity(), view.findViewById(R.id.placeholder), R.string.say_hi_to_friends, R.string.need_to_invite, R.string.you_can_do_this, R.drawable.placeholder_no_messages, regularTypeface, boldTypeface);
        messageStatusListAdapter = new MessageStatusAdapter(messageStatusList, getActivity());
        LinearLayoutManager horizontalLayoutMngr
                = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        rv_message_status_list.setLayoutManager(horizontalLayoutMngr);
        rv_message_status_list.setAdapter(messageStatusListAdapter);
        // The camera button opens the attach popup, which leads to the camera or the gallery.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAttachFilePopup();
            }
        });
    }

    @Override
    protected void setHeader() {
        txt_message_list_send.setTypeface(boldTypeface);
    }

    @Override
    protected void setSkin() {
        // The item count changes as pages load, so the list cannot assume a fixed size.
        rv_message_list.setHasFixedSize(false);
        mLayoutManager = new LinearLayoutManager(getActivity());
        rv_message_list.setLayoutManager(mLayoutManager);
    }


    @Override
    protected void prepareViews() {
        userId = AppPreferences.getString("prefs_logged_in_user_id", "", getActivity());
        // Reset so the first fetch is handled as a fresh load that jumps to the newest message.
        firstMessageInList = null;
        appProgressDialog.show();
        // Starts the first local load; its result arrives in onListUpdate.
        fetchItemsFromStart();
    }

    protected abstract void setupViewsForAdminUser();

    @Override
    protected void setListeners() {

        edt_message_list.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // The hook gets true just before an empty box receives text, and false once the
                // text becomes empty; the default hook does nothing.
                if (edt_message_list.length() == 0) {
                    onUserInputChanged(true);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    onUserInputChanged(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        rv_message_list.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            }
        });
        lnr_message_list_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each picked image starts its own upload service with the conversation id and
                // file path, and the preview strip is then cleared and hidden.
                if (list_images != null && list_images.size() > 0) {
                    for (int i = 0; i < list_images.size(); i++) {
                        Intent messageIntent = new Intent(getActivity(), getFileUploadClass());
                        messageIntent.putExtra("key_selected_group", mediumId);
                        messageIntent.putExtra("key_url", list_images.get(i));
                        getActivity().startService(messageIntent);
                        if (i == list_images.size() - 1) {
                            appProgressDialog.dismiss();
                        }
                    }
                    list_images.clear();
                    chat_image_preview_recycler_view.setAdapter(null);
                    chat_image_preview_recycler_view.setVisibility(View.GONE);
                    linImageContainer.setVisibility(View.GONE);
                }

                // Text is trimmed, so a box of only spaces sends nothing; pending images and text
                // can both go out on the same tap.
                String message = edt_message_list.getText().toString().trim();
                if (message.length() > 0) {
                    sendMessage(message);
                }
            }
        });
    }

    /**
     * Delegates to the base list manager; the next page arrives through onListUpdate.
     */
    protected void loadMoreLocalMessages() {
        fetchMoreItemsIfAvailable();
    }

    @Override
    public void onListUpdate(DbItemListManager dbItemListmanager) {
        // Load results can arrive after the fragment is detached, and views and resources must not
        // be used then.
        if (!isAdded()) {
            return;
        }
        if (chatMessages == null) {
            chatMessages = new HashMap<>();
            setData();
        }

        HashMap<String, ArrayList<BaseMessageData>> messageSectionWise = new HashMap<>();
        List<BaseMessageData> items = dbItemListmanager.getItems();
        if (items.size() > 0) {
            // Only the first row is checked; if it belongs to another conversation, the whole list
            // is emptied and nothing stale is shown.
            if (items.get(0).getMediumId() != mediumId) {
                items.clear();
            }
        }
        // Formats in the device's default time zone, so the day headers follow local calendar
        // days.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy");

        for (int i = 0; i < items.size(); i++) {
            BaseMessageData message = items.get(i);

            // Joda parses the updatedAt string as an ISO date-time.
            DateTime dateTime = new DateTime(message.getUpdatedAt());

            Date date = dateTime.toDate();
            String dateString = dateFormat.format(date);
            ArrayList<BaseMessageData> sectionMessages;
            if (messageSectionWise.containsKey(dateString)) {
                sectionMessages = messageSectionWise.get(dateString);
            } else {
                sectionMessages = new ArrayList<>();
            }

            sectionMessages.add(message);
            // Needed only for a new day, where the list was just created; for an existing day it
            // stores the same list again.
            messageSectionWise.put(dateString, sectionMessages);
        }

        // The total passed on is the number of rows the manager holds, not the number of day
        // groups.
        onMessagesFetch(messageSectionWise, dbItemListmanager.getItems().size());

        // Only the first local result starts a server fetch from offset 0; the flag then stays
        // false.
        if (isFirstTimeFetchFromLocal) {
            if (items.size() > 0) {
                fetchPreviousMessageFromServer(0);
            } else {
                fetchPreviousMessageFromServer(0);
            }
        }
        isFirstTimeFetchFromLocal = false;

        super.onListUpdate(dbItemListmanager);
    }

    protected void onUserMessageSynced(BaseMessageData message) {
        // The key is the last path segment of the file URL, so ".../uploads/photo1.jpg" gives
        // "photo1.jpg"; the message must carry a file URL.
        String[] imageNameParts = message.getFileUrl().split("/");
        String imageName = imageNameParts[imageNameParts.length - 1];

        for (BaseMessageData msg : pendingImageMessages) {
            if (msg.getFileUrl() == null) {
                continue;
            }
            String[] parts = msg.getFileUrl().split("/");

            if (parts[parts.length - 1].equals(imageName)) {
                // Marks the local copy as confirmed and gives it the server id, then redraws only
                // its row.
                msg.setStatus(1);
                msg.setId(message.getId());
                messageListAdapter.notifyItemChanged(msg.getAdapterPos());
                pendingImageMessages.remove(msg);
                // The loop stops right after the removal, so iteration never continues over the
                // changed list.
                break;
            }
        }
    }

    protected void onMessagesFetch(HashMap<String, ArrayList<BaseMessageData>> messages, int total) {
        Log.d("TAG", "1.....onMessagesFetch() called with: messages = [" + messages + "], total = [" + total + "]");
        appProgressDialog.dismiss();
        if (chatMessages == null) {
            chatMessages = new HashMap<>();
            setData();
        }
        if (messages != null) {
            // Row count before the merge; the prepend branch below uses it to size the inserted
            // range.
            int beforeCount = messageListAdapter.getItemCount();
            // Day lists are emptied in place instead of building a new map, so the adapter's
            // reference stays valid; keys whose lists stay empty remain in the map.
            for (Map.Entry<String, ArrayList<BaseMessageData>> entry : chatMessages.entrySet()) {
                entry.getValue().clear();
            }
            for (Map.Entry<String, ArrayList<BaseMessageData>> entry : messages.entrySet()) {
                if (chatMessages.containsKey(entry.getKey())) {
                    chatMessages.get(entry.getKey()).addAll(entry.getValue());
                } else {
                    // A new day takes the incoming list object itself rather than a copy.
                    chatMessages.put(entry.getKey(), entry.getValue());
                }
            }
            messageListAdapter.setMessageListHashMap(chatMessages);
            messageListAdapter.refreshSections();

            // Fresh load: a full redraw, then a jump to the bottom now and again 120 ms later,
            // after layout has settled.
            if (firstMessageInList == null) {
                messageListAdapter.notifyDataSetChanged();
                scrollMessageListToBottom(false);
                rv_message_list.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            scrollMessageListToBottom(false);
                        }
                    }
                }, 120);
            } else if (dbItemListManager.getItems().size() <= 0 || !firstMessageInList.getId().equals(dbItemListManager.getItems().get(0).getId())) {
                int currentCount = messageListAdapter.getItemCount();
                // Worked example: with 60 rows before and 110 after, this gives min(109, 49) = 49,
                // so rows 0 to 49 are announced as inserted at the top. The ten rows after that
                // point are then announced as changed, which only happens when at least ten rows
                // follow it.
                int startPosition = Math.min(currentCount - 1, currentCount - beforeCount - 1);
                messageListAdapter.notifyItemRangeInserted(0, startPosition + 1);
                if (startPosition + 10 < currentCount) {
                    messageListAdapter.notifyItemRangeChanged(startPosition + 1, 9);
                }

                // The delayed scroll is posted only when the map is empty.
                if (chatMessages.size() == 0) {
                    rv_message_list.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollMessageListToBottom(false);
                        }
                    }, 60);
                }
            } else {
                // Same first item: the rows changed in some other way, so everything is redrawn.
                messageListAdapter.notifyDataSetChanged();
            }
            if (messageListAdapter.getItemCount() > 0) {
                // Remembered for the next fetch, to tell a prepended page from other changes.
                firstMessageInList = dbItemListManager.getItems().get(0);
            }

        }

        // Local paging stays blocked for two seconds after each fetch.
        rv_message_list.postDelayed(new Runnable() {
            @Override
            public void run() {
                isLoadMoreFromLocalGettingLoaded = false;
            }
        }, 2000);
        checkIfMessageListIsEmpty();
    }

    protected void addNewMessagesToDataBase(ArrayList<BaseMessageData> messages) {
        // The inserts run on a background thread; onPostExecute then picks the next step.
        new AddMessagesToDatabaseTask(messages).execute("");
    }

    protected void checkIfMessageListIsEmpty() {
        // No adapter yet means nothing has loaded, so the placeholder is shown.
        if (messageListAdapter == null) {
            placeHolderForEmptyList.show();
        } else {
            if (messageListAdapter.getItemCount() > 0) {
                placeHolderForEmptyList.hide();
            } else {
                placeHolderForEmptyList.show();
            }
        }
    }

    protected BaseMessageData sendMessage(String message) {
        if (message != null) {
            // The text box is cleared before the message is built, unless the message is null.
            edt_message_list.setText("");
        }
        BaseMessageData msg = getNewChatMessageObject();
        msg.setComment(message);
        msg.setMediumId(mediumId);
        // Uses the pending-table id until the server replies with the real id.
        msg.setId(msg.getIdForPendingMessageTable());
        msg.setUserId(userId);

        SimpleDateFormat dateFormatter = AppConstants.DATE_TIME_FORMAT_FULL;
        // This sets GMT on the shared AppConstants formatter, so later users of that instance also
        // format in GMT.
        dateFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        String datetime = dateFormatter.format(new Date());

        msg.setUpdatedAt(datetime);


        // The message is stored in the pending table before it is shown or sent.
        long no = PendingChatMessageDbHelper.getInstance().addEntryInTable(msg);
        Log.d("TAG", "addNewMessageToDataBase() called with: message = [" + no + "]");
        addNewMessage(msg);

        // The message goes to the server with an empty fourth argument and the current epoch
        // milliseconds as a string.
        messageWS.createNewMessage(token, "" + mediumId, message, "", "" + System.currentTimeMillis(), new BaseChatMessageWS.OnCreateMessageListener() {
            @Override
            public void onMessageCreatedResponse(BaseMessageData s) {
                // On success the shown object takes the server id and status 1; a null reply
                // leaves it pending.
                if (s != null) {
                    msg.setId(s.getId());
                    msg.setStatus(1);
                }
            }
        });
        return msg;
    }

    protected BaseMessageData addImageMessage(String localPath, String s3ImageUrl) {
        BaseMessageData msg = getNewChatMessageObject();

        // An image message has an empty comment; the local path is used for display and the file
        // URL for matching in onUserMessageSynced.
        msg.setComment("");
        msg.setTempImagePath(localPath);
        msg.setFileUrl(s3ImageUrl);
        msg.setMediumId(mediumId);
        msg.setId(msg.getIdForPendingMessageTable());
        msg.setUserId(userId);

        SimpleDateFormat dateFormatter = AppConstants.DATE_TIME_FORMAT_FULL;
        dateFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        String datetime = dateFormatter.format(new Date());

        msg.setUpdatedAt(datetime);

        // Stays in this list until onUserMessageSynced finds a server message with the same file
        // name.
        pendingImageMessages.add(msg);
        addNewMessage(msg);
        return msg;
    }

    protected void deleteMessage(BaseMessageData item) {
        // Nothing has loaded yet, so there is nothing to remove.
        if (chatMessages == null) {
            return;
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy");

        // Derives the day key the same way as addNewMessage; if the item's updatedAt maps to a
        // different day, nothing is removed.
        DateTime dateTime = new DateTime(item.getUpdatedAt());

        Date date = dateTime.toDate();
        String dateString = dateFormat.format(date);

        if (chatMessages.containsKey(dateString)) {
            ArrayList<BaseMessageData> items = chatMessages.get(dateString);
            boolean isRemoved = false;
            int position = 0;
            for (position = 0; position < items.size(); position++) {
                BaseMessageData msg = items.get(position);
                // Ids are compared ignoring case, and the stored row's adapter position is copied
                // onto the item for the notify calls below.
                if (msg.getId().equalsIgnoreCase(item.getId())) {
                    item.setAdapterPos(msg.getAdapterPos());
                    chatMessages.get(dateString).remove(position);
                    isRemoved = true;
                    break;
                }
            }

            if (isRemoved) {

                // The last message of that day was removed, so its header goes too, and the
                // sections are rebuilt with a full redraw.
                if (items.size() == 0) {
                    chatMessages.remove(dateString);
                    messageListAdapter.setMessageListHashMap(chatMessages);
                    messageListAdapter.refreshSections();
                    messageListAdapter.notifyDataSetChanged();
                } else {
                    messageListAdapter.setMessageListHashMap(chatMessages);

                    // Positions are clamped, so with adapter position 12 and 10 rows, row 9 is
                    // reported changed and row 10 removed.
                    messageListAdapter.notifyItemChanged(Math.max(0, Math.min(item.getAdapterPos(), messageListAdapter.getItemCount() - 1)));
                    messageListAdapter.notifyItemRemoved(Math.max(0, Math.min(item.getAdapterPos(), messageListAdapter.getItemCount())));
                }
            }
        }
    }


    protected void addNewMessage(BaseMessageData message) {
        if (chatMessages == null) {
            chatMessages = new HashMap<>();
            setData();
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy");

        DateTime dateTime = new DateTime(message.getUpdatedAt());
        Date date = dateTime.toDate();

        String dateString = dateFormat.format(date);
        ArrayList<BaseMessageData> items;
        // True when the day had no section yet.
        boolean isContainSectionKey = false;
        if (chatMessages.containsKey(dateString)) {
            items = chatMessages.get(dateString);
        } else {
            isContainSectionKey = true;
            items = new ArrayList<>();
        }

        items.add(message);
        chatMessages.put(dateString, items);

        // A new day adds a header row and a message row, so both of the last two positions are
        // reported; with 22 rows after the add, rows 20 and 21.
        if (isContainSectionKey) {
            messageListAdapter.setMessageListHashMap(chatMessages);
            messageListAdapter.refreshSections();
            messageListAdapter.notifyItemInserted(messageListAdapter.getItemCount() - 2);
        }
        messageListAdapter.notifyItemInserted(messageListAdapter.getItemCount() - 1);
        // Scrolls after 50 ms so the inserted rows are laid out first.
        rv_message_list.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollMessageListToBottom(true);
            }
        }, 50);
        checkIfMessageListIsEmpty();
    }

    protected void addNewMessageToDataBase(BaseMessageData message) {
        // Writes to the subclass's message table and logs the value the helper returns.
        long no = baseChatMessageDbHelper.addEntryInTable(message);
        Log.d("TAG", "addNewMessageToDataBase() called with: message = [" + no + "]");
    }


    protected void deleteMessageFromDatabase(BaseMessageData item) {
        baseChatMessageDbHelper.deleteEntry(item.getId());
    }

    protected void deleteMessageFromPendingMessages(BaseMessageData item) {
        // The pending table is keyed by the pending-table id, not by the server id.
        int rt = PendingChatMessageDbHelper.getInstance().deleteEntry(item.getIdForPendingMessageTable());
        Log.d("TAG", "addNewMessageToDataBase() called with: message = [" + ((long) rt) + "]");
    }

    protected void scrollMessageListToBottom(boolean isSmoothScroll) {

        // Does nothing until at least one day group exists; the target is the last adapter row.
        if (chatMessages != null && chatMessages.size() > 0) {
            if (isSmoothScroll) {
                rv_message_list.getLayoutManager().smoothScrollToPosition(rv_message_list, null, messageListAdapter.getItemCount() - 1);

            } else {
                mLayoutManager.scrollToPosition(messageListAdapter.getItemCount() - 1);
            }
        }
    }

    protected void onUserInputChanged(boolean isChatBoxEmpty) {
    }

    protected void initiateOnboardingReplyServerRequest(BaseMessageData message) {
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results leave the current selection and previews as they are.
        if(resultCode == Activity.RESULT_OK) {
            if (requestCode == 2000 && data != null) {
                // Each picked image is compressed first; its size is length / 1024 in KB, so
                // 2,500,000 bytes gives 2441 KB, and only files below the limit are kept, with a
                // toast for each larger one.
                ArrayList<Image> images = data.getParcelableArrayListExtra("images");
                // A new pick replaces any earlier selection that was not sent.
                list_images = new ArrayList<>();
                for (int i = 0; i < images.size(); i++) {
                    String imagePath = new ImageCompress(getActivity()).compressImage(images.get(i).path);
                    File file = new File(imagePath);
                    int file_size = Integer.parseInt(String.valueOf(file.length() / 1024));
                    if (file_size < AppConstants.CHAT_FILE_SIZE_LIMIT) {
                        list_images.add(imagePath);
                    } else {
                        Toast.makeText(getActivity(), getActivity().getString(R.string.large_file_size, AppConstants.CHAT_FILE_SIZE_LIMIT), Toast.LENGTH_SHORT).show();
                    }
                }
                chat_image_preview_recycler_view.setVisibility(View.VISIBLE);
                linImageContainer.setVisibility(View.VISIBLE);
                cht_image_preview_adapter = new ChatImagePreviewAdapter(list_images, getActivity());
                chat_image_preview_recycler_view.setAdapter(cht_image_preview_adapter);
                cht_image_preview_adapter.notifyDataSetChanged();
            } else if (requestCode == REQUEST_CODE_CAMERA) {
                // Camera result: the captured file goes through the same size rule; if it is
                // missing, the list stays empty but the preview strip is still shown.
                list_images = new ArrayList<>();
                if (photoFile != null && photoFile.exists()) {
                    String imagePath = new ImageCompress(getActivity()).compressImage(photoFile.getAbsolutePath());
                    File file = new File(imagePath);
                    int file_size = Integer.parseInt(String.valueOf(file.length() / 1024));
                    if (file_size < AppConstants.CHAT_FILE_SIZE_LIMIT) {
                        list_images.add(imagePath);
                    } else {
                        Toast.makeText(getActivity(), getActivity().getString(R.string.large_file_size, AppConstants.CHAT_FILE_SIZE_LIMIT), Toast.LENGTH_SHORT).show();
                    }
                }
                chat_image_preview_recycler_view.setVisibility(View.VISIBLE);
                linImageContainer.setVisibility(View.VISIBLE);
                cht_image_preview_adapter = new ChatImagePreviewAdapter(list_images, getActivity());
                chat_image_preview_recycler_view.setAdapter(cht_image_preview_adapter);
                cht_image_preview_adapter.notifyDataSetChanged();
            } else if (requestCode == IMAGE_PREVIEW_REQUEST) {
                // Reset so the next fetch is a full redraw after rows are removed.
                firstMessageInList = null;

                // Messages deleted on the preview screen are collected in this singleton list;
                // each is removed from the map, and the list is then cleared so no removal is
                // applied twice.
                List<BaseMessageData> imageMessageRemoved = GroupSingleton.getInstance().removedMessage;
                for (int i = 0; i < imageMessageRemoved.size(); i++) {
                    deleteMessage(imageMessageRemoved.get(i));
                }
                imageMessageRemoved.clear();
            }
            if (cht_image_preview_adapter != null) {
                // Hides the container when the user closes the last preview.
                cht_image_preview_adapter.setCloseButtonListener(new ChatImagePreviewAdapter.onCloseButtonClickListener() {
                    @Override
                    public void onCloseButtonClick() {
                        if (cht_image_preview_adapter.getItemCount() == 0) {
                            linImageContainer.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the static adapter listener so a paused fragment gets no clicks.
        MessageListAdapter.setOnMessageItemClickListener(null);
        if (receiver != null) {
            try {
                // Unregistering can throw if the receiver is not registered; the error is logged
                // to Crashlytics instead of crashing.
                getActivity().unregisterReceiver(receiver);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }

        }
        receiver = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop, so image events are delivered only while the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @org.greenrobot.eventbus.Subscribe
    public void onEvent(ImageMessageEvent event) {
        // An event without a local image path is ignored; the event's message is used as the
        // image's file URL.
        if (!TextUtils.isEmpty(event.getTmpImgUrl())) {
            addImageMessage(event.getTmpImgUrl(), event.getMessage());
        }
    }

    private void deleteMessageFromDb(BaseMessageData item) {
        // Deletes by server id from the group message table through its singleton helper.
        long no = GroupMessageDbHelper.getInstance().deleteEntry(item.getId());
        Log.d("TAG", "deleteMessageFromDb() called with: item = [" + no + "]");
    }

    @Override
    public void onMessageItemClick(BaseMessageData item, int position) {
        // Only server-confirmed messages (status 1) offer deletion; the server call reports
        // through MessageDeleteResponseListener and does not change the local list.
        if (item.getStatus() == 1) {
            messageDeletionDialog.setPositiveButton(getString(R.string.yes), (dialog, which) -> {
                messageWS.deleteMessage(item, new MessageDeleteResponseListener(BaseMessagesFragment.this), getActivity());
                dialog.dismiss();
            }).setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
            messageDeletionDialog.show();
        }
    }

    @Override
    public void onImageMessageItemClick(BaseMessageData item, int position) {

    }


    /**
     * Stores a server page in the database. Result 0 means no row was inserted, 1 means a row was
     * inserted, and 2 means the list must be reloaded from the start.
     */
    public class AddMessagesToDatabaseTask extends AsyncTask<String, Integer, Integer> {
        ArrayList<BaseMessageData> messages;

        public AddMessagesToDatabaseTask(ArrayList<BaseMessageData> messages) {
            this.messages = messages;
        }

        private String lastLoadedId;

        @Override
        protected void onPreExecute() {
            // Read on the UI thread, which is the thread that changes the loaded list.
            if (dbItemListManager != null && dbItemListManager.getItems().size() > 0) {
                // Id of the last row currently loaded, used to tell whether the page brings newer
                // messages.
                lastLoadedId = dbItemListManager.getItems().get(dbItemListManager.getItems().size() - 1).getId();
            }
        }

        @Override
        protected Integer doInBackground(String... strings) {
            int result = 0;
            if (messages != null) {
                for (int i = 0; i < messages.size(); i++) {
                    BaseMessageData message = messages.get(i);
                    // Every downloaded message is tagged with this conversation and marked
                    // confirmed.
                    message.setMediumId(mediumId);
                    message.setStatus(1);
                    long no = baseChatMessageDbHelper.addEntryInTable(message);
                    // A positive return from the helper counts as an insert.
                    if (no > 0) {
                        result = 1;
                    }
                }

                if (messages.size() > 0) {
                    // dbItemListManager is set to null in onDestroyView, so a task that starts
                    // after the view is gone falls back to the rebuild code.
                    if (lastLoadedId == null) {
                        result = 2;
                    } else {
                        String maxId = "0";
                        String minId = "0";
                        if (lastLoadedId != null) {
                            minId = lastLoadedId;
                            maxId = messages.get(messages.size() - 1).getId();
                            // Ids must parse as integers: if the last loaded id is "120" and the
                            // page ends with "135", the result becomes 2; an ending of "90" leaves
                            // it at 0 or 1.
                            if (Integer.parseInt(minId) < Integer.parseInt(maxId)) {
                                result = 2;
                            }
                        }
                    }
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The task can outlive the fragment or its view, so nothing is touched once it is
            // detached or the view is gone.
            if (!isAdded() || dbItemListManager == null) {
                return;
            }
            if (result == 2) {
                // A full reload resets the first-item marker so the list jumps to the bottom
                // again.
                firstMessageInList = null;
                fetchItemsFromStart();
            } else if (result == 1) {
                // New rows exist locally, so the manager is told more can be fetched before the
                // next page is loaded.
                dbItemListManager.setAllItemFetched(false);
                loadMoreLocalMessages();
            } else {
                // Nothing new was stored, so only the progress dialog needs closing.
                appProgressDialog.dismiss();
            }
        }
    }

    protected void updateMessageTypingStatusView() {
        if (messageStatusList.size() > 0) {
            // The animation starts only if the indicator is not already showing, so updates in a
            // row do not restart it.
            if (!typingIndecator.isShown()) {
                typingIndecator.setVisibility(View.VISIBLE);
                typingIndecator.show();
            }
            rv_message_status_list.setVisibility(View.VISIBLE);
            lyt_message_status_list.setVisibility(View.VISIBLE);
        } else {
            if (messageStatusList.isEmpty()) {
                typingIndecator.setVisibility(View.GONE);
                rv_message_status_list.setVisibility(View.GONE);
                typingIndecator.smoothToHide();
                lyt_message_status_list.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Subclasses name the upload service that the send button starts for each picked image.
     */
    protected abstract Class<? extends BaseChatImageUploadService> getFileUploadClass();

    /**
     * Subclasses supply the concrete message type used for outgoing text and image messages.
     */
    protected abstract BaseMessageData getNewChatMessageObject();


}
