/*
 * Robolectric tests that drive a group's files tab from the app's start and check both what the
 * list shows and what the backend holds. Each test first calls signIn, which sets group and token.
 * It then seeds folders, links and uploads straight on the backend, and only then calls openBoard.
 * openBoard waits until the app's socket is authenticated, so anything created after it must reach
 * the screen as a live update. serverResources reads the server state back through the app's own
 * web-service call. It also refills serverFolders, so serverFolders only holds current data right
 * after a serverResources call.
 */
package com.ixrovex.android;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.ixrovex.android.activities.AddLinkActivity;
import com.ixrovex.android.activities.FileOpenActivity;
import com.ixrovex.android.activities.FilePreviewActivity;
import com.ixrovex.android.activities.GroupBoardActivity;
import com.ixrovex.android.model.Folder;
import com.ixrovex.android.model.Resource;
import com.ixrovex.android.services.UploadFileResourceService;
import com.ixrovex.android.singletons.SocketSingleton;
import com.ixrovex.android.utils.AppConstants;
import com.ixrovex.android.utils.AppPreferences;
import com.ixrovex.android.utils.AppUtilityMethods;
import com.ixrovex.android.utils.HttpHelper;
import com.ixrovex.android.webservices.FolderAndResourceWS;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import io.socket.client.Socket;

