/*
 * Onboarding tests against the backend. The first covers the instruction screen, the template
 * picker whose choice makes the first group, and the progress values stored along the way. The
 * other two cover the profile photo screen: a suggested picture that is cropped and uploaded as
 * the avatar, and a gallery pick that goes to the crop and then a skip. photoScreen prepares that
 * screen's state: a signed-in user with a group, a first login 25 hours back, read permission, a
 * real JPEG on external storage reported by the Gallery provider under the MediaStore authority,
 * and a registered crop activity.
 */
package com.ixrovex.android;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrovex.android.activities.GroupTemplatesActivity;
import com.ixrovex.android.activities.HomeActivity;
import com.ixrovex.android.activities.InstructionScreenActivity;
import com.ixrovex.android.activities.SelectProfileImageActivity;
import com.ixrovex.android.model.Group;
import com.ixrovex.android.services.UploadProfilePicIntentService;
import com.ixrovex.android.utils.AppConstants;
import com.ixrovex.android.utils.AppPreferences;
import com.ixrovex.android.webservices.GroupWS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The instruction screen, the first group from a template, the profile photo. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The device's gallery as MediaStore answers it: one picture. */
    public static class Gallery extends ContentProvider {
        /**
         * Static, so that the test can set the path before Robolectric creates the provider
         * instance that reads it.
         */
        static String picture;

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor uses the caller's projection, or just the DATA column when there is none.
            // add(column, value) ignores names that are not in the projection, so any other
            // requested columns stay null.
            MatrixCursor cursor = new MatrixCursor(projection != null ? projection : new String[]{MediaStore.Images.Media.DATA});
            cursor.newRow().add(MediaStore.Images.Media.DATA, picture);
            return cursor;
        }

        public String getType(Uri uri) {
            return "image/jpeg";
        }

        /**
         * Insert, delete and update change nothing; only queries matter here.
         */
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static File write(File file) throws IOException {
        // Parent directories are created first, because ImageIO.write fails on a path whose folder
        // does not exist. The image is an 8x8 black RGB JPEG, and the file is returned so the call
        // can be chained.
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /** A signed-in user with a group, a day after the first login, with a picture in the gallery and a crop app. */
    private Activity photoScreen(String email) throws Exception {
        TestSupport.signedIn(email);
        TestSupport.newGroup("Team");
        // 25 * 3600 * 1000L = 90,000,000 ms, just over a day; the L suffix makes the product long.
        AppPreferences.set("firstTimeAppLoginTime", System.currentTimeMillis() - 25 * 3600 * 1000L, app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Gallery.picture = write(new File(Environment.getExternalStorageDirectory(), "DCIM/beach.jpg")).getPath();
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        ComponentName crop = new ComponentName("com.example.gallery", "com.example.gallery.Crop");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(crop);
        IntentFilter filter = new IntentFilter("com.android.camera.action.CROP");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(crop, filter);
        // Returns whatever activity signing in lands on; the photo tests expect
        // SelectProfileImageActivity.
        return SignUpAndSignInTest.signIn(email, "secret1");
    }

    private static Intent nextService(Application app, Class<?> service) {
        Intent intent;
        // Services started before the wanted one are skipped. If none matches, the queue runs out,
        // getNextStartedService returns null and the loop throws a NullPointerException.
        do intent = shadowOf(app).getNextStartedService(); while (!intent.getComponent().getClassName().equals(service.getName()));
        return intent;
    }

    @Test
    public void theInstructionsLeadToTheTemplatesWhoseChoiceMakesTheFirstGroupAndOpensHome() throws Exception {
        TestSupport.newAccount("j08@mail.example", "secret1", "Ann", "Lee");
        Activity instructions = SignUpAndSignInTest.signIn("j08@mail.example", "secret1");
        // A new account that signs in for the first time must land on the instruction screen.
        assertTrue(instructions instanceof InstructionScreenActivity);
        SignUpAndSignInTest.tap(instructions, R.id.ripple_got_it);
        Activity templates = TestSupport.follow(instructions);
        assertTrue(templates instanceof GroupTemplatesActivity);
        // Reaching the templates stores the template progress value, which MainActivity's routing
        // reads on the next launch.
        assertEquals(AppConstants.PROGRESS_GROUP_TEMPLATE_VALUE, AppPreferences.getInt(AppConstants.PREF_PROGRESS_SIGNUP, 0, app));

        Toolbar toolbar = templates.findViewById(R.id.header);
        toolbar.getMenu().performIdentifierAction(R.id.action_select_template, 0);
        // Confirming with no template chosen must show the "select at least one" toast and stay on
        // the screen.
        assertEquals(templates.getString(R.string.select_atleast_one_item), ShadowToast.getTextOfLatestToast());
        RecyclerView list = templates.findViewById(R.id.rv_list_template);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The click marks item 1 as selected, and its content view becomes visible asynchronously,
        // so the test polls before confirming.
        TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        toolbar.getMenu().performIdentifierAction(R.id.action_select_template, 0);
        TestSupport.waitFor(templates::isFinishing);
        assertTrue(TestSupport.follow(templates) instanceof HomeActivity);
        // Confirming a template must finish the picker, open home and advance the stored progress
        // to the home value.
        assertEquals(AppConstants.PROGRESS_HOME_VALUE, AppPreferences.getInt(AppConstants.PREF_PROGRESS_SIGNUP, 0, app));

        AtomicReference<HashMap<String, Group>> groups = new AtomicReference<>();
        new GroupWS(app).loadGroups(AppPreferences.getString(AppConstants.PREFS_TOKEN, "", app), groups::set);
        TestSupport.waitFor(() -> groups.get() != null);
        // The group created on the server takes its name from the template at position 1.
        assertEquals("Project management", groups.get().values().iterator().next().getName());
    }

    @Test
    public void aSuggestedPictureIsCroppedAndUploadedAsTheAvatar() throws Exception {
        Activity photo = photoScreen("j09@mail.example");
        assertTrue(photo instanceof SelectProfileImageActivity);
        photo.findViewById(R.id.first_image).performClick();
        // A suggested picture goes straight to the crop, with no gallery pick in between.
        Intent crop = shadowOf(photo).getNextStartedActivity();
        // A real JPEG is written at the crop's output path, so the activity can use the cropped
        // file when the result arrives.
        write(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(photo).receiveResult(crop, Activity.RESULT_OK, null);
        assertTrue(TestSupport.follow(photo) instanceof HomeActivity);
        // Finishing the photo step must clear isFirstTime, whose default here is true.
        assertFalse(AppPreferences.getBoolean("isFirstTime", true, app));

        // Among the recorded services, the upload service's intent is found and handled
        // synchronously; the test then polls until the avatar URL preference is filled.
        Robolectric.buildIntentService(UploadProfilePicIntentService.class, nextService(app, UploadProfilePicIntentService.class)).create().handleIntent();
        TestSupport.waitFor(() -> !AppPreferences.getString(AppConstants.PREFS_LOGGED_IN_USER_AVTAR_URL, "", app).isEmpty());
        // The server's user record must contain the same avatar URL that was stored locally.
        assertTrue(SignUpAndSignInTest.me(SignUpAndSignInTest.token()).contains(AppPreferences.getString(AppConstants.PREFS_LOGGED_IN_USER_AVTAR_URL, "", app)));
    }

    @Test
    public void theGalleryPickGoesToTheCropAndSkippingOpensHomeForGood() throws Exception {
        Activity photo = photoScreen("j09skip@mail.example");
        photo.findViewById(R.id.select_image).performClick();
        Intent pick = shadowOf(photo).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The gallery pick returns a MediaStore content uri, and the activity must then start a
        // crop intent.
        shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertEquals("com.android.camera.action.CROP", shadowOf(photo).getNextStartedActivity().getAction());

        photo.findViewById(R.id.skip).performClick();
        Activity home = TestSupport.follow(photo);
        assertTrue(home instanceof HomeActivity);
        assertFalse(AppPreferences.getBoolean("isFirstTime", true, app));
        // After skipping, isFirstTime is false, and a fresh MainActivity must route straight to
        // home, so the photo screen is not offered again.
        assertTrue(TestSupport.follow(Robolectric.buildActivity(MainActivity.class).setup().get()) instanceof HomeActivity);
    }
}
