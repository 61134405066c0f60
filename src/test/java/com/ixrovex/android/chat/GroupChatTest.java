/*
 * Exercises the group chat tab of a group's board against the backend replacement: history loading
 * and live arrival, pending and sent text messages, bot replies, deletion, typing notices, image
 * upload and full-screen viewing, and paging through server and locally cached history. Most tests
 * create a second account, sign in a first one, share a group through the invite and accept calls,
 * post messages with the app's own web-service classes, then open the board and tap its messages
 * tab. rows renders each adapter position into a string such as a bracketed day header or "name:
 * comment", and listed returns the adapter's live message objects in day order. until and idle
 * advance the looper's clock so that delayed posts and frames run, and serverHistory checks what
 * the server holds with the invited member's token.
 */
package com.ixrovex.android.chat;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonParser;
import com.ixrovex.android.R;
import com.ixrovex.android.TestSupport;
import com.ixrovex.android.activities.FullScreenViewActivity;
import com.ixrovex.android.activities.GroupBoardActivity;
import com.ixrovex.android.adapter.MessageListAdapter;
import com.ixrovex.android.comparators.MessageListHeaderComparator;
import com.ixrovex.android.db.GroupMessageDbHelper;
import com.ixrovex.android.db.PendingChatMessageDbHelper;
import com.ixrovex.android.model.BaseMessageData;
import com.ixrovex.android.model.Group;
import com.ixrovex.android.model.GroupMessageData;
import com.ixrovex.android.model.InviteMember;
import com.ixrovex.android.model.Login;
import com.ixrovex.android.services.GroupChatImageUploadService;
import com.ixrovex.android.utils.AppPreferences;
import com.ixrovex.android.utils.HttpHelper;
import com.ixrovex.android.webservices.GroupMessageWS;
import com.ixrovex.android.webservices.GroupWS;
import com.ixrovex.android.webservices.LoginWS;
import com.ixrovex.android.webservices.OnboardingWS;

import io.socket.client.IO;
import io.socket.client.Socket;

