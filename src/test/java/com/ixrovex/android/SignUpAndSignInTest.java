/*
 * Drives the sign-up, activation and sign-in screens in Robolectric against the backend
 * replacement, then checks the screen reached, stored preferences, toasts and the server's view of
 * the session. tap presses a RippleView, and send also waits out the loading overlay. signUp,
 * signIn and activate fill the fields, send, and pass the starting screen to TestSupport.follow,
 * which returns the last screen started, or the same screen when the server refuses. A sign-up
 * changes the backend.activationLink system property, which activate then opens as the emailed
 * link.
 */
package com.ixrovex.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.google.android.material.textfield.TextInputLayout;
import com.ixrovex.android.activities.AccountActivationActivity;
import com.ixrovex.android.activities.HomeActivity;
import com.ixrovex.android.activities.InstructionScreenActivity;
import com.ixrovex.android.activities.LaunchScreenActivity;
import com.ixrovex.android.activities.SignInActivity;
import com.ixrovex.android.activities.SignUpActivity;
import com.ixrovex.android.activities.SignUpSuccessFullActivity;
import com.ixrovex.android.model.Login;
import com.ixrovex.android.utils.AppConstants;
import com.ixrovex.android.utils.AppPreferences;
import com.ixrovex.android.utils.HttpHelper;
import com.ixrovex.android.webservices.LoginWS;
import com.android.volley.VolleyError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign up, check the inbox, activate from the emailed link, sign in; and their refusals. */
@RunWith(RobolectricTestRunner.class)
public class SignUpAndSignInTest {

