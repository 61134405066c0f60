/*
 * Gathers the app's shared constants in one class: broadcast action and key names, preference
 * keys, file, socket and recurrence type strings, date patterns, request codes and the server base
 * URL. Most are static final values. A few are plain static variables that any class can overwrite
 * at runtime: the current group, section and channel IDs, the activity codes, the progress steps
 * and the channel separator count. The only object built here is one SimpleDateFormat shared by
 * all callers.
 */
package com.ixrovex.android.utils;

import java.text.SimpleDateFormat;

public class AppConstants {
    /**
     * Intent actions are matched as exact strings, so a sender and its receiver must both use the
     * same constant; the first two values carry a package prefix while the ACTION_SWITCH_TO_*
     * values do not.
     */
    public static final String ACTION_GROUP_MEMBER_UPDATED = "com.ixrovex.android.action_group_member_update";
    public static final String ACTION_USER_AVATAR_UPDATE = "com.ixrovex.android.action_user_avatar_update";
    public static final String ACTION_SWITCH_TO_DM_LIST_FRAGMENT = "action_switch_to_dm_list_fragment";
    public static final String ACTION_SWITCH_TO_GROUP_LIST_FRAGMENT = "action_switch_to_group_list_fragment";
    public static final String ACTION_SWITCH_TO_CALENDAR_CONTAINER_FRAGMENT = "action_switch_to_calendar_container_fragment";
    public static final String ACTION_SWITCH_TO_DM_CHAT_FRAGMENT = "action_switch_to_dm_chat_fragment";

    public static final String FROM_NOTIFICATION = "from_notification";
    public static final String NOTIFICATION_TYPE_GROUP_LIST = "notification_type_group_list";
    public static final String NOTIFICATION_TYPE_DM_LIST = "notification_type_dm_list";
    public static final String NOTIFICATION_TYPE_DM_CHAT = "notification_type_dm_chat";

    public static final String NOTIFICATION_TYPE = "notification_type";

    /**
     * Preference key names: the string value, not the field name, is what gets stored, so changing
     * a value makes data saved under the old string unreachable.
     */
    public static final String PREFS_LAST_GROUP_VISIT_ID = "prefs_last_group_visit_id";
    public static final String PREFS_LAST_GROUP_VISIT_NAME = "prefs_last_group_visit_name";
    public static final String PREFS_LAST_CHANNEL_VISIT_ID = "prefs_last_channel_visit_id";
    public static final String PREFS_LAST_TAB_VISIT = "prefs_last_tab_visit";
    public static final String PREFS_SHOW_CATEGORY = "prefs_show_category";

    /**
     * Not final: these start as empty strings and hold whatever was last assigned, shared by every
     * class in the process; reading them before any assignment gives an empty string, not null.
     */
    public static String currentGroupID = "";
    public static String currentGroupSection = "";
    public static String currentChannelID = "";

    /**
     * As static final booleans these are compile-time constants, so any branch on them is fixed
     * when the reading class is compiled, and changing one needs that class rebuilt too.
     */
    public static final boolean IS_NOTIFICATION_ISSUE_TESTING = false;
    public static final boolean IS_CHAT_ISSUE_TESTING = false;

    public static final String NOTIFICATION_CHANNEL_ID = "my_channel_01";
    public static final String CHANNEL_ID = "channelID";
    public static final String FILE_TYPE_IMAGE = "image";
    public static final String FILE_TYPE_VIDEO = "video";
    public static final String FILE_TYPE_AUDIO = "audio";
    public static final String FILE_TYPE_PDF = "pdf";
    public static final String FILE_TYPE_EXCEL = "excel";
    public static final String FILE_TYPE_WORD = "word";
    public static final String FILE_TYPE_PPT = "ppt";
    public static final String FILE_TYPE_TEXT = "text";
    public static final String FILE_TYPE_LINK = "link";
    public static final String FILE_TYPE_COMPRESSED = "compressed";
    public static final String FILE_TYPE_OTHER = "other";
    public static final int CHAT_FILE_SIZE_LIMIT = 10000;

    public static final String KEY_GROUP_LABEL = "key_group_label";
    public static final String RECURRING_DAILY = "daily";
    public static final String RECURRING_WEEKLY = "weekly";
    public static final String RECURRING_MONTHLY = "monthly";

