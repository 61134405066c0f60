/*
 * Hosts the calendar screen: it inflates the layout, finds the header, the container and the add
 * button, and puts a MonthCalendarFragment into the container through the child fragment manager.
 * Tapping the button opens a dialog listing groups, and confirming a chosen group starts
 * AddToDoActivity for a new entry. The row click listener, the OK and cancel handlers and
 * resetDialogItems share three pieces of state: groupList, selectedGroup and
 * previousGroupSelection. setListeners depends on fields that initComponents assigns, so the calls
 * in onCreateView must keep their order.
 */
package com.ixrovex.android.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.ixrovex.android.R;
import com.ixrovex.android.activities.AddToDoActivity;
import com.ixrovex.android.activities.HomeActivity;
import com.ixrovex.android.adapter.GroupListDialogAdapter;
import com.ixrovex.android.model.Group;
import com.ixrovex.android.singletons.GroupSingleton;
import com.ixrovex.android.utils.AppFonts;

import java.util.ArrayList;

public class CalendarContainerFragment extends BaseFragment implements NavigationView.OnNavigationItemSelectedListener {
    public FloatingActionButton fabAddTodo;
    protected View view;
    protected Toolbar header;
    private FrameLayout container;
    private TextView txtHeaderMonth;
    /**
     * Starts empty so the dialog can still open when the singleton has no groups; each time the
     * dialog is shown, this is replaced by a fresh copy.
     */
    private ArrayList<Group> groupList = new ArrayList<>();
    private Group selectedGroup;
    /**
     * Index of the last row touched in the dialog, 0 by default; that row is not necessarily the
     * one selected.
     */
    private int previousGroupSelection = 0;
    private final int REQUEST_CODE_ADD_TO_DO = 401;

