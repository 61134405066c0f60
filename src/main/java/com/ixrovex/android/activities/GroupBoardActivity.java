/*
 * Hosts a group's board with three tabs (to-do, files, messages), each shown by swapping one
 * fragment into a single container. The group is read from the launching intent, either as a
 * parcelled Group or as id, name and objectType extras, and objectType chooses which tab opens
 * first. If any of the group's permissions is invalid, the group list is refetched and the
 * fragments are reloaded. Categories and the member list are fetched into GroupSingleton, and a
 * response is ignored when its group id no longer matches the current one. The files board shares
 * a folders and resources cache that tab switches clear, and a fragment commit that throws is
 * remembered and retried on the next resume.
 */
package com.ixrovex.android.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.google.android.material.tabs.TabLayout;
import com.ixrovex.android.R;
import com.ixrovex.android.fragments.FilesFragment;
import com.ixrovex.android.fragments.GroupMessagesFragment;
import com.ixrovex.android.fragments.ToDoFragment;
import com.ixrovex.android.model.Category;
import com.ixrovex.android.model.Folder;
import com.ixrovex.android.model.Group;
import com.ixrovex.android.model.InviteMember;
import com.ixrovex.android.model.Resource;
import com.ixrovex.android.services.GroupLastCheckedIntentService;
import com.ixrovex.android.services.ResetBadgeIntentService;
import com.ixrovex.android.singletons.GroupSingleton;
import com.ixrovex.android.utils.AppConstants;
import com.ixrovex.android.utils.AppFonts;
import com.ixrovex.android.utils.AppPreferences;
import com.ixrovex.android.utils.AppProgressDialog;
import com.ixrovex.android.utils.AppUtilityMethods;
import com.ixrovex.android.webservices.CategoryWS;
import com.ixrovex.android.webservices.FolderAndResourceWS;
import com.ixrovex.android.webservices.GroupWS;

import java.util.ArrayList;
import java.util.HashMap;

public class GroupBoardActivity extends BaseActivity implements FilesFragment.OnFilesSelectedListener {