    public static final String PREF_ACTIVATION_SIGNUP_CODE = "prefs_activation_signup_code";
    public static final String PREF_PROGRESS_SIGNUP = "prefs_login_sign_up";
    public static final String PREF_ACTIVATION_ID = "prefs_activation_id";
    public static final String PREFS_LOGGED_IN_USER_ID = "prefs_logged_in_user_id";
    /**
     * Stored keys keep the spelling "avtar", and the phone-number key starts with "pref_" rather
     * than "prefs_"; altering either string orphans values already saved under it.
     */
    public static final String PREFS_LOGGED_IN_USER_AVTAR_URL = "prefs_logged_in_user_avtar_url";
    public static final String PREFS_LOGGED_IN_USER_AVTAR_COLOR = "prefs_logged_in_user_avtar_color";
    public static final String PREFS_LOGGED_IN_USER_FIRST_NAME = "prefs_logged_in_user_first_name";
    public static final String PREFS_LOGGED_IN_USER_LAST_NAME = "prefs_logged_in_user_last_name";
    public static final String PREFS_LOGGED_IN_USER_PHONE_NUMBER = "pref_logged_in_user_phone_number";
    public static final String PREFS_LOGGED_IN_USER_EMAIL_NOTIFICATION = "prefs_logged_in_user_email_notification";
    public static final String PREFS_LOGGED_IN_USER_ACCOUNT_NOTIFICATION = "prefs_logged_in_user_account_notification";
    public static final String PREFS_LOGGED_IN_USER_SOUND_NOTIFICATION = "prefs_logged_in_user_sound_notification";
    public static final String PREFS_LOGGED_IN_USER_DATA = "prefs_logged_in_user_data";
    public static final String PREFS_LOGGED_IN_USER_PRE_LINK_FILE = "prefs_logged_in_user_pre_link_file";

    /**
     * The stored strings differ from the field names ("prefs_is_app_updated", "is_new_user"), so
     * search by value as well as by name.
     */
    public static final String PREFS_IS_NEW_VERSION = "prefs_is_app_updated";
    public static final String PREFS_IS_NEW_USER = "is_new_user";
    public static final String PREFS_IS_OVERLAY_SHOWN = "prefs_is_overlay_shown";
    public static final String PREFS_NOTIFICATION_DEVICE_ID = "prefs_notification_device_id";

    public static final String FONT_TYPE_LATO_REGULAR = "fonts/Lato-Regular.ttf";
    public static final String FONT_TYPE_LATO_BOLD = "fonts/Lato-Bold.ttf";
    /**
     * SimpleDateFormat patterns: EEEE is the full weekday name, dd a two-digit day, MMM a short
     * month name, MMMM the full month name and yyyy the four-digit year; names follow the default
     * locale unless a locale is passed.
     */
    public static final String DATE_FORMAT_DEADLINE_DISPLAY_TEXT = "EEEE dd MMM";
    public static final String DATE_FORMAT_DEADLINE_DISPLAY = "EEEE dd MMM, yyyy";
    public static final String DATE_FORMAT_TODO_DISPLAY = "dd MMM";
    public static final String DATE_FORMAT_CALENDAR_TODO_HEADER = "MMMM yyyy";
    /**
     * Same pattern as DATE_TIME_FORMAT_FULL below; T and Z are quoted, so they are literal
     * characters in the text rather than time-zone fields.
     */
    public static final String DATE_FORMAT_RECURRING_TODO = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    public static final String DATE_FORMAT_CHAT_HEADER_MAPPING = "MMM dd, yyyy";

    public static final String URL_REGEX = "^((https?|ftp)://|(www|ftp)\\.)?[a-z0-9-]+(\\.[a-z0-9-]+)+([/?].*)?$";

    public static final String PREFS_EMAIL = "prefs_email";
    public static final String PREFS_PASSWORD = "prefs_password";
    public static final String PREFS_TEMP_EMAIL = "prefs_temp_email";
    public static final String PREFS_TOKEN = "prefs_token";
    public static final String PREF_RATING_DIALOG_TIME = "prefs_rating-dialog_time";
    public static final String PREF_RATING_DIALOG_REQUIRED_TIME_DIFFERENCE = "prefs_rating-dialog_required_time_difference";
    public static final String PREFS_IS_LOGGED_IN = "prefs_is_logged_in";

    //this is 5 days, in miliseconds. => 86400000 * 5
    public static final long TIME_DIFFERENCE_SHOW_RATING_DIALOG_VALUE = 432000000;
    //this is 14 days, in miliseconds. => 86400000 * 14
    public static final long TIME_DIFFERENCE_POSTPONED_SHOW_RATING_DIALOG_VALUE = 1209600000;

