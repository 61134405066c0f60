/*
 * MainActivity picks the first screen from the stored sign-up progress value and, at the home
 * step, from the login state and the last visited group. route() runs a fresh MainActivity through
 * setup and returns the intent it started; routeFor stores a progress value first and returns the
 * class that intent targets. Only the fresh-install test calls the backend and follows the route
 * to a real activity.
 */
package com.ixrovex.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ixrovex.android.activities.AccountActivationActivity;
import com.ixrovex.android.activities.GroupBoardActivity;
import com.ixrovex.android.activities.GroupTemplatesActivity;
import com.ixrovex.android.activities.HomeActivity;
import com.ixrovex.android.activities.InstructionScreenActivity;
import com.ixrovex.android.activities.LaunchScreenActivity;
import com.ixrovex.android.activities.SignUpActivity;
import com.ixrovex.android.activities.SignUpSuccessFullActivity;
import com.ixrovex.android.activities.SplashActivity;
import com.ixrovex.android.utils.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app opens where the user left the sign-up flow. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private Intent route() {
        // setup() drives the activity through create, start and resume, so the intent it fires at
        // startup is recorded before it is read here.
        return shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).getNextStartedActivity();
    }

    private Class<?> routeFor(int progress) {
        AppPreferences.set("prefs_login_sign_up", progress, context);
        return TestSupport.classOf(route());
    }

    @Test
    public void freshInstallOpensTheLaunchScreen() {
        TestSupport.backend();
        Activity screen = TestSupport.follow(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertTrue(screen instanceof LaunchScreenActivity);
    }

    @Test
    public void eachSignUpStepOpensItsScreen() {
        // Progress values 1 to 5 and 7 each map to their own screen; 6 is the home step and
        // depends on other state, as the next test shows.
        assertEquals(SignUpActivity.class, routeFor(1));
        assertEquals(AccountActivationActivity.class, routeFor(2));
        assertEquals(InstructionScreenActivity.class, routeFor(3));
        assertEquals(GroupTemplatesActivity.class, routeFor(4));
        assertEquals(SignUpSuccessFullActivity.class, routeFor(5));
        assertEquals(SplashActivity.class, routeFor(7));
    }

    @Test
    public void homeStepOpensTheLaunchScreenWhenLoggedOutAndTheLastGroupWhenLoggedIn() {
        // With progress 6 and no logged-in flag, the launch screen opens. With the flag set, home
        // opens, and once a last-visited group id and name are stored, that group's board opens
        // instead, with both passed as extras.
        assertEquals(LaunchScreenActivity.class, routeFor(6));
        AppPreferences.set("prefs_is_logged_in", true, context);
        assertEquals(HomeActivity.class, routeFor(6));
        AppPreferences.set("prefs_last_group_visit_id", "12", context);
        AppPreferences.set("prefs_last_group_visit_name", "Team", context);
        Intent board = route();
        assertEquals(GroupBoardActivity.class, TestSupport.classOf(board));
        assertEquals("12", board.getStringExtra("groupID"));
        assertEquals("Team", board.getStringExtra("groupName"));
        // MainActivity finishes itself after routing, so it does not stay on the back stack.
        assertTrue(Robolectric.buildActivity(MainActivity.class).setup().get().isFinishing());
    }
}
