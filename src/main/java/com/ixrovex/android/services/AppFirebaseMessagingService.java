/*
 * Receives Firebase data messages and turns each into one outcome: stored profile and notification
 * settings, a generic notification or in-app dialog, a chat notification, or nothing.
 * onMessageReceived builds a trace of the payload and hands the message to sendNotification.
 * sendNotification branches on objectType and, while the app is in the foreground, compares the
 * payload's groupID and channelID with the static AppConstants fields that describe the open
 * screen. Chat notifications are keyed by channel or group id, so a newer one replaces the older
 * one. The sound preference written by private updates is read back whenever a notification is
 * built.
 */
package com.ixrovex.android.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ixrovex.android.R;
import com.ixrovex.android.activities.GroupBoardActivity;
import com.ixrovex.android.activities.HomeActivity;
import com.ixrovex.android.utils.AppConstants;
import com.ixrovex.android.utils.AppPreferences;
import com.ixrovex.android.utils.AppSingleton;

import java.util.ArrayList;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONObject;

public class AppFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Runs once for each incoming message, with no thread hop. Any exception from sendNotification
     * is caught below and ends handling of that message; this includes a missing objectType or a
     * non-numeric id.
     */
    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage)
    {
        Log.d(TAG, "onMessageReceived() called with: remoteMessage = [" + remoteMessage + "]");

        // Collects "key:  value, " pairs in the map's iteration order. For example, data
        // {groupID=7, title=Hi} gives "groupID:  7, title:  Hi, ". The trace is only passed to
        // showToast.
        final StringBuilder traces = new StringBuilder();

        // The cast requires the application object to be an AppSingleton; any other type throws
        // ClassCastException.
        final AppSingleton appSingleton = (AppSingleton) getApplication();
        // The keys are copied into a list before the loop, and the loop body re-reads getData() on
        // every pass, so the whole map is logged once per key.
        final ArrayList<String> keys = new ArrayList<>(remoteMessage.getData().keySet());

        for (String key : keys) {
            Log.d(TAG, "onMessageReceived() called with: remoteMessage = [" + remoteMessage.getData() + "]");
            traces.append(key).append(":  ").append(remoteMessage.getData().get(key)).
                    append(", ");
            Log.d(TAG, key + " : " + remoteMessage.getData().get(key));
        }

        final String mGroupId = remoteMessage.getData().get("groupID");
        final String mChannelId = remoteMessage.getData().get("channelID");
        final String object_type = remoteMessage.getData().get("objectType");

        // mIsInBackground is the same flag that sendNotification uses to choose between posting a
        // notification and applying the foreground suppression checks.
        if(appSingleton.mIsInBackground) {
            traces.append("App is in background:").append(", ");
        }

        // Only collects traces here; the filtering itself happens in sendNotification
        if (AppConstants.currentGroupID == null && AppConstants.currentChannelID == null) {
            traces.append("RETURN When currentGroupId and CurrentChannelId both are null").append(", ");
        }
        if (AppConstants.currentGroupID != null && AppConstants.currentGroupID.equalsIgnoreCase(mGroupId)) {
            traces.append("RETURN If current group is same as the notification received, and user is on same section/board, then don't generate notification").append(", ");
            AppConstants.currentGroupSection.equalsIgnoreCase(object_type);
        }

        if (AppConstants.currentChannelID != null && AppConstants.currentChannelID.equals(mChannelId)) {
            traces.append("RETURN Issue related with currentChannelId:currentChannelId= ").append(AppConstants.currentChannelID).append("and channelId from server= ")
                    .append(mChannelId).append(", ");
        }

        showToast("Getting notification event with data:" + traces.toString());

        try {
            sendNotification(remoteMessage);
        } catch (Exception e) {
            showToast("send notification exception:" + e.getMessage());
        }
    }



    /**
     * Order matters here. privateUpdate is handled first and generic messages next. Only the
     * remaining chat types reach the foreground suppression checks, the badge update and the
     * notification build. Every payload field is read as a string and may be null, but objectType
     * must be present because the first comparison dereferences it.
     */
    private void sendNotification(final RemoteMessage remoteMessage)
    {
        final String mGroupId = remoteMessage.getData().get("groupID");
        final String mMessage =  remoteMessage.getData().get("message");
        final String mTitle =  remoteMessage.getData().get("title");
        final String mObjectType =  remoteMessage.getData().get("objectType");
        final String mIcon =  remoteMessage.getData().get("icon");
        final String mChannelId = remoteMessage.getData().get("channelID");
        final String mDirectId = remoteMessage.getData().get("directMessageID");
        final String mChannelName = remoteMessage.getData().get("channelName");

        // A private update carries profile and settings JSON in its message field and never
        // produces a notification.
        if (mObjectType.equalsIgnoreCase("privateUpdate")) {
            showToast("Calling performActionForPrivateMessage when object_type is: privateUpdate");
            performActionForPrivateMessage(mMessage);
            return;
        }

        final AppSingleton appSingleton = (AppSingleton) getApplication();

        // Generate notification when objectType = "generic"
        try {
            // Generic messages skip the foreground suppression checks below. In the background
            // they become a system notification; in the foreground they become a dialog shown
            // through AppSingleton.
            if (mObjectType.equalsIgnoreCase("generic")) {

                if (appSingleton.mIsInBackground) {
                    showToast("Calling setGenericNotification when app is in background and the obj_type is " + mObjectType);
                    setGenericNotification(mMessage, mTitle, mObjectType, remoteMessage);
                } else {
                    showToast("Calling appSingleton.showGeneralNotificationDialog when app is not in background and obj_type is " + mObjectType);
                    appSingleton.showGeneralNotificationDialog(mTitle, mMessage);
                }
                return;
            }
        }
        catch (Exception e) {
            // Returning here keeps a generic message that failed from falling through into the
            // chat notification path.
            showToast("Exception Found while obtaining generic notification: " + e.getMessage());
            return;
        }

        //========================When app is in background=========================================
        if (appSingleton.mIsInBackground) {
            // In the background, every chat message goes on to produce a notification. The
            // suppression checks below run only in the foreground.
            showToast("App is in background case: ");
        }

        /**
         *  When app is not in background i.e. user is in some group/dm chat screen and from server if objectType = group/directmessage and related with
         *  same chat screen its already opened or displayed, doesnt need to display notification as its already getting update from the server
         *  */
        else
        {
            //RETURN. When currentGroupId and CurrentChannelId both are null
            if (AppConstants.currentGroupID == null && AppConstants.currentChannelID == null) {
                // In the foreground, a message is dropped when neither a group nor a channel is
                // open. So a foreground notification appears only while some group or channel is
                // open.
                showToast("RETURN When currentGroupId and CurrentChannelId both are null");
                return;
            }

            //RETURN. If current group is same as the notification received, and user is on same section/board, then don't generate notification
            if (AppConstants.currentGroupID != null && AppConstants.currentGroupID.equalsIgnoreCase(mGroupId)) {
                showToast("RETURN If current group is same as the notification received, and user is on same section/board, then don't generate notification");
                // For example, open group "12" showing section "group": a payload with groupID
                // "12" and objectType "group" returns here. The same group with objectType "board"
                // falls through and is notified, unless the channel check below matches.
                if (AppConstants.currentGroupSection.equalsIgnoreCase(mObjectType)) {
                    return;
                }
            }

            //RETURN. Issue Related with CurrentChannelID
            if (AppConstants.currentChannelID != null && AppConstants.currentChannelID.equals(mChannelId)) {
                showToast("RETURN Issue related with currentChannelId:currentChannelId= " +
                        AppConstants.currentChannelID + "and channelId from server= " + mChannelId );
                return;
            }
        }


        try {
            // The badge count comes from the "badge" field. A missing or non-numeric value throws
            // NumberFormatException; the catch keeps the badge unchanged and the notification is
            // still built.
            ShortcutBadger.applyCount(this, Integer.parseInt(remoteMessage.getData().get("badge")));
            showToast("creating badge");
        } catch (Exception e) {
            showToast("Exception Found with badge: " + e.getMessage());
        }

        Log.d(TAG, "sendNotification() called with: remoteMessage = [" + remoteMessage + "]" + appSingleton.mIsInBackground);

        Intent intent;
        // objectType selects the screen to open. "group" and "directmessage" open HomeActivity
        // with a notification_type extra; any other value opens GroupBoardActivity. SINGLE_TOP
        // with CLEAR_TOP brings an existing instance to the top and delivers the intent to it
        // instead of creating another.
        if (mObjectType.equalsIgnoreCase("group")) {
            Log.d(TAG, "group list");

            intent = new Intent(this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("notification_type", "notification_type_group_list");
            intent.putExtra("from_notification", true);

            showToast("FLAGS ADDED groups");
        }

        else if (mObjectType.equalsIgnoreCase("directmessage")) {
            intent = new Intent(this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            intent.putExtra("notification_type", "notification_type_dm_chat");
            intent.putExtra("from_notification", true);

            showToast("FLAGS ADDED direct message");
        }
        else    // for board notification
        {
            Log.d(TAG, "group board");

            intent = new Intent(this, GroupBoardActivity.class);
            // addFlags keeps flags that are already set, whereas the other branches use setFlags.
            // A new Intent has no flags, so both give the same result.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            showToast("FLAGS ADDED group boards");
        }

        // Payload fields are copied as string extras after the fixed ones, so a payload key named
        // notification_type replaces the value set above.
        final ArrayList<String> keys = new ArrayList<>(remoteMessage.getData().keySet());

        for (String key : keys) {
            intent.putExtra(key, remoteMessage.getData().get(key));
        }

        final PendingIntent pendingIntent;

        // The request code is the numeric channel id for direct messages and the group id
        // otherwise, so each conversation gets its own PendingIntent. FLAG_UPDATE_CURRENT
        // refreshes its extras with the newest payload, and FLAG_ONE_SHOT lets it fire only once.
        // A null id leaves the notification without a tap action. A non-numeric id throws and ends
        // sendNotification.
        if (mObjectType.equalsIgnoreCase("directmessage")) {
            pendingIntent = mChannelId != null ? PendingIntent.getActivity(
                    this,
                    Integer.parseInt(mChannelId),
                    intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT
            ) : null;
        } else {
            pendingIntent = mGroupId != null ? PendingIntent.getActivity(
                    this,
                    Integer.parseInt(mGroupId),
                    intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT
            ) : null;
        }

        final Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

        // The builder uses the app name as the title and the message text for both the collapsed
        // and the expanded view. The notification is cancelled when tapped.
        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.setSmallIcon(R.drawable.icon_squidee_status_bar).
                setContentTitle(getString(R.string.app_name)).
                setContentText(mMessage).
                setLargeIcon(bitmap).
                setAutoCancel(true).
                setColor(ContextCompat.getColor(this, R.color.colorAccent)).
                setChannelId("my_channel_01").
                setStyle(new NotificationCompat.BigTextStyle().bigText(mMessage));

        if (pendingIntent != null) {
            notificationBuilder.setContentIntent(pendingIntent);
        }

        showToast("setting data to normal notification");

        // The same key is written by performActionForPrivateMessage and defaults to false here.
        // When it is true, the custom sound is a raw-resource URI built from the package name.
        boolean mSoundNotification = AppPreferences.getBoolean(
                "prefs_logged_in_user_sound_notification",
                false,
                getApplicationContext()
        );

        if (mSoundNotification) {
            notificationBuilder.setSound(Uri.parse("android.resource://"+getPackageName()+"/"+R.raw.sounds));
        }

        final NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        try {
            String mTraces = "";
            if (mObjectType.equalsIgnoreCase("directmessage")) {
                // The notification id is the channel or group id, so a new message for the same
                // conversation replaces the earlier notification. When that id is null, parseInt
                // throws and the catch posts the notification under id 0 instead. A non-numeric id
                // has already thrown above and never reaches this point.
                notificationManager.notify(Integer.parseInt(mChannelId), notificationBuilder.build());
                mTraces = (mChannelId != null && !mChannelId.equalsIgnoreCase("")) ? "Notification created with: channel_id = " + mChannelId : "channel_id = channel_id not found";
            } else if (!mObjectType.equalsIgnoreCase("directmessage")) {
                notificationManager.notify(Integer.parseInt(mGroupId), notificationBuilder.build());
                mTraces = (mGroupId != null && !mGroupId.equalsIgnoreCase("")) ? "Notification created with: group_id = " + mGroupId : "group_id = group_id not found";
            }
            showToast(mTraces);
        }
        catch (Exception e) {
            notificationManager.notify(0, notificationBuilder.build());
            showToast("Exception Found while notifying: " + e.getMessage());
        }
    }

    /**
     * Builds a notification that opens HomeActivity with every payload field as an extra. Both the
     * PendingIntent request code and the notification id come from the current time cast to int.
     * The cast keeps only the low 32 bits and may give a negative value, so each generic message
     * gets its own entry instead of replacing an earlier one.
     */
    private void setGenericNotification(String message, String title, String object_type, RemoteMessage remoteMessage)
    {
        Log.d(TAG, "setGenericNotification() called with: message = [" + message + "], title = [" + title + "], " +
                "objectType = [" + object_type + "], remoteMessage = [" + remoteMessage + "]");
        showToast("getting data for generic notification message= " + message + "object_type " + object_type);

        Intent intent = new Intent(this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        final ArrayList<String> keys = new ArrayList<>(remoteMessage.getData().keySet());

        for (String key : keys) {
            intent.putExtra(key, remoteMessage.getData().get(key));
        }

        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.setSmallIcon(R.drawable.icon_squidee_status_bar).
                setContentTitle(getString(R.string.app_name)).
                setContentText(message).
                setLargeIcon(bitmap).
                setAutoCancel(true).
                setColor(ContextCompat.getColor(this, R.color.colorAccent)).
                setContentIntent(pendingIntent).
                setChannelId("my_channel_01").
                setStyle(new NotificationCompat.BigTextStyle().bigText(message));

        boolean mSoundNotification = AppPreferences.getBoolean(
                "prefs_logged_in_user_sound_notification",
                false,
                getApplicationContext()
        );

        showToast("setting data to generic notification");

        if (mSoundNotification) {
            notificationBuilder.setSound(Uri.parse("android.resource://"+getPackageName()+"/"+R.raw.sounds));
        }

        final NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        try {
            notificationManager.notify((int) System.currentTimeMillis(), notificationBuilder.build());
            showToast("Generic notification created");
        }
        catch (Exception e) {
            notificationManager.notify(0, notificationBuilder.build());
            showToast("Exception Found while generic notification: " + e.getMessage());
        }
    }

    /**
     * Returns immediately, so the text passed in is discarded and nothing is displayed.
     */
    private void showToast(final String toast) {
        return;
    }

    /**
     * Parses the text as a JSON object and copies each field that is present into AppPreferences.
     * A field that is absent leaves its stored value untouched. The three notification flags are
     * stored as booleans that are true only for "true" in any case: "TRUE" gives true and "yes"
     * gives false. If the text can't be parsed, the exception is printed and no preference is
     * written.
     */
    private void performActionForPrivateMessage(String data)
    {
        try {
            final JSONObject parentNode = new JSONObject(data);

            if (parentNode.has("firstname")) {
                AppPreferences.set(
                        "prefs_logged_in_user_first_name",
                        parentNode.getString("firstname"),
                        getApplicationContext()
                );
            }

            if (parentNode.has("lastname")) {
                AppPreferences.set(
                        "prefs_logged_in_user_last_name",
                        parentNode.getString("lastname"),
                        getApplicationContext()
                );
            }

            if (parentNode.has("email")) {
                AppPreferences.set(
                        "prefs_email",
                        parentNode.getString("email"),
                        getApplicationContext()
                );
            }

            if (parentNode.has("avatar")) {
                AppPreferences.set(
                        "prefs_logged_in_user_avtar_url",
                        parentNode.getString("avatar"),
                        getApplicationContext()
                );
            }
            if (parentNode.has("avatarColor")) {
                AppPreferences.set(
                        "prefs_logged_in_user_avtar_color",
                        parentNode.getString("avatarColor"),
                        getApplicationContext()
                );
            }
            if (parentNode.has("soundNotification")) {
                AppPreferences.set(
                        "prefs_logged_in_user_sound_notification",
                        parentNode.getString("soundNotification").equalsIgnoreCase("true"),
                        getApplicationContext()
                );
            }
            if (parentNode.has("emailNotification")) {
                AppPreferences.set(
                        "prefs_logged_in_user_email_notification",
                        parentNode.getString("emailNotification").equalsIgnoreCase("true"),
                        getApplicationContext()
                );
            }
            if (parentNode.has("marketingNotification")) {
                AppPreferences.set(
                        "prefs_logged_in_user_account_notification",
                        parentNode.getString("marketingNotification").equalsIgnoreCase("true"),
                        getApplicationContext()
                );
            }
        }
        catch (Exception e) {
            showToast("Exception while performActionForPrivateMessage with exception as :" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Only logs, then passes the removal on to the superclass.
     */
    @Override
    public void onTaskRemoved(final Intent rootIntent) {
        showToast("onTaskRemoved called");
        Log.d(TAG, "onTaskRemoved() called with: rootIntent = [" + rootIntent + "]");
        super.onTaskRemoved(rootIntent);
    }

    /**
     * The token argument s is not used. The current token is read again through FirebaseInstanceId
     * and passed on.
     */
    @Override
    public void onNewToken(final String s) {
        super.onNewToken(s);

        final String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.e(TAG, "Refreshed token received");

        sendRegistrationToServer(refreshedToken);
    }

    /**
     * Starts SendFCMTokenIntentService only when the stored logged-in flag is true. The token
     * argument is not attached to the intent.
     */
    private void sendRegistrationToServer(final String token) {
        boolean mIsLoggedIn = AppPreferences.getBoolean(
                "prefs_is_logged_in",
                false,
                this
        );
        if (mIsLoggedIn == true) {
            Intent intent = new Intent(this, SendFCMTokenIntentService.class);
            startService(intent);
        }
    }

}