    /**
     * 86400000 ms is 1000 × 60 × 60 × 24, one day, the unit the rating-dialog values above
     * multiply; all three fit in an int (under 2147483647), so no L suffix is needed, but a value
     * such as 30 days, 2592000000, would require one.
     */
    public static final long TIME_DIFFERENCE_TO_SHOW_IMAGE_PICKER = 86400000;
    /**
     * Unlike most keys here, these values are bare camelCase strings such as "isFirstTime", with
     * no prefs_ prefix.
     */
    public static final String PREFS_OPEN_IMAGE_PICKER_ACTIVITY = "isFirstTime";
    public static final String PREFS_SHOW_RATING_DIALOG = "showRatingDialog";
    public static final String PREFS_SHOW_SWIPE_INFORMATORY_DIALOG = "showSwipeInformatoryDialog";
    public static final String PREFS_APP_OPENING_COUNT = "prefs_app_opening_count";
    public static final String PREFS_TODO_CLICKED_TIME = "prefs_todo_item_clicked_time";

    public static final String PREFS_FIRST_TIME_APP_SIGNED_IN_TIME = "firstTimeAppLoginTime";

    public static final boolean IS_REPORT_BUTTON = false;
    public static final String TODO_BOARD = "todo_board";
    public static final String CALENDAR_BOARD = "calendar_board";
    public static final String FRAGMENT_TYPE_MONTH_CALENDAR = "fragment_type_month_calendar";

    //Socket related constants
    public static final String BROADCAST_SOCKET_DATA = "broadcast_socket_data";
    public static final String KEY_SOCKET_DATA = "key_socket_data";

    public static final String SOCKET_TYPE_MESSAGE = "message";
    public static final String SOCKET_TYPE_GROUP = "group";
    public static final String SOCKET_TYPE_CATEGORY = "category";
    public static final String SOCKET_TYPE_CHANNEL = "channel";
    public static final String SOCKET_TYPE_MESSAGE_STATUS  = "messageStatus";
    public static final String SOCKET_TYPE_TODO = "todo";
    public static final String SOCKET_TYPE_FOLDER = "folder";
    public static final String SOCKET_TYPE_RESOURCE = "resource";
    public static final String SOCKET_TYPE_DIRECT_MESSAGE = "directMessage";
    public static final String SOCKET_TYPE_GROUP_ORDER = "groupOrder";
    public static final String SOCKET_TYPE_TODO_REMINDER = "reminder";

    public static final String SOCKET_ACTION_USER_LEFT = "userLeft";
    public static final String SOCKET_ACTION_CHANGED = "changed";
    public static final String SOCKET_ACTION_DECLINED = "declined";
    public static final String SOCKET_ACTION_USER_ACCEPTED_INVITATION = "userAcceptedInvitation";
    public static final String SOCKET_ACTION_JOINED = "joined";
    public static final String SOCKET_ACTION_INVITE = "invite";
    public static final String SOCKET_ACTION_NEW_ORDER = "newOrder";

    /**
     * ADD is upper case while remove is lower case; an exact string comparison treats "add" and
     * "ADD" as different.
     */
    public static final String SOCKET_STATUS_ADD = "ADD";
    public static final String SOCKET_STATUS_REMOVE = "remove";

    /**
     * These share values with OPERATION_TYPE_CREATE and OPERATION_TYPE_EDIT's neighbours
     * ("create"), so a check against one constant also matches the other's string.
     */
    public static final String SOCKET_ACTION_DELETE = "delete";
    public static final String SOCKET_ACTION_CREATE = "create";
    public static final String SOCKET_ACTION_UPDATE = "update";


    /**
     * Tab indices run from 0 to 3 with no gaps; HOME_SCREEN_TAB_COUNT must stay equal to the
     * number of TAB_TYPE_* values if a tab is added or removed.
     */
    public static final int TAB_TYPE_CALENDAR_CONTAINER = 0;
    public static final int TAB_TYPE_GROUP_LIST  = 1;
    public static final int TAB_TYPE_DIRECT_MESSAGE_LIST  = 2;
    public static final int TAB_TYPE_DIRECT_MESSAGE_CHAT  = 3;
    public static final int HOME_SCREEN_TAB_COUNT  = 4;


