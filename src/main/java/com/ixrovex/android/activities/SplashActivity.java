/*
 * Shows the app name in the bold font, then after a fixed delay starts the launch screen and
 * closes itself. The delayed task is posted on a handler the activity owns, and onDestroy removes
 * everything posted to it, so leaving the screen early cancels the pending switch.
 */
package com.ixrovex.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.ixrovex.android.R;
import com.ixrovex.android.utils.AppFonts;

/**
 * Branded screen shown when the saved sign-up progress is unknown. After a short pause it leads
 * to the launch screen, where sign-up or sign-in starts again.
 */
public class SplashActivity extends BaseActivity {

    /**
     * 1500 ms, one and a half seconds, before the launch screen takes over.
     */
    private static final long SPLASH_DELAY_MILLIS = 1500;

    private TextView txt_splash_app_name;

    /**
     * Created with the activity on the main thread, so the delayed task runs there.
     */
    private final Handler splashHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        initComponents();
        setHeader();
        setSkin();
        prepareViews();
        setListeners();
    }

    @Override
    protected void initComponents() {
        txt_splash_app_name = findViewById(R.id.txt_splash_app_name);
    }

    @Override
    protected void setHeader() {

    }

    @Override
    protected void setSkin() {
        txt_splash_app_name.setTypeface(AppFonts.get("fonts/Lato-Bold.ttf", this));
    }

    @Override
    protected void prepareViews() {
        splashHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashActivity.this, LaunchScreenActivity.class));
                // finish takes the splash off the back stack, so back from the launch screen does
                // not return to it.
                finish();
            }
        }, SPLASH_DELAY_MILLIS);
    }

    @Override
    protected void onDestroy() {
        // A null token matches every post, clearing all of this handler's pending work.
        splashHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void setListeners() {

    }
}