import static com.ixrovex.android.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The files board of a group, from the app's start against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class FilesBoardTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The bytes sent by every upload in these tests; downloads are compared against them byte for
     * byte.
     */
    private static final byte[] PHOTO = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 0x01, 0x02, 0x03};
    /**
     * Set by openBoard; the helpers that read rows and menus use it.
     */
    private GroupBoardActivity board;
    private String group, token;
    /**
     * Folders keyed by parent folder id, where "null" is the top level; written only by
     * serverResources.
     */
    private HashMap<String, ArrayList<Folder>> serverFolders;

    @Test
    public void browseFoldersAndOpenAFileAndALink() throws Exception {
        signIn("browse");
        // createFolder answers with JSON whose "id" is the new folder's id; a null parent puts the
        // folder at the top level.
        int docs = TestSupport.backend().createFolder(Integer.parseInt(group), null, "Docs").get("id").getAsInt();
        link(docs, "Site", "https://example.org/");
        upload(docs, "pic", "png");
        openBoard();
        // Only "Docs" is at the top level, because the link and the upload were both placed inside
        // it.
        assertEquals(List.of("Docs"), names());

        // Created after openBoard, so the row can only appear through the socket update.
        TestSupport.backend().createFolder(Integer.parseInt(group), null, "archive");
        // "archive" comes before "Docs" because names are compared ignoring case.
        waitFor(() -> names().equals(List.of("archive", "Docs")));

        tap("Docs");
        waitFor(() -> names().equals(List.of("pic.png", "Site")));
        tap("Site");
        // Tapping a link opens FileOpenActivity, whose WebView loads the address itself.
        Activity site = opened();
        assertEquals("https://example.org/", shadowOf((WebView) site.findViewById(R.id.webview)).getLastLoadedUrl());

        tap("pic.png");
        // getNextStartedActivity consumes the intent, so the link's intent was already taken by
        // opened() above.
        Intent file = shadowOf(board).getNextStartedActivity();
        assertEquals(FileOpenActivity.class, TestSupport.classOf(file));
        assertEquals(AppConstants.FILE_TYPE_IMAGE, file.getStringExtra("key_file_type"));
        // The URL in the intent must serve exactly the uploaded bytes.
        assertArrayEquals(PHOTO, get(file.getStringExtra("key_url")));
        // Back inside a folder returns to the parent listing instead of leaving the board.
        board.onBackPressed();
        waitFor(() -> names().equals(List.of("archive", "Docs")));
    }

    @Test
    public void addAWebLink() {
        signIn("link");
        openBoard();
        assertEquals(View.VISIBLE, board.findViewById(R.id.fab).getVisibility());
        sheet(R.id.fab_sheet_item_link);
        // The sheet's link item starts AddLinkActivity for a result; the test builds that activity
        // from the same intent and hands its result back by hand.
        Intent asked = shadowOf(board).getNextStartedActivityForResult().intent;
        AddLinkActivity add = Robolectric.buildActivity(AddLinkActivity.class, asked).setup().get();
        ((EditText) add.findViewById(R.id.edt_add_link_title)).setText("Guide");
        ((EditText) add.findViewById(R.id.edt_add_link_web_address)).setText("https://example.org/guide");
        add.findViewById(R.id.txt_header_right).performClick();
        shadowOf(board).receiveResult(asked, Activity.RESULT_OK, shadowOf(add).getResultIntent());

        waitFor(() -> names().equals(List.of("Guide")));
        // Resources are keyed by parent folder id as a string, and "null" is the top level.
        Resource saved = serverResources().get("null").get(0);
        assertEquals("https://example.org/guide", saved.getLink());
        assertEquals(AppConstants.FILE_TYPE_LINK, saved.getFileType());
    }

    @Test
    public void uploadPhotosFromTheCameraAndTheGallery() throws Exception {
        signIn("photo");
        int trip = TestSupport.backend().createFolder(Integer.parseInt(group), null, "Trip").get("id").getAsInt();
        openBoard();
        // Storage permission is granted before the camera item is used.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File pictures = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        sheet(R.id.fab_sheet_item_camera);
        Intent camera = shadowOf(board).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Stands in for the camera: the photo bytes are written under the file name the app put in
        // EXTRA_OUTPUT, inside the app's pictures directory.
        Files.write(new File(pictures, ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment()).toPath(), PHOTO);
        // The camera result carries no data, so the app has to read the file it named.
        shadowOf(board).receiveResult(camera, Activity.RESULT_OK, null);
        titleAndUpload("Beach");
        NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        // Waits for exactly one notification whose text is upload_completed, so the finished
        // upload must not leave a second notification beside it.
        waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1
                && app.getString(R.string.upload_completed).equals(shadowOf(nm).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT)));
        Notification done = shadowOf(nm).getAllNotifications().get(0);
        // The title is the typed title with the camera file's .jpg extension.
        assertEquals("Beach.jpg", done.extras.getString(Notification.EXTRA_TITLE));
        // The notification must name a channel that is registered with the NotificationManager.
        assertTrue(done.getChannelId() != null && nm.getNotificationChannel(done.getChannelId()) != null);
        waitFor(() -> names().equals(List.of("Trip", "Beach.jpg")));
        Resource beach = serverResources().get("null").get(0);
        assertEquals(AppConstants.FILE_TYPE_IMAGE, beach.getFileType());
        // The stored link is relative; the saved prefix turns it into a URL that serves the
        // uploaded bytes.
        assertArrayEquals(PHOTO, get(AppPreferences.getString(AppConstants.PREFS_LOGGED_IN_USER_PRE_LINK_FILE, "", app) + beach.getLink()));

        // Entering Trip first makes the gallery upload land in that folder.
        tap("Trip");
        File picked = new File(pictures, "picked.png");
        Files.write(picked.toPath(), PHOTO);
        sheet(R.id.fab_sheet_item_gallery);
        Intent gallery = shadowOf(board).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(board).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        titleAndUpload("Dune");
        // The extension comes from the picked file, so the title "Dune" becomes "Dune.png".
        waitFor(() -> names().equals(List.of("Dune.png")));
        // The upload is stored under Trip's id, not under "null".
        assertEquals("Dune.png", serverResources().get("" + trip).get(0).getFileName());
    }

    @Test
    public void renameAFileAndAFolder() {
        signIn("rename");
        TestSupport.backend().createFolder(Integer.parseInt(group), null, "Old folder");
        link(null, "Old link", "https://example.org/");
        openBoard();
        menu("Old folder", R.id.item_files_rename);
        confirm("Plans");
        // The renamed folder keeps its place ahead of the link.
        waitFor(() -> names().equals(List.of("Plans", "Old link")));
        menu("Old link", R.id.item_files_rename);
        confirm("Home page");
        waitFor(() -> names().equals(List.of("Plans", "Home page")));
        assertEquals("Home page", serverResources().get("null").get(0).getFileName());
        // serverFolders was refilled by the serverResources call on the line above; without that
        // call it would be stale.
        assertEquals("Plans", serverFolders.get("null").get(0).getName());
    }

    @Test
    public void deleteAFileAndAFolder() {
        signIn("delete");
        // The folder holds a link, so deleting it also has to remove that content.
        int gone = TestSupport.backend().createFolder(Integer.parseInt(group), null, "Gone").get("id").getAsInt();
        link(gone, "Inside", "https://example.org/in");
        link(null, "Top", "https://example.org/top");
        openBoard();
        menu("Gone", R.id.item_files_delete);
        confirm(null);
        waitFor(() -> names().equals(List.of("Top")));
        menu("Top", R.id.item_files_delete);
        confirm(null);
        waitFor(() -> names().isEmpty());
        HashMap<String, ArrayList<Resource>> left = serverResources();
        // Only the top-level key is left, so the deleted folder's link went with it.
        assertEquals(List.of("null"), new ArrayList<>(left.keySet()));
        assertTrue(left.get("null").isEmpty() && serverFolders.get("null").isEmpty());
    }

    @Test
    public void downloadAFile() throws Exception {
        signIn("download");
        upload(null, "notes", "txt");
        openBoard();
        // The download item hands a request to DownloadManager instead of opening a screen.
        menu("notes.txt", R.id.item_files_download);
        DownloadManager dm = (DownloadManager) app.getSystemService(Application.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        DownloadManager.Request request = shadowOf(dm).getRequest(0);
        assertEquals("notes.txt", shadowOf(request).getTitle());
        // The request's URI must serve the uploaded bytes.
        assertArrayEquals(PHOTO, get(shadowOf(request).getUri().toString()));
    }

    // ---- the rules the jobs rest on

    @Test
    public void foldersComeFirstAndEachListSortsByNameIgnoringCase() {
        signIn("order");
        TestSupport.backend().createFolder(Integer.parseInt(group), null, "beta");
        TestSupport.backend().createFolder(Integer.parseInt(group), null, "Alpha");
        link(null, "b site", "https://example.org/b");
        link(null, "A site", "https://example.org/a");
        openBoard();
        // Folders come before links, and each group is sorted ignoring case: "Alpha" before
        // "beta", and "A site" before "b site".
        assertEquals(List.of("Alpha", "beta", "A site", "b site"), names());
        TestSupport.backend().createFolder(Integer.parseInt(group), null, "ant");
        link(null, "a0", "https://example.org/0");
        // "ant" falls between "Alpha" and "beta". "a0" comes after "A site" because, once case is
        // ignored, the space (0x20) sorts before '0' (0x30).
        waitFor(() -> names().equals(List.of("Alpha", "ant", "beta", "A site", "a0", "b site")));
    }

    @Test
    public void onlyFilesOfferADownload() {
        signIn("menus");
        TestSupport.backend().createFolder(Integer.parseInt(group), null, "Box");
        link(null, "Site", "https://example.org/");
        upload(null, "doc", "pdf");
        openBoard();
        // Folders and links offer rename and delete only; a file adds download as the third item.
        assertEquals(List.of(R.id.item_files_rename, R.id.item_files_delete), menuItems("Box"));
        assertEquals(List.of(R.id.item_files_rename, R.id.item_files_delete), menuItems("Site"));
        assertEquals(List.of(R.id.item_files_rename, R.id.item_files_delete, R.id.item_files_download), menuItems("doc.pdf"));
    }

    @Test
    public void aLinkNeedsAnAddressAndTheServerRefusesOneThatIsNotAUrl() {
        signIn("badlink");
        openBoard();
        sheet(R.id.fab_sheet_item_link);
        Intent asked = shadowOf(board).getNextStartedActivityForResult().intent;
        AddLinkActivity add = Robolectric.buildActivity(AddLinkActivity.class, asked).setup().get();
        ((EditText) add.findViewById(R.id.edt_add_link_title)).setText("Notes");
        add.findViewById(R.id.txt_header_right).performClick();
        // With no address the save is refused and the activity stays open.
        assertFalse(add.isFinishing());
        ((EditText) add.findViewById(R.id.edt_add_link_web_address)).setText("see the wiki");
        // A non-URL address passes the local check, so the refusal has to come from the server.
        add.findViewById(R.id.txt_header_right).performClick();
        shadowOf(board).receiveResult(asked, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        // The loading overlay hiding means the server's answer has arrived.
        waitFor(() -> board.findViewById(R.id.dialog_loading).getVisibility() != View.VISIBLE);
        assertTrue(names().isEmpty());
        assertTrue(serverResources().get("null").isEmpty());
    }

    @Test
    public void aRefusedRenameOrDeleteIsReportedAsFailed() {
        signIn("refused");
        Folder gone = new Folder();
        // No folder has the id "0", so both calls below must be refused.
        gone.setFolderID("0");
        FolderAndResourceWS ws = new FolderAndResourceWS(app);
        AtomicReference<Boolean> deleted = new AtomicReference<>(), renamed = new AtomicReference<>();
        // Each callback receives a Boolean, and the reference starts at null, so a non-null value
        // means an answer came back.
        ws.deleteFolder(token, group, "0", deleted::set);
        waitFor(() -> deleted.get() != null);
        ws.renameFolder(token, "New", gone, group, renamed::set);
        waitFor(() -> renamed.get() != null);
        assertEquals(List.of(false, false), List.of(deleted.get(), renamed.get()));
    }

    @Test
    public void fileTypesMapToTheirViewers() {
        String[][] types = {{"image/jpeg", "image"}, {"video/mp4", "video"}, {"audio/mpeg", "audio"}, {"application/pdf", "pdf"},
                {"application/vnd.ms-excel", "excel"}, {"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "excel"},
                {"text/csv", "excel"}, {"application/vnd.openxmlformats-officedocument.presentationml.presentation", "ppt"},
                {"application/msword", "word"}, {"application/vnd.openxmlformats-officedocument.wordprocessingml.document", "word"},
                {"application/zip", "compressed"}, {"application/gzip", "compressed"}, {"text/plain", "text"}, {"link", "link"},
                {"application/octet-stream", "other"}};
        // The MIME type is the assertion message, so a failure names the entry that broke.
        for (String[] t : types) assertEquals(t[0], t[1], AppUtilityMethods.checkTheTypeOfFile(t[0]));

        signIn("types");
        upload(null, "report", "pdf");
        // The .bin file is uploaded so the board holds a file whose type maps to no viewer.
        upload(null, "blob", "bin");
        openBoard();
        tap("report.pdf");
        Activity pdf = opened();
        // A PDF opens in the WebView at the full URL: the saved prefix plus the stored link.
        assertEquals(AppPreferences.getString(AppConstants.PREFS_LOGGED_IN_USER_PRE_LINK_FILE, "", app) + serverResources().get("null").get(0).getLink(),
                shadowOf((WebView) pdf.findViewById(R.id.webview)).getLastLoadedUrl());
        tap("blob.bin");
        assertEquals(app.getString(R.string.unknown_file_type_error), ShadowToast.getTextOfLatestToast());
        // An unknown type only shows the toast and starts no activity.
        assertNull(shadowOf(board).getNextStartedActivity());
    }

    // ---- helpers

    /** A returning user with a group of their own. */
    private void signIn(String who) {
        // The nanoTime suffix gives each run a fresh account, so tests never see one another's
        // groups.
        TestSupport.signedIn(who + System.nanoTime() + "@files.example");
        group = TestSupport.newGroup("Team " + who).getId();
        token = AppPreferences.getString(AppConstants.PREFS_TOKEN, "", app);
        // Marks signup as done so MainActivity routes to the home screen.
        AppPreferences.set(AppConstants.PREF_PROGRESS_SIGNUP, AppConstants.PROGRESS_HOME_VALUE, app);
        // Drops the activities started during sign-in, so later reads of started activities see
        // only the ones this test starts.
        shadowOf(app).clearNextStartedActivities();
    }

    /** From the app's start: the home screen's group list, the group's board, its files tab; then waits for the live socket. */
    private void openBoard() {
        // follow builds the activity that MainActivity started, which here is the home screen.
        Activity home = TestSupport.follow(Robolectric.buildActivity(MainActivity.class).setup().get());
        RecyclerView groups = home.findViewById(R.id.rv_group_list);
        waitFor(() -> groups.getAdapter() != null && groups.getAdapter().getItemCount() > 0);
        // The list is laid out first so that its rows exist as children before the first one is
        // clicked.
        layout(groups).getChildAt(0).performClick();
        board = (GroupBoardActivity) TestSupport.follow(home);
        ((TabLayout) board.findViewById(R.id.tablayout_group_board)).getTabAt(1).select();
        waitFor(() -> list() != null && list().getAdapter() != null);
        Socket socket = SocketSingleton.getInstance(app).getSocket();
        AtomicBoolean live = new AtomicBoolean();
        // The listener is registered before the emit so the server's reply cannot be missed.
        socket.once("authenticated", a -> live.set(true));
        waitFor(socket::connected);
        // Authenticating on the socket is what lets server-side changes reach the board live.
        socket.emit("authenticate", new JSONObject(Map.of("token", token)));
        waitFor(live::get);
    }

    /** Opens the add sheet with the FAB and taps one of its items; the sheet hides half a second later. */
    private void sheet(int item) {
        board.findViewById(R.id.fab).performClick();
        board.findViewById(item).performClick();
        // Idling a full second runs the delayed hide, so the next sheet call starts with the sheet
        // closed.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private RecyclerView list() {
        return board.findViewById(R.id.rv_file_list);
    }

    private static <T extends View> T layout(T v) {
        // A fixed 1080 by 1920 measure and layout makes the RecyclerView create its rows; only
        // rows that fit are children.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
        return v;
    }

    private List<String> names() {
        RecyclerView rv = layout(list());
        List<String> names = new ArrayList<>();
        // Names come back in on-screen order, read from each row's name field.
        for (int i = 0; i < rv.getChildCount(); i++) names.add(((TextView) rv.getChildAt(i).findViewById(R.id.txt_list_item_file_name)).getText().toString());
        return names;
    }

    private View row(String name) {
        int i = names().indexOf(name);
        // If the row is missing, the message lists the names that were shown.
        assertTrue(name + " in " + names(), i >= 0);
        return list().getChildAt(i);
    }

    private void tap(String name) {
        row(name).performClick();
        waitFor(() -> true);
    }

    /** The FileOpenActivity the last tap started. */
    private Activity opened() {
        Intent open = shadowOf(board).getNextStartedActivity();
        assertEquals(FileOpenActivity.class, TestSupport.classOf(open));
        return Robolectric.buildActivity(FileOpenActivity.class, open).setup().get();
    }

    /** Taps a row's "more" button and returns the list of the popup menu it opens. */
    private ListView popup(String name) {
        row(name).findViewById(R.id.img_list_item_file_more).performClick();
        waitFor(() -> true);
        // The popup menu lives in its own window, and the last root view registered is taken to be
        // the newest one.
        String[] windows = WindowManagerGlobal.getInstance().getViewRootNames();
        return find((ViewGroup) WindowManagerGlobal.getInstance().getRootView(windows[windows.length - 1]));
    }

    private List<Integer> menuItems(String name) {
        ListView items = popup(name);
        List<Integer> ids = new ArrayList<>();
        // Item ids are returned in the order the popup lists them.
        for (int i = 0; i < items.getAdapter().getCount(); i++) ids.add(((MenuItem) items.getAdapter().getItem(i)).getItemId());
        return ids;
    }

    /** Taps a row's "more" button, then the item of the popup menu. */
    private void menu(String name, int item) {
        ListView items = popup(name);
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == item) items.performItemClick(null, i, item);
        waitFor(() -> true);
    }

    private static ListView find(ViewGroup v) {
        for (int i = 0; i < v.getChildCount(); i++) {
            View c = v.getChildAt(i);
            if (c instanceof ListView) return (ListView) c;
            // Depth-first: returns the first ListView found in child order, or null when none
            // exists.
            if (c instanceof ViewGroup && find((ViewGroup) c) != null) return find((ViewGroup) c);
        }
        return null;
    }

    /** Confirms the open dialog, first typing the text (if any) into its field. */
    private void confirm(String text) {
        // Acts on the most recently shown dialog.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Only dialogs with an edit field, such as rename, take text; delete is confirmed with
        // null.
        if (text != null) ((EditText) d.findViewById(R.id.edt_dialog)).setText(text);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Titles the photo in FilePreviewActivity (an empty title is refused), then runs the upload service the fragment started. */
    private void titleAndUpload(String title) {
        Intent preview = shadowOf(board).getNextStartedActivityForResult().intent;
        FilePreviewActivity titled = Robolectric.buildActivity(FilePreviewActivity.class, preview).setup().get();
        // Tapping save before a title is typed must leave the activity open.
        titled.findViewById(R.id.txt_header_right).performClick();
        assertFalse(titled.isFinishing());
        ((EditText) titled.findViewById(R.id.edt_file_preview_title)).setText(title);
        titled.findViewById(R.id.txt_header_right).performClick();
        shadowOf(board).receiveResult(preview, Activity.RESULT_OK, shadowOf(titled).getResultIntent());
        Intent upload;
        // Skips services started earlier until it reaches the upload service's intent.
        do upload = shadowOf(app).getNextStartedService(); while (!UploadFileResourceService.class.getName().equals(upload.getComponent().getClassName()));
        // Runs the service's work on the test thread instead of leaving the intent unserved.
        Robolectric.buildIntentService(UploadFileResourceService.class, upload).create().handleIntent();
    }

    private void link(Integer folder, String name, String address) {
        // A null folder becomes the string "null", the same key the server uses for the top level.
        TestSupport.link(token, group, "" + folder, name, address);
    }

    private void upload(Integer folder, String name, String ext) {
        AtomicBoolean done = new AtomicBoolean();
        HashMap<String, String> where = new HashMap<>(Map.of("groupID", group));
        // parentFolderID is sent only for an upload into a folder; without it the file goes to the
        // top level.
        if (folder != null) where.put("parentFolderID", "" + folder);
        // Uploads through the app's HttpHelper with no progress listener, so no screen is
        // involved.
        HttpHelper.uploadFile("https://api.backend.example/resource/upload/file", new HashMap<>(Map.of("data", new JSONObject(where).toString())),
                new HashMap<>(Map.of("x-access-token", token)), name, ext, PHOTO, null,
                new HttpHelper.OnHttpResponseListener() {
                    public void onSuccess(String response) {
                        done.set(true);
                    }

                    public void onError(com.android.volley.VolleyError error) {
                        // Any upload error fails the test instead of leaving waitFor waiting.
                        throw new AssertionError(error);
                    }
                }, app);
        waitFor(done::get);
    }

    /** What the server holds now, read through the app's own call: the resources by folder; the folders by parent go to serverFolders. */
    private HashMap<String, ArrayList<Resource>> serverResources() {
        AtomicReference<HashMap<String, ArrayList<Resource>>> got = new AtomicReference<>();
        // The callback gets the folders and the resources, both keyed by parent folder id.
        new FolderAndResourceWS(app).getAllFoldersAndResources(token, group, (f, r) -> {
            serverFolders = f;
            got.set(r);
        });
        waitFor(() -> got.get() != null);
        return got.get();
    }

    private static byte[] get(String url) throws Exception {
        // A plain GET with no token; the download URLs must work without one.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