    /**
     * Application context used for the package manager lookup and for reading preferences outside
     * any screen.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Taps a RippleView as a finger does and draws its ripple to the end, where it reports completion. */
    static void tap(Activity activity, int id) {
        // The id must name a RippleView; findViewById is cast to it by assignment, so any other
        // view type fails with a ClassCastException.
        RippleView ripple = activity.findViewById(id);
        long t = SystemClock.uptimeMillis();
        // A DOWN then an UP 10 ms later at (1, 1), with no meta state, reads as a short tap rather
        // than a long press.
        ripple.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ripple.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, 1, 0));
        // A 1x1 bitmap is enough, since the drawing is only there to advance the ripple, not to be
        // looked at.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // Each draw advances the ripple animation; 200 passes run it to its end, and the
        // completion the screen listens for only comes then, so fewer passes could leave the tap
        // unhandled.
        for (int i = 0; i < 200; i++) ripple.draw(canvas);
    }

    /** Taps the ripple and waits for the server's answer, while the screen shows its progress overlay. */
    static void send(Activity activity, int ripple) {
        tap(activity, ripple);
        // Runs the main looper until the loading overlay is hidden again, which is when the screen
        // has its server answer and may have started the next activity.
        TestSupport.waitFor(() -> activity.findViewById(R.id.dialog_loading).getVisibility() != View.VISIBLE);
    }

    static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    /**
     * Returns the sign-up screen reached from the launch screen by the create-account ripple.
     */
    private static Activity signUpScreen() {
        TestSupport.backend();
        // MainActivity routes by saved progress, so following it lands on the launch screen in a
        // fresh test.
        Activity launch = TestSupport.follow(Robolectric.buildActivity(MainActivity.class).setup().get());
        tap(launch, R.id.ripple_launch_create_account);
        // Follows the activity the create-account tap started, giving the sign-up screen.
        return TestSupport.follow(launch);
    }

    /**
     * Returns the inbox step on success; on refusal nothing is started and the sign-up screen
     * itself comes back.
     */
    private static Activity signUp(String email) {
        Activity signUp = signUpScreen();
        type(signUp, R.id.edt_sign_up_email, email);
        send(signUp, R.id.ripple_sign_up);
        return TestSupport.follow(signUp);
    }

    private static Activity signInScreen() {
        TestSupport.backend();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        // Built directly instead of through MainActivity, because after a sign-up MainActivity
        // reopens the inbox step and never shows this screen.
        Activity launch = Robolectric.buildActivity(LaunchScreenActivity.class).setup().get();
        launch.findViewById(R.id.txt_launch_login).performClick();
        return TestSupport.follow(launch);
    }

    /**
     * Returns InstructionScreenActivity or HomeActivity after a sign-in, or the sign-in screen
     * itself when the server refuses.
     */
    static Activity signIn(String email, String password) {
        Activity signIn = signInScreen();
        type(signIn, R.id.edt_sign_in_email, email);
        type(signIn, R.id.edt_sign_in_password, password);
        send(signIn, R.id.ripple_sign_in);
        return TestSupport.follow(signIn);
    }

    private Activity activationScreen(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // Resolves the link the way the system would, so the assertion below fails if the manifest
        // does not route such links to the activation screen.
        ResolveInfo target = context.getPackageManager().resolveActivity(view, 0);
        assertEquals(AccountActivationActivity.class.getName(), target.activityInfo.name);
        // setClassName makes the intent explicit, so the activity is built with the link as its
        // data.
        return Robolectric.buildActivity(AccountActivationActivity.class, view.setClassName(context, target.activityInfo.name)).setup().get();
    }

    /**
     * Fills the activation form with fixed names and the given password; returns
     * InstructionScreenActivity on success or the activation screen on refusal.
     */
    private Activity activate(String link, String password) {
        Activity activation = activationScreen(link);
        type(activation, R.id.edt_activate_firstname, "Ann");
        type(activation, R.id.edt_activate_lastname, "Lee");
        type(activation, R.id.edt_activate_password, password);
        send(activation, R.id.ripple_activate);
        return TestSupport.follow(activation);
    }

    static String token() {
        // Empty string when no session has been stored.
        return AppPreferences.getString(AppConstants.PREFS_TOKEN, "", RuntimeEnvironment.getApplication());
    }

    /** The user of the session as the server tells it, or "refused". */
    static String me(String token) {
        Context context = RuntimeEnvironment.getApplication();
        AtomicReference<String> answer = new AtomicReference<>();
        HashMap<String, String> headers = new HashMap<>();
        // The session is passed in this header; an empty or cleared token reaches the onError
        // path.
        headers.put("x-access-token", token);
        HttpHelper.callGetWebService("https://www.backend.example/user/information", null, headers, new HttpHelper.OnHttpResponseListener() {
            public void onSuccess(String response) {
                answer.set(response);
            }

            public void onError(VolleyError error) {
                answer.set("refused");
            }
        }, context);
        // Runs the main looper, where the HTTP answer is delivered, until one of the callbacks has
        // fired.
        TestSupport.waitFor(() -> answer.get() != null);
        return answer.get();
    }

    @Test
    public void signUpWithAnEmailLeadsToTheInboxStepWhereTheAppReopens() {
        // Kept to show that this sign-up wrote a new activation link rather than reusing an
        // earlier test's.
        String before = System.getProperty("backend.activationLink");
        Activity inbox = signUp("j02@mail.example");
        assertTrue(inbox instanceof SignUpSuccessFullActivity);
        assertEquals("j02@mail.example", ((TextView) inbox.findViewById(R.id.txt_sign_up_success_email)).getText().toString());
        assertNotEquals(before, System.getProperty("backend.activationLink"));
        // Reopening the app from MainActivity lands on the inbox step again, so the progress saved
        // at sign-up survives a restart.
        assertTrue(TestSupport.follow(Robolectric.buildActivity(MainActivity.class).setup().get()) instanceof SignUpSuccessFullActivity);
    }

    @Test
    public void theEmailedLinkActivatesTheAccountAndOpensTheInstructions() {
        signUp("j04@mail.example");
        // The link written by this sign-up is opened as the mail would open it.
        assertTrue(activate(System.getProperty("backend.activationLink"), "secret4") instanceof InstructionScreenActivity);
        assertTrue(AppPreferences.getBoolean(AppConstants.PREFS_IS_LOGGED_IN, false, context));
        // The server knows the session token stored at activation and answers with the first name
        // typed into the form.
        assertTrue(me(token()).contains("Ann"));
        AtomicReference<Login> login = new AtomicReference<>();
        // A fresh login with the password chosen at activation proves the server stored it.
        new LoginWS(context).login("j04@mail.example", "secret4", login::set);
        TestSupport.waitFor(() -> login.get() != null);
        assertTrue(login.get().isSuccess());
    }

    @Test
    public void signInOpensTheInstructionsForANewUserAndHomeOtherwise() {
        // The account is made through the app's calls without the UI, so the sign-in screen is the
        // first screen used.
        TestSupport.newAccount("j05@mail.example", "secret5", "Ann", "Lee");
        // With no group yet, sign-in leads to the instructions.
        assertTrue(signIn("j05@mail.example", "secret5") instanceof InstructionScreenActivity);
        assertTrue(me(token()).contains("j05@mail.example"));
        TestSupport.newGroup("Team");
        // Once the user has a group, the same sign-in leads to home and saves progress as the home
        // value.
        assertTrue(signIn("j05@mail.example", "secret5") instanceof HomeActivity);
        assertEquals(AppConstants.PROGRESS_HOME_VALUE, AppPreferences.getInt(AppConstants.PREF_PROGRESS_SIGNUP, 0, context));
    }

    @Test
    public void anEmptyFieldShowsItsErrorUntilItIsFilled() {
        Activity signUp = signUpScreen();
        TextInputLayout email = signUp.findViewById(R.id.til_sign_up_email);
        // Empty email: blank error. A text without a valid address form gets the invalid-email
        // error instead.
        tap(signUp, R.id.ripple_sign_up);
        assertEquals(signUp.getString(R.string.error_blank_email), email.getError());
        type(signUp, R.id.edt_sign_up_email, "ann");
        tap(signUp, R.id.ripple_sign_up);
        assertEquals(signUp.getString(R.string.no_valid_email), email.getError());

        // Built without a link, which is enough here because each tap below stops at validation
        // before any call is made.
        Activity activation = Robolectric.buildActivity(AccountActivationActivity.class).setup().get();
        EditText first = activation.findViewById(R.id.edt_activate_firstname), last = activation.findViewById(R.id.edt_activate_lastname);
        tap(activation, R.id.ripple_activate);
        assertEquals(activation.getString(R.string.error_blank_firstname), first.getError());
        type(activation, R.id.edt_activate_firstname, "Ann");
        // Typing into the field clears its error at once, before the next tap.
        assertNull(first.getError());
        tap(activation, R.id.ripple_activate);
        // Errors appear one field at a time in form order: first name, then last name, then
        // password.
        assertEquals(activation.getString(R.string.error_blank_lastname), last.getError());
        type(activation, R.id.edt_activate_lastname, "Lee");
        assertNull(last.getError());
        tap(activation, R.id.ripple_activate);
        assertEquals(activation.getString(R.string.error_blank_password), ((EditText) activation.findViewById(R.id.edt_activate_password)).getError());

        Activity signIn = signInScreen();
        tap(signIn, R.id.ripple_sign_in);
        assertEquals(signIn.getString(R.string.error_blank_email), ((TextInputLayout) signIn.findViewById(R.id.til_sign_in_email)).getError());
        type(signIn, R.id.edt_sign_in_email, "ann@mail.example");
        tap(signIn, R.id.ripple_sign_in);
        assertEquals(signIn.getString(R.string.error_blank_password), ((TextInputLayout) signIn.findViewById(R.id.til_sign_in_password)).getError());
        // Every tap failed validation, so none of the three screens started another activity.
        for (Activity screen : new Activity[]{signUp, activation, signIn}) assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aRefusalShowsTheServersMessageAndKeepsTheUserSignedOut() {
        TestSupport.newAccount("refused@mail.example", "secret1", "Ann", "Lee");
        // The wrong password keeps the user on the sign-in screen and shows the server's message
        // as a toast.
        assertTrue(signIn("refused@mail.example", "wrong") instanceof SignInActivity);
        assertEquals("Wrong email or password.", ShadowToast.getTextOfLatestToast());
        // The address is already registered, so sign-up is refused and stays on its screen.
        assertTrue(signUp("refused@mail.example") instanceof SignUpActivity);
        assertEquals("This email is already registered. Please sign in.", ShadowToast.getTextOfLatestToast());
        // The property still holds the link made by newAccount, which was used for its activation,
        // so opening it again is refused.
        assertTrue(activate(System.getProperty("backend.activationLink"), "secret2") instanceof AccountActivationActivity);
        assertEquals("This activation link is not valid any more.", ShadowToast.getTextOfLatestToast());
        assertFalse(AppPreferences.getBoolean(AppConstants.PREFS_IS_LOGGED_IN, false, context));
    }
}
