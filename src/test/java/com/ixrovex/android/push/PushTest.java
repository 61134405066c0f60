/*
 * Robolectric tests that feed data messages straight into the app's messaging service and check
 * what follows: the notification and its text, the launcher badge broadcast, the screen and tab a
 * tap opens, dialogs for announcements, silent profile updates, and device registration through
 * the services the app starts. setUp gives each test a Firebase app, a fake launcher that accepts
 * badge broadcasts and empty current-screen values. Helpers stand in for the system: background()
 * hides the UI, tap() sends a notification's intent and builds the activity it names, and
 * runServices() runs queued services by hand.
 */
package com.ixrovex.android.push;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentCallbacks2;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.RequestQueue;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;
import com.ixrovex.android.R;
import com.ixrovex.android.TestSupport;
import com.ixrovex.android.activities.GroupBoardActivity;
import com.ixrovex.android.activities.HomeActivity;
import com.ixrovex.android.fragments.DirectMessageChatFragment;
import com.ixrovex.android.fragments.GroupListFragment;
import com.ixrovex.android.model.ChannelData;
import com.ixrovex.android.model.Group;
import com.ixrovex.android.model.Login;
import com.ixrovex.android.services.AppFirebaseMessagingService;
import com.ixrovex.android.utils.AppConstants;
import com.ixrovex.android.utils.AppPreferences;
import com.ixrovex.android.volleywrappers.VolleyHelper;
import com.ixrovex.android.webservices.ChannelWS;
import com.ixrovex.android.webservices.DirectMessageWS;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import static com.ixrovex.android.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pushes as FCM hands them to the app, the screens their notifications open, device registration and badges. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Called for its side effect only; the returned value is not kept.
        TestSupport.backend();
        // At process start the system creates the manifest's providers (Robolectric's runner does not):
        // FirebaseInitProvider initialises FirebaseApp from the values resources. The launcher shows badges.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.ixrovex.android.firebaseinitprovider");
        // A home-screen activity and a receiver for the badge action are registered, so the app
        // finds a launcher to send badge counts to and those broadcasts are recorded.
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "launcher";
        home.activityInfo.name = "launcher.Home";
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        ComponentName badges = new ComponentName("launcher", "launcher.Badges");
        pm.addReceiverIfNotPresent(badges);
        pm.addIntentFilterForReceiver(badges, new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));
        // Start each test with no current group, section or channel, so nothing left over makes a
        // push look as if it were for an open screen.
        AppConstants.currentGroupID = AppConstants.currentGroupSection = AppConstants.currentChannelID = "";
    }

    @Test
    public void groupNotificationOpensMyGroupList() throws Exception {
        signIn("j57");
        Group g = TestSupport.newGroup("Launch");
        // The stored last tab is 2, yet the tap is expected to land on page 1: the notification
        // picks the page itself.
        AppPreferences.set("prefs_last_tab_visit", 2, app);
        background();
        push("objectType", "group", "groupID", g.getId(), "message", "Ann added you to Launch", "badge", "4");
        // The notification is looked up under the group's id, and the badge comes straight from
        // the payload's value 4.
        Notification n = notification(Integer.parseInt(g.getId()));
        assertEquals("Ann added you to Launch", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(4, badge());
        Activity home = tap(n);
        assertEquals(1, ((ViewPager) home.findViewById(R.id.container)).getCurrentItem());
        waitFor(() -> find(home.findViewById(R.id.rv_group_list), "Launch") != null);
    }

    @Test
    public void directMessageNotificationOpensThatConversation() throws Exception {
        Login me = signIn("j58");
        String channel = dm(TestSupport.newAccount(email("j58bob"), "secret1", "Bob", "Ray"), me, "Lunch at noon?");
        // The home screen exists but is paused and stopped, as if the app were running behind
        // other apps.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup().pause().stop();
        background();
        push("objectType", "directmessage", "channelID", channel, "message", "Bob: Lunch at noon?");
        notification(Integer.parseInt(channel)).contentIntent.send();
        // The tap's intent goes to the existing activity, which is then brought back to resumed,
        // as the system does for a running task.
        home.newIntent(shadowOf(app).getNextStartedActivity()).restart().start().resume();
        assertEquals(3, ((ViewPager) home.get().findViewById(R.id.container)).getCurrentItem());
        // The current channel is set asynchronously, so the test waits for it before reading the
        // chat header.
        waitFor(() -> channel.equals(AppConstants.currentChannelID));
        View chat = fragment(home.get(), DirectMessageChatFragment.class).getView();
        // The header shows the sender's first and last name, not the channel id.
        assertEquals("Bob Ray", ((TextView) chat.findViewById(R.id.txt_header_title)).getText().toString());
    }

    @Test
    public void boardNotificationOpensThatGroupsBoard() throws Exception {
        signIn("j59");
        Group g = TestSupport.newGroup("Garden");
        background();
        push("objectType", "todo", "groupID", g.getId(), "groupName", "Garden", "isBotActive", "false", "message", "Ann: Water plants");
        Activity board = tap(notification(Integer.parseInt(g.getId())));
        assertTrue(board instanceof GroupBoardActivity);
        assertEquals("Garden", ((TextView) board.findViewById(R.id.txt_header_title)).getText().toString());
        // A to-do push opens the board on its first tab and marks its group as current.
        assertEquals(0, ((TabLayout) board.findViewById(R.id.tablayout_group_board)).getSelectedTabPosition());
        assertEquals(g.getId(), AppConstants.currentGroupID);
    }

    @Test
    public void aFolderOpenedFromAResourceNotificationListsEachItemOnce() throws Exception {
        Login me = signIn("files");
        Group g = TestSupport.newGroup("Files");
        // The folder is created on the backend directly; its id is where the second link goes,
        // while "null" puts the first link at the top level.
        int docs = TestSupport.backend().createFolder(Integer.parseInt(g.getId()), null, "Docs").get("id").getAsInt();
        TestSupport.link(me.getToken(), g.getId(), "null", "Top", "https://example.org/");
        TestSupport.link(me.getToken(), g.getId(), "" + docs, "Site", "https://example.org/");
        background();
        push("objectType", "resource", "groupID", g.getId(), "groupName", "Files", "message", "Ann added Site");
        // the board loads the files, and loads them again with the group it refetches, while resources come slowly
        TestSupport.backend().slow("/resources", 1000);
        // The private Volley queue is read by reflection only to count finished requests whose URL
        // ends with /resources.
        RequestQueue queue = ReflectionHelpers.getField(VolleyHelper.getInstance(app), "mRequestQueue");
        AtomicInteger loaded = new AtomicInteger();
        RequestQueue.RequestFinishedListener<Object> counter = r -> loaded.addAndGet(r.getUrl().endsWith("/resources") ? 1 : 0);
        queue.addRequestFinishedListener(counter);
        GroupBoardActivity board = (GroupBoardActivity) tap(notification(Integer.parseInt(g.getId())));
        // Both loads must finish before the list is checked, otherwise a later load could still
        // add rows.
        waitFor(() -> loaded.get() == 2);
        queue.removeRequestFinishedListener(counter);
        TestSupport.backend().slow("", 0);
        // Each top-level item appears once even though two loads returned it.
        waitFor(() -> names(board).equals(List.of("Docs", "Top")));
        // Opening the folder replaces the list with its contents only.
        row(board.findViewById(R.id.rv_file_list), "Docs").performClick();
        waitFor(() -> names(board).equals(List.of("Site")));
    }

    @Test
    public void announcementIsPostedOnTheAppsChannelAndOpensAsADialog() throws Exception {
        signIn("j60");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup().pause().stop();
        background();
        push("objectType", "generic", "title", "New in 2.0", "message", "Read https://ixrovex.example/news");
        Notification n = notifications().getAllNotifications().get(0);
        // The notification goes out on a named channel that the app has created in the
        // NotificationManager.
        assertEquals("my_channel_01", n.getChannelId());
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(n.getChannelId()));
        n.contentIntent.send();
        Intent tapped = shadowOf(app).getNextStartedActivity();
        // the app was not running: the tap creates the screen
        Robolectric.buildActivity(HomeActivity.class, tapped).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("New in 2.0", shadowOf(dialog).getTitle().toString());
        assertEquals("Read https://ixrovex.example/news", shadowOf(dialog).getMessage().toString());
        // it was running: the tap brings it back
        home.newIntent(tapped).restart().start().resume();
        // The running screen shows its own, new dialog with the same title.
        assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("New in 2.0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void silentProfileUpdateChangesMySettingsWithoutANotification() {
        signIn("j61");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The message holds JSON fields to apply to the profile; no notification may be posted for
        // it.
        push("objectType", "privateUpdate", "message", "{\"firstname\":\"Annie\",\"soundNotification\":\"false\"}");
        assertEquals(0, notifications().size());
        ((Toolbar) fragment(home, GroupListFragment.class).getView().findViewById(R.id.header)).getMenu()
                .performIdentifierAction(R.id.action_profile_settings, 0);
        Activity profile = TestSupport.follow(home);
        assertEquals("Annie", ((EditText) profile.findViewById(R.id.edt_profile_firstname)).getText().toString());
        assertFalse(((SwitchCompat) profile.findViewById(R.id.sc_profile_sound)).isChecked());
    }

    @Test
    public void deviceIsRegisteredAfterSignInAndOnANewTokenWithTheServersBadge() {
        // A token that arrives before sign-in starts no registration service.
        Robolectric.setupService(AppFirebaseMessagingService.class).onNewToken("token-1");
        assertNull(shadowOf(app).getNextStartedService());
        Login me = signIn("j62");
        // Sign-in queues the registration service; it only runs here, and the device id it saves
        // in preferences is then polled.
        runServices();
        waitFor(() -> !AppPreferences.getString("prefs_notification_device_id", "", app).isEmpty());
        int device = Integer.parseInt(AppPreferences.getString("prefs_notification_device_id", "", app));
        assertEquals(me.getUser().getUserId(), TestSupport.backend().device(device).get("_user").getAsString());
        // A fresh account has nothing unread, so the badge sent is 0.
        assertEquals(0, badge());
        dm(TestSupport.newAccount(email("j62bob"), "secret1", "Bob", "Ray"), me, "Are you there?");
        // After a direct message, a new token registers again and the badge now follows the
        // server's count of 1.
        Robolectric.setupService(AppFirebaseMessagingService.class).onNewToken("token-2");
        runServices();
        waitFor(() -> badge() == 1);
    }

    @Test
    public void openingABoardClearsTheBadgeAndMarksTheGroupRead() {
        Login me = signIn("j63");
        runServices();
        waitFor(() -> !AppPreferences.getString("prefs_notification_device_id", "", app).isEmpty());
        int device = Integer.parseInt(AppPreferences.getString("prefs_notification_device_id", "", app));
        Group g = TestSupport.newGroup("Reading club");
        dm(TestSupport.newAccount(email("j63bob"), "secret1", "Bob", "Ray"), me, "ping");
        // The unread direct message shows as one badge on the server's device record.
        assertEquals(1, TestSupport.backend().device(device).get("badges").getAsInt());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> find(home.findViewById(R.id.rv_group_list), "Reading club") != null);
        row(home.findViewById(R.id.rv_group_list), "Reading club").performClick();
        assertTrue(TestSupport.follow(home) instanceof GroupBoardActivity);
        // Opening the board queues services that reset the server badge and record when the user
        // last checked the group; both are polled together.
        runServices();
        waitFor(() -> TestSupport.backend().device(device).get("badges").getAsInt() == 0
                && TestSupport.backend().lastChecked(Integer.parseInt(g.getId()), Integer.parseInt(me.getUser().getUserId())) != null);
        assertEquals(0, badge());
    }

    @Test
    public void theTypeChoosesTheBoardTabAndAnOpenBoardSilencesItsOwnSection() throws Exception {
        signIn("types");
        Group g = TestSupport.newGroup("Tabs");
        int id = Integer.parseInt(g.getId());
        // Pairs of push type and the board tab index it is expected to open.
        String[][] tabs = {{"reminder", "0"}, {"resource", "1"}, {"message", "2"}};
        for (String[] t : tabs) {
            push("objectType", t[0], "groupID", g.getId(), "groupName", "Tabs", "message", t[0]);
            Activity board = tap(notification(id));
            assertEquals(t[0], Integer.parseInt(t[1]), ((TabLayout) board.findViewById(R.id.tablayout_group_board)).getSelectedTabPosition());
            // a board opened from a push refetches the group and then reloads its tabs: let it finish before the next
            waitFor(() -> ((GroupBoardActivity) board).selected_group.getAdminPermissions() != 0);
        }
        // The last board opened, on the message tab, is still in front from here on.
        app.getSystemService(NotificationManager.class).cancelAll();
        push("objectType", "message", "groupID", g.getId(), "message", "seen on the open board", "badge", "2");
        // A message for that open section posts no notification and sends no badge, so badge()
        // still reports -1.
        assertEquals(0, notifications().size());
        assertEquals(-1, badge());
        // A to-do for the same group is another section, so it is notified.
        push("objectType", "todo", "groupID", g.getId(), "message", "another section");
        assertEquals("another section", notification(id).extras.getString(Notification.EXTRA_TEXT));
        push("objectType", "generic", "title", "Hello", "message", "in the app");
        assertEquals("in the app", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // With the app in front the announcement shows as a dialog, so the to-do stays the only
        // notification.
        assertEquals(1, notifications().size());
    }

    @Test
    public void badgeFollowsThePayloadOfShownNotificationsOnly() {
        signIn("badge");
        background();
        // A numeric badge value of 5 is broadcast as is.
        push("objectType", "group", "groupID", "7", "message", "one", "badge", "5");
        assertEquals(5, badge());
        // "many" is not a number; generic and private-update pushes carry badges too, yet the
        // count stays 5 after all three.
        push("objectType", "group", "groupID", "8", "message", "two", "badge", "many");
        push("objectType", "generic", "message", "three", "badge", "6");
        push("objectType", "privateUpdate", "message", "{}", "badge", "7");
        assertEquals("two", notification(8).extras.getString(Notification.EXTRA_TEXT));
        // Three notifications: both group pushes and the announcement, since the private update
        // posts nothing.
        assertEquals(3, notifications().size());
        assertEquals(5, badge());
    }

    // --- helpers ---

    /** Signs in as SignInActivity does; the screen it opens next is not followed here. */
    private Login signIn(String tag) {
        Login login = TestSupport.signedIn(email(tag));
        // Clears the activity sign-in started, so tap() later reads the intent its notification
        // started.
        shadowOf(app).clearNextStartedActivities();
        return login;
    }

    private static String email(String tag) {
        // nanoTime makes every address, and so every backend account, new.
        return tag + "." + System.nanoTime() + "@push.example";
    }

    /** FCM hands the app's messaging service a data message. */
    private static void push(String... keyValues) {
        Bundle data = new Bundle();
        // Arguments are read as key and value pairs; an odd count ends in an
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keyValues.length; i += 2) data.putString(keyValues[i], keyValues[i + 1]);
        // Each push gets a freshly created service instance, which is then handed the message
        // built from the bundle.
        Robolectric.setupService(AppFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
    }

    /** The system hides the app's screens. */
    private void background() {
        // UI_HIDDEN is the trim level the system sends when all of the app's screens leave view.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
    }

    private org.robolectric.shadows.ShadowNotificationManager notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class));
    }

    private Notification notification(int id) {
        // Tests pass the group or channel id, which is the id the app posts under.
        Notification n = notifications().getNotification(id);
        assertNotNull("no notification " + id, n);
        return n;
    }

    /** The user taps the notification: its intent starts a new screen. */
    private Activity tap(Notification n) throws Exception {
        n.contentIntent.send();
        Intent next = shadowOf(app).getNextStartedActivity();
        // setup() takes the new activity to resumed, so the returned screen is ready to inspect.
        return Robolectric.buildActivity(TestSupport.classOf(next), next).setup().get();
    }

    /** The count on the launcher icon, as the launcher last got it; -1 if none. */
    private int badge() {
        int count = -1;
        // The last badge broadcast wins: broadcasts of 5 and then 2 give 2; with no badge
        // broadcast at all the result stays -1.
        for (Intent i : shadowOf(app).getBroadcastIntents())
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())) count = i.getIntExtra("badge_count", -1);
        return count;
    }

    /** The host runs each service the app started. */
    private void runServices() {
        Intent i;
        // Drains the started-service queue, including any service started while an earlier one
        // ran.
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            try {
                @SuppressWarnings("unchecked")
                Class<android.app.IntentService> c = (Class<android.app.IntentService>) Class.forName(i.getComponent().getClassName());
                // Each one is created and given a single start command with flags 0 and start id
                // 1.
                Robolectric.buildIntentService(c, i).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A direct message from one user to another through the app's own calls; returns the channel id. */
    private String dm(Login from, Login to, String text) {
        AtomicReference<ChannelData> channel = new AtomicReference<>();
        ArrayList<Integer> with = new ArrayList<>(List.of(Integer.valueOf(to.getUser().getUserId())));
        new ChannelWS(app).createChannel(with, from.getToken(), new ChannelWS.OnCreateChannelResponseListener() {
            @Override
            public void onCreateChannelsSuccess(ChannelData c) {
                channel.set(c);
            }

            @Override
            public void onCreateChannelsFailure(com.android.volley.VolleyError error) {
                // A failed channel creation fails the test from inside the callback.
                throw new AssertionError(error);
            }
        });
        // Waits for the asynchronous reply before its channel id is used.
        waitFor(() -> channel.get() != null);
        String id = "" + channel.get().getChannelId();
        AtomicReference<Object> sent = new AtomicReference<>();
        // The "t" plus nanoTime value gives each message its own client-side id.
        new DirectMessageWS(app).createNewMessage(from.getToken(), id, text, "", "t" + System.nanoTime(), sent::set);
        waitFor(() -> sent.get() != null);
        return id;
    }

    /** The names that the board's files list shows now (opening a folder replaces the list). */
    private static List<String> names(Activity board) {
        RecyclerView files = board.findViewById(R.id.rv_file_list);
        List<String> names = new ArrayList<>();
        // Reads only the rows the RecyclerView has laid out as children, in display order.
        for (int i = 0; i < files.getChildCount(); i++)
            names.add(((TextView) files.getChildAt(i).findViewById(R.id.txt_list_item_file_name)).getText().toString());
        return names;
    }

    private static Fragment fragment(Activity activity, Class<? extends Fragment> type) {
        // The cast means this works only for HomeActivity; any other activity throws a
        // ClassCastException.
        for (Fragment f : ((HomeActivity) activity).getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return f;
        // A missing fragment fails the test rather than returning null.
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static TextView find(View view, String text) {
        // Depth-first search that returns the first TextView whose text equals the given string
        // exactly.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView t = find(((ViewGroup) view).getChildAt(i), text);
                if (t != null) return t;
            }
        return null;
    }

    private static View row(ViewGroup list, String text) {
        // Returns the direct child row holding the text anywhere below it; no such row fails the
        // test.
        for (int i = 0; i < list.getChildCount(); i++) if (find(list.getChildAt(i), text) != null) return list.getChildAt(i);
        throw new AssertionError("no row " + text);
    }
}
