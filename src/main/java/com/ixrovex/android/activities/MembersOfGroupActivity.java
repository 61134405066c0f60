/*
 * Lists a group's members together with its invited users, sorts them off the main thread, and
 * lets the user withdraw an invitation with a row's remove button. initComponents reads the stored
 * token and the "groupData" extra and starts the invited-members request. prepareViews then shows
 * the current group members from GroupSingleton, plus a bot entry when the group has its bot
 * active. When the request replies, each invited entry is flagged and the whole list is rebuilt
 * with them. Every rebuild creates a fresh list and an AsyncLoadGroupMembers task that sorts it
 * and installs it in the adapter. A removal request drops its row only after a non-null Group
 * reply.
 */
package com.ixrovex.android.activities;

import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixrovex.android.R;
import com.ixrovex.android.adapter.MembersOfGroupAdapter;
import com.ixrovex.android.model.Group;
import com.ixrovex.android.model.InviteMember;
import com.ixrovex.android.singletons.GroupSingleton;
import com.ixrovex.android.utils.AppFonts;
import com.ixrovex.android.utils.AppPreferences;
import com.ixrovex.android.utils.AppProgressDialog;
import com.ixrovex.android.utils.AppUtilityMethods;
import com.ixrovex.android.utils.SocketBroadcastReceiver;
import com.ixrovex.android.webservices.GroupWS;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

// Remove button when clicked, remove the user from invite list
public class MembersOfGroupActivity extends BaseActivity {

    public interface onInviteGroupMemberResponse {

        void onSuccess();

        void onFailure();

    }

    @BindView(R.id.lst_invite_member)
    ListView lst_invite_member;

    HashMap<String, Object[]> objectMappings = new HashMap<String, Object[]>();
    private HashMap<String, Integer> sections = new HashMap<>();
    /**
     * Used for the removal request; the invited-members request builds its own GroupWS instance.
     */
    private GroupWS groupWS = new GroupWS(this);
    /**
     * listInvitedMember is the adapter's row list captured at the last remove click, and the
     * removal callback edits that same list; mUsers is the latest list handed to the sort task.
     */
    private ArrayList<InviteMember> listInvitedMember, mUsers;

    private static float sideIndexX;
    private static float sideIndexY;
    private int sideIndexHeight;
    private int indexListSize;
    private MembersOfGroupAdapter inviteMemberAdapter;
    private boolean isAddedOrRemovedFromList = false;
    private String token = "";
    /**
     * Replaced in initComponents by the "groupData" extra. setAlphabetList still null-checks it,
     * since getParcelable can return null.
     */
    private Group groupData = new Group();
    private AppProgressDialog appProgressDialog;
    private Typeface regularTypeface;
    private Toolbar header;

    private ImageView img_header_navigation;
    private String title;
    private TextView txt_header_right;

