package com.ixrovex.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ixrovex.android.R;
import com.ixrovex.android.activities.HomeActivity;
import com.ixrovex.android.activities.InstructionScreenActivity;
import com.ixrovex.android.activities.LaunchScreenActivity;
import com.ixrovex.android.customviews.name_intial_drawable.TextDrawable;
import com.ixrovex.android.db.DirectMessageDbHelper;
import com.ixrovex.android.db.GroupMessageDbHelper;
import com.ixrovex.android.db.PendingChatMessageDbHelper;
import com.ixrovex.android.model.InviteMember;
import com.ixrovex.android.model.Login;
import com.ixrovex.android.model.Resource;
import com.ixrovex.android.services.SendFCMTokenIntentService;
import com.ixrovex.android.singletons.ChannelSingleton;
import com.ixrovex.android.singletons.GroupSingleton;
import com.ixrovex.android.singletons.SocketSingleton;
import com.ixrovex.android.singletons.TodoSingleton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import io.socket.client.Socket;
import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Static helpers shared by the screens: login state, headers, keyboard, dialogs, dates, files and avatars.
 */
public final class AppUtilityMethods {

    public interface OnPermissionRationalDialogListener {
        void onRetryClicked();

        void onSureClicked();
    }

    /**
     * Keys removed on logout. The other preferences (rating, overlay, boards) outlive the account.
     */
    private static final String[] LOGIN_KEYS = {AppConstants.PREFS_TOKEN, AppConstants.PREFS_LOGGED_IN_USER_ID,
            AppConstants.PREFS_EMAIL, AppConstants.PREFS_LOGGED_IN_USER_FIRST_NAME, AppConstants.PREFS_LOGGED_IN_USER_LAST_NAME,
            AppConstants.PREFS_LOGGED_IN_USER_AVTAR_URL, AppConstants.PREFS_LOGGED_IN_USER_AVTAR_COLOR,
            AppConstants.PREFS_LOGGED_IN_USER_PHONE_NUMBER, AppConstants.PREFS_LOGGED_IN_USER_PRE_LINK_FILE,
            AppConstants.PREFS_NOTIFICATION_DEVICE_ID, AppConstants.PREFS_LAST_GROUP_VISIT_ID,
            AppConstants.PREFS_LAST_GROUP_VISIT_NAME, AppConstants.PREFS_LAST_CHANNEL_VISIT_ID};

    /**
     * Checked in this order: the first row with a word contained in the server type gives the type.
     */
    private static final String[][] FILE_TYPES = {{AppConstants.FILE_TYPE_LINK, "link"},
            {AppConstants.FILE_TYPE_IMAGE, "image"}, {AppConstants.FILE_TYPE_VIDEO, "video"},
            {AppConstants.FILE_TYPE_AUDIO, "audio"}, {AppConstants.FILE_TYPE_PDF, "pdf"},
            {AppConstants.FILE_TYPE_EXCEL, "excel", "spreadsheet", "csv"},
            {AppConstants.FILE_TYPE_PPT, "powerpoint", "presentation", "ppt"}, {AppConstants.FILE_TYPE_WORD, "word"},
            {AppConstants.FILE_TYPE_COMPRESSED, "zip", "rar", "tar", "compress"}, {AppConstants.FILE_TYPE_TEXT, "text"}};

    private AppUtilityMethods() {
    }

