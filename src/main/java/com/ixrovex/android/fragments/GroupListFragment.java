/*
 * Shows the signed-in user's groups in a RecyclerView and keeps that list in step with the server
 * and with live socket events. onCreateView wires things in a fixed order: initComponents reads
 * the token and builds helpers, prepareViews creates the adapter and starts the load, setListeners
 * attaches handlers to that adapter, and only then is the socket receiver registered. The group
 * map held by GroupSingleton is the shared state: a server load replaces it, socket handlers edit
 * it in place, and each change is pushed to the adapter, whose data-change callback toggles the
 * empty-list placeholder. onResume also drives timed prompts for rating the app and for picking a
 * profile image, while the toolbar menu leads to settings, help and logout.
 */
package com.ixrovex.android.fragments;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.andexert.library.RippleView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ixrovex.android.R;
import com.ixrovex.android.activities.CreateGroupActivity;
import com.ixrovex.android.activities.GroupBoardActivity;
import com.ixrovex.android.activities.GroupInvitationActivity;
import com.ixrovex.android.activities.HomeActivity;
import com.ixrovex.android.activities.ProfileSettingsActivity;
import com.ixrovex.android.activities.SelectProfileImageActivity;
import com.ixrovex.android.adapter.GroupListAdapter;
import com.ixrovex.android.model.Group;
import com.ixrovex.android.model.Login;
import com.ixrovex.android.model.SocketData;
import com.ixrovex.android.singletons.GroupSingleton;
import com.ixrovex.android.utils.AppConstants;
import com.ixrovex.android.utils.AppFonts;
import com.ixrovex.android.utils.AppPreferences;
import com.ixrovex.android.utils.AppProgressDialog;
import com.ixrovex.android.utils.AppSingleton;
import com.ixrovex.android.utils.AppUtilityMethods;
import com.ixrovex.android.utils.PlaceHolderForEmptyList;
import com.ixrovex.android.utils.SocketBroadcastReceiver;
import com.ixrovex.android.webservices.GroupWS;
import com.ixrovex.android.webservices.LoginWS;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Group List Fragment which shows list of all groups of user.
 * It shows a placeholder message when the user has no groups yet.
 */
