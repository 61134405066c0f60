package com.ixrovex.android.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.util.Linkify;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.ixrovex.android.R;
import com.ixrovex.android.db.DatabaseHandler;

import net.danlew.android.joda.JodaTimeAndroid;

public class AppSingleton extends Application {

    public boolean mIsInBackground = true;
    public Activity currentActivity = null;
    private Handler handler;
    private Runnable runnable;
    private static Context context;

    /**
     * Initializing image loader
     *
     * @param context Context
     */
    public static void initImageLoader(Context context) {
        // LIFO loads the most recently requested images first. Thread priority is 5 - 2 = 3, below
        // normal. Memory keeps one size per image, and disk files are named by MD5 of the URI.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO).build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * This method is called when the application is being launched.
     * Registers LifeCycle Monitor and NetworkChangeReceiver.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Database initialisation
        DatabaseHandler.initialise(getApplicationContext());

        // Joda time initialisation
        JodaTimeAndroid.init(getApplicationContext());

        // Image cache initialisation
        initImageLoader(getApplicationContext());

        // Registers the LiveCycle Monitor
        ApplicationLifecycleMonitor lifecycleMonitor = new ApplicationLifecycleMonitor();
        registerComponentCallbacks(lifecycleMonitor);
        registerActivityLifecycleCallbacks(lifecycleMonitor);

        // Registers Network Change Receiver
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        NetworkChangeReceiver networkChangeReceiver = new NetworkChangeReceiver();
        // Registered on the application, so broadcasts arrive for as long as the process lives.
        registerReceiver(networkChangeReceiver, intentFilter);

        // Network Reconnection handler to handle Network State
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                // Clears any other pending post of this runnable so each delayed check runs once.
                handler.removeCallbacks(runnable);

                // If still disconnected, a DialogBox with Reopen App message will appear
                if (!mIsInBackground && currentActivity != null && AppPreferences.getBoolean("prefs_is_logged_in", false, getApplicationContext())) {

                    // Status 0 is treated as no connection, the same rule the receiver uses to
                    // start the delay.
                    if (NetworkUtil.getConnectivityStatusString(getApplicationContext()) == 0) {
                        Log.e("RConnection", "Not connected");
                        // A dialog is not shown on an activity that is already going away.
                        if (!currentActivity.isFinishing()) {
                            showReopenAppDialog(currentActivity);
                        }
                    } else {
                        Log.e("RConnection", "Connected");
                        // Once connected again, the socket is re-established on the current
                        // activity.
                        AppUtilityMethods.checkAndEstablishSocketConnection(currentActivity);
                    }
                }
            }
        };

        // getContext() returns null until this line runs and again after onTerminate.
        context = getApplicationContext();
        // Creates the notification channel on Oreo and above
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel that already exists is allowed, so this runs on every launch.
            NotificationChannel channel = new NotificationChannel("my_channel_01", "Notification", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public void onTerminate() {
        // Clearing context
        context = null;
        super.onTerminate();
    }

    /**
     * This receiver is used to get when the network goes from any state to any state.
     * It is used when connection is lost and to notify the user about opening the application.
     * <p>
     * It delays the showing the user to open the application by a count of 15 seconds for switching between network states from any state to any state.
     */
    public class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {
            int networkStatus = NetworkUtil.getConnectivityStatusString(context);

            // Wi-Fi state broadcasts also reach this receiver, but only connectivity broadcasts
            // change anything.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                if (networkStatus == 0) {
                    Log.e("Connection", "Not connected");
                    // The delayed check is queued only while in foreground. The runnable checks
                    // the login state itself when it runs.
                    if (!mIsInBackground && currentActivity != null) {

                        if (handler != null && runnable != null) {
                            handler.removeCallbacks(runnable);
                            // Removing before posting restarts the 15-second window instead of
                            // queueing a second check. Disconnects at 0 s and 10 s give one check
                            // at 25 s.
                            handler.postDelayed(runnable, 15000);
                        }

                        // Toast message is shown When connection is lost for User still logged in
                        if (AppPreferences.getBoolean("prefs_is_logged_in", false, getApplicationContext())) {
                            Toast.makeText(currentActivity, currentActivity.getString(R.string.lost_connection), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Log.e("Connection", "Connected");
                    if (handler != null && runnable != null) {
                        // Reconnecting cancels the pending check, so the dialog appears only if no
                        // connection is back 15 seconds after the last disconnect broadcast.
                        handler.removeCallbacks(runnable);
                    }
                }
            }
        }
    }

    /**
     * This class is used to get when the application goes into foreground or background.
     * It is used to update values of current activity and to proceed network changes.
     */
    private class ApplicationLifecycleMonitor implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2  {

        @Override
        public void onTrimMemory(int level) {
            // When app goes to background
            if (level >= ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
                // TRIM_MEMORY_UI_HIDDEN and the levels above it, sent while the app is in
                // background, mark it as in background. The lower running levels set it as in
                // foreground.
                mIsInBackground = true;
                onAppGoesToBackground();
            } else {
                mIsInBackground = false;
            }
        }

        @Override
        public void onLowMemory() { /* Do nothing */ }

        /**
         * This method is called when Application goes in background from foreground.
         */
        public void onAppGoesToBackground() {
            Log.e("AppSingleton", "App goes to background");
        }

        /**
         * This method is called when Application comes from background to foreground
         */
        public void onAppComesFromBackground() {
            Log.e("AppSingleton", "App comes in foreground");
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) { /* Do nothing */ }

        /**
         * Unused Override
         */
        @Override
        public void onActivityDestroyed(Activity activity) { /* Do nothing */ }

        /**
         * Unused Override
         */
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) { /* Do nothing */ }

        /**
         * Unused Override
         */
        @Override
        public void onActivityStarted(Activity activity) { /* Do nothing */ }

        /**
         * Unused Override
         */
        @Override
        public void onActivityStopped(Activity activity) { /* Do nothing */ }

        /**
         * Unused Override
         */
        @Override
        public void onConfigurationChanged(Configuration newConfig) { /* Do nothing */ }

        /**
         * This method is called when any of the activity is resumed.
         *
         * @param activity the current activity that resumed.
         */
        @Override
        public void onActivityResumed(Activity activity) {
            // The flag is read before it is cleared, so the foreground change is detected once per
            // return.
            if (mIsInBackground) {
                // Was previously in background :: now in foreground
                onAppComesFromBackground();
            }
            mIsInBackground = false;
            // Holds the last resumed activity. Nothing in this class sets it back to null.
            currentActivity = activity;
        }

        @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
        @SuppressWarnings("deprecation")
        /**
         * This method is called when any of the activity is paused.
         * @param activity current activity paused.
         */
        @Override
        public void onActivityPaused(Activity activity) {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // isInteractive exists from API 20. Older devices fall back to the deprecated
            // isScreenOn.
            boolean isScreenOn = Build.VERSION.SDK_INT >= 20 ? powerManager.isInteractive() : powerManager.isScreenOn();

            // Pausing with the screen on leaves the flag alone, so switching activities does not
            // count as going to background.
            if (!isScreenOn) {
                mIsInBackground = true;
                onAppGoesToBackground();
            }
        }
    }

    /**
     * Shows a dialog asking the user to reopen the application; confirming closes all its activities.
     *
     * @param activity Activity -> Current active activity of the application.
     */
    private void showReopenAppDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setCancelable(false)
                .setMessage(getString(R.string.please_close))
                .setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // To clear all background activities of the application
                        activity.finishAffinity();

                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * This method is used to show a General Notification that has to be only shown on foreground of the application.
     * @param title The title of the notification.
     * @param mesage The message of the notification.
     */
    public void showGeneralNotificationDialog(final String title, final String mesage) {
        if (currentActivity == null) {
            return;
        }
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // State is checked again here because the activity or the flag may change before
                // the posted runnable runs.
                if (currentActivity != null && !mIsInBackground) {
                    showGeneralNotificationCommon(title,mesage,currentActivity);
                }
            }
        });
    }

    /**
     * This method is used to show the notification dialog with the specified details.
     * @param title The title of the notification.
     * @param message The message of the notification.
     * @param activity The activity that needs to be where the dialog should placed.
     */
    public void showGeneralNotificationCommon(final String title, final String message, final Activity activity) {
        final AlertDialog dialog = new AlertDialog.Builder(activity).setPositiveButton(android.R.string.ok, null).setTitle(title).setMessage(message).create();
        dialog.show();
        // The message view exists only after show(), so this lookup must come after it.
        TextView textView = dialog.findViewById(android.R.id.message);
        // Makes web addresses in the message tappable.
        Linkify.addLinks(textView, Linkify.WEB_URLS);
        textView.setLinksClickable(true);
    }

    /**
     * Method to return the context of the Application.
     * @return Returns the context of the application.
     */
    public static Context getContext() {
        return context;
    }
}
