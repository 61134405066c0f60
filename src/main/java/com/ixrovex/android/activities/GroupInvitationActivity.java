/*
 * Shows a pending group invitation and sends the user's accept or decline answer to the group web
 * service. onCreate runs the BaseActivity setup hooks in a fixed order: bind views and load the
 * token, fonts and group, then build the header, style the text, fill it and attach click
 * handlers. An accepted invitation leads to a fresh load of the user's groups, which replaces the
 * map in GroupSingleton. The invited group is then found in that map by id and opened in
 * GroupBoardActivity, and this screen closes. A decline, or a null response, leaves the user on
 * this screen.
 */
package com.ixrovex.android.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.andexert.library.RippleView;
import com.ixrovex.android.R;
import com.ixrovex.android.model.Group;
import com.ixrovex.android.singletons.GroupSingleton;
import com.ixrovex.android.utils.AppFonts;
import com.ixrovex.android.utils.AppPreferences;
import com.ixrovex.android.utils.AppProgressDialog;
import com.ixrovex.android.utils.AppUtilityMethods;
import com.ixrovex.android.webservices.GroupWS;

import java.util.ArrayList;
import java.util.HashMap;

public class GroupInvitationActivity extends BaseActivity {

    @BindView(R.id.txt_group_invite_heading)
    TextView txt_group_invite_heading;
    @BindView(R.id.txt_group_invite_group_name)
    TextView txt_group_invite_group_name;
    @BindView(R.id.txt_group_invite_by)
    TextView txt_group_invite_by;
    @BindView(R.id.txt_group_invite_user_name)
    TextView txt_group_invite_user_name;
    @BindView(R.id.txt_group_invite_after_accepting)
    TextView txt_group_invite_after_accepting;
    @BindView(R.id.txt_group_invite_decline)
    TextView txt_group_invite_decline;
    @BindView(R.id.txt_group_invite_accept)
    TextView txt_group_invite_accept;
    @BindView(R.id.ripple_group_invite_accept)
    RippleView ripple_group_invite_accept;
    @BindView(R.id.ripple_group_invite_decline)
    RippleView ripple_group_invite_decline;
    /**
     * Not bound by ButterKnife; it is looked up inside the header view built in setHeader, so it
     * stays null until setHeader has run.
     */
    private ImageView img_header_navigation;
    private Typeface boldTypeface, regularTypeface;
    private Toolbar header;
    /**
     * Read once from preferences with an empty-string default, then passed to every GroupWS call
     * made by this screen.
     */
    private String token = "";
    private AppProgressDialog appProgressDialog;
    private GroupWS groupWS;
    /**
     * Comes from the launching intent under "key_selected_group"; prepareViews and both web calls
     * dereference it without a null check, so callers must always supply it.
     */
    private Group selected_group;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_invitation);
        // initComponents must come first: setSkin and prepareViews use the bound fields, fonts and
        // group it sets up.
        initComponents();
        setHeader();
        setSkin();
        // setHeader must run before setListeners, which attaches a click handler to
        // img_header_navigation.
        prepareViews();
        setListeners();
    }

    @Override
    protected void initComponents() {
        // Fills the @BindView fields; every later access to those TextViews and RippleViews
        // depends on this call.
        ButterKnife.bind(this);
        header = findViewById(R.id.header);
        token = AppPreferences.getString("prefs_token", "", this);
        // The progress dialog drives the dialog_loading view from this layout, and each web call
        // below is wrapped in show and dismiss.
        appProgressDialog = new AppProgressDialog(this, findViewById(R.id.dialog_loading));
        groupWS = new GroupWS(this);
        boldTypeface = AppFonts.get("fonts/Lato-Bold.ttf", this);
        regularTypeface = AppFonts.get("fonts/Lato-Regular.ttf", this);
        selected_group = getIntent().getParcelableExtra("key_selected_group");
    }

    @Override
    protected void setHeader() {
        View v = AppUtilityMethods.getHeaderWithLogo(this);
        // The navigation icon is taken from the logo header view before that view is added to the
        // toolbar.
        img_header_navigation = v.findViewById(R.id.img_header_navigation);
        header.addView(v);
    }

    @Override
    protected void setSkin() {
        txt_group_invite_heading.setTypeface(boldTypeface);
        txt_group_invite_group_name.setTypeface(boldTypeface);
        txt_group_invite_decline.setTypeface(boldTypeface);
        txt_group_invite_accept.setTypeface(boldTypeface);
        txt_group_invite_by.setTypeface(regularTypeface);
        txt_group_invite_user_name.setTypeface(regularTypeface);
        txt_group_invite_after_accepting.setTypeface(regularTypeface);
    }

    @Override
    protected void prepareViews() {
        // The group name is wrapped in literal double quotes, so a group named Team displays as
        // "Team".
        txt_group_invite_group_name.setText("\"" + selected_group.getName() + "\"");
        txt_group_invite_user_name.setText(selected_group.getInviteeUserName());
    }

    @Override
    protected void setListeners() {
        img_header_navigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The accept and decline handlers fire only when the ripple animation completes, so the
        // request starts after the touch feedback ends.
        ripple_group_invite_accept.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                respondToInvitation(true);
            }
        });
        ripple_group_invite_decline.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                respondToInvitation(false);
            }
        });
    }

    private void respondToInvitation(final boolean isAccepted) {
        appProgressDialog.show();
        // Sends the answer for the selected group's id; the callback receives a Group on success
        // or null otherwise.
        groupWS.respondToInvitation(token, selected_group.getId(), isAccepted, new GroupWS.OnCreateGroupResponseListener() {
            @Override
            public void onCreateGroupsResponse(Group group) {
                appProgressDialog.dismiss();
                // A null group only dismisses the dialog, and a successful decline does the same;
                // in both cases the screen stays open.
                if (null != group) {
                    if (isAccepted) {
                        // Only an accepted invitation goes on to reload the groups, so the newly
                        // joined group is present before navigation.
                        fetchUserGroups();
                    }
                }
            }
        });
    }

    private void fetchUserGroups() {
        appProgressDialog.show();
        groupWS.loadGroups(token, new GroupWS.onLoadGroupsResponseListener() {
            @Override
            public void onLoadGroupsResponse(HashMap<String, Group> mGroups) {
                // The dialog is dismissed before the null check, so it closes even when loading
                // fails.
                appProgressDialog.dismiss();
                if (null != mGroups) {
                    // The whole singleton map is replaced, so any screen that reads GroupSingleton
                    // afterwards sees the reloaded set.
                    GroupSingleton.getInstance().mGroups = mGroups;
                    ArrayList<Group> arrayList = new ArrayList<>();
                    arrayList.clear();
                    arrayList.addAll(mGroups.values());
                    // Linear search by id over the map's values; if no group matches, the loop
                    // ends without navigating and this screen remains.
                    for (int i = 0; i < arrayList.size(); i++) {
                        if (arrayList.get(i).getId().equals(selected_group.getId())) {
                            openGroupBoardActivity(arrayList.get(i));
                            break;
                        }
                    }
                }
            }
        });
    }

    private void openGroupBoardActivity(Group group) {
        android.content.Intent intent = new android.content.Intent(this, GroupBoardActivity.class);
        intent.putExtra("key_selected_group", group);
        startActivity(intent);
        // Finishing here removes the invitation from the back stack, so pressing back on the board
        // does not return to an invitation that has already been answered.
        finish();
    }
}