public class GroupListFragment extends BaseFragment {
    /**
     * Left non-private so the view binding class can assign it; it is filled when initComponents
     * calls ButterKnife.bind and is null before that.
     */
    @BindView(R.id.rv_group_list)
    RecyclerView rv_group_list;
    @BindView(R.id.btn_add_group)
    FloatingActionButton btn_add_group;
    /**
     * Root view from onCreateView; initComponents binds and looks up views against it, so it must
     * be assigned before any of the setup methods run.
     */
    private View view;
    public Boolean isGenericTobeDialogShownInGroup = false;
    private LinearLayoutManager mLayoutManager;
    private GroupListAdapter groupListAdapter;
    private PlaceHolderForEmptyList placeHolderForEmptyList;
    private AppProgressDialog appProgressDialog;
    /**
     * Auth token read from "prefs_token" in initComponents, empty when none is stored; it is sent
     * with both the group load and the logout request.
     */
    private String token = "";
    /**
     * Its mGroups map, keyed by group id, is the list the adapter is given; it can be null until a
     * load or a socket event creates it.
     */
    private GroupSingleton mGroupSingleton;
    private Typeface regularTypeface, boldTypeface;
    private GroupWS groupWS;
    private SocketBroadcastReceiver socketBroadcastReceiver;
    /**
     * Holds the group parsed from the most recent "create" socket event.
     */
    private Group newGroup;
    /**
     * Reassigned by the rating-dialog methods before they read or write preferences.
     */
    private AppPreferences preferences = new AppPreferences();
    private Toolbar header;
    AppSingleton appSingleton;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Order matters: header and helpers come from initComponents, the adapter is created in
     * prepareViews, and setListeners registers callbacks on that adapter, so swapping the last two
     * would hit a null adapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_group_list, container, false);
        initComponents();
        setHeader();
        setSkin();
        prepareViews();
        setListeners();

        // Registration comes after setListeners, so the receiver already has its listener when the
        // first broadcast arrives. The action name must match the one the socket layer sends.
        // onDestroyView undoes this registration.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(socketBroadcastReceiver, new IntentFilter("broadcast_socket_data"));
        return view;
    }

    /**
     * Re-hands the shared map to the adapter so the list reflects changes made to it while this
     * screen was not showing.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mGroupSingleton.mGroups != null) {
            groupListAdapter.setmGroups(mGroupSingleton.mGroups);
        }
        // Runs even when the map is null, which still fires the data observer and so refreshes the
        // placeholder.
        groupListAdapter.notifyDataSetChanged();
        AppUtilityMethods.checkAndEstablishSocketConnection(getActivity());
        toShowRatingDialog();
        AppPreferences.set("prefs_last_group_visit_id", "", getActivity());
        final AppPreferences appPreferences = new AppPreferences();
        // On the first check the stored time is absent, so the current time is returned and saved;
        // later resumes compare against that saved moment. If the threshold were 24 hours, a
        // resume 25 hours after the saved time would open the profile image picker.
        if (AppPreferences.getBoolean("isFirstTime", true,getActivity())) {
            long timeStored = appPreferences.getFirstTimeAppLoginTime("firstTimeAppLoginTime", System.currentTimeMillis(),getActivity());

            // Saving the first time usage time in preferences
            AppPreferences.set("firstTimeAppLoginTime", timeStored,getActivity());

            long currentTime = System.currentTimeMillis();
            // Allow set Profile Pic only after 24 hr
            if ((currentTime - timeStored)  > AppConstants.TIME_DIFFERENCE_TO_SHOW_IMAGE_PICKER) {
                Intent intent =  new Intent(getActivity(), SelectProfileImageActivity.class);
                // CLEAR_TASK with NEW_TASK starts the picker in a fresh task; finish and
                // finishAffinity then close this activity and those below it in its affinity, so
                // Back cannot return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                getActivity().finish();
                getActivity().finishAffinity();
            }
        }

    }

    @Override
    public void onDestroyView() {
        // Undoes the registration made in onCreateView, so events stop reaching a view that no
        // longer exists.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(socketBroadcastReceiver);
        super.onDestroyView();

    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(socketBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * Must run before the other setup steps, since they use the header, the adapter inputs and the
     * helpers built here. The cast to AppSingleton needs the application class to be AppSingleton,
     * or it throws ClassCastException.
     */
    @Override
    protected void initComponents() {
        ButterKnife.bind(this, view);
        setHasOptionsMenu(true);
        header = (Toolbar) view.findViewById(R.id.header);
        header.inflateMenu(R.menu.menu_group_list);
        mGroupSingleton = GroupSingleton.getInstance();
        appSingleton = (AppSingleton) getActivity().getApplication();
        token = AppPreferences.getString("prefs_token", "", getActivity());
        Log.d("token:- ", token);
        appProgressDialog = new AppProgressDialog(getActivity(), view.findViewById(R.id.dialog_loading));
        groupWS = new GroupWS(getActivity());
        regularTypeface = AppFonts.get("fonts/Lato-Regular.ttf", getActivity());
        boldTypeface = AppFonts.get("fonts/Lato-Bold.ttf", getActivity());
        socketBroadcastReceiver = new SocketBroadcastReceiver();
        // The placeholder covers the empty case; checkIfGroupListIsEmpty decides whether it is
        // visible.
        placeHolderForEmptyList = new PlaceHolderForEmptyList(getActivity(), view.findViewById(R.id.placeholder), R.string.welcome_to_ixrovex, R.string.create_your_first_group, R.string.press_plus_button, R.drawable.placeholder_no_groups, regularTypeface, boldTypeface);
    }

    @Override
    protected void setHeader() {
        // The help icon and its ripple wrapper both show the same toast, one on click and one when
        // the ripple animation finishes.
        ImageView helpImage = (ImageView) header.findViewById(R.id.img_help);
        RippleView helpRipple = (RippleView) header.findViewById(R.id.ripple_help);
        helpImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getActivity(), R.string.show_overlay_on_this_click, Toast.LENGTH_SHORT).show();
            }
        });
        helpRipple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
              Toast.makeText(getActivity(), R.string.show_overlay_on_this_click, Toast.LENGTH_SHORT).show();

            }
        });

    }

    @Override
    protected void prepareViews() {
        // The adapter starts with whatever map the singleton already holds, possibly null or left
        // from an earlier load, and is refreshed when the request below returns.
        rv_group_list.setHasFixedSize(false);
        mLayoutManager = new LinearLayoutManager(getActivity());
        rv_group_list.setLayoutManager(mLayoutManager);
        groupListAdapter = new GroupListAdapter(mGroupSingleton.mGroups, regularTypeface, getActivity());
        rv_group_list.setAdapter(groupListAdapter);
        // The progress dialog opened here is dismissed in the load callback whether or not groups
        // came back.
        appProgressDialog.show();
        fetchGroupsServerRequest();
        // Arguments are optional; only when present can they ask for the generic notification
        // dialog.
        if (getArguments() != null) {
            createGenericDialogForIntent(getArguments()); //checking for generic dialog to be shown in groups
        }

    }

    private void fetchGroupsServerRequest() {
        groupWS.loadGroups(token, new GroupWS.onLoadGroupsResponseListener() {
            @Override
            public void onLoadGroupsResponse(HashMap<String, Group> mGroups) {
                appProgressDialog.dismiss();
                if (mGroups != null) {
                    mGroupSingleton.mGroups = mGroups;
                    groupListAdapter.setmGroups(mGroupSingleton.mGroups);
                    groupListAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void setListeners() {
        // Events are dispatched by type and then action, both compared case-insensitively; unknown
        // types or actions are ignored. A payload that is not valid JSON is logged and that event
        // dropped.
        socketBroadcastReceiver.setOnSocketDataListener(new SocketBroadcastReceiver.OnSocketDataListener() {
            /**
             * Method useful to perform operations when socket data is received
             */
                    @Override
                    public synchronized void onSocketDataReceived(SocketData sd) {
                        if (sd.getType().equalsIgnoreCase("group")) {
                            if (sd.getAction().equalsIgnoreCase("invite")) {
                                try {
                                    // Only the invite action passes true as the second argument of
                                    // parseGroupObject; every other action passes false.
                                    Group group = groupWS.parseGroupObject(new JSONObject(sd.getData()), true);
                                    addNewGroup(group);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else if (sd.getAction().equalsIgnoreCase("create")) {
                                try {
                                    newGroup = groupWS.parseGroupObject(new JSONObject(sd.getData()), false);
                                    addNewGroup(newGroup);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else if (sd.getAction().equalsIgnoreCase("update")) {
                                try {
                                    updateGroup(groupWS.parseGroupObject(new JSONObject(sd.getData()), false));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else if (sd.getAction().equalsIgnoreCase("joined")) {
                                try {
                                    respondedToGroupInvitation(groupWS.parseGroupObject(new JSONObject(sd.getData()), false), true);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else if (sd.getAction().equalsIgnoreCase("declined")) {
                                try {
                                    respondedToGroupInvitation(groupWS.parseGroupObject(new JSONObject(sd.getData()), false), false);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else if (sd.getAction().equalsIgnoreCase("userLeft")) {
                                // The group is removed only when the user who left is the
                                // logged-in user; another member leaving changes nothing here.
                                if (sd.getData().equalsIgnoreCase(AppPreferences.getString("prefs_logged_in_user_id", "", getActivity())))
                                    removeGroupFromList(sd.getGroupID());
                            }
                        } else if (sd.getType().equalsIgnoreCase("groupOrder")) {
                            if (sd.getAction().equalsIgnoreCase("changed")) {
                                groupOrderChanged(sd.getData());
                            }
                        }
                    }
                }

        );
        groupListAdapter.setOnGroupItemClickListener(new GroupListAdapter.OnGroupItemClickListener() {
            @Override
            public void onGroupItemClick(View view, Group group) {
                // Pending invitations open the invitation screen and other groups open the board;
                // the chosen group travels as the "key_selected_group" extra.
                if (group.isInvitation()) {
                    Intent intent_group_invitation = new Intent(getActivity(), GroupInvitationActivity.class);
                    intent_group_invitation.putExtra("key_selected_group", group);
                    startActivity(intent_group_invitation);
                } else {
                    Intent intent_group_board = new Intent(getActivity(), GroupBoardActivity.class);
                    intent_group_board.putExtra("key_selected_group", group);
                    startActivity(intent_group_board);
                }

            }
        });
        btn_add_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent_create_group = new Intent(getActivity(), CreateGroupActivity.class);
                startActivity(intent_create_group);
            }
        });
        // Only the full-change callback is overridden, so the placeholder is re-checked after each
        // notifyDataSetChanged call in this class.
        groupListAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                checkIfGroupListIsEmpty();
            }

        });
        header.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Help and logout cast the host to HomeActivity, so this menu works only when that
                // activity hosts the fragment. Logout clears "is_new_user" before the server call.
                switch (item.getItemId()) {
                    case R.id.action_profile_settings:
                        startProfileSettingsActivity();
                        return true;
                    case R.id.action_help:
                        ((HomeActivity)getActivity()).showOverlay();
                        return true;
                    case R.id.action_logout:
                        ((HomeActivity) getActivity()).appPreferences.setBoolean("is_new_user", false, getActivity());
                        performLogout();
                        return true;
                }
                return false;
            }
        });
    }

    /**
     * The reference time is saved on the first check, defaulting to now, so the first call only
     * records it. With reference T and a required gap G, a resume at T plus more than G shows the
     * dialog. The flag turns false through "No thanks" or by going to the store.
     */
    private void toShowRatingDialog() {
        preferences = new AppPreferences();
        if(AppPreferences.getBoolean("showRatingDialog", true,getActivity())){
            long beforetime = preferences.getLong("prefs_rating-dialog_time", System.currentTimeMillis(),getActivity());
            AppPreferences.set("prefs_rating-dialog_time", beforetime, getActivity()); // Saving the reference time for the rating dialog

            // Calculating the time passed since the reference time
            long afterTime = System.currentTimeMillis() - beforetime;

            // Show the rating dialog once the required time has passed
            if(afterTime >  preferences.getLong("prefs_rating-dialog_required_time_difference", AppConstants.TIME_DIFFERENCE_SHOW_RATING_DIALOG_VALUE,getActivity())){
                showRatingDialog();
            }
        }
    }

    /**
     * The dialog cannot be dismissed without choosing a button. Button colours are set after show
     * because AlertDialog creates its buttons only when shown; getButton would return null before
     * that.
     */
    private void showRatingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.ThemeDialog);
        builder.setMessage(getString(R.string.rate_this_app))
                .setTitle(getString(R.string.do_you_like_ixrovex))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.proceed), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        openGoogleAppStore();
                    }
                })
                .setNegativeButton(getString(R.string.no_thanks), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Declining turns the prompt off for good by clearing the flag
                        // toSHowRatingDialog checks.
                        preferences.setBoolean("showRatingDialog", false , getActivity());
                        dialog.cancel();
                    }
                })
                .setNeutralButton(getString(R.string.not_now), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        postponeShowDialogProcess();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
        // To change color of buttons
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.colorPrimary));
    }

    /**
     * Resets the reference time to now and replaces the required gap with the postponed value, so
     * the next prompt waits for that interval rather than the original one.
     */
    private void postponeShowDialogProcess(){
        preferences = new AppPreferences();
        AppPreferences.set("prefs_rating-dialog_time", System.currentTimeMillis(), getActivity()); // Restarting the waiting period from now
        AppPreferences.set("prefs_rating-dialog_required_time_difference", AppConstants.TIME_DIFFERENCE_POSTPONED_SHOW_RATING_DIALOG_VALUE, getActivity());
    }

    private void openGoogleAppStore(){

        // The flag is cleared before leaving so the prompt does not return on the next resume.
        preferences = new AppPreferences();
        preferences.setBoolean("showRatingDialog", false , getActivity());

        String appPackageName = getActivity().getPackageName(); // getPackageName() from Context or Activity object
        // The market URI needs a store app to handle it; when none does, ActivityNotFoundException
        // triggers the browser fallback to the web listing.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Shows the generic notification dialog when the arguments ask for one
     * @param args Bundle of value whether the dialog needs to be show
     */
    private void createGenericDialogForIntent(Bundle args) {

        Log.d("TAG", " Group List called with: intent = [" + args.toString() + "]");
        // A missing "objectType" skips everything; the null check also keeps equalsIgnoreCase from
        // running on null. Only the value "generic", in any case, shows the dialog.
        if (args.getString("objectType") != null) {
            if (args.getString("objectType").equalsIgnoreCase("generic")) {
                appSingleton.showGeneralNotificationCommon(args.getString("title"), args.getString("message"), getActivity());
            }

        }
    }

    private synchronized void checkIfGroupListIsEmpty() {
        // Zero items shows the placeholder; one or more hides it.
        if (groupListAdapter.getItemCount() > 0) {
            placeHolderForEmptyList.hide();
        } else {
            placeHolderForEmptyList.show();
        }
    }

    private synchronized void addNewGroup(Group group) {
        // Creates the map when an event arrives before any load, so the group is not lost; a later
        // successful load still replaces the whole map.
        if (mGroupSingleton.mGroups == null) {
            mGroupSingleton.mGroups = new HashMap<>();
        }
        // Invitations are inserted at the top without a full reload, and an id already in the map
        // is skipped, so a repeated invite adds no duplicate.
        if (group.isInvitation()) {
            if (!mGroupSingleton.mGroups.containsKey(group.getId())) {
                mGroupSingleton.mGroups.put(group.getId(), group);
                groupListAdapter.addAtTop(group);
            }
            // Scrolls only when the first item is already fully visible, keeping the position of a
            // user who has scrolled down; this runs even when the invite was a duplicate.
            if (mLayoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                mLayoutManager.scrollToPosition(0);
            }
        } else {
            if (!mGroupSingleton.mGroups.containsKey(group.getId())) {
                mGroupSingleton.mGroups.put(group.getId(), group);
                // The order is set after the put, but the map holds the same object, so the
                // adapter sees "-1" when it rebuilds from the map.
                group.setOrder("-1");
                groupListAdapter.setmGroups(mGroupSingleton.mGroups);
                groupListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Only name, label and icon are copied onto the stored group; its order and other fields stay
     * as they were. Ids not in the map, or a null map, are ignored.
     */
    private synchronized void updateGroup(Group group) {
        if (mGroupSingleton.mGroups == null) {
            return;
        }
        if (mGroupSingleton.mGroups.containsKey(group.getId())) {
            Group existingGroup = mGroupSingleton.mGroups.get(group.getId());
            existingGroup.setName(group.getName());
            existingGroup.setLabel(group.getLabel());
            existingGroup.setIcon(group.getIcon());
            groupListAdapter.setmGroups(mGroupSingleton.mGroups);
            groupListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Accepting stores the parsed group under its id, replacing the invitation entry with the same
     * id; declining removes that id. A null map means the event is ignored.
     */
    private synchronized void respondedToGroupInvitation(Group group, boolean isAccepted) {
        if (mGroupSingleton.mGroups == null) {
            return;
        }
        if (isAccepted) {
            mGroupSingleton.mGroups.put(group.getId(), group);
        } else {
            mGroupSingleton.mGroups.remove(group.getId());
        }
        groupListAdapter.setmGroups(mGroupSingleton.mGroups);
        groupListAdapter.notifyDataSetChanged();
    }

    /**
     * Removing an id that is not in the map changes nothing, but the adapter is still refreshed.
     */
    private synchronized void removeGroupFromList(String groupID) {
        if (mGroupSingleton.mGroups == null) {
            return;
        }
        mGroupSingleton.mGroups.remove(groupID);
        groupListAdapter.setmGroups(mGroupSingleton.mGroups);
        groupListAdapter.notifyDataSetChanged();
    }

    /**
     * The payload is a JSON object mapping group id to order, for example {"g1":"2","g7":"0"} sets
     * g1 to "2" and g7 to "0" and skips ids not in the map. An empty object has no names, so the
     * method returns without refreshing. Any exception is logged and leaves the list as it was.
     */
    private void groupOrderChanged(String orderMapString) {
        try {
            JSONObject orderMap = new JSONObject(orderMapString);
            JSONArray keys = orderMap.names();
            if (keys == null) return;
            int noOfKeys = keys.length();
            for (int i = 0; i < noOfKeys; i++) {
                String groupID = keys.getString(i);
                if (mGroupSingleton.mGroups.containsKey(groupID)) {
                    Group group = mGroupSingleton.mGroups.get(groupID);
                    group.setOrder(orderMap.getString(groupID));
                }
            }
            groupListAdapter.setmGroups(mGroupSingleton.mGroups);
            groupListAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void startProfileSettingsActivity() {
        Intent intent = new Intent(getActivity(), ProfileSettingsActivity.class);
        startActivity(intent);
    }

    private void performLogout() {
        callLogoutService();
    }

    /**
     * Sends the token and the stored notification device id. The callback dismisses the progress
     * dialog and completes the logout without checking the returned Login, so the local logout
     * happens on any response.
     */
    private void callLogoutService() {
        LoginWS loginWS = new LoginWS(getActivity());
        appProgressDialog.show();
        loginWS.clearLogin(token, AppPreferences.getString("prefs_notification_device_id","", getActivity()), new LoginWS.onLoginResponseListener() {
            @Override
            public void onLoginResponse(Login login) {
                appProgressDialog.dismiss();
                AppUtilityMethods.logoutSuccessFull( getActivity());
            }
        });
    }

    /**
     * Called from onCreateView but does nothing.
     */
    @Override
    protected void setSkin() {

    }

}