import org.joda.time.DateTime;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The group chat of a group's board, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {

    /**
     * Application context passed to every web-service class and preference read.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Login answer of the invited member; its token posts messages and reads server history.
     */
    private Login bob;
    /**
     * The group under test; openChat passes it to the board, and the paging and bot tests set it
     * directly.
     */
    private Group group;
    /**
     * Set by openChat; chat() and the started-activity checks read from it.
     */
    private GroupBoardActivity board;

    @Before
    public void fresh() {
        // Starts the backend replacement before each test, so every test talks to it.
        TestSupport.backend();
    }

    /** Ann (signed in) and Bob in one group, Bob joined through the app's invite and accept calls. */
    private void annAndBob(String tag) {
        // The invited account is made before signedIn, because signedIn is the step that stores
        // the session token returned by token(), which must belong to the group owner.
        bob = TestSupport.newAccount(tag + "-bob@example.com", "secret1", "Bob", "Ray");
        TestSupport.signedIn(tag + "-ann@example.com");
        group = TestSupport.newGroup("Chat " + tag);
        InviteMember m = new InviteMember();
        m.setEmail(tag + "-bob@example.com");
        AtomicReference<Group> r = new AtomicReference<>();
        // Invites the second account by email with the owner's token.
        new GroupWS(context).inviteMembersToGroup(token(), group.getId(), List.of(m), r::set);
        TestSupport.waitFor(() -> r.get() != null);
        // Cleared so the next wait holds until the accept answer arrives rather than returning on
        // the invite answer.
        r.set(null);
        // The invited member accepts with its own token, which makes it a group member able to
        // post and read history.
        new GroupWS(context).respondToInvitation(bob.getToken(), group.getId(), true, r::set);
        TestSupport.waitFor(() -> r.get() != null);
    }

    private String token() {
        // Reads the stored session token by its preference key; empty when nothing is stored.
        return AppPreferences.getString("prefs_token", "", context);
    }

    /**
     * Posts to the group through the app's call as whoever owns the token; an empty fileUrl makes
     * a text message.
     */
    private BaseMessageData post(String token, String comment, String fileUrl) {
        AtomicReference<BaseMessageData> d = new AtomicReference<>();
        new GroupMessageWS(context).createNewMessage(token, group.getId(), comment, fileUrl, "", d::set);
        TestSupport.waitFor(() -> d.get() != null);
        return d.get();
    }

    /** Opens the group's board as the group list does and taps the messages tab. */
    private Fragment openChat() {
        // The group travels as the key_selected_group extra, as the group list passes it.
        board = Robolectric.buildActivity(GroupBoardActivity.class,
                new Intent(context, GroupBoardActivity.class).putExtra("key_selected_group", group)).setup().get();
        TabLayout tabs = board.findViewById(R.id.tablayout_group_board);
        ((View) tabs.getTabAt(2).view).performClick();
        // The fragment and its view are created only after the tab tap has been processed by the
        // looper.
        until(() -> chat() != null && chat().getView() != null);
        // Gives the first history page time to load and bind before the caller reads the list.
        idle(1500);
        return chat();
    }

    private Fragment chat() {
        // Whatever fragment currently fills the board's content container, which after the tab tap
        // is the chat.
        return board.getSupportFragmentManager().findFragmentById(R.id.rlt_group_board);
    }

    /** Runs the main looper with its clock (delayed posts, frames) until the condition holds. */
    static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            idle(50);
        }
    }

    static void idle(int ms) {
        // Rounds up to whole 50 ms steps: 1500 gives 30 steps, 1 gives one step, and 0 gives none.
        for (int i = 0; i < ms; i += 50) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                // The real sleep lets network threads deliver answers that the next looper step
                // then handles.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The messages as the list holds them, oldest day first. */
    static List<BaseMessageData> listed(Fragment chat) {
        RecyclerView rv = chat.getView().findViewById(R.id.rv_message_list);
        // The header comparator orders the day keys; within a day, the adapter's own list order is
        // kept.
        Map<String, ArrayList<BaseMessageData>> days = new TreeMap<>(new MessageListHeaderComparator());
        days.putAll(((MessageListAdapter) rv.getAdapter()).getMessageListHashMap());
        List<BaseMessageData> all = new ArrayList<>();
        // The objects are the adapter's own, so a later status change on them is visible through
        // this list.
        days.values().forEach(all::addAll);
        return all;
    }

    /** Each row of the list as the adapter draws it: day headers in brackets, then "name: comment" or "name: [image]". */
    @SuppressWarnings("unchecked")
    static List<String> rows(Fragment chat) {
        RecyclerView rv = chat.getView().findViewById(R.id.rv_message_list);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = rv.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A fresh holder is created and bound for every position, so rows off screen are
            // rendered too, independent of the layout.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            View row = holder.itemView;
            TextView header = row.findViewById(R.id.txt_list_item_message_header), name = row.findViewById(R.id.name);
            // Only header rows carry the header text view; other rows have a name view, and a
            // visible image container marks an image message.
            out.add(header != null ? "[" + header.getText() + "]" : name.getText() + ": "
                    + (row.findViewById(R.id.image_container).getVisibility() == View.VISIBLE ? "[image]" : ((TextView) row.findViewById(R.id.comment)).getText()));
        }
        return out;
    }

    @Test
    public void j43HistoryComesFromTheServerAndNewMessagesArriveLive() {
        annAndBob("j43");
        // Both messages exist before the chat opens, so they must come from the server's history.
        post(bob.getToken(), "first", "");
        post(token(), "second", "");
        Fragment chat = openChat();
        assertEquals(List.of("[Today]", "Bob Ray: first", "Me: second"), rows(chat));
        // Loading history also stores each message in the local table under the group's id.
        assertEquals(2, GroupMessageDbHelper.i.getEntriesForField("dialog_id", group.getId()).size());

        // Posted after the chat is open; the list must grow without reopening it.
        post(bob.getToken(), "third", "");
        // Four rows: the day header plus three messages.
        until(() -> rows(chat).size() == 4);
        assertEquals("Bob Ray: third", rows(chat).get(3));
        assertEquals(3, GroupMessageDbHelper.i.getEntriesForField("dialog_id", group.getId()).size());
    }

    @Test
    public void j44ATextMessageShowsAtOnceAsPendingThenAsSent() {
        annAndBob("j44");
        Fragment chat = openChat();
        ((EditText) chat.getView().findViewById(R.id.edt_message_list)).setText("  hello team ");
        chat.getView().findViewById(R.id.lnr_message_list_send).performClick();
        // Read right after the click with no looper run, so the message shows at once with status
        // 0 (pending) and a row in the pending table.
        BaseMessageData sent = listed(chat).get(0);
        assertEquals("hello team", sent.getComment());
        assertEquals(0, sent.getStatus());
        assertEquals(1, PendingChatMessageDbHelper.p.getEntriesForField("dialog_id", group.getId()).size());
        assertEquals("", ((EditText) chat.getView().findViewById(R.id.edt_message_list)).getText().toString());

        // Status 1 marks the server's confirmation.
        until(() -> sent.getStatus() == 1);
        idle(500);
        assertEquals(List.of("[Today]", "Me: hello team"), rows(chat));
        // The server holds exactly one message, and its id equals the one on the listed message.
        assertEquals(List.of(sent.getId()), each(serverHistory(), BaseMessageData::getId));
        assertEquals(List.of("hello team"), each(serverHistory(), BaseMessageData::getComment));

        AtomicReference<Login> out = new AtomicReference<>();
        // Ends the owner's session on the server, so the next send is refused.
        new LoginWS(context).clearLogin(token(), "0", out::set);
        TestSupport.waitFor(() -> out.get() != null);
        ((EditText) chat.getView().findViewById(R.id.edt_message_list)).setText("after sign-out");
        chat.getView().findViewById(R.id.lnr_message_list_send).performClick();
        idle(1000);
        // A refused message stays in the list at status 0 and keeps its pending-table entry.
        BaseMessageData unsent = listed(chat).get(1);
        assertEquals(List.of("[Today]", "Me: hello team", "Me: after sign-out"), rows(chat));
        assertEquals(0, unsent.getStatus());
        assertEquals(unsent.getId(), PendingChatMessageDbHelper.p.getEntry(unsent.getId()).getId());
        RecyclerView rv = chat.getView().findViewById(R.id.rv_message_list);
        // Position 2 is the unsent message (header at 0); tapping it opens no dialog, unlike a
        // sent message of one's own, where tap() finds a delete dialog.
        rv.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.bubble).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void j44WhileTheBotIsActiveMyMessageIsItsReply() {
        TestSupport.signedIn("j44bot-ann@example.com");
        AtomicReference<String> template = new AtomicReference<>(), started = new AtomicReference<>();
        // Choosing the template answers with JSON carrying the new group's id under groupID.
        new OnboardingWS(context).chooseTemplate(token(), "Trip", http(template));
        TestSupport.waitFor(() -> template.get() != null);
        String id = JsonParser.parseString(template.get()).getAsJsonObject().get("groupID").getAsString();
        new OnboardingWS(context).initaiteOnboarding(token(), id, http(started));
        TestSupport.waitFor(() -> started.get() != null);
        AtomicReference<HashMap<String, Group>> groups = new AtomicReference<>();
        // loadGroups answers with a map keyed by group id, from which the bot group is taken.
        new GroupWS(context).loadGroups(token(), groups::set);
        TestSupport.waitFor(() -> groups.get() != null);
        group = groups.get().get(id);
        assertTrue(group.isBotActive());

        Fragment chat = openChat();
        // Two rows: the day header and the bot's greeting.
        assertEquals(2, rows(chat).size());
        assertTrue(rows(chat).get(1).startsWith("Bot: Hi Ann!"));
        ((EditText) chat.getView().findViewById(R.id.edt_message_list)).setText("A week in Rome");
        chat.getView().findViewById(R.id.lnr_message_list_send).performClick();
        // The own message and the bot's answer to it make four rows.
        until(() -> rows(chat).size() == 4);
        assertEquals("Me: A week in Rome", rows(chat).get(2));
        assertTrue(rows(chat).get(3).startsWith("Bot: Thanks, \"A week in Rome\" it is."));
    }

    private static HttpHelper.OnHttpResponseListener http(AtomicReference<String> answer) {
        // Both callbacks set the answer, so a wait on it ends on an error too; an error is stored
        // as its text after "error ".
        return new HttpHelper.OnHttpResponseListener() {
            @Override
            public void onSuccess(String response) {
                answer.set(response);
            }

            @Override
            public void onError(VolleyError error) {
                answer.set("error " + error);
            }
        };
    }

    private void tap(Fragment chat, int position) {
        // Needs the holder at that position to be laid out on screen, since
        // findViewHolderForAdapterPosition only covers attached rows.
        RecyclerView rv = chat.getView().findViewById(R.id.rv_message_list);
        rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.bubble).performClick();
        // A confirmation dialog must have appeared; getLatestAlertDialog returns null otherwise
        // and this call fails.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void j46IDeleteMyOwnMessageButNotAnotherMembers() {
        annAndBob("j46");
        post(bob.getToken(), "from Bob", "");
        post(token(), "from me", "");
        Fragment chat = openChat();
        // Position 2 is the owner's own message: header at 0, the other member's message at 1.
        tap(chat, 2);
        until(() -> rows(chat).size() == 2);
        assertEquals(List.of("[Today]", "Bob Ray: from Bob"), rows(chat));
        assertEquals("Message deleted", ShadowToast.getTextOfLatestToast());
        // Deleting removes the message from the list, from the local table and from the server.
        assertEquals(1, GroupMessageDbHelper.i.getEntriesForField("dialog_id", group.getId()).size());
        assertEquals(List.of("from Bob"), each(serverHistory(), BaseMessageData::getComment));

        // The other member's message still offers the dialog, but the server refuses and the list
        // is unchanged.
        tap(chat, 1);
        until(() -> "The message could not be deleted".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(List.of("[Today]", "Bob Ray: from Bob"), rows(chat));
        assertEquals(List.of("from Bob"), each(serverHistory(), BaseMessageData::getComment));
    }

    private List<BaseMessageData> serverHistory() {
        AtomicReference<ArrayList<BaseMessageData>> onServer = new AtomicReference<>();
        // Reads as the invited member with the arguments 0 and 50, so the check does not depend on
        // the owner's session.
        new GroupMessageWS(context).loadMessages(bob.getToken(), Integer.parseInt(group.getId()), 0, 50, (l, n) -> onServer.set(l));
        TestSupport.waitFor(() -> onServer.get() != null);
        return onServer.get();
    }

    /**
     * Maps each message to one field, keeping list order.
     */
    private static List<String> each(List<BaseMessageData> messages, Function<BaseMessageData, String> field) {
        List<String> out = new ArrayList<>();
        for (BaseMessageData m : messages) out.add(field.apply(m));
        return out;
    }

    @Test
    public void j48MyTypingGoesToTheOthersAndTheirsIsShown() throws Exception {
        annAndBob("j48");
        Fragment chat = openChat();
        // Copy-on-write because the socket callbacks add from the socket's own threads while the
        // test thread reads.
        List<String> bobGets = new CopyOnWriteArrayList<>();
        Socket bobSocket = IO.socket("https://www.chat-server.example/", new IO.Options());
        // A second client for the invited member: it authenticates once connected, adds "in" when
        // that succeeds, and adds each data event's first argument as a string.
        bobSocket.on(Socket.EVENT_CONNECT, a -> bobSocket.emit("authenticate", new JSONObject(Map.of("token", bob.getToken()))))
                .on("authenticated", a -> bobGets.add("in")).on("data", a -> bobGets.add(String.valueOf(a[0])));
        bobSocket.connect();
        try {
            until(() -> bobGets.contains("in"));
            String ann = AppPreferences.getString("prefs_logged_in_user_id", "", context);
            EditText input = chat.getView().findViewById(R.id.edt_message_list);
            input.setText("H");
            // Two entries: "in" and the typing notice that the first character sent.
            until(() -> bobGets.size() == 2);
            JSONObject typing = new JSONObject(bobGets.get(1));
            // Starting to type sends status "ADD" with the group and the owner's user id.
            assertEquals(List.of("messageStatus", group.getId(), ann, "ADD"),
                    List.of(typing.getString("type"), typing.getString("groupID"), typing.getString("userID"), typing.getString("status")));
            input.setText("");
            until(() -> bobGets.size() == 3);
            // Clearing the field sends status "remove".
            assertEquals("remove", new JSONObject(bobGets.get(2)).getString("status"));

            View typingRow = chat.getView().findViewById(R.id.lyt_ShowSomeoneTypingContainer);
            RecyclerView who = chat.getView().findViewById(R.id.rv_user_typing_list);
            assertEquals(View.GONE, typingRow.getVisibility());
            // A notice from another member for this group shows the typing row with one entry.
            bobSocket.emit("data", new JSONObject(Map.of("status", "add", "groupID", group.getId())).toString());
            until(() -> typingRow.getVisibility() == View.VISIBLE);
            assertEquals(1, who.getAdapter().getItemCount());
            // The remove notice empties the list and hides the row again.
            bobSocket.emit("data", new JSONObject(Map.of("status", "remove", "groupID", group.getId())).toString());
            until(() -> typingRow.getVisibility() == View.GONE);
            assertEquals(0, who.getAdapter().getItemCount());
        } finally {
            // Disconnects even when an assertion fails, so the extra client does not outlive the
            // test.
            bobSocket.disconnect();
        }
    }

    private static File picture(String name) throws Exception {
        // Writes a 40x30 RGB PNG, all pixels zero, into the app's files directory.
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }

    @Test
    public void j45PickedImagesAreUploadedAndSent() throws Exception {
        annAndBob("j45");
        Fragment chat = openChat();
        // Granted before the camera tap, so the screen opens its menu rather than asking for
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        chat.getView().findViewById(R.id.img_message_camera).performClick();
        ListView menu = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        // Item 1 of the popup opens the album picker.
        menu.performItemClick(menu.getChildAt(1), 1, 1);
        Intent picker = shadowOf(board).getNextStartedActivity();
        assertEquals(AlbumSelectActivity.class, TestSupport.classOf(picker));
        ArrayList<Image> picked = new ArrayList<>(List.of(new Image(picture("a.png").getPath())));
        // Returns the picked file under the "images" extra as the picker would, which shows the
        // preview container.
        shadowOf(board).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("images", picked));
        assertEquals(View.VISIBLE, chat.getView().findViewById(R.id.linImageContainer).getVisibility());

        chat.getView().findViewById(R.id.lnr_message_list_send).performClick();
        Intent upload;
        // Skips any other service the send started until the upload service's intent; the service
        // is not run by Robolectric on its own.
        do upload = shadowOf(board).getNextStartedService();
        while (!upload.getComponent().getClassName().equals(GroupChatImageUploadService.class.getName()));
        // The group id travels to the service as an int extra.
        assertEquals(Integer.parseInt(group.getId()), upload.getIntExtra("key_selected_group", 0));
        // Runs the upload by hand, with flags 0 and start id 1.
        Robolectric.buildService(GroupChatImageUploadService.class, upload).create().startCommand(0, 1);
        until(() -> listed(chat).size() == 1);
        BaseMessageData image = listed(chat).get(0);
        // The listed message points at the file the service was given under key_url.
        assertEquals(upload.getStringExtra("key_url"), image.getTempImagePath());
        until(() -> image.getStatus() == 1);
        assertEquals(List.of("[Today]", "Me: [image]"), rows(chat));
        BaseMessageData onServer = serverHistory().get(0);
        assertEquals(image.getId(), onServer.getId());
        // The uploaded bytes, read back from the server, must equal the local file's.
        assertTrue(onServer.getFileUrl().startsWith("https://www.chatapp.example/uploads/"));
        try (InputStream in = new URL(onServer.getFileUrl()).openStream()) {
            assertArrayEquals(Files.readAllBytes(new File(image.getTempImagePath()).toPath()), in.readAllBytes());
        }
    }

    private static <T> T find(View v, Class<T> type) {
        // Depth-first search that checks the view itself first and returns the first match, or
        // null if there is none.
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        return null;
    }

    /** Another client's way to send an image: a presigned URL, the upload to it, then the message. */
    private BaseMessageData postImage(String token) throws Exception {
        AtomicReference<String> presigned = new AtomicReference<>(), put = new AtomicReference<>();
        // Asks for a presigned upload URL for a PNG in this group.
        HttpHelper.callPostWebService("https://www.chatapp.example/resource/presigned", new JSONObject().put("groupID", group.getId())
                .put("filetype", "image/png").put("filename", "p.png"), new HashMap<>(Map.of("x-access-token", token)), http(presigned), context);
        TestSupport.waitFor(() -> presigned.get() != null);
        String url = new JSONObject(presigned.get()).getString("url");
        // Uploads the picture to the presigned URL.
        HttpHelper.uploadChatFile(url, "image/png", Files.readAllBytes(picture("p.png").toPath()), http(put), context);
        TestSupport.waitFor(() -> put.get() != null);
        // The message carries the URL without its query string, so the presigned URL must contain
        // '?'; otherwise indexOf returns -1 and substring throws.
        return post(token, "", url.substring(0, url.indexOf('?')));
    }

    @Test
    public void j47ChatImagesOpenFullScreenToSwipeDownloadAndDeleteMine() throws Exception {
        annAndBob("j47");
        BaseMessageData bobs = postImage(bob.getToken()), mine = postImage(token());
        Fragment chat = openChat();
        // Position 1 holds the other member's image and position 2 the owner's.
        assertEquals(List.of("[Today]", "Bob Ray: [image]", "Me: [image]"), rows(chat));
        RecyclerView rv = chat.getView().findViewById(R.id.rv_message_list);
        // Tapping the other member's image starts the full-screen viewer.
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.image).performClick();
        Intent open = shadowOf(board).getNextStartedActivity();
        FullScreenViewActivity viewer = Robolectric.buildActivity(FullScreenViewActivity.class, open).setup().get();
        ViewPager pager = viewer.findViewById(R.id.pager);
        Menu menu = ((Toolbar) viewer.findViewById(R.id.header)).getMenu();
        idle(500);
        // The viewer pages through both chat images and starts on the tapped one.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        // Delete is hidden while another member's image is shown.
        assertFalse(menu.findItem(R.id.action_delete).isVisible());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A mounted external storage is needed for the download to be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        until(() -> {
            // Download is selected again on each pass until the completion toast appears.
            viewer.onOptionsItemSelected(menu.findItem(R.id.action_download));
            return "Download complete".equals(ShadowToast.getTextOfLatestToast());
        });
        String[] url = bobs.getFileUrl().split("/");
        assertArrayEquals(new String[]{url[3] + "_" + url[4]}, new File(Environment.getExternalStorageDirectory(), "ixrovex").list());

        pager.setCurrentItem(1);
        // Page 1 is the owner's image, so delete is shown.
        assertTrue(menu.findItem(R.id.action_delete).isVisible());
        viewer.onOptionsItemSelected(menu.findItem(R.id.action_delete));
        until(() -> "File deleted".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, pager.getAdapter().getCount());
        // After a deletion the viewer reports RESULT_OK, and handing that result back to the board
        // makes the chat reload.
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        shadowOf(board).receiveResult(open, Activity.RESULT_OK, null);
        until(() -> rows(chat).size() == 2);
        assertEquals(List.of("[Today]", "Bob Ray: [image]"), rows(chat));
        assertEquals(List.of(bobs.getId()), each(serverHistory(), BaseMessageData::getId));
    }

    /** Messages only this device has kept, m95 to m154 (ids 999995 to 1000054), the first ten from an earlier day. */
    private void cachedMessages(String me) {
        // Ids run from 999995 to 1000054 and so cross from six to seven digits: as strings
        // "999995" sorts after "1000000", but numerically it comes first, which the paging test
        // relies on.
        for (int id = 95; id <= 154; id++) {
            GroupMessageData m = new GroupMessageData();
            m.setId("" + (999900 + id));
            m.setMediumId(Integer.parseInt(group.getId()));
            m.setUserId(me);
            m.setComment("m" + id);
            // The first ten (95 to 104) get one fixed earlier timestamp; the other fifty are dated
            // now.
            m.setUpdatedAt(id < 105 ? "2020-03-04T10:00:00.000Z" : new DateTime().toString());
            m.setStatus(1);
            GroupMessageDbHelper.i.addEntryInTable(m);
        }
    }

    private static void scrollToTop(Fragment chat) {
        RecyclerView rv = chat.getView().findViewById(R.id.rv_message_list);
        // Scrolls far past the top, which asks the list for its older page.
        rv.scrollBy(0, -100000);
        // Gives the older page time to load and bind.
        idle(2500);
    }

    @Test
    public void theLocalDatabaseIsPagedNewestFirstInNumericOrderWithADayHeaderEach() {
        // A very tall screen lets many rows be laid out at once, which the on-screen check below
        // needs.
        RuntimeEnvironment.setQualifiers("h3000dp");
        String me = TestSupport.signedIn("paging-local@example.com").getUser().getUserId();
        group = TestSupport.newGroup("Paging local");
        cachedMessages(me);
        Fragment chat = openChat();
        List<String> rows = rows(chat);
        // The first page holds the newest fifty, m105 to m154, all from today: one header plus 50
        // rows makes 51.
        assertEquals(51, rows.size());
        assertEquals(List.of("[Today]", "Me: m105"), rows.subList(0, 2));
        assertEquals("Me: m154", rows.get(50));

        scrollToTop(chat);
        rows = rows(chat);
        // Adding the ten older messages and their own header gives 62 rows: header at 0, m95 to
        // m104 at 1 to 10, today's header at 11, m105 at 12.
        assertEquals(62, rows.size());
        assertEquals(List.of("[Mar 04, 2020]", "Me: m95"), rows.subList(0, 2));
        assertEquals(List.of("Me: m104", "[Today]", "Me: m105"), rows.subList(10, 13));
        RecyclerView rv = chat.getView().findViewById(R.id.rv_message_list);
        assertTrue(rv.getChildCount() > 20);
        // Rows actually laid out must show the same text that rows() binds at their adapter
        // position; header rows have no comment view and are skipped.
        for (int i = 0; i < rv.getChildCount(); i++) {
            RecyclerView.ViewHolder shown = rv.getChildViewHolder(rv.getChildAt(i));
            TextView comment = shown.itemView.findViewById(R.id.comment);
            if (comment != null) assertEquals(rows.get(shown.getAdapterPosition()), "Me: " + comment.getText());
        }
    }

    @Test
    public void theServerHistoryIsPagedFiftyAtATime() {
        annAndBob("paging-server");
        // Fifty-five messages from the other member, s1 to s55.
        for (int i = 1; i <= 55; i++) post(bob.getToken(), "s" + i, "");
        Fragment chat = openChat();
        List<String> rows = rows(chat);
        // The first server page holds the newest fifty, s6 to s55, under one header.
        assertEquals(51, rows.size());
        assertEquals("Bob Ray: s6", rows.get(1));

        scrollToTop(chat);
        rows = rows(chat);
        // After the older page loads, all 55 messages show under one header, s1 first and s55 at
        // position 55.
        assertEquals(56, rows.size());
        assertEquals(List.of("[Today]", "Bob Ray: s1"), rows.subList(0, 2));
        assertEquals("Bob Ray: s55", rows.get(55));
        // Every message fetched from both pages is stored locally.
        assertEquals(55, GroupMessageDbHelper.i.getEntriesForField("dialog_id", group.getId()).size());
    }

    @Test
    public void aMessageFromTheServerRoundTripsThroughItsTable() throws Exception {
        // A bot message with a null user id, parsed the way server answers are.
        BaseMessageData bot = new GroupMessageWS(context).parseMessageJsonObject(new JSONObject("{\"id\":9000001,\"comment\":\"Hi\",\"createdAt\":"
                + "\"2020-03-04T10:00:00.000Z\",\"updatedAt\":\"2020-03-04T10:00:01.000Z\",\"fromBot\":true,\"UserId\":null,\"fileURL\":\"https://x/y.png\"}"));
        bot.setMediumId(9000000);
        bot.setStatus(1);
        // The first insert returns a positive row id; inserting the same message again returns -1.
        assertTrue(GroupMessageDbHelper.i.addEntryInTable(bot) > 0);
        assertEquals(-1, GroupMessageDbHelper.i.addEntryInTable(bot));
        BaseMessageData back = GroupMessageDbHelper.i.getEntriesForField("dialog_id", "9000000").get(0);
        assertEquals(List.of("9000001", "Hi", "2020-03-04T10:00:01.000Z", "null", "https://x/y.png", "9000000"),
                List.of(back.getId(), back.getComment(), back.getUpdatedAt(), back.getUserId(), back.getFileUrl(), "" + back.getMediumId()));
        assertTrue(back.isFromBot());
        assertEquals(1, back.getStatus());
        assertEquals(bot, back);
        // A message from the server never appears in the pending table.
        assertNull(PendingChatMessageDbHelper.p.getEntry("9000001"));
        // Deleting by id removes exactly one row, after which lookup returns null.
        assertEquals(1, GroupMessageDbHelper.i.deleteEntry("9000001"));
        assertNull(GroupMessageDbHelper.i.getEntry("9000001"));
    }
}