    /**
     * Stores the session and the user of a successful login, registers the device for pushes and
     * opens the instruction screen for a new user (every activated account is one), else home.
     */
    public static void loginSuccessFull(String email, String password, Login login, Activity activity, int from) {
        InviteMember user = login.getUser();
        boolean newUser = from == AppConstants.FROM_ACCOUNT_ACTIVATION_ACTIVITY || "true".equalsIgnoreCase(login.getNewUser());
        AppPreferences.set(AppConstants.PREFS_TOKEN, login.getToken(), activity);
        AppPreferences.set(AppConstants.PREFS_LOGGED_IN_USER_ID, user.getUserId(), activity);
        AppPreferences.set(AppConstants.PREFS_EMAIL, email, activity);
        AppPreferences.set(AppConstants.PREFS_LOGGED_IN_USER_FIRST_NAME, user.getFirstName(), activity);
        AppPreferences.set(AppConstants.PREFS_LOGGED_IN_USER_LAST_NAME, user.getLastName(), activity);
        AppPreferences.set(AppConstants.PREFS_LOGGED_IN_USER_AVTAR_URL, user.getPhotoUrl(), activity);
        AppPreferences.set(AppConstants.PREFS_LOGGED_IN_USER_AVTAR_COLOR, user.getAvtarColor(), activity);
        AppPreferences.set(AppConstants.PREFS_LOGGED_IN_USER_PHONE_NUMBER, user.getPhoneNumber(), activity);
        AppPreferences.set(AppConstants.PREFS_LOGGED_IN_USER_PRE_LINK_FILE, login.getPreLinkFile(), activity);
        AppPreferences.set(AppConstants.PREFS_LOGGED_IN_USER_SOUND_NOTIFICATION, login.isSoundNotification(), activity);
        AppPreferences.set(AppConstants.PREFS_LOGGED_IN_USER_EMAIL_NOTIFICATION, login.isEmailNotification(), activity);
        AppPreferences.set(AppConstants.PREFS_LOGGED_IN_USER_ACCOUNT_NOTIFICATION, login.isMarketingNotification(), activity);
        AppPreferences.set(AppConstants.PREFS_IS_NEW_USER, newUser, activity);
        AppPreferences.set(AppConstants.PREF_PROGRESS_SIGNUP,
                newUser ? AppConstants.PROGRESS_INSTRUCTION_SCREEN_VALUE : AppConstants.PROGRESS_HOME_VALUE, activity);
        AppPreferences.set(AppConstants.PREFS_IS_LOGGED_IN, true, activity);

        activity.startService(new Intent(activity, SendFCMTokenIntentService.class));
        startCleared(activity, newUser ? InstructionScreenActivity.class : HomeActivity.class);
    }

