package com.ixrovex.android;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.ixrovex.android.activities.HomeActivity;
import com.ixrovex.android.model.Group;
import com.ixrovex.android.model.Login;
import com.ixrovex.android.singletons.ChannelSingleton;
import com.ixrovex.android.singletons.GroupSingleton;
import com.ixrovex.android.singletons.SocketSingleton;
import com.ixrovex.android.singletons.TodoSingleton;
import com.ixrovex.android.utils.AppConstants;
import com.ixrovex.android.utils.AppPreferences;
import com.ixrovex.android.utils.AppUtilityMethods;
import com.ixrovex.android.webservices.FolderAndResourceWS;
import com.ixrovex.android.webservices.GroupWS;
import com.ixrovex.android.webservices.LoginWS;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONObject;
import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import backend.Backend;
import io.socket.client.Socket;

import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the backend replacement, waiting for its answers, accounts, and following screens. */
public final class TestSupport {

    private TestSupport() {
    }

    public static Backend backend() {
        try {
            return Backend.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper, where the app's network answers arrive, until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Makes an activated account through the app's own sign-up and activation calls; returns the login answer. */
    public static Login newAccount(String email, String password, String firstName, String lastName) {
        backend();
        AtomicReference<Login> signUp = new AtomicReference<>(), activate = new AtomicReference<>();
        new LoginWS(RuntimeEnvironment.getApplication()).signUp(email, signUp::set);
        waitFor(() -> signUp.get() != null);
        Uri link = Uri.parse(System.getProperty("backend.activationLink"));
        new LoginWS(RuntimeEnvironment.getApplication()).activateAccount(link.getQueryParameter("id"), link.getQueryParameter("signupCode"),
                firstName, lastName, password, activate::set);
        waitFor(() -> activate.get() != null);
        return activate.get();
    }

    /**
     * Makes an account and signs it in the way SignInActivity does: the app's login call, then
     * AppUtilityMethods.loginSuccessFull, which stores the session. Returns the login answer.
     */
    public static Login signedIn(String email) {
        // A new app process: no socket, cached groups, broadcast receivers or FileProvider roots of an earlier test
        Application app = RuntimeEnvironment.getApplication();
        SocketSingleton.getInstance(app).disconnectAndDeleteConnection();
        GroupSingleton.getInstance().destroyInstance();
        ChannelSingleton.getInstance().destroyInstance();
        TodoSingleton.getInstance(app).destroyInstance();
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        newAccount(email, "secret1", "Ann", "Lee");
        AtomicReference<Login> login = new AtomicReference<>();
        new LoginWS(RuntimeEnvironment.getApplication()).login(email, "secret1", login::set);
        waitFor(() -> login.get() != null);
        AppUtilityMethods.loginSuccessFull(email, "secret1", login.get(),
                Robolectric.buildActivity(Activity.class).setup().get(), AppConstants.FROM_SIGNIN_ACTIVITY);
        return login.get();
    }

    /** Makes a group of the signed-in user through the app's own call, as CreateGroupActivity does. */
    public static Group newGroup(String name) {
        AtomicReference<Group> group = new AtomicReference<>();
        new GroupWS(RuntimeEnvironment.getApplication()).createGroup(AppPreferences.getString(AppConstants.PREFS_TOKEN, "",
                RuntimeEnvironment.getApplication()), name, "Team", "icon_groupicon_star", null, group::set);
        waitFor(() -> group.get() != null);
        return group.get();
    }

    /** Adds a web link to a group's folder ("null": its top level) through the app's own call. */
    public static void link(String token, String group, String folder, String name, String address) {
        AtomicBoolean done = new AtomicBoolean();
        new FolderAndResourceWS(RuntimeEnvironment.getApplication()).createLinkResource(token, group, folder, name, address, r -> done.set(true));
        waitFor(done::get);
    }

    /** Starts each activity that the given one starts, until one starts none, and returns the last. */
    public static Activity follow(Activity activity) {
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            activity = Robolectric.buildActivity(classOf(next), next).setup().get();
            ShadowLooper.idleMainLooper();
        }
        return activity;
    }

    @SuppressWarnings("unchecked")
    public static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new account signed in past onboarding, on the home screen. */
    public static HomeActivity home(String email) {
        signedIn(email);
        return openHome();
    }

    /** Opens the app on the signed-in user's home screen, with a socket of its own (earlier screens' broadcasts dropped). */
    public static HomeActivity openHome() {
        Application app = RuntimeEnvironment.getApplication();
        SocketSingleton.getInstance(app).disconnectAndDeleteConnection();
        GroupSingleton.getInstance().destroyInstance();
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        AppPreferences.set(AppConstants.PREF_PROGRESS_SIGNUP, AppConstants.PROGRESS_HOME_VALUE, app);
        shadowOf(app).clearNextStartedActivities();
        HomeActivity home = (HomeActivity) follow(Robolectric.buildActivity(MainActivity.class).setup().get());
        AtomicBoolean registered = new AtomicBoolean();
        Socket socket = SocketSingleton.getInstance(app).getSocket();
        socket.once("authenticated", args -> registered.set(true));
        socket.emit("authenticate", new JSONObject(Map.of("token", AppPreferences.getString(AppConstants.PREFS_TOKEN, "", app))));
        waitFor(registered::get);
        return home;
    }
}
