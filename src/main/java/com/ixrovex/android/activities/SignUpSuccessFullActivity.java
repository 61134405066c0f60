/*
 * Shows the email saved by the sign-up screen and offers a button that opens the device's email
 * app. prepareViews reads the email from preferences with an empty default, so the line stays
 * blank if none was stored. The button builds a main-selector intent for the email category and
 * starts it only when some activity can handle it.
 */
package com.ixrovex.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.ixrovex.android.R;
import com.ixrovex.android.utils.AppFonts;
import com.ixrovex.android.utils.AppPreferences;

/**
 * "Check your inbox" step after sign-up. The activation link in the email opens
 * AccountActivationActivity; this screen can open the email app.
 */
public class SignUpSuccessFullActivity extends BaseActivity {

    private TextView txt_sign_up_success_title;
    private TextView txt_sign_up_success_email;
    private RippleView ripple_open_email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_success);
        initComponents();
        setHeader();
        setSkin();
        prepareViews();
        setListeners();
    }

    @Override
    protected void initComponents() {
        txt_sign_up_success_title = findViewById(R.id.txt_sign_up_success_title);
        txt_sign_up_success_email = findViewById(R.id.txt_sign_up_success_email);
        ripple_open_email = findViewById(R.id.ripple_open_email);
    }

    @Override
    protected void setHeader() {

    }

    @Override
    protected void setSkin() {
        // Only the title gets the bold font; the email line keeps its layout font.
        txt_sign_up_success_title.setTypeface(AppFonts.get("fonts/Lato-Bold.ttf", this));
    }

    @Override
    protected void prepareViews() {
        txt_sign_up_success_email.setText(AppPreferences.getString("prefs_temp_email", "", this));
    }

    @Override
    protected void setListeners() {
        ripple_open_email.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // ACTION_MAIN with CATEGORY_APP_EMAIL asks for an email app's main screen rather
                // than a compose screen.
                Intent intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_EMAIL);
                // NEW_TASK starts the email app in its own task instead of on top of this one.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Without an email app resolveActivity returns null and the tap does nothing;
                // startActivity would otherwise throw ActivityNotFoundException.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
        });
    }
}