    public static final String SELECTED_RESOURCES = "selectedResources";
    public static final String LIST_ALL_RESOURCES = "allResources";


    public static final int FROM_FACEBOOK_SIGNIN = 22203;

    /**
     * Not final, unlike FROM_FACEBOOK_SIGNIN above, so any class can change these codes at
     * runtime.
     */
    public static int FROM_ACCOUNT_ACTIVATION_ACTIVITY = 2201;
    public static int FROM_SIGNIN_ACTIVITY = 2202;
    public static final String KEY_TO_DO = "key_to_do";
    public static final String KEY_ADDRESS = "key_address";
    public static final String KEY_URL = "key_url";
    public static final String KEY_TITLE = "key_title";
    public static final String KEY_FILE_TYPE = "key_file_type";
    public static final String KEY_GROUP_ICON = "key_group_icon";
    public static final String KEY_GROUP_NAME = "key_group_name";
    public static final String KEY_SELECTED_GROUP = "key_selected_group";
    public static final String KEY_SELECTED_FOLDER = "key_selected_folder";
    public static final String KEY_SELECTED_CATEGORY = "key_selected_category";
    public static final String KEY_SELECTED_USERS = "key_selected_users";
    public static final String KEY_OPERATION = "key_operation";
    public static final String OPERATION_TYPE_CREATE = "create";
    public static final String OPERATION_TYPE_EDIT = "edit";


    /**
     * Signup progress steps numbered 0 to 6 in order; they are mutable statics, so a saved step
     * number matches them only while nothing reassigns them.
     */
    public static int PROGRESS_DEFAULT_VALUE = 0;
    public static int PROGRESS_SIGNUP_VALUE = 1;
    public static int PROGRESS_ACCOUNT_VERIFICATION_VALUE = 2;
    public static int PROGRESS_INSTRUCTION_SCREEN_VALUE = 3;
    public static int PROGRESS_GROUP_TEMPLATE_VALUE = 4;
    public static int PROGRESS_OPEN_EMAIL_TO_VERIFY_VALUE = 5;
    public static int PROGRESS_HOME_VALUE = 6;

    public static final int SNACK_BAR_DISMISS_TIME = 5000;

    /**
     * One instance shared by all callers, built with the default locale and time zone; the quoted
     * 'Z' is printed and parsed as a literal letter.
     */
    public static final SimpleDateFormat DATE_TIME_FORMAT_FULL = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    public static final int INVALID_PERMISSION = 0;
    public static final int READ_PERMISSION = 1;
    public static final int EDIT_PERMISSION = 2;

    /**
     * The delimiter is two characters, a space followed by a comma, not a comma alone.
     */
    public static final String EMAIL_CHIP_DELIMTER = " ,";

    /**
     * All lowercase, so it does not equal SOCKET_TYPE_DIRECT_MESSAGE ("directMessage") in a
     * case-sensitive comparison.
     */
    public static final String TYPE_DIRECT_MESSAGE = "directmessage";

    public static final String PARENT_TODO = "parent_todo";
    public static final String TO_DO_WITH_COMPLETED_CATEGORY = "isCompleted";


    public static final String LINK_TYPE_GOOGLE_PRESENTATION = "https://docs.google.com/presentation";
    public static final String LINK_TYPE_GOOGLE_SPREADSHEET = "https://docs.google.com/spreadsheets";
    public static final String LINK_TYPE_GOOGLE_DOCUMENT = "https://docs.google.com/document";

    //Request codes for starting sub activity
    public static final int REQUEST_CODE_ADD_TO_DO = 401;
    public static final int REQUEST_CODE_UPDATE_TO_DO = 402;

    //Permission request codes
    public static final int REQUEST_PERMISSION_READ_CONTACTS = 101;
    public static final int REQUEST_PERMISSION_READ_EXTERNAL_STORAGE = 102;
    public static final int REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE = 103;
    public static final int REQUEST_PERMISSION_GET_ACCOUNTS = 104;

    /**
     * BASE_URL ends with a slash, so TERMS_OF_USE_URL joins as base + "terms" with no slash added;
     * the socket server uses the same address as the base URL.
     */
    public static final String BASE_URL = "https://www.appserver.example/";
    public static final String SOCKET_SERVER_ADDRESS = BASE_URL;
    public static final String TERMS_OF_USE_URL = BASE_URL + "terms";
    public static int CHANNEL_SEPARATOR_COUNT = 5;
}
