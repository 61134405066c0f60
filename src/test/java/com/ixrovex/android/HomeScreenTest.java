/*
 * Robolectric tests for the home screen: when the rating prompt appears and what its buttons do,
 * when the help overlay shows, and how profile edits reach the backend. ratingAfter backdates the
 * stored reference time, clears the recorded dialogs, opens home and returns whatever dialog
 * appeared. Only the profile test talks to the backend: it edits fields, takes a photo through a
 * camera and crop round trip, saves, runs the upload service by hand and then reads the user
 * record back. Sign-in, screen opening and waiting come from the statically imported GroupsTest
 * and TestSupport helpers.
 */
package com.ixrovex.android;

import android.Manifest;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.garrolin.utils.db.BaseDataBaseHandler;
import com.ixrovex.android.activities.HomeActivity;
import com.ixrovex.android.activities.ProfileSettingsActivity;
import com.ixrovex.android.services.UploadProfilePicIntentService;
import com.ixrovex.android.utils.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static com.ixrovex.android.GroupsTest.*;
import static com.ixrovex.android.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

/** The rating prompt, the help overlay, the profile and notification settings. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /** Opens the app with the rating reference time some days back; returns the rating prompt, or null when none shows. */
    private static AlertDialog ratingAfter(long days) {
        // days is a long, so the whole product is computed in long and cannot overflow int; 6 days
        // gives 6 * 24 * 3600 * 1000 = 518,400,000 ms before now.
        AppPreferences.set("prefs_rating-dialog_time", System.currentTimeMillis() - days * 24 * 3600 * 1000, getApplication());
        // Without the reset, getLatestDialog would still return the prompt from an earlier call,
        // and a case where no prompt shows could not be told apart.
        ShadowDialog.reset();
        openHome();
        // The cast passes null through unchanged, which is what the assertNull checks rely on.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Runs the work that the click posted to the main looper, so the next assertion sees its
        // effects.
        ShadowLooper.idleMainLooper();
    }

    private static Toolbar header(HomeActivity home) {
        // findViewById returns the first match in tree order, so the search starts from the group
        // list's parent to get the header beside that list and not some other view with the same
        // id.
        return ((View) home.findViewById(R.id.rv_group_list).getParent()).findViewById(R.id.header);
    }

    /**
     * Each int is written as one byte, keeping only its low 8 bits, so write(f, 1, 2, 3) makes a
     * 3-byte file; try-with-resources closes the stream even if a write fails.
     */
    private static void write(File file, int... bytes) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            for (int b : bytes) out.write(b);
        }
    }

    @Test
    public void theRatingPromptComesAfterFiveDaysAndNotNowPutsItOffForFourteen() {
        signedIn("j15ann@example.com");
        assertNull(ratingAfter(4));
        AlertDialog prompt = ratingAfter(6);
        assertEquals(getApplication().getString(R.string.rate_this_app), ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        press(prompt, DialogInterface.BUTTON_NEUTRAL);
        assertNull(ratingAfter(13));
        press(ratingAfter(15), DialogInterface.BUTTON_POSITIVE);
        // The positive button must start an activity for the Play Store market URI of this
        // package.
        assertEquals("market://details?id=com.ixrovex.android", shadowOf(getApplication()).getNextStartedActivity().getDataString());
        assertNull(ratingAfter(100));
    }

    @Test
    public void theHelpOverlayShowsOnTheThirdStartAfterAnUpdateAndOnRequest() {
        signedIn("j16ann@example.com");
        // Four starts in a row: the overlay is visible only on the third. An ACTION_UP touch at
        // (1, 1) must leave it GONE on every start, whether or not it was showing.
        for (int start = 1; start <= 4; start++) {
            View overlay = openHome().findViewById(R.id.lyt_overlay);
            assertEquals(start == 3, overlay.getVisibility() == View.VISIBLE);
            overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
            assertEquals(View.GONE, overlay.getVisibility());
        }
        HomeActivity home = openHome();
        View overlay = home.findViewById(R.id.lyt_overlay);
        // SQLiteDatabase.create(null) makes an empty in-memory database. Upgrading from version 3
        // to 4 must show the overlay on a home screen that is already open.
        BaseDataBaseHandler.getInstance().onUpgrade(SQLiteDatabase.create(null), 3, 4);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        home.hideOverlay();
        // Once hideOverlay has run, the same upgrade no longer shows the overlay; only the help
        // menu action brings it back.
        BaseDataBaseHandler.getInstance().onUpgrade(SQLiteDatabase.create(null), 3, 4);
        assertEquals(View.GONE, overlay.getVisibility());
        header(home).getMenu().performIdentifierAction(R.id.action_help, 0);
        assertEquals(View.VISIBLE, overlay.getVisibility());
    }

    @Test
    public void profileNamesNotificationsAndANewPhotoAreSaved() throws Exception {
        header(home("j17ann@example.com")).getMenu().performIdentifierAction(R.id.action_profile_settings, 0);
        ProfileSettingsActivity profile = (ProfileSettingsActivity) next();
        // The form starts filled from the signed-in account, so typing "a" appends to "Ann" and
        // gives the "Anna" checked at the end.
        assertEquals("Ann", text(profile, R.id.edt_profile_firstname));
        assertEquals("j17ann@example.com", text(profile, R.id.edt_profile_email));
        type(profile, R.id.edt_profile_firstname, "a");
        type(profile, R.id.edt_profile_phone, "555 1234");
        // Tapping the two rows must leave sound notifications off and email notifications on; the
        // final JSON check asserts exactly these values.
        click(profile, R.id.rlt_profile_sound);
        click(profile, R.id.rlt_account_notification);

        shadowOf(getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ComponentName cropper = new ComponentName("com.example.crop", "Crop");
        IntentFilter crops = new IntentFilter("com.android.camera.action.CROP", "image/*");
        crops.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(getApplication().getPackageManager()).addActivityIfNotPresent(cropper);
        shadowOf(getApplication().getPackageManager()).addIntentFilterForActivity(cropper, crops);
        click(profile, R.id.img_profile_pic);
        // Item 0 of the photo-source dialog must start the camera for a result that carries an
        // EXTRA_OUTPUT uri.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(profile).getNextStartedActivityForResult().intent;
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The shot is written under the app's external Pictures directory, using the last path
        // segment of that uri, so that the activity finds a 3-byte file there when the result
        // comes back.
        File shotFile = new File(getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES), shot.getLastPathSegment());
        write(shotFile, 1, 2, 3);
        // The result data is null, so the activity has to use the output uri it chose itself; it
        // must then start the crop for a result.
        shadowOf(profile).receiveResult(camera, ProfileSettingsActivity.RESULT_OK, null);
        Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
        write(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 0xFF, 0xD8, 0xFF, 0);
        shadowOf(profile).receiveResult(crop, ProfileSettingsActivity.RESULT_OK, null);
        // After the crop returns, the intermediate camera file must have been deleted.
        assertFalse(shotFile.exists());

        click(profile, R.id.txt_header_right);
        waitFor(profile::isFinishing);
        // The upload service does not run on its own under Robolectric. It is built from the
        // intent the activity started and given one start command; the test then polls until the
        // stored avatar URL ends in .jpg.
        Robolectric.buildIntentService(UploadProfilePicIntentService.class, started(UploadProfilePicIntentService.class)).create().startCommand(0, 1);
        waitFor(() -> AppPreferences.getString("prefs_logged_in_user_avtar_url", "", profile).endsWith(".jpg"));
        // The user record fetched from the backend must contain every saved field, and its avatar
        // must equal the URL stored locally.
        String user = get("/user/information");
        for (String field : new String[]{"\"firstname\":\"Anna\"", "\"phoneNumber\":\"555 1234\"", "\"soundNotification\":false", "\"emailNotification\":true",
                "\"marketingNotification\":true", "\"avatar\":\"" + AppPreferences.getString("prefs_logged_in_user_avtar_url", "", profile) + "\""})
            assertTrue(user, user.contains(field));
    }
}