    /**
     * Tags every folder-level files transaction put on the back stack, so popping this label
     * inclusively returns to the board's top fragment.
     */
    public final String BACKSTACK_LABEL = "GroupBoard";
    /**
     * Session token read from preferences in initComponents and passed to every web-service call
     * here; it is an empty string when none is stored.
     */
    public String token = "";
    private TextView txt_header_title;
    @BindView(R.id.tablayout_group_board)
    TabLayout tablayout_group_board;
    /**
     * Cached listing served by getFolderAndResources. Null means not loaded, and both maps are set
     * back to null on every tab selection and when the files board opens first, so the next
     * request fetches again.
     */
    public HashMap<String, ArrayList<Folder>> folders;
    public HashMap<String, ArrayList<Resource>> resources;
    /**
     * Set from the intent in createGroupInstanceFromIntent before any other method reads it, and
     * the methods below use it without null checks.
     */
    public Group selected_group;
    public AppProgressDialog appProgressDialog;
    private String objectType = "todo";
    private String fragmentLoadingPending = "";
    private Menu mMenu;
    private Toolbar header;
    private FolderAndResourceWS folderAndResourceWS;
    private GroupWS groupWS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_board);
        Log.d("TAG", "Group board onCreate() called with: savedInstanceState = [" + savedInstanceState + "]");
        // initComponents binds the views, reads the group and adds the tabs. setHeader needs
        // selected_group and prepareViews selects tabs by index, so these calls must stay in this
        // order.
        initComponents();
        setHeader();
        setSkin();
        prepareViews();
        setListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("TAG", "onNewIntent() called with: intent = [" + intent + "]");
        // Reuses this instance for another group: the group and objectType are read again and the
        // boards reloaded. The to-do and message loaders refresh the title through
        // setToolbarTitle.
        createGroupInstanceFromIntent(intent);
        prepareViews();
    }

    @Override
    protected void initComponents() {
        // Must run before anything touches tablayout_group_board.
        ButterKnife.bind(this);
        header = findViewById(R.id.header);
        folderAndResourceWS = new FolderAndResourceWS(this);
        groupWS = new GroupWS(this);
        token = AppPreferences.getString("prefs_token", "", this);
        new AppPreferences();
        // Created before createGroupInstanceFromIntent, because checkForValidPermissions can call
        // fetchUserGroups, which shows this dialog.
        appProgressDialog = new AppProgressDialog(this, findViewById(R.id.dialog_loading));
        createGroupInstanceFromIntent(getIntent());
        // Adds the tabs at indices 0 to 2, which loadFragments and the tab listener select and
        // compare against.
        setTabBars();
    }

    protected void setHeader() {
        // Keeps the title TextView so setToolbarTitle can change it later.
        txt_header_title = AppUtilityMethods.getTitleHeader(this, header, selected_group.getName(), true);
    }

    protected void setSkin() {

    }

    @Override
    protected void prepareViews() {
        startService(new Intent(this, GroupLastCheckedIntentService.class));
        if (selected_group != null) {
            // Stores the group id as an int; parseInt throws NumberFormatException for a
            // non-numeric id. The category and member callbacks compare their request's group id
            // with this value to drop late responses.
            GroupSingleton.getInstance().setMediumId(Integer.parseInt(selected_group.getId()));
        }
        loadFragments();
    }

    private void loadFragments() {
        // In onCreate the tab listener is attached only after this runs, so select() just
        // highlights the tab and the explicit calls load the content. For example, "reminder"
        // gives tab 0 with to-do, categories and members, and "message" gives tab 2, where members
        // are fetched before the messages fragment loads.
        if (objectType.equalsIgnoreCase("todo") || objectType.equalsIgnoreCase("reminder")) {
            tablayout_group_board.getTabAt(0).select();
            loadToDOFragment();
            loadCatgoriesAndStore();
            loadUsersInGroupAndStore();
        } else if (objectType.equalsIgnoreCase("resource")) {
            tablayout_group_board.getTabAt(1).select();
            folders = null;
            resources = null;
            // The string "null" is the root-folder marker that loadFilesFragment checks for.
            loadFilesFragment("null", null, "");
            loadCatgoriesAndStore();
            loadUsersInGroupAndStore();
        } else {
            tablayout_group_board.getTabAt(2).select();
            loadUsersInGroupAndStoreAndLoadMessages();
            loadCatgoriesAndStore();
        }
    }

    @Override
    protected void setListeners() {
        tablayout_group_board.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Hides any progress dialog still shown from the previous tab's load.
                appProgressDialog.dismiss();
                AppUtilityMethods.hideKeyboard(GroupBoardActivity.this);
                int selected_tab_position = tab.getPosition();
                // A new tab selection drops the cached files listing, so returning to files
                // fetches it again.
                folders = null;
                resources = null;
                if (selected_tab_position == 0) {
                    loadToDOFragment();
                } else if (selected_tab_position == 1) {
                    loadFilesFragment("null", null, "");
                } else if (selected_tab_position == 2) {
                    HashMap<String, InviteMember> users = GroupSingleton.getInstance().getUsersInGroup();
                    // Reuses stored members only when debugGroupId shows they were stored for this
                    // same group; otherwise the members are fetched and the messages fragment
                    // loads in the callback.
                    if (users != null && users.size() > 0 && selected_group.getId().equals(GroupSingleton.getInstance().debugGroupId)) {
                        loadMessagesFragment();
                    } else {
                        loadUsersInGroupAndStoreAndLoadMessages();
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept so setViewsForAdminUser can toggle the add-members item later, for example after
        // fetchUserGroups refreshes the permissions.
        mMenu = menu;
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        if (mMenu != null) {
            inflater.inflate(R.menu.menu_group_board, mMenu);
        }
        if (mMenu.findItem(R.id.action_report) != null) {
            // The report item is hidden here, and selecting it returns false, so the selection is
            // not consumed.
            mMenu.findItem(R.id.action_report).setVisible(false);
        }
        setViewsForAdminUser();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_report:
                return false;
            case R.id.action_leave_group:
                showLeaveGroupConfirmationDialog();
                return true;
            case R.id.action_add_members:
                Intent addIntent = new Intent(this, InviteMemberToCurrentGroupActivity.class);
                // Passes the group under the same key name this activity reads in
                // createGroupInstanceFromIntent.
                addIntent.putExtra("key_selected_group", selected_group);
                startActivity(addIntent);
                return true;
            case R.id.action_members:
                Intent intent_view_members = new Intent(this, MembersOfGroupActivity.class);
                Bundle b = new Bundle();
                b.putParcelable("groupData", selected_group);
                intent_view_members.putExtras(b);
                startActivity(intent_view_members);
                return true;
            case R.id.action_add_push_notifications:
                Intent pushSetting = new Intent(this, PushNotificationSettingsActivity.class);
                pushSetting.putExtra("key_selected_group", selected_group);
                startActivity(pushSetting);
                return true;
            case android.R.id.home:
                // Routes the up arrow through onBackPressed, so open folder levels are popped
                // before the activity is left.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // backstack is not empty
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else {
            Intent upIntent = NavUtils.getParentActivityIntent(this);
            if (NavUtils.shouldUpRecreateTask(this, upIntent) || isTaskRoot()) {
                // Create a new task when navigating up, with a synthesized back stack.
                TaskStackBuilder.create(this)
                        // Add all of this activity's parents to the back stack
                        .addNextIntentWithParentStack(upIntent)
                        // Navigate up to the closest parent
                        .startActivities();
            } else {
                // This activity is part of this app's task, so simply
                // navigate up to the logical parent activity.
                NavUtils.navigateUpTo(this, upIntent);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the global current group and section while the board is not in the foreground;
        // onResume sets them again.
        AppConstants.currentGroupID = "";
        AppConstants.currentGroupSection = "";

    }

    private void setViewsForAdminUser() {
        if (mMenu != null) {
            // Only admins see add-members. findItem is used without a null check, so the menu
            // resource must contain this item.
            if (selected_group.isAdminPermissionGranted()) {
                mMenu.findItem(R.id.action_add_members).setVisible(true);
            } else {
                mMenu.findItem(R.id.action_add_members).setVisible(false);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Publishes the shown group and section while in the foreground, and records the group as
        // the last one visited.
        AppConstants.currentGroupID = selected_group.getId();
        AppConstants.currentGroupSection = objectType;
        AppUtilityMethods.checkAndEstablishSocketConnection(this);
        AppPreferences.set("prefs_last_group_visit_id", selected_group.getId(), this);
        AppPreferences.set("prefs_last_group_visit_name", selected_group.getName(), this);
        setViewsForAdminUser();
        // retry a fragment load that failed earlier
        if (!TextUtils.isEmpty(fragmentLoadingPending)) {
            // The pending name is copied and cleared before the retry, so a retry that throws
            // again records a fresh pending name.
            String pendingLoadingFragment = fragmentLoadingPending;
            fragmentLoadingPending = "";
            switch (pendingLoadingFragment) {
                case "todo":
                    loadToDOFragment();
                    break;
                case "message":
                    // Same reuse rule as tab selection: stored members are used only when they
                    // belong to this group.
                    HashMap<String, InviteMember> users = GroupSingleton.getInstance().getUsersInGroup();
                    if (users != null && users.size() > 0 && selected_group.getId().equals(GroupSingleton.getInstance().debugGroupId)) {
                        loadMessagesFragment();
                    } else {
                        loadUsersInGroupAndStoreAndLoadMessages();
                    }
                    break;
                case "resource":
                    loadFilesFragment("null", null, "");
                    break;
            }
        }
    }

    private void createGroupInstanceFromIntent(Intent current_intent) {
        Log.d("TAG", " Group Board createGroupInstanceFromIntent() called with: intent = [" + current_intent + "]");
        // Two intent forms are accepted: a full parcelled Group with the opening board taken from
        // the last one stored for that group, or separate extras.
        if (current_intent.hasExtra("key_selected_group")) {
            selected_group = current_intent.getParcelableExtra("key_selected_group");
            // May start fetchUserGroups, which reloads the fragments once the fresh group data
            // arrives.
            checkForValidPermissions();
            AppUtilityMethods.clearNotification(this, selected_group.getId());
            objectType = AppUtilityMethods.getLastOpenedBoardInGroup(selected_group.getId(), this);
        } else {
            selected_group = new Group();
            selected_group.setId(current_intent.getStringExtra("groupID"));
            selected_group.setName(current_intent.getStringExtra("groupName"));
            // A missing extra counts as "false". Any value containing "f" turns the bot off, so
            // "false" gives false and "true" gives true.
            String isBotActive = current_intent.hasExtra("isBotActive") ? current_intent.getStringExtra("isBotActive") : "false";
            if (isBotActive.contains("f")) {
                selected_group.setBotActive(false);
            } else {
                selected_group.setBotActive(true);
            }
            objectType = current_intent.getStringExtra("objectType");
            checkForValidPermissions();
        }
        // Started for both intent forms.
        startService(new Intent(this, ResetBadgeIntentService.class));
    }

    private void checkForValidPermissions() {
        // The groups are refetched if any single one of the four permissions equals
        // INVALID_PERMISSION.
        if (selected_group.getAdminPermissions() == AppConstants.INVALID_PERMISSION || selected_group.getResourcePermissions() == AppConstants.INVALID_PERMISSION || selected_group.getTodoPermissions() == AppConstants.INVALID_PERMISSION || selected_group.getMessagePermissions() == AppConstants.INVALID_PERMISSION) {
            fetchUserGroups();
        }
    }

    private void fetchUserGroups() {
        appProgressDialog.show();
        groupWS.loadGroups(token, new GroupWS.onLoadGroupsResponseListener() {
            @Override
            public void onLoadGroupsResponse(HashMap<String, Group> groups_map) {
                // The dialog is dismissed even when the response is null; in that case nothing
                // else changes.
                appProgressDialog.dismiss();
                if (groups_map != null) {
                    GroupSingleton.getInstance().mGroups = groups_map;
                    ArrayList<Group> groups_list = new ArrayList<>();
                    groups_list.clear();
                    groups_list.addAll(groups_map.values());
                    for (int i = 0; i < groups_list.size(); i++) {
                        if (groups_list.get(i).getId().equals(selected_group.getId())) {
                            // Updates the existing selected_group from the entry with the same id,
                            // then refreshes the admin menu and reloads the boards. The loop stops
                            // at the first match, and if no entry matches, nothing is reloaded.
                            selected_group.initWithGroup(groups_list.get(i));
                            GroupSingleton.getInstance().mGroups = groups_map;
                            setViewsForAdminUser();
                            loadFragments();
                            break;
                        }
                    }
                }
            }
        });
    }


    private void loadCatgoriesAndStore() {
        CategoryWS cWS = new CategoryWS(this);
        // The id is captured when the request is made. If the user has moved to group 15 when the
        // reply for group 12 arrives, mediumId is 15, so the categories are not stored.
        final String groupId = selected_group.getId();
        cWS.loadCategories(token, groupId, new CategoryWS.OnLoadCategoryListener() {
            @Override
            public void onLoadCategoriesResponse(HashMap<String, Category> categories) {
                if (groupId.equalsIgnoreCase(GroupSingleton.getInstance().getMediumId() + "") && categories != null) {
                    GroupSingleton.getInstance().setCategories(categories);
                }
            }

        });
    }

    /**
     * Shows the progress dialog until the reply arrives and compares against selected_group rather
     * than mediumId. A null map is stored, but the messages fragment is not loaded.
     */
    private void loadUsersInGroupAndStoreAndLoadMessages() {
        GroupWS groupWS = new GroupWS(this);
        appProgressDialog.show();
        final String groupId = selected_group.getId();
        groupWS.loadUsersIngroup(token, groupId, new GroupWS.onUsersInGroupResponseListener() {
            @Override
            public void onUsersInGroupResponse(HashMap<String, InviteMember> users_map) {
                appProgressDialog.dismiss();
                if (groupId.equalsIgnoreCase(selected_group.getId())) {
                    GroupSingleton.getInstance().setUsersInGroup(users_map);
                    // Marks which group the stored members belong to, so tab selection and
                    // onResume can reuse them.
                    GroupSingleton.getInstance().debugGroupId = selected_group.getId();
                    if (users_map != null) {
                        // More than one member turns the bot off; nothing here turns it back on.
                        if (users_map.size() > 1) {
                            selected_group.setBotActive(false);
                        }
                        loadMessagesFragment();
                    }
                }
            }

        });
    }

    /**
     * Same fetch without a dialog and without loading messages, and its staleness check uses
     * mediumId, as the category fetch does.
     */
    private void loadUsersInGroupAndStore() {
        GroupWS groupWS = new GroupWS(this);
        final String groupId = selected_group.getId();
        groupWS.loadUsersIngroup(token, groupId, new GroupWS.onUsersInGroupResponseListener() {
            @Override
            public void onUsersInGroupResponse(HashMap<String, InviteMember> users_map) {
                if (groupId.equalsIgnoreCase(GroupSingleton.getInstance().getMediumId() + "")) {
                    GroupSingleton.getInstance().debugGroupId = selected_group.getId();
                    GroupSingleton.getInstance().setUsersInGroup(users_map);
                    if (users_map != null) {
                        if (users_map.size() > 1) {
                            selected_group.setBotActive(false);
                        }
                    }
                }
            }

        });
    }

    private void setTabBars() {
        // Tab order 0 to-do, 1 files, 2 messages. The true argument selects the first tab as it is
        // added.
        tablayout_group_board.addTab(tablayout_group_board.newTab().setText(getString(R.string.to_do)), true);
        tablayout_group_board.addTab(tablayout_group_board.newTab().setText(getString(R.string.files)));
        tablayout_group_board.addTab(tablayout_group_board.newTab().setText(getString(R.string.messages)));
        changeTabsFont();
    }

    /**
     * folderId "null" opens the group root: it is titled with the group name, not pushed, and any
     * folder levels are popped so back leaves the board. Any other id needs a non-null folder for
     * its title and is pushed under BACKSTACK_LABEL, so back returns to the previous level.
     * folderIdBack is passed on to the fragment.
     */
    public void loadFilesFragment(String folderId, Folder folder, String folderIdBack) {
        AppConstants.currentGroupSection = "resource";
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        FilesFragment filesFragment = null;
        if (!folderId.equalsIgnoreCase("null")) {
            filesFragment = FilesFragment.newInstance(folderId, folder.getName(), folderIdBack);
            fragmentTransaction.addToBackStack(BACKSTACK_LABEL);
        } else {
            filesFragment = FilesFragment.newInstance(folderId, selected_group.getName(), folderIdBack);
        }


        // A commit after the state is saved throws; the exception is logged and "resource" is
        // marked pending, so onResume reopens the files root.
        try {
            if (!isFinishing()) {
                if (folderId.equalsIgnoreCase("null")) {
                    getSupportFragmentManager().popBackStack(BACKSTACK_LABEL, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                fragmentTransaction.replace(R.id.rlt_group_board, filesFragment);
                fragmentTransaction.commit();
            }

        } catch (Exception ex) {
            Crashlytics.logException(ex);
            fragmentLoadingPending = "resource";

        }
    }

    public void loadMessagesFragment() {
        AppConstants.currentGroupSection = "message";
        setToolbarTitle(selected_group.getName());
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        GroupMessagesFragment messagesFragment = GroupMessagesFragment.newInstance();
        try {
            if (!isFinishing()) {

                // Pops all folder levels before replacing, so back from messages never returns to
                // a files folder.
                getSupportFragmentManager().popBackStack(BACKSTACK_LABEL, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                fragmentTransaction.replace(R.id.rlt_group_board, messagesFragment);
                fragmentTransaction.commit();
            }
        } catch (Exception ex) {
            Crashlytics.logException(ex);
            fragmentLoadingPending = "message";

        }

    }

    public void loadToDOFragment() {
        AppConstants.currentGroupSection = "todo";
        setToolbarTitle(selected_group.getName());
        ToDoFragment todoFragment = ToDoFragment.newInstance();
        try {
            if (!isFinishing()) {
                // The pop happens before the new transaction begins, so only the to-do fragment is
                // left in the container.
                getSupportFragmentManager().popBackStack(BACKSTACK_LABEL, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.rlt_group_board, todoFragment);
                fragmentTransaction.commit();
            }

        } catch (Exception ex) {
            Crashlytics.logException(ex);
            fragmentLoadingPending = "todo";
        }

    }

    public void loadFragmentBasedOnResource(Resource resource) {
        String prelink_file = AppPreferences.getString("prefs_logged_in_user_pre_link_file", "", this);
        String url = prelink_file + resource.getLink();
        if (resource.getFileType().equalsIgnoreCase("audio")) {
            startThirdPartyApp(url, "audio/*", resource.getName());
        } else if (resource.getFileType().equalsIgnoreCase("video")) {
            startThirdPartyApp(url, "video/*", resource.getName());
        } else if (resource.getFileType().equalsIgnoreCase("compressed")) {
            startThirdPartyApp(url, "application/zip", resource.getName());
        } else if (resource.getFileType().equalsIgnoreCase("other")) {
            Toast.makeText(this, getString(R.string.unknown_file_type_error), Toast.LENGTH_SHORT).show();
        } else {
            Intent open_file_intent = new Intent(this, FileOpenActivity.class);
            open_file_intent.putExtra("key_title", resource.getName());
            open_file_intent.putExtra("key_file_type", resource.getFileType());
            if (resource.getFileType().equalsIgnoreCase("link")) {
                open_file_intent.putExtra("key_url", resource.getLink());
            } else {
                open_file_intent.putExtra("key_url", url);
            }

            startActivity(open_file_intent);
        }
    }

    private void startThirdPartyApp(String url, String type, String fileName) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), type);
        // A null result means no installed app handles this type, so an error naming the file is
        // shown instead of calling startActivity, which would throw ActivityNotFoundException.
        if (intent.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, getString(R.string.file_open_error) + " " + fileName, Toast.LENGTH_SHORT).show();
        } else
            startActivity(intent);
    }

    public void setToolbarTitle(String name) {
        // Requires setHeader to have run, since txt_header_title is only set there.
        txt_header_title.setText(name);
    }

    private void changeTabsFont() {
        try {
            // Depends on TabLayout's inner layout: the first child holds one ViewGroup per tab,
            // and each TextView inside it gets the bold font. If the layout differs, the cast
            // exception is caught and the tabs keep their default font.
            ViewGroup vg = (ViewGroup) tablayout_group_board.getChildAt(0);
            int tabsCount = vg.getChildCount();
            for (int j = 0; j < tabsCount; j++) {

                ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
                int tabChildsCount = vgTab.getChildCount();
                for (int i = 0; i < tabChildsCount; i++) {

                    View tabViewChild = vgTab.getChildAt(i);
                    if (tabViewChild instanceof TextView) {
                        ((TextView) tabViewChild).setTypeface(AppFonts.get("fonts/Lato-Bold.ttf", getApplicationContext()));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void callLeaveGroupWS() {
        GroupWS groupWS = new GroupWS(this);
        appProgressDialog.show();
        // The reply only dismisses the progress dialog; the returned group is not used.
        groupWS.leaveGroup(token, selected_group.getId(), new GroupWS.OnCreateGroupResponseListener() {
            @Override
            public void onCreateGroupsResponse(Group group) {
                appProgressDialog.dismiss();
            }

        });
    }

    private void showLeaveGroupConfirmationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be cancelled, so only yes or no closes it.
        builder.setIcon(android.R.drawable.ic_dialog_alert)
                .setCancelable(false)
                .setMessage(getString(R.string.leave_group_question))
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        callLeaveGroupWS();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }


    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * Answers from the cache when both maps are non-null. Otherwise it fetches the group's
     * listing, stores both maps, even null ones, which keep the cache empty, and forwards them to
     * the listener. The cache lasts until a tab change or a fresh files board.
     */
    public void getFolderAndResources(final FolderAndResourceWS.OnFoldersAndResourcesResponseListener listener) {
        if (folders != null && resources != null) {
            listener.onFolderAndResourcesResponse(folders, resources);
        } else {
            new FolderAndResourceWS(this).getAllFoldersAndResources(token, selected_group.getId(), new FolderAndResourceWS.OnFoldersAndResourcesResponseListener() {
                @Override
                public void onFolderAndResourcesResponse(HashMap<String, ArrayList<Folder>> folders, HashMap<String, ArrayList<Resource>> resources) {
                    GroupBoardActivity.this.folders = folders;
                    GroupBoardActivity.this.resources = resources;
                    if (listener != null)
                        listener.onFolderAndResourcesResponse(folders, resources);
                }

            });
        }

    }
}
