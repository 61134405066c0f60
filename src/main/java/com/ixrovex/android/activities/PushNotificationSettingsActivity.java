/*
 * Screen that loads and edits a group's three push-notification switches: to-dos and meetings,
 * files and links, and messages. onCreate runs setup in a fixed order. initComponents binds views
 * and reads the token, web service, fonts and selected group. setHeader needs that group, and
 * setListeners needs the header views setHeader creates. prepareViews fetches the current settings
 * through GroupWS and copies them onto the switches. The header's Save text sends the switch
 * states back and leaves the screen once the server returns a non-null result.
 */
package com.ixrovex.android.activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixrovex.android.R;
import com.ixrovex.android.model.Group;
import com.ixrovex.android.model.PushNotificationSettings;
import com.ixrovex.android.utils.AppFonts;
import com.ixrovex.android.utils.AppPreferences;
import com.ixrovex.android.utils.AppProgressDialog;
import com.ixrovex.android.utils.AppUtilityMethods;
import com.ixrovex.android.webservices.GroupWS;

public class PushNotificationSettingsActivity extends BaseActivity {
    @BindView(R.id.txt_push_title)
    TextView txt_push_title;
    @BindView(R.id.txt_push_todo_desc)
    TextView txt_push_todo_desc;
    @BindView(R.id.txt_push_todo_title)
    TextView txt_push_todo_title;
    @BindView(R.id.txt_push_files_desc)
    TextView txt_push_files_desc;
    @BindView(R.id.txt_push_files)
    TextView txt_push_files;
    @BindView(R.id.txt_push_messages_desc)
    TextView txt_push_messages_desc;
    @BindView(R.id.txt_push_messages)
    TextView txt_push_messages;
    @BindView(R.id.txt_push_if_disable)
    TextView txt_push_if_disable;
    @BindView(R.id.txt_push_turn_off_emails)
    TextView txt_push_turn_off_emails;
    @BindView(R.id.rlt_push_todo_meetings)
    RelativeLayout rlt_push_todo_meetings;
    @BindView(R.id.rlt_push_files_and_links)
    RelativeLayout rlt_push_files_and_links;
    @BindView(R.id.rlt_push_messages)
    RelativeLayout rlt_push_messages;
    @BindView(R.id.sc_push_todo)
    SwitchCompat sc_push_todo;
    @BindView(R.id.sc_push_files)
    SwitchCompat sc_push_files;
    @BindView(R.id.sc_push_messages)
    SwitchCompat sc_push_messages;

    /**
     * Container into which setHeader adds the title bar built by AppUtilityMethods.
     */
    private Toolbar header;
    /**
     * Right-hand header text, used as the Save button. It exists only after setHeader runs.
     */
    private TextView txt_header_right;
    private ImageView img_header_navigation;
    private Typeface boldTypeface;
    private Typeface regularTypeface;
    /**
     * Falls back to an empty string when no token is stored under "prefs_token". It is passed
     * unchanged to both GroupWS calls.
     */
    private String token = "";
    /**
     * Read from the launching intent's "key_selected_group" extra. setHeader and both requests
     * call methods on it, so the intent must supply it.
     */
    private Group selectedGroup;
    /**
     * One loading dialog shared by the fetch and the save. Each request shows it before starting
     * and dismisses it in its callback.
     */
    private AppProgressDialog appProgressDialog;
    private GroupWS groupWS;

