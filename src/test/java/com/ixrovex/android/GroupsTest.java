/*
 * Robolectric tests for the group list, a group's board and its options menu, creating a group
 * with invitations, and answering invitations. The helpers are static and package-private. They
 * read screens through forced layouts and start the next screen from the intents the app records.
 * Other users are created with newAccount and act on the backend through GroupWS with their own
 * tokens, while the app stays signed in as a single user. answer and fails turn callback-based
 * web-service calls into blocking results, so each test can compare what the screens show with
 * what the server returns.
 */
package com.ixrovex.android;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;
import com.google.android.material.tabs.TabLayout;
import com.ixrovex.android.activities.CreateGroupActivity;
import com.ixrovex.android.activities.GroupBoardActivity;
import com.ixrovex.android.activities.GroupInvitationActivity;
import com.ixrovex.android.activities.HomeActivity;
import com.ixrovex.android.activities.InviteMemberActivity;
import com.ixrovex.android.activities.InviteMemberToCurrentGroupActivity;
import com.ixrovex.android.activities.MembersOfGroupActivity;
import com.ixrovex.android.activities.PushNotificationSettingsActivity;
import com.ixrovex.android.fragments.GroupMessagesFragment;
import com.ixrovex.android.model.Group;
import com.ixrovex.android.model.InviteMember;
import com.ixrovex.android.model.Login;
import com.ixrovex.android.model.PushNotificationSettings;
import com.ixrovex.android.services.GroupLastCheckedIntentService;
import com.ixrovex.android.singletons.GroupSingleton;
import com.ixrovex.android.utils.AppPreferences;
import com.ixrovex.android.webservices.GroupWS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.stream.Stream;

import static com.ixrovex.android.TestSupport.*;
import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.stream.Collectors.toList;
import static java.util.stream.Collectors.toSet;
import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

