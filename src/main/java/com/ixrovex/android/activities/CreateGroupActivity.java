/*
 * Collects a group name, an optional team label and an icon, then hands them to
 * InviteMemberActivity as intent extras. The Next button in the header starts disabled and grey,
 * and afterTextChanged on the name field enables it only when the trimmed name is non-empty.
 * Tapping the icon row toggles a grid of icons built from GroupIcons. Picking an icon stores its
 * name in selectedImage, updates the preview and hides the grid. When the invite screen returns
 * RESULT_OK this activity finishes too, so both screens close together.
 */
package com.ixrovex.android.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.textfield.TextInputLayout;
import com.ixrovex.android.R;
import com.ixrovex.android.adapter.CreateGroupIconsAdapter;
import com.ixrovex.android.data.GroupIcons;
import com.ixrovex.android.model.GroupIcon;
import com.ixrovex.android.utils.AppFonts;
import com.ixrovex.android.utils.AppUtilityMethods;

import java.util.HashMap;

public class CreateGroupActivity extends BaseActivity {
    @BindView(R.id.edt_create_group_name)
    EditText edt_create_group_name;
    @BindView(R.id.edt_create_group_team_name)
    EditText edt_create_group_team_name;
    @BindView(R.id.rlt_create_group_icon)
    RelativeLayout rlt_create_group_icon;
    @BindView(R.id.gridview_create_group)
    GridView gridview_create_group;
    @BindView(R.id.img_create_group_icon)
    ImageView img_create_group_icon;
    @BindView(R.id.til_create_group_name)
    TextInputLayout til_create_group_name;
    @BindView(R.id.til_create_group_team_name)
    TextInputLayout til_create_group_team_name;

    /**
     * Mirrors the Next button's enabled state; the click handler checks it in addition to the
     * view's own enabled flag.
     */
    private boolean isNextEnabled = false;
    private Toolbar header;
    private TextView txt_header_right;
    private ImageView img_header_navigation;
    /**
     * Map from icon name to GroupIcon; selectedImage values are used as keys into it.
     */
    private HashMap<String, GroupIcon> groupIcons;
    private CreateGroupIconsAdapter createGroupIconsAdapter;
    private Typeface regularTypeface;

    /**
     * Request code matched in onActivityResult to recognise the invite screen's reply.
     */
    private int REQUEST_CODE_INVITE_MEMBER = 202;
    /**
     * Icon name that is sent when the user never picks one from the grid.
     */
    private String selectedImage = "rocket";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group);

        initComponents();

        setHeader();

        setSkin();

        prepareViews();

        setListeners();
    }//end of onCreate()

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, including a cancelled invite screen, keeps this screen open with its
        // fields as they were.
        if (requestCode == REQUEST_CODE_INVITE_MEMBER && resultCode == RESULT_OK) {
            finish();
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }//end of onActivityResult()

    @Override
    public void onBackPressed() {
        // Only delegates to the superclass; the header's back arrow also goes through here.
        super.onBackPressed();
    }

    @Override
    protected void initComponents() {
        ButterKnife.bind(this);

        header = (Toolbar) findViewById(R.id.header);
        groupIcons = new GroupIcons(this).getGroupIcons();
        createGroupIconsAdapter = new CreateGroupIconsAdapter(groupIcons, this);
        regularTypeface = AppFonts.get("fonts/Lato-Regular.ttf", this);
    }//end of initComponents()

    @Override
    protected void setHeader() {
        View view = AppUtilityMethods.getTitleHeaderWithRightButton(this, getString(R.string.create_group), getString(R.string.next), true);
        txt_header_right = (TextView) view.findViewById(R.id.txt_header_right);
        img_header_navigation = (ImageView) view.findViewById(R.id.img_header_navigation);
        header.addView(view);
    }//end of setHeader()

    @Override
    protected void setSkin() {
        //Fonts
        til_create_group_team_name.setTypeface(regularTypeface);
        til_create_group_name.setTypeface(regularTypeface);
    }//end of setSkin();

    @Override
    protected void prepareViews() {

        // Starts disabled and grey because the name field is empty at launch; afterTextChanged
        // takes over from the first edit.
        txt_header_right.setEnabled(isNextEnabled);
        txt_header_right.setTextColor(ContextCompat.getColor(this, R.color.grey_next));
        gridview_create_group.setAdapter(createGroupIconsAdapter);
    }//end of prepareViews()

    @Override
    protected void setListeners() {
        img_header_navigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        txt_header_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The invite screen's reply comes back to onActivityResult under
                // REQUEST_CODE_INVITE_MEMBER.
                if (isNextEnabled) {
                    AppUtilityMethods.hideKeyboard(CreateGroupActivity.this);
                    Intent intent = new Intent(CreateGroupActivity.this, InviteMemberActivity.class);
                    // Both values are trimmed before sending. A spaces-only name does not
                    // enable Next.
                    intent.putExtra("key_group_name", "" + edt_create_group_name.getText().toString().trim());
                    intent.putExtra("key_group_label", "" + edt_create_group_team_name.getText().toString().trim());
                    intent.putExtra("key_group_icon", selectedImage);
                    startActivityForResult(intent, REQUEST_CODE_INVITE_MEMBER);
                }
            }
        });

        edt_create_group_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Uses the trimmed length, so spaces alone do not enable Next.
                if (s.toString().trim().length() > 0) {
                    // Text colour, flag and view state are updated together in both branches.
                    txt_header_right.setTextColor(Color.WHITE);
                    isNextEnabled = true;
                    txt_header_right.setEnabled(isNextEnabled);
                } else {
                    txt_header_right.setTextColor(ContextCompat.getColor(CreateGroupActivity.this, R.color.grey_next));
                    isNextEnabled = false;
                    txt_header_right.setEnabled(isNextEnabled);
                }
            }
        });

        rlt_create_group_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtilityMethods.hideKeyboard(CreateGroupActivity.this);
                edt_create_group_name.clearFocus();
                edt_create_group_team_name.clearFocus();
                // The show animation runs only when the grid appears; hiding is immediate.
                if (gridview_create_group.getVisibility() == View.VISIBLE) {
                    gridview_create_group.setVisibility(View.GONE);
                } else {
                    gridview_create_group.setVisibility(View.VISIBLE);
                    gridview_create_group.startAnimation(AnimationUtils.loadAnimation(CreateGroupActivity.this, R.anim.show_animation));
                }
            }
        });

        createGroupIconsAdapter.setOnGroupIconSelectedListener(new CreateGroupIconsAdapter.onGroupIconSelectedListener() {
            @Override
            public void onGroupIconSelected(String groupImageName) {
                // Stored before setSelectedGroupIcon runs, because that method reads selectedImage
                // as its lookup key.
                selectedImage = groupImageName;
                setSelectedGroupIcon();
            }
        });
    }//end of setListeners();

    /**
     * Will update the selected icon
     */
    private void setSelectedGroupIcon() {
        // The name must be a key in groupIcons. The grid is then hidden, the same as tapping the
        // icon row while the grid is open.
        img_create_group_icon.setImageResource(groupIcons.get(selectedImage).getDrawableResource());
        gridview_create_group.setVisibility(View.GONE);
    }//end of setSelectedGroupIcon();

}//end of CreateGroupActivity{}