    /**
     * The call order matters: setHeader reads selectedGroup, setSkin and setListeners touch bound
     * views, and setListeners needs the header views from setHeader.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_notification);
        initComponents();
        setHeader();
        setSkin();
        prepareViews();
        setListeners();
    }

    @Override
    protected void initComponents() {
        // Must run before any @BindView field is used. It fills them from the layout set just
        // before in onCreate.
        ButterKnife.bind(this);
        header = findViewById(R.id.header);
        appProgressDialog = new AppProgressDialog(this, findViewById(R.id.dialog_loading));
        token = AppPreferences.getString("prefs_token", "", this);
        groupWS = new GroupWS(this);
        regularTypeface = AppFonts.get("fonts/Lato-Regular.ttf", this);
        boldTypeface = AppFonts.get("fonts/Lato-Bold.ttf", this);
        selectedGroup = getIntent().getParcelableExtra("key_selected_group");
    }

    @Override
    protected void setHeader() {
        // Builds a header titled with the group's name and a right-hand button showing the
        // localized "save" string. The two child views are then pulled out of it for click
        // handling.
        View headerview = AppUtilityMethods.getTitleHeaderWithRightButtonDynamicText(this, selectedGroup.getName(), getString(R.string.save), true);
        img_header_navigation = headerview.findViewById(R.id.img_header_navigation);
        txt_header_right = headerview.findViewById(R.id.txt_header_right);
        header.addView(headerview);
    }

    @Override
    protected void setSkin() {
        txt_push_title.setTypeface(boldTypeface);
        txt_push_todo_title.setTypeface(regularTypeface);
        txt_push_todo_desc.setTypeface(regularTypeface);
        txt_push_files.setTypeface(regularTypeface);
        txt_push_files_desc.setTypeface(regularTypeface);
        txt_push_messages.setTypeface(regularTypeface);
        txt_push_messages_desc.setTypeface(regularTypeface);
        txt_push_if_disable.setTypeface(regularTypeface);
        txt_push_turn_off_emails.setTypeface(regularTypeface);
    }

    @Override
    protected void prepareViews() {
        // The dialog is dismissed whether or not settings came back. On a null response the
        // switches keep the checked states from the layout.
        appProgressDialog.show();
        groupWS.getPrivateSettings(token, selectedGroup.getId(), new GroupWS.onGroupSettingsResponseListener() {
            @Override
            public void onGroupSettingsResponse(PushNotificationSettings pushNotificationSettings) {
                appProgressDialog.dismiss();
                if (pushNotificationSettings != null) {
                    setData(pushNotificationSettings);
                }
            }
        });
    }

    @Override
    protected void setListeners() {
        // Tapping anywhere on a row flips its switch, so the whole row acts as the toggle. Only
        // local state changes until Save is pressed.
        rlt_push_todo_meetings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sc_push_todo.setChecked(!sc_push_todo.isChecked());
            }
        });

        rlt_push_files_and_links.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sc_push_files.setChecked(!sc_push_files.isChecked());
            }
        });

        rlt_push_messages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sc_push_messages.setChecked(!sc_push_messages.isChecked());
            }
        });

        // Saving sends all three switch states at once, whatever was changed.
        txt_header_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePushSettings();
            }
        });

        // The header's navigation icon leaves without saving, dropping unsaved toggles.
        img_header_navigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Copies the three server flags one-to-one onto the switches. It is called only with a
     * non-null settings object.
     */
    private void setData(PushNotificationSettings pushNotificationSettings) {
        sc_push_todo.setChecked(pushNotificationSettings.isTodoAndMeetingEnabled());
        sc_push_files.setChecked(pushNotificationSettings.isFilesAndLinksEnabled());
        sc_push_messages.setChecked(pushNotificationSettings.isMessagesEnabled());
    }


    /**
     * Builds a fresh settings object from the current switch states. For example, to-do on, files
     * off and messages on sends true, false, true. Only these three flags are set on it.
     */
    private void savePushSettings() {
        PushNotificationSettings data = new PushNotificationSettings();
        data.setTodoAndMeetingEnabled(sc_push_todo.isChecked());
        data.setFilesAndLinksEnabled(sc_push_files.isChecked());
        data.setMessagesEnabled(sc_push_messages.isChecked());
        appProgressDialog.show();
        groupWS.updateGroupPrivateSettings(token, selectedGroup.getId(), data, new GroupWS.onGroupSettingsResponseListener() {
            @Override
            public void onGroupSettingsResponse(PushNotificationSettings pushNotificationSettings) {
                appProgressDialog.dismiss();
                // Leaves only on a non-null response, so a failed save keeps the screen open with
                // the user's choices intact. The isFinishing check skips onBackPressed when the
                // activity is already closing, for example if the user left during the request.
                if (!isFinishing() && pushNotificationSettings != null) {
                    onBackPressed();
                }
            }
        });
    }
}