/** The group list, a group's board and its menu, creating a group, answering an invitation. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    /** The group rows shown, an invitation marked "!". */
    static List<String> rows(HomeActivity home) {
        // Lays out at 480 by 1600 so the RecyclerView creates its rows; only rows that fit are
        // read.
        RecyclerView list = layout(home.findViewById(R.id.rv_group_list));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // isShown also needs every ancestor to be visible, so a marker hidden with its parent
            // does not count.
            rows.add(text(row, R.id.txt_list_item_group_name) + (row.findViewById(R.id.txt_list_item_group_notification).isShown() ? "!" : ""));
        }
        return rows;
    }

    static <T extends View> T layout(T view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 1600);
        return view;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /** Types at the end of a field. */
    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).append(text);
    }

    /** Taps the row shown for a group and opens the screen it starts. */
    static Activity open(HomeActivity home, String row) {
        waitFor(() -> rows(home).contains(row));
        ((RecyclerView) home.findViewById(R.id.rv_group_list)).getChildAt(rows(home).indexOf(row)).performClick();
        return next();
    }

    static Activity next() {
        Intent intent = shadowOf(getApplication()).getNextStartedActivity();
        // Builds and fully sets up the activity class named in the intent the app started.
        return Robolectric.buildActivity(classOf(intent), intent).setup().get();
    }

    static Intent started(Class<?> service) {
        Intent intent;
        while (!(intent = shadowOf(getApplication()).getNextStartedService()).getComponent().getClassName().equals(service.getName())) ;
        return intent;
    }

    /** A RippleView reports its tap once the ripple has been drawn to the end. */
    static void tap(Activity screen, int ripple) {
        RippleView view = screen.findViewById(ripple);
        // A down at (1,1) at time 0 and an up at time 10 form one tap.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        // Each draw moves the ripple animation on a frame; a hundred draws take it to the end,
        // where the tap is reported.
        for (int i = 0; i < 100; i++) view.draw(canvas);
    }

    /** Runs one of the app's web-service calls and waits for its answer. */
    static <T> T answer(Consumer<Consumer<T>> call) {
        AtomicReference<T> answer = new AtomicReference<>();
        call.accept(answer::set);
        // A call that answers null never ends this wait, so answer is used only for calls that
        // answer a value.
        waitFor(() -> answer.get() != null);
        return answer.get();
    }

    /** Runs one of the app's web-service calls and tells whether it failed, which the app's calls report as null. */
    static boolean fails(Consumer<Consumer<Object>> call) {
        Object none = new Object();
        // The sentinel tells "no answer yet" apart from a null answer, which is how the app's
        // calls report failure.
        AtomicReference<Object> answer = new AtomicReference<>(none);
        call.accept(answer::set);
        waitFor(() -> answer.get() != none);
        return answer.get() == null;
    }

    static GroupWS ws() {
        return new GroupWS(getApplication());
    }

    static String token() {
        return AppPreferences.getString("prefs_token", "", getApplication());
    }

    static InviteMember member(String email) {
        InviteMember member = new InviteMember();
        member.setEmail(email);
        return member;
    }

    /** A group of another user, inviting the emails. */
    static Group group(Login owner, String name, String... emails) {
        List<InviteMember> invited = Stream.of(emails).map(GroupsTest::member).collect(toList());
        // Made with the owner's token, an empty label and the icon "rocket", so the group belongs
        // to the other user.
        return answer(a -> ws().createGroup(owner.getToken(), name, "", "rocket", invited, a::accept));
    }

    static void respond(Group invitation, boolean yes) {
        answer(a -> ws().respondToInvitation(token(), invitation.getId(), yes, a::accept));
    }

    /** The groups and invitations the server holds for the signed-in user. */
    static Set<String> serverGroups() {
        HashMap<String, Group> groups = answer(a -> ws().loadGroups(token(), a::accept));
        // Invitations get "!" as on the home rows. A set ignores order, and two groups with the
        // same name would count once.
        return groups.values().stream().map(g -> g.getName() + (g.isInvitation() ? "!" : "")).collect(toSet());
    }

    static Set<String> invited(String token, String groupId) {
        ArrayList<InviteMember> invited = answer(a -> ws().getInvitedMembersList(token, groupId, a::accept));
        return invited.stream().map(InviteMember::getEmail).collect(toSet());
    }

    /** A GET of the backend with the signed-in user's token. */
    static String get(String path) {
        try {
            // Sends the signed-in user's token in the x-access-token header.
            URLConnection c = new URL("https://www.groupservice.example" + path).openConnection();
            c.setRequestProperty("x-access-token", token());
            return new String(c.getInputStream().readAllBytes(), UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The phone's contacts, one person with an email address. */
    static ContentProvider contacts(String name, String email) {
        return new ContentProvider() {
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor c = new MatrixCursor(projection);
                // MatrixCursor.addRow needs one value per column, so this assumes the app queries
                // with exactly five columns in this order.
                c.addRow(new Object[]{1, name, 0, email, 7});
                return c;
            }

            public boolean onCreate() { return true; }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String selection, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        };
    }

    private static int tab(Activity board) {
        // Waits until a fragment is attached to the board before reading which tab is selected.
        waitFor(() -> ((GroupBoardActivity) board).getSupportFragmentManager().findFragmentById(R.id.rlt_group_board) != null);
        return ((TabLayout) board.findViewById(R.id.tablayout_group_board)).getSelectedTabPosition();
    }

    @Test
    public void homeListsMyGroupsAndInvitationsAndFollowsTheirEvents() {
        signedIn("j11ann@example.com");
        newGroup("J11 mine");
        Login bob = newAccount("j11bob@example.com", "secret1", "Bob", "Ray");
        // Bob invites Ann before the home screen opens, so the invitation is there from the first
        // load.
        Group first = group(bob, "J11 first", "j11ann@example.com");
        HomeActivity home = openHome();
        // The invitation heads the list, marked "!".
        waitFor(() -> rows(home).equals(List.of("J11 first!", "J11 mine")));

        group(bob, "J11 second", "j11ann@example.com");
        newGroup("J11 new");
        // Bob withdraws the first invitation while Ann's home screen is open.
        ws().removeInviteMembersToGroup(bob.getToken(), first.getId(), AppPreferences.getString("prefs_logged_in_user_id", "", home), g -> { });
        // All three changes must arrive as live events, and the screen must then match the server.
        waitFor(() -> rows(home).equals(List.of("J11 second!", "J11 new", "J11 mine")));
        assertEquals(Set.of("J11 second!", "J11 new", "J11 mine"), serverGroups());
    }

    @Test
    public void aGroupReopensOnTheBoardLastUsedThereAndIsMarkedChecked() {
        HomeActivity home = home("j12ann@example.com");
        newGroup("J12 board");
        GroupBoardActivity board = (GroupBoardActivity) open(home, "J12 board");
        // A group opened for the first time starts on tab 0.
        assertEquals(0, tab(board));
        ((TabLayout) board.findViewById(R.id.tablayout_group_board)).getTabAt(2).select();
        waitFor(() -> board.getSupportFragmentManager().findFragmentById(R.id.rlt_group_board) instanceof GroupMessagesFragment);
        // Runs the started last-checked service by hand; the wait below polls the server until the
        // group carries a lastChecked value.
        Robolectric.buildIntentService(GroupLastCheckedIntentService.class, started(GroupLastCheckedIntentService.class)).create().startCommand(0, 1);
        waitFor(() -> get("/user/groupsandinvitations").contains("lastChecked"));
        board.onBackPressed();
        // Back from the board goes to HomeActivity.
        assertEquals(HomeActivity.class, classOf(shadowOf(getApplication()).getNextStartedActivity()));

        // Reopening from the list returns to tab 2, the last one used.
        assertEquals(2, tab(open(home, "J12 board")));
        // Clears the queue so that follow reads the activity MainActivity starts.
        shadowOf(getApplication()).clearNextStartedActivities();
        // A cold start through MainActivity also lands on tab 2.
        assertEquals(2, tab(follow(Robolectric.buildActivity(MainActivity.class).setup().get())));
    }

    @Test
    public void aNewGroupHasItsNameLabelAndIconAndInvitesFriendsContactsAndTypedEmails() {
        Login bob = newAccount("j13bob@example.com", "secret1", "Bob", "Ray");
        signedIn("j13ann@example.com");
        // Ann accepts Bob's group, so Bob becomes someone the invite screen can offer.
        respond(group(bob, "J13 old", "j13ann@example.com"), true);
        HomeActivity home = openHome();
        shadowOf(getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The phone's contacts supply Cara as the second person on the invite list.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, contacts("Cara Diaz", "j13cara@example.com"));
        click(home, R.id.btn_add_group);
        CreateGroupActivity create = (CreateGroupActivity) next();
        type(create, R.id.edt_create_group_name, "J13 launch");
        type(create, R.id.edt_create_group_team_name, "Ops");
        click(create, R.id.rlt_create_group_icon);
        // Grid cell 1 gives the icon checked later as "pile".
        layout((GridView) create.findViewById(R.id.gridview_create_group)).getChildAt(1).performClick();
        click(create, R.id.txt_header_right);

        InviteMemberActivity invite = (InviteMemberActivity) next();
        ListView people = invite.findViewById(R.id.lst_invite_member);
        // Two people are offered: Bob from the shared group and Cara from contacts.
        waitFor(() -> people.getAdapter() != null && people.getAdapter().getCount() == 2);
        for (int i = 0; i < 2; i++) people.performItemClick(null, i, i);
        type(invite, R.id.edt_invite_member, "j13dan@example.com");
        click(invite, R.id.txt_header_right);
        waitFor(invite::isFinishing);
        // The invite screen's result is handed back to the create screen by hand, which then
        // finishes.
        shadowOf(create).receiveResult(invite.getIntent(), shadowOf(invite).getResultCode(), shadowOf(invite).getResultIntent());
        assertTrue(create.isFinishing());

        waitFor(() -> rows(home).contains("J13 launch"));
        // The created group is read from the app's GroupSingleton, not from the server.
        Group made = GroupSingleton.getInstance().mGroups.values().stream().filter(g -> g.getName().equals("J13 launch")).findAny().get();
        assertEquals("Ops", made.getLabel());
        assertEquals("pile", made.getIcon());
        // Both selected people and the typed email are invited.
        assertEquals(Set.of("j13bob@example.com", "j13cara@example.com", "j13dan@example.com"), invited(token(), made.getId()));
    }

    @Test
    public void aGroupNeedsAName() {
        HomeActivity home = home("j13eve@example.com");
        click(home, R.id.btn_add_group);
        CreateGroupActivity create = (CreateGroupActivity) next();
        click(create, R.id.txt_header_right);
        // An empty name starts no screen.
        assertNull(shadowOf(getApplication()).getNextStartedActivity());
        type(create, R.id.edt_create_group_name, "   ");
        click(create, R.id.txt_header_right);
        // A name of only spaces is refused the same way, and the server holds no group.
        assertNull(shadowOf(getApplication()).getNextStartedActivity());
        assertEquals(Set.of(), serverGroups());
    }

    @Test
    public void anAcceptedInvitationOpensItsGroupAndADeclinedOneIsGoneForGood() {
        Login bob = newAccount("j14bob@example.com", "secret1", "Bob", "Ray");
        HomeActivity home = home("j14ann@example.com");
        Group trip = group(bob, "J14 trip", "j14ann@example.com");
        group(bob, "J14 gig", "j14ann@example.com");
        GroupInvitationActivity invitation = (GroupInvitationActivity) open(home, "J14 trip!");
        // The group name is shown in quotes, and the inviter by first and last name.
        assertEquals("\"J14 trip\"", text(invitation, R.id.txt_group_invite_group_name));
        assertEquals("Bob Ray", text(invitation, R.id.txt_group_invite_user_name));
        tap(invitation, R.id.ripple_group_invite_accept);
        waitFor(invitation::isFinishing);
        // Accepting opens the board of the group that was accepted.
        assertEquals(trip.getId(), ((GroupBoardActivity) next()).selected_group.getId());
        // The accepted group loses its "!" mark, while the other invitation stays.
        waitFor(() -> rows(home).equals(List.of("J14 gig!", "J14 trip")));

        GroupInvitationActivity gig = (GroupInvitationActivity) open(home, "J14 gig!");
        tap(gig, R.id.ripple_group_invite_decline);
        // Declining removes the row at once.
        waitFor(() -> rows(home).equals(List.of("J14 trip")));
        tap(gig, R.id.ripple_group_invite_accept);
        // Accepting the declined invitation afterwards only ends in the loading overlay hiding;
        // the server refuses it and no board opens.
        waitFor(() -> !gig.findViewById(R.id.dialog_loading).isShown());
        assertNull(shadowOf(getApplication()).getNextStartedActivity());
        assertEquals(Set.of("J14 trip"), serverGroups());
    }

    private static GroupBoardActivity board(HomeActivity home, String name) {
        GroupBoardActivity board = (GroupBoardActivity) open(home, name);
        // The options menu is inflated only after the group is loaded, so the wait is for a known
        // item.
        waitFor(() -> menu(board).findItem(R.id.action_members) != null);
        return board;
    }

    /** The board's options menu, which its toolbar holds. */
    private static Menu menu(GroupBoardActivity board) {
        return ((Toolbar) board.findViewById(R.id.header)).getMenu();
    }

    /** Chooses a menu item of the board and opens the screen it starts. */
    @SuppressWarnings("unchecked")
    private static <T> T choose(GroupBoardActivity board, int item) {
        // Calls the handler directly with the item from the toolbar's menu.
        board.onOptionsItemSelected(menu(board).findItem(item));
        return (T) next();
    }

    /** The rows of the members screen, once it shows that many. */
    private static List<String> members(MembersOfGroupActivity screen, int count) {
        ListView list = screen.findViewById(R.id.lst_invite_member);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        List<String> rows = new ArrayList<>();
        // getView builds each row without a layout pass, so rows that do not fit on screen are
        // read too.
        for (int i = 0; i < count; i++) rows.add(text(list.getAdapter().getView(i, null, list), R.id.txt_list_item_invite_member_name));
        return rows;
    }

    /** Presses remove on the invited member's row. */
    private static void removeInvited(MembersOfGroupActivity screen, List<String> rows) {
        ListView list = screen.findViewById(R.id.lst_invite_member);
        // An invited person's row is labelled with a space followed by the "invited" string.
        int row = rows.indexOf(" " + getApplication().getString(R.string.invited));
        list.getAdapter().getView(row, null, list).findViewById(R.id.remove_invited_user).performClick();
    }

    @Test
    public void anAdminInvitesMorePeopleByEmail() {
        HomeActivity home = home("j18ann@example.com");
        Group group = newGroup("J18 crew");
        shadowOf(getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The creator is admin, so the add-members item opens the invite screen.
        InviteMemberToCurrentGroupActivity invite = choose(board(home, "J18 crew"), R.id.action_add_members);
        // Waits for the list before typing, so the screen has finished loading.
        waitFor(() -> ((ListView) invite.findViewById(R.id.lst_invite_member)).getAdapter() != null);
        type(invite, R.id.edt_invite_member, "j18dan@example.com");
        click(invite, R.id.txt_header_right);
        waitFor(invite::isFinishing);
        // The server holds only the typed email as invited.
        assertEquals(Set.of("j18dan@example.com"), invited(token(), group.getId()));
    }

    @Test
    public void membersShowWithTheirInvitationsWhichAnAdminCanCancel() {
        HomeActivity home = home("j19ann@example.com");
        Group group = newGroup("J19 crew");
        // The invitation is made through GroupWS directly, before the members screen opens.
        answer(a -> ws().inviteMembersToGroup(token(), group.getId(), List.of(member("j19dan@example.com")), a::accept));
        MembersOfGroupActivity members = choose(board(home, "J19 crew"), R.id.action_members);
        List<String> rows = members(members, 2);
        // The member row comes first, then the invited row.
        assertEquals(List.of("Ann Lee", " " + getApplication().getString(R.string.invited)), rows);
        removeInvited(members, rows);
        assertEquals(List.of("Ann Lee"), members(members, 1));
        // Cancelling on screen also clears the invitation on the server.
        assertEquals(Set.of(), invited(token(), group.getId()));
    }

    @Test
    public void aMemberWhoIsNotAdminCanNeitherInviteNorCancelInvitations() {
        Login bob = newAccount("j19bob@example.com", "secret1", "Bob", "Ray");
        signedIn("j19cid@example.com");
        Group group = group(bob, "J19 bob's", "j19cid@example.com", "j19eve@example.com");
        // Cid accepts, so Cid is a plain member and only Eve is still invited.
        respond(group, true);
        GroupBoardActivity board = board(openHome(), "J19 bob's");
        // A non-admin does not see the add-members item.
        assertFalse(menu(board).findItem(R.id.action_add_members).isVisible());
        MembersOfGroupActivity members = choose(board, R.id.action_members);
        List<String> rows = members(members, 3);
        // Pressing remove as a non-admin must change nothing.
        removeInvited(members, rows);
        // The server also refuses the invite when it is sent directly.
        assertTrue(fails(a -> ws().inviteMembersToGroup(token(), group.getId(), List.of(member("j19fay@example.com")), a::accept)));
        // A list request for a group id that does not exist also fails.
        assertTrue(fails(a -> ws().getInvitedMembersList(token(), "0", a::accept)));
        assertEquals(rows, members(members, 3));
        // Bob, the admin, still sees Eve's invitation.
        assertEquals(Set.of("j19eve@example.com"), invited(bob.getToken(), group.getId()));
    }

    @Test
    public void pushNotificationsAreChosenPerGroup() {
        HomeActivity home = home("j20ann@example.com");
        Group group = newGroup("J20 crew");
        PushNotificationSettingsActivity push = choose(board(home, "J20 crew"), R.id.action_add_push_notifications);
        // The switches are read only after the saved settings have loaded.
        waitFor(() -> !push.findViewById(R.id.dialog_loading).isShown());
        // Messages start enabled.
        assertTrue(((Checkable) push.findViewById(R.id.sc_push_messages)).isChecked());
        // Tapping the row toggles its switch off.
        click(push, R.id.rlt_push_messages);
        click(push, R.id.txt_header_right);
        waitFor(push::isFinishing);
        PushNotificationSettings saved = answer(a -> ws().getPrivateSettings(token(), group.getId(), a::accept));
        assertFalse(saved.isMessagesEnabled());
        // Only messages were turned off; the other two settings stay enabled.
        assertTrue(saved.isTodoAndMeetingEnabled() && saved.isFilesAndLinksEnabled());
    }

    @Test
    public void leavingAGroupClosesItsBoardAndDropsItFromTheList() {
        HomeActivity home = home("j21ann@example.com");
        newGroup("J21 crew");
        GroupBoardActivity board = board(home, "J21 crew");
        board.onOptionsItemSelected(menu(board).findItem(R.id.action_leave_group));
        // Leaving asks for confirmation first.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the confirmation queued on the main looper.
        ShadowLooper.idleMainLooper();
        waitFor(board::isFinishing);
        // The home list empties without any action on the home screen, and the server agrees.
        waitFor(() -> rows(home).isEmpty());
        assertEquals(Set.of(), serverGroups());
    }
}