    /**
     * Forgets the user: preferences, cached groups/channels/todos, the socket, the chat tables and
     * the notifications, then returns to the launch screen.
     */
    public static void logoutSuccessFull(Activity activity) {
        for (String key : LOGIN_KEYS) {
            AppPreferences.remove(key, activity);
        }
        AppPreferences.set(AppConstants.PREFS_IS_LOGGED_IN, false, activity);
        AppPreferences.set(AppConstants.PREF_PROGRESS_SIGNUP, AppConstants.PROGRESS_DEFAULT_VALUE, activity);

        GroupSingleton.getInstance().destroyInstance();
        ChannelSingleton.getInstance().destroyInstance();
        TodoSingleton.getInstance(activity).destroyInstance();
        SocketSingleton.getInstance(activity.getApplicationContext()).disconnectAndDeleteConnection();
        GroupMessageDbHelper.i.clearTable();
        DirectMessageDbHelper.i.clearTable();
        PendingChatMessageDbHelper.p.clearTable();

        ((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        ShortcutBadger.removeCount(activity);
        startCleared(activity, LaunchScreenActivity.class);
    }

    private static void startCleared(Activity activity, Class<?> target) {
        Intent intent = new Intent(activity, target);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Connects the socket of a logged-in user when there is none, or reconnects the existing one.
     */
    public static void checkAndEstablishSocketConnection(Activity activity) {
        if (!AppPreferences.getBoolean(AppConstants.PREFS_IS_LOGGED_IN, false, activity)) {
            return;
        }
        SocketSingleton socketSingleton = SocketSingleton.getInstance(activity.getApplicationContext());
        Socket socket = socketSingleton.getSocket();
        if (socket == null) {
            socketSingleton.establishNewConnection();
        } else if (!socket.connected()) {
            socket.connect();
        }
    }

    /**
     * The board ("todo", "resource" or "message") last shown in a group; "todo" when none was.
     */
    public static String getLastOpenedBoardInGroup(String groupId, Context context) {
        return AppPreferences.getString("prefs_last_opened_board_" + groupId, "todo", context);
    }

    public static void updateLastOpenedBoardInGroup(String groupId, String board, Context context) {
        AppPreferences.set("prefs_last_opened_board_" + groupId, board, context);
    }

    /**
     * Removes the group's chat notification, which AppFirebaseMessagingService posts under the group id.
     */
    public static void clearNotification(Context context, String groupId) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(Integer.parseInt(groupId));
    }

    /**
     * Header with back arrow, title and a right button at least 80 dp wide, so the title keeps
     * its place when a short button text changes. The caller adds it to its toolbar.
     */
    public static View getTitleHeaderWithRightButton(Activity activity, String title, String rightText, boolean showBack) {
        View header = getTitleHeaderWithRightButtonDynamicText(activity, title, rightText, showBack);
        ((TextView) header.findViewById(R.id.txt_header_right)).setMinWidth(
                (int) (80 * activity.getResources().getDisplayMetrics().density));
        return header;
    }

    /**
     * Same header with a right button as wide as its text.
     */
    public static View getTitleHeaderWithRightButtonDynamicText(Activity activity, String title, String rightText, boolean showBack) {
        View header = inflateHeader(activity);
        ((TextView) header.findViewById(R.id.txt_header_title)).setText(title);
        ((TextView) header.findViewById(R.id.txt_header_right)).setText(rightText);
        header.findViewById(R.id.img_header_navigation).setVisibility(showBack ? View.VISIBLE : View.GONE);
        return header;
    }

    /**
     * Header with back arrow and the app's logo and name in place of a title.
     */
    public static View getHeaderWithLogo(Activity activity) {
        View header = inflateHeader(activity);
        TextView title = header.findViewById(R.id.txt_header_title);
        title.setText(R.string.app_name);
        title.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_launcher, 0, 0, 0);
        return header;
    }

    /**
     * Makes the toolbar the action bar (its up button, when shown, arrives as android.R.id.home)
     * and puts a title in it, which is returned so that it can be changed later.
     */
    public static TextView getTitleHeader(AppCompatActivity activity, Toolbar toolbar, String title, boolean showBack) {
        activity.setSupportActionBar(toolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(showBack);
        View header = inflateHeader(activity);
        header.findViewById(R.id.img_header_navigation).setVisibility(View.GONE);
        TextView txtTitle = header.findViewById(R.id.txt_header_title);
        txtTitle.setText(title);
        toolbar.addView(header);
        return txtTitle;
    }

    private static View inflateHeader(Activity activity) {
        View header = activity.getLayoutInflater().inflate(R.layout.layout_header, null);
        header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ((TextView) header.findViewById(R.id.txt_header_title)).setTypeface(AppFonts.get(AppConstants.FONT_TYPE_LATO_BOLD, activity));
        ((TextView) header.findViewById(R.id.txt_header_right)).setTypeface(AppFonts.get(AppConstants.FONT_TYPE_LATO_REGULAR, activity));
        return header;
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void openKeyboard(Context context, EditText editText) {
        editText.requestFocus();
        showKeyboard(context, editText);
    }

    /**
     * Shows the keyboard for a field that already has the focus.
     */
    public static void showKeyboard(Context context, EditText editText) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Retry lets the caller ask for the permission again; "I'm sure" accepts the denial.
     */
    public static void showPermissionRationalDialog(Activity activity, String message, final OnPermissionRationalDialogListener listener) {
        new AlertDialog.Builder(activity).setMessage(message).setCancelable(false)
                .setPositiveButton("Retry", (dialog, which) -> listener.onRetryClicked())
                .setNegativeButton("I'm sure", (dialog, which) -> listener.onSureClicked())
                .show();
    }

    /**
     * Explains a denied permission and offers the app's system settings, where it can be granted.
     */
    public static void showPermissionErrorDialog(final Activity activity, String message) {
        new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton("Settings", (dialog, which) -> activity.startActivity(new Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null))))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * A new, not yet created .jpg path in the app's pictures folder, which MyFileProvider can
     * share. Callers test exists() to learn whether the camera or cropper wrote it.
     */
    public static File returnTempFileForSavingImage(Context context) {
        return new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    /**
     * The file path behind a file or media content Uri, or null when the provider has none.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    public static byte[] fullyReadFileToBytes(File file) throws IOException {
        byte[] bytes = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(bytes);
        }
        return bytes;
    }

    public static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * False for null, blank and "null", which the server and ToDo use for "none".
     */
    public static boolean isValidString(String value) {
        return value != null && !value.trim().isEmpty() && !value.trim().equalsIgnoreCase("null");
    }

    /**
     * Volley reads a body without a charset as ISO-8859-1; such text is decoded again as UTF-8.
     * Text that is not such a misreading comes back unchanged.
     */
    public static String getUTF8EncodedString(String text) {
        try {
            return StandardCharsets.UTF_8.newDecoder().decode(StandardCharsets.ISO_8859_1.newEncoder().encode(CharBuffer.wrap(text))).toString();
        } catch (CharacterCodingException e) {
            return text;
        }
    }

    /**
     * "09:05" or "09:05 AM", following the device's 24-hour setting.
     */
    public static String getFormattedTime(int hourOfDay, int minute, Context context) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        return new SimpleDateFormat(DateFormat.is24HourFormat(context) ? "HH:mm" : "hh:mm a").format(calendar.getTime());
    }

    /**
     * An ISO-8601 server time as a local date such as "05 Mar 2024"; "" when it is not a time.
     */
    public static String convertDateReceivedFromServer(String isoDate) {
        try {
            return isValidString(isoDate) ? new DateTime(isoDate).toString("dd MMM yyyy") : "";
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    public static boolean isToday(DateTime dateTime) {
        return new LocalDate(dateTime.getMillis()).equals(LocalDate.now());
    }

    public static boolean isTomorrow(DateTime dateTime) {
        return new LocalDate(dateTime.getMillis()).equals(LocalDate.now().plusDays(1));
    }

    public static boolean isYesterday(DateTime dateTime) {
        return new LocalDate(dateTime.getMillis()).equals(LocalDate.now().minusDays(1));
    }

    public static boolean isSameDay(DateTime first, DateTime second) {
        return new LocalDate(first.getMillis()).equals(new LocalDate(second.getMillis()));
    }

    /**
     * Maps a server type (MIME type, or one of the AppConstants.FILE_TYPE_* names) onto
     * AppConstants.FILE_TYPE_*; FILE_TYPE_OTHER when nothing matches.
     */
    public static String checkTheTypeOfFile(String serverType) {
        String type = serverType.toLowerCase();
        for (String[] row : FILE_TYPES) {
            for (int i = 1; i < row.length; i++) {
                if (type.contains(row[i])) {
                    return row[0];
                }
            }
        }
        return AppConstants.FILE_TYPE_OTHER;
    }

    public static int getImageDrawableIDForResource(Resource resource) {
        switch (resource.getFileType()) {
            case AppConstants.FILE_TYPE_IMAGE:
                return android.R.drawable.ic_menu_gallery;
            case AppConstants.FILE_TYPE_VIDEO:
                return android.R.drawable.ic_media_play;
            case AppConstants.FILE_TYPE_AUDIO:
                return android.R.drawable.ic_lock_silent_mode_off;
            case AppConstants.FILE_TYPE_LINK:
                return android.R.drawable.ic_menu_share;
            case AppConstants.FILE_TYPE_PDF:
            case AppConstants.FILE_TYPE_WORD:
            case AppConstants.FILE_TYPE_EXCEL:
            case AppConstants.FILE_TYPE_PPT:
            case AppConstants.FILE_TYPE_TEXT:
                return android.R.drawable.ic_menu_agenda;
            case AppConstants.FILE_TYPE_COMPRESSED:
                return android.R.drawable.ic_menu_save;
            default:
                return android.R.drawable.ic_menu_help;
        }
    }

    /**
     * Up to two capital letters: the first of the first two words.
     */
    public static String getInitials(String name) {
        StringBuilder initials = new StringBuilder();
        if (name != null) {
            for (String word : name.trim().split("\\s+")) {
                if (!word.isEmpty() && initials.length() < 2) {
                    initials.append(word.charAt(0));
                }
            }
        }
        return initials.toString().toUpperCase();
    }

    /**
     * "#RRGGBB" (or a colour name) as a colour; grey when it is missing or not a colour.
     */
    public static int parseColor(String color) {
        try {
            return Color.parseColor(color);
        } catch (RuntimeException e) {
            return Color.GRAY;
        }
    }

    public static TextDrawable getTextDrawableWithInitials(String text, int bgColor, int textColor, int textSizeDimenRes, Context context) {
        return new TextDrawable(text, bgColor, textColor, context.getResources().getDimension(textSizeDimenRes));
    }

    /**
     * Absolute URLs pass through; a server path gets the files prefix of the login; none gives "",
     * for which the image loader shows its placeholder.
     */
    public static String getFullAvtarUrl(String url, Context context) {
        if (!isValidString(url)) {
            return "";
        }
        return url.contains("://") ? url
                : AppPreferences.getString(AppConstants.PREFS_LOGGED_IN_USER_PRE_LINK_FILE, "", context) + url;
    }

    /**
     * Cached in memory and on disk, with the placeholder while loading, for no URL and on failure.
     */
    public static DisplayImageOptions getImageLoaderDisplayOptions(Drawable placeholder) {
        return new DisplayImageOptions.Builder().showImageOnLoading(placeholder).showImageForEmptyUri(placeholder)
                .showImageOnFail(placeholder).cacheInMemory(true).cacheOnDisk(true).build();
    }

    public static DisplayImageOptions getImageLoaderDisplayOptions() {
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
    }
}