    public CalendarContainerFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_calendar_container, container, false);
        // Must run before setListeners, which uses fabAddTodo as assigned here; setHeader, setSkin
        // and prepareViews are empty in this class.
        initComponents();
        setHeader();
        setSkin();
        prepareViews();
        setListeners();
        return view;
    }

    @Override
    protected void initComponents() {
        HomeActivity mHomeActivity = (HomeActivity) getActivity();
        ButterKnife.bind(this, view);
        container = (FrameLayout) view.findViewById(R.id.container);
        header = (Toolbar) view.findViewById(R.id.header);
        // The month label sits inside the toolbar, so it is looked up there; setHeaderText writes
        // to it.
        txtHeaderMonth = (TextView) header.findViewById(R.id.txt_header_month);
        fabAddTodo = (FloatingActionButton) view.findViewById(R.id.fab_add_todo);
        // This runs after container is assigned, because replaceFragment reads its id.
        replaceFragment("fragment_type_month_calendar");
    }

    @Override
    protected void prepareViews() {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void setSkin() {

    }

    @Override
    protected void setHeader() {

    }

    private void replaceFragment(String fragmentType) {
        // Only this one type is handled; any other string does nothing.
        switch (fragmentType) {
            case "fragment_type_month_calendar":
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                // Uses the child manager so the calendar fragment is nested in this fragment;
                // replace removes whatever the container already held.
                transaction.replace(container.getId(), new MonthCalendarFragment()).commit();
                break;
        }

    }

    @Override
    protected void setListeners() {
        fabAddTodo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGroupListDialog();
            }
        });
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Returns false, so no navigation item is handled or shown as selected by this fragment.
        return false;
    }

    private void showGroupListDialog() {
        // The filtered groups are copied into a new list that the dialog's row indexes refer to;
        // if mGroups is null, the previous list is kept.
        if (GroupSingleton.getInstance().mGroups != null) {
            groupList = new ArrayList<Group>(GroupSingleton.getInstance().getFilteredGroups());
        }
        Typeface lato_regular = AppFonts.get("fonts/Lato-Regular.ttf", getActivity());
        GroupListDialogAdapter groupListDialogAdapter = new GroupListDialogAdapter(groupList, lato_regular, getActivity());

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // With cancelling turned off, back or an outside tap cannot close the dialog, so the only
        // ways out are the two buttons.
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.Ok), null);
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.setTitle(R.string.create_todo_meeting_in);
        View dialoglayout = getLayoutInflater().inflate(R.layout.lyt_group_list_dialog, null);
        builder.setView(dialoglayout);
        RecyclerView rv_group_list = (RecyclerView) dialoglayout.findViewById(R.id.rv_group_list);
        rv_group_list.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        rv_group_list.setAdapter(groupListDialogAdapter);
        groupListDialogAdapter.notifyDataSetChanged();
        groupListDialogAdapter.setOnGroupItemClickListener(new GroupListDialogAdapter.OnGroupItemClickListener() {
            @Override
            public void onGroupDialogItemClick(int position, Group group) {
                // Tapping the same row again toggles it. Example: with fresh state, tapping row 0
                // selects it; tapping row 2 next clears row 0, selects row 2 and sets
                // previousGroupSelection to 2; tapping row 2 again deselects it and sets
                // selectedGroup to null.
                if (position == previousGroupSelection) {
                    groupList.get(previousGroupSelection).setSelected(!groupList.get(previousGroupSelection).isSelected());
                    groupListDialogAdapter.notifyItemChanged(previousGroupSelection);
                    if (!groupList.get(previousGroupSelection).isSelected()) {
                        selectedGroup = null;
                    } else {
                        selectedGroup = group;
                    }

                } else {
                    // previousGroupSelection outlives a single showing while the list may have
                    // shrunk, so its row is only cleared if it still exists.
                    if (previousGroupSelection < groupList.size()) {
                        groupList.get(previousGroupSelection).setSelected(false);
                        groupListDialogAdapter.notifyItemChanged(previousGroupSelection);
                    }
                    previousGroupSelection = position;
                    groupList.get(previousGroupSelection).setSelected(true);
                    groupListDialogAdapter.notifyItemChanged(previousGroupSelection);
                    selectedGroup = group;
                }
            }
        });
        final AlertDialog groupListDialog = builder.create();
        // getButton returns the buttons only once the dialog is shown, so their handlers are
        // attached here rather than on the builder.
        groupListDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button okButton = groupListDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                Button cancelButton = groupListDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                // Replace the default handlers so the dialog stays open until a group is chosen
                okButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        // With nothing selected, a toast is shown and the dialog stays open.
                        if (selectedGroup != null) {
                            // Unlike cancel, this path does not call resetDialogItems, so the
                            // selection state carries over to the next showing.
                            openAddTodoScreen(selectedGroup);
                            if (groupListDialog != null)
                                groupListDialog.dismiss();
                        } else
                            Toast.makeText(getActivity(), getString(R.string.select_atleast_one_group), Toast.LENGTH_SHORT).show();
                    }
                });

                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (groupListDialog != null)
                            groupListDialog.dismiss();
                        // The dialog is dismissed first, then the selection is reset so the next
                        // showing starts at row 0 with nothing chosen.
                        resetDialogItems();
                    }
                });
            }
        });
        groupListDialog.show();
    }


    /**
     * Clears the chosen group and the selected flag on the last touched row, if that index is
     * still within the list, and returns the index to 0.
     */
    private void resetDialogItems() {
        selectedGroup = null;
        if (previousGroupSelection < groupList.size()) {
            groupList.get(previousGroupSelection).setSelected(false);
        }
        previousGroupSelection = 0;
    }

    private void openAddTodoScreen(Group selectedGroup) {
        // Stores the group's id on the shared GroupSingleton before launching; an id that is not a
        // numeric string throws NumberFormatException here.
        GroupSingleton.getInstance().setMediumId(Integer.parseInt(selectedGroup.getId()));
        Intent iAddToDo = new Intent(getActivity(), AddToDoActivity.class);
        // The whole Group is passed as an extra, which requires Group to be Parcelable or
        // Serializable.
        iAddToDo.putExtra("key_selected_group", selectedGroup);
        // Marks the screen as creating a new entry, with an empty title to start from.
        iAddToDo.putExtra("key_operation", "create");
        iAddToDo.putExtra("key_title", "");
        startActivityForResult(iAddToDo, REQUEST_CODE_ADD_TO_DO);
    }

    /**
     * This works only after onCreateView has run, since txtHeaderMonth is assigned in
     * initComponents.
     */
    public void setHeaderText(String headerTxt) {
        txtHeaderMonth.setText(headerTxt);
    }

}
