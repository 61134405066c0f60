/*
 * Checks logout end to end against the backend. The test signs in with a group, registers a device
 * directly over HTTP, seeds each of three message tables with a row and posts a notification. It
 * then triggers logout from the group list's toolbar. Afterwards the launch screen must open, the
 * old token must be refused by the server, the login preferences must be cleared, the tables must
 * be empty and no notification may remain.
 */
package com.ixrovex.android;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.VolleyError;
import com.garrolin.utils.db.BaseDataBaseHandler;
import com.ixrovex.android.activities.LaunchScreenActivity;
import com.ixrovex.android.fragments.GroupListFragment;
import com.ixrovex.android.utils.AppConstants;
import com.ixrovex.android.utils.AppPreferences;
import com.ixrovex.android.utils.HttpHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log out from the group list's menu. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** FCM can't register here (no Google services): the device is registered as SendFCMTokenIntentService does it. */
    private void registerDevice() {
        // The headers and the form parameters are built separately: the token goes in the
        // x-access-token header, and the device fields are sent as POST parameters.
        HashMap<String, String> headers = new HashMap<>(), params = new HashMap<>();
        headers.put("x-access-token", SignUpAndSignInTest.token());
        params.put("uniqueID", "logout-test");
        params.put("system", "android");
        AtomicReference<String> answer = new AtomicReference<>();
        // The callback only stores the response body; the test thread polls for it below, because
        // the request completes asynchronously.
        HttpHelper.callPostWebService("https://api.backend.example/device/create", params, headers, new HttpHelper.OnHttpResponseListener() {
            public void onSuccess(String response) {
                answer.set(response);
            }

            public void onError(VolleyError error) {
                throw new AssertionError(error);
            }
        }, app);
        TestSupport.waitFor(() -> answer.get() != null);
        // The greedy leading .* means the last "id":digits in the body is captured:
        // {"id":42,"system":"android"} gives "42". If nothing matches, replaceAll leaves the whole
        // body unchanged. The result is stored as the device id preference.
        AppPreferences.set(AppConstants.PREFS_NOTIFICATION_DEVICE_ID, answer.get().replaceAll(".*\"id\":(\\d+).*", "$1"), app);
    }

    @Test
    public void logoutEndsTheSessionOnTheServerAndForgetsTheUserHere() {
        TestSupport.signedIn("j10@mail.example");
        TestSupport.newGroup("Team");
        Activity home = SignUpAndSignInTest.signIn("j10@mail.example", "secret1");
        registerDevice();
        // The token is read before logout, because logout must clear the stored copy (checked
        // below) while the old value is still needed to ask the server.
        String token = SignUpAndSignInTest.token();
        SQLiteDatabase db = BaseDataBaseHandler.getInstance().getWritableDatabase();
        String[] tables = {"messages", "dm_messages", "pending_message"};
        // One row per table, so a count of zero afterwards proves that logout emptied each table
        // and did not just find them empty.
        for (String table : tables) db.execSQL("INSERT INTO " + table + " (message_id) VALUES ('1')");
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        notifications.notify(5, new Notification());

        // Logout is reached the way a user reaches it: through the header menu of whichever
        // fragment is the GroupListFragment.
        for (Fragment page : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            if (page instanceof GroupListFragment) {
                ((Toolbar) page.getView().findViewById(R.id.header)).getMenu().performIdentifierAction(R.id.action_logout, 0);
            }
        }
        TestSupport.waitFor(home::isFinishing);
        assertTrue(TestSupport.follow(home) instanceof LaunchScreenActivity);
        // Using the pre-logout token, the server must now answer "refused", so the session ended
        // on the server too, not only on the device.
        assertEquals("refused", SignUpAndSignInTest.me(token));
        assertFalse(AppPreferences.getBoolean(AppConstants.PREFS_IS_LOGGED_IN, true, app));
        assertEquals("", AppPreferences.getString(AppConstants.PREFS_TOKEN, "", app));
        for (String table : tables) assertEquals(table, 0, DatabaseUtils.queryNumEntries(db, table));
        assertEquals(0, shadowOf(notifications).size());
    }
}