    // Broadcast Receivers
    private SocketBroadcastReceiver socketBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_members_of_group);
        initComponents();
        setHeader();
        setSkin();
        prepareViews();
        setListeners();

        // Register to receive socket data broadcasts
        LocalBroadcastManager.getInstance(this).registerReceiver(
                socketBroadcastReceiver, new IntentFilter("broadcast_socket_data"));
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, so the receiver gets broadcasts only while the
        // activity is alive.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(socketBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The toolbar's up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void initComponents() {
        ButterKnife.bind(this);
        header = (Toolbar) findViewById(R.id.header);
        // Empty when no token is stored; both group requests send this value.
        token = AppPreferences.getString("prefs_token", "", MembersOfGroupActivity.this);
        appProgressDialog = new AppProgressDialog(this, findViewById(R.id.dialog_loading));
        regularTypeface = AppFonts.get("fonts/Lato-Regular.ttf", this);

        inviteMemberAdapter = new MembersOfGroupAdapter(regularTypeface, MembersOfGroupActivity.this, new MembersOfGroupAdapter.onRemoveButtonClickListener() {
            @Override
            public void onRemoveItemClick(int position) {
                onListItemClicked(position);
            }
        });

        // used for receiving broadcasts.
        socketBroadcastReceiver = new SocketBroadcastReceiver();
        // The activity must be started with a "groupData" parcelable extra, because getExtras
        // returns null when the intent has no extras at all.
        groupData = getIntent().getExtras().getParcelable("groupData");
        // Starts before prepareViews, so the request is already running while the first list
        // without invitations is built.
        initiateInvitedMembersListServerRequest();
    }

    @Override
    protected void setHeader() {

        AppUtilityMethods.getTitleHeader(this, header, getString(R.string.members),true);
    }

    @Override
    protected void setSkin() {
    }

    @Override
    protected void prepareViews() {
        // A null argument means no invited members yet, so only the group members and the optional
        // bot entry are shown.
        setAlphabetList(null);
    }

    @Override
    protected void setListeners() {
    }

    private void initiateInvitedMembersListServerRequest() {

        GroupWS groupWS = new GroupWS(this);
        groupWS.getInvitedMembersList(token, groupData.getId(), new GroupWS.onInvitedUsersInGroupResponseListener() {
            @Override
            public void onUsersInGroupResponse(ArrayList<InviteMember> invitedMemberList) {

                getInvitedMembersList(invitedMemberList);
            }
        });
    }

    private void getInvitedMembersList(ArrayList<InviteMember> invitedMemberList) {

        // A null reply leaves the list that is already shown unchanged.
        if (invitedMemberList != null) {

            for (int i = 0; i < invitedMemberList.size(); i++) {

                // Flags each returned member as invited, because onListItemClicked only acts on
                // invited rows.
                invitedMemberList.get(i).setInvited(true);
            }
            setAlphabetList(invitedMemberList);
        }
    }

    /**
     * A listener method which triggers when user clicks the remove button of a ListItem.
     *
     * @param position of Clicked Item in List.
     */
    private void onListItemClicked(int position) {

        // Reads the adapter's current rows, so the position indexes the same list the adapter
        // holds.
        listInvitedMember = inviteMemberAdapter.getRows();
        InviteMember selectedMember = new InviteMember();
        selectedMember = listInvitedMember.get(position);

        if (selectedMember != null) {
            // When the user is invited to the group
            if (selectedMember.isInvited()) {
                // Rows that are not invited, such as plain group members or the bot entry, ignore
                // the remove button.
                initiateRemoveInvitedMemberServerRequest(selectedMember);
            }
        }
    }

    /**
     * A method which start the remove invited members Server Request.
     *
     * @param selectedMember selected Invite Member.
     */
    private void initiateRemoveInvitedMemberServerRequest(final InviteMember selectedMember) {

        // Stays empty if no member was given, and the request is still sent with that empty id.
        String selectedMemberUserID = "";
        String selectedGroupID = groupData.getId();

        //when selected member is not NULL then initialize the selectedMemberUserID
        if (selectedMember != null) {
            selectedMemberUserID = selectedMember.getUserId();
        }

        // The row leaves the list only once the server confirms the removal.
        groupWS.removeInviteMembersToGroup(token, selectedGroupID, selectedMemberUserID, new GroupWS.OnCreateGroupResponseListener() {
            @Override
            public void onCreateGroupsResponse(Group mGroup) {

                // first check listInvitedMember is Not null or not
                if (mGroup != null && listInvitedMember != null) {

                    // then loop through listInvitedMember and remove the entry matching selectedMember
                    for (int index = 0; index < listInvitedMember.size(); index++) {
                        InviteMember currentMember = listInvitedMember.get(index);
                        // Matching uses InviteMember.equals, and remove(Object) drops the first
                        // equal element. For example, with rows [A, B, C] and B selected, index 1
                        // matches, B is removed, and the adapter redraws [A, C].
                        if (currentMember.equals(selectedMember)) {
                            listInvitedMember.indexOf(selectedMember);
                            listInvitedMember.remove(selectedMember);
                            inviteMemberAdapter.setRows(listInvitedMember);
                            inviteMemberAdapter.setFilteredRows(listInvitedMember);
                            inviteMemberAdapter.notifyDataSetChanged();
                        }
                    }
                }


            }
        });
    }

    /**
     * Shows the progress dialog, sorts the given list on a background thread, and then installs
     * the sorted rows on the main thread.
     */
    private class AsyncLoadGroupMembers extends AsyncTask<Void, Void, Void> {

        private ArrayList<InviteMember> mUsers;
        /**
         * Read once at construction and empty if no user id is stored; the comparator uses it to
         * pin the current user.
         */
        private String loggedInUserID = "";

        public AsyncLoadGroupMembers(ArrayList<InviteMember> mUsers) {
            this.mUsers = mUsers;
            loggedInUserID = AppPreferences.getString("prefs_logged_in_user_id", "", MembersOfGroupActivity.this);
        }

        @Override
        protected Void doInBackground(Void... params) {

            // With no list there is nothing to sort, and onPostExecute skips the adapter update.
            if (mUsers == null)
                return null;

            // Sort the mUser in Alphabetical order.
            Collections.sort(mUsers, new Comparator<InviteMember>() {
                @Override
                public int compare(InviteMember member1, InviteMember member2) {

                    // Keep the current logged in user at the top.
                    if (member1.getUserId().equalsIgnoreCase(loggedInUserID)) {
                        return -1;
                    } else if (member2.getUserId().equalsIgnoreCase(loggedInUserID)) {
                        return 1;
                    }

                    // The remaining entries are ordered by name, ignoring case.
                    return member1.getName().compareToIgnoreCase(member2.getName());
                }
            });

            return null;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the dialog shows for the whole
            // sort.
            appProgressDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            appProgressDialog.dismiss();
            if (mUsers != null) {

                // The full rows and the filtered rows both get the same sorted list. The adapter
                // is then set on the ListView again each time a rebuild finishes.
                inviteMemberAdapter.setRows(mUsers);
                inviteMemberAdapter.setFilteredRows(mUsers);
                lst_invite_member.setAdapter(inviteMemberAdapter);
            }
        }
    }

    /**
     * Builds a new list on every call, so a rebuild with invited members does not duplicate the
     * earlier entries.
     */
    private void setAlphabetList(ArrayList<InviteMember> invitedMemberList) {

        // Creating new array list which run in background.
        mUsers = new ArrayList<>();

        // Take Users from groups.
        if (GroupSingleton.getInstance().getUsersInGroup() != null)
            mUsers.addAll(GroupSingleton.getInstance().getUsersInGroup().values());

        // If Invited Members is not null, that means members are loaded from server.
        if (invitedMemberList != null) {
            // Both sources are simply appended; the sort task puts them in order afterwards.
            mUsers.addAll(invitedMemberList);
        }
        // The bot entry carries only the bot-active flag taken from the group.
        InviteMember bot = new InviteMember();
        // Add Ixrovex Bot if needed
        if (groupData != null && groupData.isBotActive()) {
            bot.setBotActive(groupData.isBotActive());
            mUsers.add(bot);
        }
        // Run the background task.
        new AsyncLoadGroupMembers(mUsers).execute();
    }



}
