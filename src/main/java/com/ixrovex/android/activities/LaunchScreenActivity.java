/*
 * Shows the entry screen, where three labels share one regular typeface and lead the user onward.
 * Tapping the login label opens SignInActivity, and the end of the ripple animation on the
 * create-account view opens SignUpActivity. onCreate runs the BaseActivity hooks in a fixed order,
 * and initComponents must run first because it binds the views and loads the typeface that
 * prepareViews applies. For Facebook sign-in, signInToFacebook sends the social profile through
 * the login web-service client. On a non-null Login it seeds the first-login and rating-dialog
 * preferences and then calls the shared login-success routine.
 */
package com.ixrovex.android.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.andexert.library.RippleView;
import com.ixrovex.android.R;
import com.ixrovex.android.model.Login;
import com.ixrovex.android.model.SocialMedia;
import com.ixrovex.android.utils.AppConstants;
import com.ixrovex.android.utils.AppFonts;
import com.ixrovex.android.utils.AppPreferences;
import com.ixrovex.android.utils.AppProgressDialog;
import com.ixrovex.android.utils.AppUtilityMethods;
import com.ixrovex.android.webservices.LoginWS;

public class LaunchScreenActivity extends BaseActivity {


    /**
     * Loaded once in initComponents and applied to all three labels in prepareViews.
     */
    private Typeface regularTypeface;
    @BindView(R.id.txt_launch_create_account)
    TextView txt_launch_create_account;
    @BindView(R.id.txt_launch_already_have_account)
    TextView txt_launch_already_have_account;

    @BindView(R.id.txt_launch_login)
    TextView txt_launch_login;
    @BindView(R.id.ripple_launch_create_account)
    RippleView ripple_launch_create_account;


    /**
     * Client for the login web service; in this class only signInToFacebook calls it.
     */
    private LoginWS loginWS;

    private AppProgressDialog appProgressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch_screen);
        // Must run before prepareViews and setListeners, because the bound view fields stay null
        // until ButterKnife.bind runs here.
        initComponents();
        setHeader();
        setSkin();
        prepareViews();
        setListeners();
    }

    @Override
    protected void initComponents() {
        // Fills every @BindView field through LaunchScreenActivity_ViewBinding, which throws at
        // this point if a required view id is missing from the layout.
        ButterKnife.bind(LaunchScreenActivity.this);
        regularTypeface = AppFonts.get("fonts/Lato-Regular.ttf", this);
        loginWS = new LoginWS(this);
        // Works only after setContentView, since the dialog wraps the layout's dialog_loading
        // view.
        appProgressDialog = new AppProgressDialog(this, findViewById(R.id.dialog_loading));
    }

    @Override
    protected void setHeader() {

    }

    @Override
    protected void prepareViews() {

        txt_launch_create_account.setTypeface(regularTypeface);
        txt_launch_already_have_account.setTypeface(regularTypeface);
        txt_launch_login.setTypeface(regularTypeface);
    }

    @Override
    protected void setSkin() {

    }

    @Override
    protected void setListeners() {

        txt_launch_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent signInIntent = new Intent(LaunchScreenActivity.this, SignInActivity.class);
                startActivity(signInIntent);
            }
        });

        // The sign-up screen opens when the ripple completes rather than on the raw click, so the
        // animation plays out before the next activity starts.
        ripple_launch_create_account.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {

                Intent signUpIntent = new Intent(LaunchScreenActivity.this, SignUpActivity.class);
                startActivity(signUpIntent);
            }
        });

    }

    /**
     * Sends a login request only when the profile carries a non-null, non-empty email;
     * equalsIgnoreCase("") serves as the emptiness test.
     */
    private void signInToFacebook(final SocialMedia mSocialMedia) {

        //When Email which we Get from Facebook not Null then call api for login with
        //Facebook
        if (mSocialMedia.getEmail() != null && !mSocialMedia.getEmail().equalsIgnoreCase("")) {
            loginWS.loginWithFacebook(mSocialMedia, new LoginWS.onLoginResponseListener() {
                @Override
                public void onLoginResponse(Login login) {

                    // A null Login means the request failed, so no preference is written and no
                    // navigation happens.
                    if (login != null) {
                        AppPreferences mAppPreferences = new AppPreferences();
                        // The same timestamp feeds both the first-login time and the rating-dialog
                        // base time, so the two start equal.
                        long applicationInstallTime = System.currentTimeMillis();
                        // Setting firstTimeAppLoginTime with current time.
                        AppPreferences.setFirstTimeAppLoginTime("firstTimeAppLoginTime",
                                applicationInstallTime, LaunchScreenActivity.this);
                        AppPreferences.set("prefs_rating-dialog_required_time_difference",
                                AppConstants.TIME_DIFFERENCE_SHOW_RATING_DIALOG_VALUE, LaunchScreenActivity.this);
                        AppPreferences.set("prefs_rating-dialog_time", applicationInstallTime, LaunchScreenActivity.this);
                        // added this bool for check for first time.
                        AppPreferences.setBoolean("isFirstTime", true, LaunchScreenActivity.this);
                        AppPreferences.setBoolean("showRatingDialog", true, LaunchScreenActivity.this);
                        // Passes the Facebook email with an empty string as the second argument,
                        // and tags the call with FROM_FACEBOOK_SIGNIN so the shared routine knows
                        // the login source.
                        AppUtilityMethods.loginSuccessFull(mSocialMedia.getEmail(), "", login, LaunchScreenActivity.this,
                                AppConstants.FROM_FACEBOOK_SIGNIN);
                    }

                }
            });

        } else {
            // Without a usable email no request is sent, and a long toast explains that email
            // access is needed.
            Toast.makeText(LaunchScreenActivity.this, getString(R.string.error_fb_email_access), Toast.LENGTH_LONG).show();
        }
    }


}
