package com.ixrovex.android.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;
import com.ixrovex.android.R;
import com.ixrovex.android.fragments.AddMeetingFragment;
import com.ixrovex.android.fragments.AddTodoFragment;
import com.ixrovex.android.model.ToDo;
import com.ixrovex.android.utils.AppFonts;
import com.ixrovex.android.utils.AppProgressDialog;
import com.ixrovex.android.utils.AppUtilityMethods;

public class AddToDoActivity extends BaseAddTodoActivity {

    /**
     * Tab bar that chooses between the to-do and meeting forms; it is hidden when editing.
     */
    @BindView(R.id.tablayout_add_to_do)
    TabLayout tablayout_add_to_do;
    /**
     * Container replaced by the chosen fragment on each load.
     */
    @BindView(R.id.rlt_add_to_do)
    RelativeLayout rlt_add_to_do;

    private final String BACKSTACK_LABEL = "AddToDoActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_to_do);

        initComponents();
        setHeader();
        setSkin();
        prepareViews();
        setListeners();
    }

    @Override
    protected void initComponents() {
        super.initComponents();
        ButterKnife.bind(this);

        //Header
        header = findViewById(R.id.header);
        // Needs the dialog_loading view from this layout, so it runs after setContentView.
        appProgressDialog = new AppProgressDialog(this, findViewById(R.id.dialog_loading));
    }

    @Override
    protected void setHeader() {

        //Create header
        View header_view = AppUtilityMethods.getTitleHeaderWithRightButtonDynamicText(this, selectedGroup != null ? selectedGroup.getName() : "",
                getString(R.string.create), true);
        // The header views are kept so prepareViews can set the save label and the group title
        // later.
        img_header_navigation = header_view.findViewById(R.id.img_header_navigation);
        txt_header_right = header_view.findViewById(R.id.txt_header_right);
        txt_header_title = header_view.findViewById(R.id.txt_header_title);

        //Add view to the header
        header.addView(header_view);
    }

    @Override
    protected void setSkin() {

    }

    @Override
    protected void prepareViews() {

        //Create or Edit
        if(operationType.equals("create")) {
            // The first tab is selected here before setListeners registers the listener, so the
            // to-do fragment is loaded explicitly on the next line.
            setTabBars();
            loadToDOFragment();
        } else {
            // In edit mode the to-do arrives as a parcelable extra, and tabs are hidden so its
            // kind cannot be switched.
            toDoForEdit = getIntent().getParcelableExtra("key_to_do");
            tablayout_add_to_do.setVisibility(View.GONE);
            txt_header_right.setText(getString(R.string.save));

            if(toDoForEdit.getType().equalsIgnoreCase("todo"))
                loadToDOFragment();
            else
                loadMeetingFragment();
        }

        if(selectedGroup == null) {
            // The group is resolved from the to-do's group id, and the header title is changed
            // only when that lookup finds a group.
            selectedGroup = getSelectedTodoGroup(toDoForEdit.getGroupId());
            if(selectedGroup != null)
                txt_header_title.setText(selectedGroup.getName());
        }

    }

    @Override
    protected void setListeners() {

        //Tabs listeners
        tablayout_add_to_do.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Positions 0 and 1 follow the order in which setTabBars added the tabs; any other
                // position is ignored.
                int position = tab.getPosition();
                if(position == 0)
                    loadToDOFragment();
                else if(position == 1)
                    loadMeetingFragment();

            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) { }
            @Override
            public void onTabReselected(TabLayout.Tab tab) { }
        });

        //Navigation
        img_header_navigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtilityMethods.hideKeyboard(AddToDoActivity.this);
                onBackPressed();
            }
        });

    }

    /**
     * Set tab bars
     */
    private void setTabBars() {

        // Passing true selects the "To do" tab as it is added; the "Meeting" tab is added
        // unselected.
        tablayout_add_to_do.addTab(tablayout_add_to_do.newTab().setText(getString(R.string.To_do)), true);
        tablayout_add_to_do.addTab(tablayout_add_to_do.newTab().setText(getString(R.string.Meeting)));

        // Called after both tabs exist, because it walks the tab views that addTab created.
        changeTabsFont();

    }

    /**
     * Load todo fragment
     */
    private void loadToDOFragment() {

        // Hiding the keyboard before the swap keeps it from staying open over the new form.
        AppUtilityMethods.hideKeyboard(this);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        AddTodoFragment frag = AddTodoFragment.newInstance();

        Bundle bundle = new Bundle();
        // Only the to-do form receives the inherited listAllResources list, under "allResources";
        // the meeting fragment gets no arguments.
        bundle.putParcelableArrayList("allResources", listAllResources);
        frag.setArguments(bundle);

        // replace drops the current form; nothing is added to the back stack, so back leaves the
        // activity instead of returning to the previous tab.
        fragmentTransaction.replace(R.id.rlt_add_to_do, frag);
        fragmentTransaction.commit(); // save the changes

    }

    /**
     * Load meeting fragment
     */
    private void loadMeetingFragment() {

        AppUtilityMethods.hideKeyboard(this);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Like the to-do load, this swaps the form in place without a back stack entry.
        fragmentTransaction.replace(R.id.rlt_add_to_do, AddMeetingFragment.newInstance());
        fragmentTransaction.commit(); // save the changes
    }


    /**
     * Change tab view's font programmaticaly
     */
    private void changeTabsFont() {

        try {

            // The TabLayout's first child is taken as the strip that holds one view per tab. Each
            // TextView directly inside a tab view gets the bold font.
            ViewGroup vg = (ViewGroup) tablayout_add_to_do.getChildAt(0);
            int tabsCount = vg.getChildCount();
            for (int j = 0; j < tabsCount; j++) {
                ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
                int tabChildsCount = vgTab.getChildCount();
                for (int i = 0; i < tabChildsCount; i++) {
                    View tabViewChild = vgTab.getChildAt(i);
                    // Only direct TextView children are changed; other children such as icons keep
                    // their defaults.
                    if (tabViewChild instanceof TextView) {
                        ((TextView) tabViewChild).setTypeface(AppFonts.get("fonts/Lato-Bold.ttf", getApplicationContext()));
                    }
                }
            }

        } catch (Exception e) {
            // If the hierarchy does not match the casts, the exception is printed and the tabs
            // keep their default font.
            e.printStackTrace();
        }



    }


}
