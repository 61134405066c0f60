package com.ixrovex.android.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixrovex.android.R;
import com.ixrovex.android.fragments.AddSubTaskFragment;
import com.ixrovex.android.model.ToDo;
import com.ixrovex.android.utils.AppProgressDialog;
import com.ixrovex.android.utils.AppUtilityMethods;

public class AddSubTasksActivity extends BaseAddTodoActivity {

    @BindView(R.id.container)
    FrameLayout container;

    /**
     * Label string kept as a constant of this activity.
     */
    private final String BACKSTACK_LABEL = "AddToDoActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_sub_tasks);

        initComponents();
        setHeader();
        setSkin();
        prepareViews();
        setListeners();
    }

    @Override
    protected void initComponents() {
        // Runs the base class setup before this class binds its own views.
        super.initComponents();
        ButterKnife.bind(this);

        //Header
        header = findViewById(R.id.header);
        // The progress dialog wraps the dialog_loading view from this layout, so setContentView
        // must already have run.
        appProgressDialog = new AppProgressDialog(this, findViewById(R.id.dialog_loading));
    }

    @Override
    protected void setHeader() {

        //Create header
        View header_view = AppUtilityMethods.getTitleHeaderWithRightButtonDynamicText(this,
                selectedGroup != null ? selectedGroup.getName() : "",
                getString(R.string.create), true);
        // Views are taken from the header that was just built so prepareViews and setToolbarTitle
        // can change them later.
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
        if(!operationType.equals("create")) {
            // In edit mode the to-do arrives as a parcelable extra under "key_to_do", and the
            // right button is relabelled from create to save.
            toDoForEdit = getIntent().getParcelableExtra("key_to_do");
            txt_header_right.setText(getString(R.string.save));
        }

        if(selectedGroup == null) {
            // The group is found from the to-do's group id, and the title is set because setHeader
            // used "" when no group was selected.
            selectedGroup = getSelectedTodoGroup(toDoForEdit.getGroupId());
            txt_header_title.setText(selectedGroup.getName());
        }

        // Case-insensitive type check; for any other type the container stays empty.
        if(toDoForEdit.getType().equalsIgnoreCase("todo"))
            loadAddSubTasksFragment();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void setListeners() {

        //Navigation
        img_header_navigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden before leaving so it does not stay open over the previous
                // screen.
                AppUtilityMethods.hideKeyboard(AddSubTasksActivity.this);
                onBackPressed();
            }
        });

    }

    /**
     * Load add sub-tasks fragment
     */
    private void loadAddSubTasksFragment() {

        // Hidden first so the keyboard does not stay over the newly shown fragment.
        AppUtilityMethods.hideKeyboard(this);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        AddSubTaskFragment frag = AddSubTaskFragment.newInstance();

        //Pass all already added resources
        Bundle bundle = new Bundle();
        // The fragment receives the inherited listAllResources list under the key "allResources".
        bundle.putParcelableArrayList("allResources", listAllResources);
        frag.setArguments(bundle);

        // replace removes whatever fragment is in the container; the transaction is not added to
        // the back stack, so back leaves the activity.
        fragmentTransaction.replace(container.getId(), frag);
        fragmentTransaction.commit(); // save the changes

    }

    /**
     * Return right option
     */
    @Override
    public TextView getTxt_header_right() {
        // Exposes the right header button so other code can change or wire the create or save
        // action.
        return txt_header_right;
    }

    /**
     * Set header's title
     */
    @Override
    public void setToolbarTitle(String title) {

        // Lets other code replace the group-name title shown in the header.
        txt_header_title.setText(title);
    }


}
