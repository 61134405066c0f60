package com.ixrovex.android.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ixrovex.android.utils.AppSingleton;

/**
 * The subclass's onCreate calls these setup steps. AssignedToActivity runs them in declaration
 * order.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected abstract void initComponents();

    protected abstract void setHeader();

    protected abstract void setSkin();

    protected abstract void prepareViews();

    protected abstract void setListeners();

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showGenericNotification(intent);
    }

    /**
     * Shows the announcement that a tapped "generic" push carries. onNewIntent calls it for a
     * running activity; the activity that the push starts calls it from onCreate.
     */
    protected void showGenericNotification(Intent intent) {
        // The cast requires the application class to be AppSingleton.
        AppSingleton appSingleton = (AppSingleton) getApplication();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            String objectType = intent.getStringExtra("objectType");
            if (objectType != null) {
                // Only "generic" pushes show a notification. Other object types are ignored here.
                if (objectType.equalsIgnoreCase("generic")) {
                    appSingleton.showGeneralNotificationCommon(intent.getStringExtra("title"), intent.getStringExtra("message"), this);
                }

            }
        }

    }
}
