/*
 * Robolectric tests of how a signed-in home screen reacts when the active network goes away and
 * returns: a toast at once, a dialog after a wait that closes the app on confirmation, and the
 * app's socket reconnecting. Each test first signs in a fresh account and creates HomeActivity.
 * The network helper then swaps the shadow ConnectivityManager's active network before it
 * broadcasts, so receivers read the new state when the broadcast reaches them.
 */
package com.ixrovex.android.push;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.ixrovex.android.R;
import com.ixrovex.android.TestSupport;
import com.ixrovex.android.activities.HomeActivity;
import com.ixrovex.android.singletons.SocketSingleton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import io.socket.client.Socket;

import static com.ixrovex.android.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The warning when the connection drops, and the socket coming back with it. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private HomeActivity home;

    @Before
    public void signInAndOpenHome() {
        // A nanoTime email gives each run its own account, so nothing left by an earlier run's
        // user is reused.
        TestSupport.signedIn("net." + System.nanoTime() + "@push.example");
        // setup() takes the activity to resumed, so anything it registers on the way hears the
        // broadcasts below.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @Test
    public void lostConnectionWarnsThenAsksToReopenTheApp() {
        network(false, ConnectivityManager.CONNECTIVITY_ACTION);
        assertEquals(app.getString(R.string.lost_connection), ShadowToast.getTextOfLatestToast());
        // Moves the main looper's clock 15 seconds so a step posted with a delay runs; the dialog
        // is only expected after that wait.
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.please_close), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the click posted before checking that the activity finishes.
        ShadowLooper.idleMainLooper();
        assertTrue(home.isFinishing());
    }

    @Test
    public void aReturningConnectionCancelsTheDialogAndReconnectsTheSocket() {
        network(false, ConnectivityManager.CONNECTIVITY_ACTION);
        network(true, ConnectivityManager.CONNECTIVITY_ACTION);
        // The connection came back within the wait, so no dialog may appear once the same 15
        // seconds pass.
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        Socket socket = SocketSingleton.getInstance(app).getSocket();
        waitFor(socket::connected);
        network(false, ConnectivityManager.CONNECTIVITY_ACTION);
        // The shadowed network does not touch the socket's real connection, so the test drops it
        // itself to see the app reconnect it.
        socket.disconnect();
        waitFor(() -> !socket.connected());
        // This time the return is announced with the Wi-Fi state action, so both broadcasts are
        // covered.
        network(true, WifiManager.WIFI_STATE_CHANGED_ACTION);
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        waitFor(socket::connected);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Only toasts shown after the trim calls count; with the UI hidden and the app in the
        // background, a lost network is expected to show none.
        ShadowToast.reset();
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_BACKGROUND);
        network(false, ConnectivityManager.CONNECTIVITY_ACTION);
        assertEquals(0, ShadowToast.shownToastCount());
    }

    /** The system changes the active network and tells registered receivers with the given broadcast. */
    private void network(boolean up, String action) {
        NetworkInfo.State state = up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, state));
        app.sendBroadcast(new Intent(action));
        // Delivers the broadcast and whatever the receivers post before the caller checks.
        ShadowLooper.idleMainLooper();
    }
}
