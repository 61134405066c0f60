package com.ixrovex.android.home;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ixrovex.android.MainActivity;
import com.ixrovex.android.R;
import com.ixrovex.android.StartApp;
import com.ixrovex.android.TestSupport;
import com.ixrovex.android.activities.HomeActivity;
import com.ixrovex.android.model.Group;
import com.ixrovex.android.model.InviteMember;
import com.ixrovex.android.model.Login;
import com.ixrovex.android.utils.AppConstants;
import com.ixrovex.android.utils.AppUtilityMethods;
import com.ixrovex.android.webservices.GroupWS;
import com.ixrovex.android.webservices.LoginWS;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** What the calendar and direct-message tests share: an account with a group and friends, the app started on its home pages. */
final class Home {
    final Group group;
    final Login me;
    final String email;

    /** Ann Lee, signed in with a group of hers, in a new app process (no singleton or socket of an earlier test's user). */
    Home(String email, String groupName) {
        this.email = email;
        me = TestSupport.signedIn(email);
        group = TestSupport.newGroup(groupName);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    String token() {
        return me.getToken();
    }

    String id() {
        return me.getUser().getUserId();
    }

    /** A new account that Ann invites to her group and that accepts with its own token: a friend. */
    Login friend(String email, String first, String last) {
        Login f = TestSupport.newAccount(email, "secret1", first, last);
        InviteMember m = new InviteMember();
        m.setEmail(email);
        AtomicReference<Group> r = new AtomicReference<>();
        new GroupWS(app()).inviteMembersToGroup(token(), group.getId(), List.of(m), r::set);
        TestSupport.waitFor(() -> r.get() != null);
        r.set(null);
        new GroupWS(app()).respondToInvitation(f.getToken(), group.getId(), true, r::set);
        TestSupport.waitFor(() -> r.get() != null);
        return f;
    }

    /** Ann signs in again (she has a group now, so the app opens at home) and starts the app. */
    HomeActivity start() {
        AtomicReference<Login> login = new AtomicReference<>();
        new LoginWS(app()).login(email, "secret1", login::set);
        TestSupport.waitFor(() -> login.get() != null);
        AppUtilityMethods.loginSuccessFull(email, "secret1", login.get(), Robolectric.buildActivity(Activity.class).setup().get(),
                AppConstants.FROM_SIGNIN_ACTIVITY);
        HomeActivity home = launch();
        TestSupport.waitFor(() -> TestSupport.backend().online(Integer.parseInt(login.get().getUser().getUserId())));
        return home;
    }

    /** Starts the app from its launcher activity, as after the process was killed. */
    static HomeActivity launch() {
        while (shadowOf(app()).getNextStartedActivity() != null) ;
        return (HomeActivity) TestSupport.follow(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /** Swipes the home pager to a page. */
    static void swipe(HomeActivity home, int page) {
        ((ViewPager) home.findViewById(R.id.container)).setCurrentItem(page);
        ShadowLooper.idleMainLooper();
    }

    static int page(HomeActivity home) {
        return ((ViewPager) home.findViewById(R.id.container)).getCurrentItem();
    }

    static View view(HomeActivity home, Class<? extends Fragment> type) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f.getView();
        return null;
    }

    /** The texts a view shows, in order. */
    static List<String> texts(View v) {
        return Arrays.asList(StartApp.describe(v).replace("  text: ", "").split("\n"));
    }

    /** The row of a list that shows this text. */
    static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        return null;
    }

    static List<String> rows(RecyclerView list, int id) {
        String[] t = new String[list.getChildCount()];
        for (int i = 0; i < t.length; i++) t[i] = String.valueOf(((android.widget.TextView) list.getChildAt(i).findViewById(id)).getText());
        return Arrays.asList(t);
    }

    /** waitFor while the app's clock moves on, so its delayed steps run. */
    static void waitAdvancing(BooleanSupplier condition) {
        TestSupport.waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }
}
