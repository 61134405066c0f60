package com.ixrovex.android.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.gordonwong.materialsheetfab.MaterialSheetFab;
import com.gordonwong.materialsheetfab.MaterialSheetFabEventListener;
import com.ixrovex.android.R;
import com.ixrovex.android.activities.AssignedToActivity;
import com.ixrovex.android.activities.BaseAddTodoActivity;
import com.ixrovex.android.activities.CategoryActivity;
import com.ixrovex.android.activities.FilePickerActivity;
import com.ixrovex.android.adapter.TodoAttachmentAdapter;
import com.ixrovex.android.comparators.AttachmentListComparator;
import com.ixrovex.android.customviews.Fab;
import com.ixrovex.android.model.Category;
import com.ixrovex.android.model.Folder;
import com.ixrovex.android.model.InviteMember;
import com.ixrovex.android.model.Resource;
import com.ixrovex.android.model.ToDo;
import com.ixrovex.android.singletons.GroupSingleton;
import com.ixrovex.android.singletons.TodoSingleton;
import com.ixrovex.android.utils.AppFonts;
import com.ixrovex.android.utils.AppProgressDialog;
import com.ixrovex.android.utils.AppUtilityMethods;
import com.ixrovex.android.utils.RandomStringUtils;
import com.ixrovex.android.utils.SocketBroadcastReceiver;
import com.ixrovex.android.webservices.CategoryWS;
import com.ixrovex.android.webservices.FolderAndResourceWS;
import com.ixrovex.android.webservices.GroupWS;
import com.ixrovex.android.webservices.ToDoWS;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Subclasses must supply getParentTodoId and setViewsForAdminUser, and can override
 * createTodoServerRequest and updateTodoServeRequest, which do nothing here.
 */
public abstract class BaseAddToDoFragment extends BaseImageResourceFragment {

    public static final int REQUEST_CODE_LINK = 113;
    /**
     * Taken from the parent activity in initComponents; each network load shows it and dismisses
     * it in its response callback.
     */
    protected AppProgressDialog appProgressDialog;
    private final int REQUEST_CODE_CATEGORY = 401;
    private final int REQUEST_CODE_ASSIGNED_TO = 402;
    /**
     * Delay in milliseconds between tapping a sheet item and hiding the sheet through
     * runnableHideSheet.
     */
    private final int HIDE_SHEET_DELAYED_MILLIS = 500;
    private View view;
    private Handler handlerHideSheet;
    private Runnable runnableHideSheet;
    private MaterialSheetFab materialSheetFab;
    /**
     * Toggled by each click on the deadline row; when the flag is true, the click collapses the
     * expanded deadline layout before the date picker opens.
     */
    private boolean isDeadlineLayoutExpanded = false;
    /**
     * Resources linked to this to-do. The adapter holds this same list, so every change is
     * followed by a sort with AttachmentListComparator and by notifyDataSetChanged or
     * refreshAttachmentLayout.
     */
    protected ArrayList<Resource> todoResourceList = new ArrayList<>();
    /**
     * Every resource of the selected group; passed to the file picker. It comes from the fragment
     * arguments or, when missing or empty, from getFolderAndResources.
     */
    protected ArrayList<Resource> allResources = new ArrayList<>();
    /**
     * Empty while no deadline has been set, the R.string.removed text after the user clears it,
     * otherwise a UTC date-time string; both of the first two are sent to the server as "null".
     */
    protected String deadline = "";
    /**
     * Set together with deadline in refreshFromDateInTextView and reset to zero by clearDeadline.
     */
    private long deadlineInMilliSec = 0;
    /**
     * Minutes before the deadline at which the reminder fires; zero means no reminder. Filled from
     * selectedReminder when the to-do is saved, unless the all-day switch is on.
     */
    protected int reminderMinute = 0;
    protected Category selectedCategory = null;
    protected ArrayList<InviteMember> selectedInviteMembers = null;
    /**
     * fromYear and fromHourOfDay stay at -1 until a deadline exists; either one being -1 makes the
     * pickers and the reminder check first seed all five from-fields with the current time.
     */
    private int fromYear = -1;
    private int fromHourOfDay = -1;
    private CategoryWS categoryWS;
    /**
     * The yearless format below is the one that refreshFromDateInTextView uses for the date label.
     */
    private SimpleDateFormat dateFormatDeadlineDisplay;
    private SimpleDateFormat dateFormatDeadlineDisplayText;
    private int fromMonthOfYear;
    private int fromDayOfMonth;
    private int fromMinute;
    private TodoAttachmentAdapter TodoAttachmentAdapter;
    private Typeface regularTypeface;
    protected ArrayList<ToDo> subTasksList = new ArrayList<>();
    protected Typeface regularBoldTypeface;
    protected BaseAddTodoActivity parentActivity;
    protected ToDoWS toDoWS;
    private FolderAndResourceWS folderAndResourceWS;
    /**
     * Holds the localized label of the chosen repeat option, not the server value;
     * getRecurringValueForServer maps it, and an empty string maps to no repetition.
     */
    protected String selectedTodoRepeatOption = "";
    protected TodoSingleton todoSingleton;
    protected SocketBroadcastReceiver socketBroadcastReceiver;
    private View.OnClickListener resourceClickListener;
    /**
     * The fields bound by ButterKnife are only valid after initComponents has run ButterKnife.bind
     * on the inflated view.
     */
    @BindView(R.id.fab_sheet_item_camera)
    LinearLayout fab_sheet_item_camera;
    @BindView(R.id.fab_sheet_item_gallery)
    LinearLayout fab_sheet_item_gallery;
    @BindView(R.id.fab_sheet_item_link)
    LinearLayout fab_sheet_item_link;
    @BindView(R.id.rlt_add_to_do_deadline)
    RelativeLayout rlt_add_to_do_deadline;
    @BindView(R.id.rlt_add_to_do_note)
    RelativeLayout rlt_add_to_do_note;
    @BindView(R.id.rlt_add_to_do_resources)
    RelativeLayout rlt_add_to_do_resources;
    @BindView(R.id.rlt_to_do_assigned_to)
    RelativeLayout rlt_to_do_assigned_to;
    @BindView(R.id.rlt_to_do_category)
    RelativeLayout rlt_to_do_category;
    @BindView(R.id.edt_sub_tasks)
    EditText edt_sub_tasks;
    @BindView(R.id.img_to_do_resources)
    ImageView img_to_do_resources;
    @BindView(R.id.lnr_sub_tasks)
    LinearLayout lnr_sub_tasks;
    @BindView(R.id.rlt_sub_tasks)
    RelativeLayout rlt_sub_tasks;
    @BindView(R.id.rlt_add_to_do_repeat)
    RelativeLayout rlt_add_to_do_repeat;
    @BindView(R.id.divider_reminder)
    View divider_reminder;
    @BindView(R.id.rlt_add_to_do_reminder)
    RelativeLayout rlt_add_to_do_reminder;
    @BindView(R.id.lyt_category)
    LinearLayout lyt_category;
    @BindView(R.id.rlt_to_do_deadline_expanded)
    RelativeLayout rlt_to_do_deadline_expanded;
    @BindView(R.id.edt_to_do_note)
    EditText edt_to_do_note;
    @BindView(R.id.sc_add_to_do_all_day)
    SwitchCompat sc_add_to_do_all_day;
    @BindView(R.id.rv_attached_resource_list)
    RecyclerView rv_attached_resource_list;
    @BindView(R.id.edt_add_to_do_title)
    EditText edt_add_to_do_title;
    @BindView(R.id.clear_deadline)
    ImageView clear_deadline;
    @BindView(R.id.clear_repeat)
    ImageView clear_repeat;
    @BindView(R.id.clear_reminder)
    ImageView clear_reminder;
    @BindView(R.id.txt_add_to_do_all_day)
    TextView txt_add_to_do_all_day;
    @BindView(R.id.txt_add_to_do_deadline_date)
    TextView txt_add_to_do_deadline_date;
    @BindView(R.id.txt_add_to_do_deadline_time)
    TextView txt_add_to_do_deadline_time;
    @BindView(R.id.txt_to_do_category)
    TextView txt_to_do_category;
    @BindView(R.id.txt_to_do_assigned_to)
    TextView txt_to_do_assigned_to;
    @BindView(R.id.txt_to_do_reminder)
    TextView txt_to_do_reminder;
    @BindView(R.id.txt_to_do_repeat)
    TextView txt_to_do_repeat;
    @BindView(R.id.txt_to_do_deadline)
    TextView txt_to_do_deadline;
    @BindView(R.id.txt_attachments)
    TextView txt_attachments;
    /**
     * The sheet, the fab and the overlay are handed to MaterialSheetFab, which animates the
     * attachment menu between them.
     */
    @BindView(R.id.fab_sheet)
    View sheetView;
    @BindView(R.id.fab)
    Fab fab;
    @BindView(R.id.overlay)
    View overlay;

    /**
     * Only builds the resource click listener; all other setup waits for onCreateView, because it
     * needs the activity and the inflated view.
     */
    public BaseAddToDoFragment() {

        this.resourceClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unboxes the tag, so a view without an Integer tag would throw a
                // ClassCastException or a NullPointerException here.
                int pos = (int) v.getTag();
                parentActivity.loadFragmentBasedOnResource(todoResourceList.get(pos));
            }
        };
    }

    /**
     * Handles the three picker results only when the result is RESULT_OK; cancelled results and
     * every other request code go to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_CATEGORY) {
            // CategoryActivity returns a single Parcelable category under this key, and the label
            // is refreshed from it.
            selectedCategory = data.getParcelableExtra("key_selected_category");
            setCategoryUI();
        } else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_ASSIGNED_TO) {
            // AssignedToActivity returns the full new selection, which replaces the old selection
            // rather than adding to it.
            selectedInviteMembers = data.getParcelableArrayListExtra("key_selected_users");
            setAssignedToUsers();
        } else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_LINK) {
            ArrayList<Resource> resourceList = data.getParcelableArrayListExtra("selectedResources");
            // Merges without duplicates, using Resource equality in contains: with [A, B] already
            // linked and [B, C] picked, the list becomes [A, B, C]. When nothing is linked yet,
            // the whole picked list is added at once.
            if (todoResourceList.size() != 0) {
                if (resourceList != null) {
                    for (int i = 0; i < resourceList.size(); i++) {
                        if (!todoResourceList.contains(resourceList.get(i))){
                            todoResourceList.add(resourceList.get(i));
                        }
                    }
                }
            } else {
                todoResourceList.addAll(resourceList);
            }
            // Sorting before the adapter refresh keeps the displayed order the same as the order
            // that gets saved.
            Collections.sort(todoResourceList, new AttachmentListComparator());
            refreshAttachmentLayout();
            TodoAttachmentAdapter.notifyDataSetChanged();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The order matters: the view must exist before initComponents binds it, and setSkin and
     * prepareViews use the typefaces, parentActivity and dialogs that initComponents creates.
     * Listeners are attached last, once the views hold their initial state.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_add_to_do, container, false);
        initComponents();
        setHeader();
        setSkin();
        prepareViews();
        setListeners();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Brings the clear icons back in line with the labels, which may have changed while the
        // fragment was paused.
        refreshClearButtons();
    }

    @Override
    public void onPause() {
        if (!parentActivity.operationType.equals("edit")) {
            parentActivity.toDoTitle = edt_add_to_do_title.getText().toString().trim();
        }
        super.onPause();

    }

    /**
     * Wires everything that the later lifecycle steps depend on and starts a resource fetch when
     * no resources were passed in.
     */
    @Override
    protected void initComponents() {
        parentActivity = ((BaseAddTodoActivity) getActivity());
        todoSingleton = TodoSingleton.getInstance(getActivity());
        // Must run before any bound view is touched below, including the RecyclerView and the
        // sheet views.
        ButterKnife.bind(this, view);
        socketBroadcastReceiver = new SocketBroadcastReceiver();
        appProgressDialog = parentActivity.appProgressDialog;
        categoryWS = new CategoryWS(getActivity());
        toDoWS = new ToDoWS(parentActivity);
        folderAndResourceWS = new FolderAndResourceWS(parentActivity);
        dateFormatDeadlineDisplay = new SimpleDateFormat("EEEE dd MMM, yyyy");
        dateFormatDeadlineDisplayText = new SimpleDateFormat("EEEE dd MMM");
        regularTypeface = AppFonts.get("fonts/Lato-Regular.ttf", parentActivity);
        regularBoldTypeface = AppFonts.get("fonts/Lato-Bold.ttf", parentActivity);
        int sheetColor = ContextCompat.getColor(parentActivity, R.color.colorWhite);
        int fabColor = ContextCompat.getColor(parentActivity, R.color.colorWhite);
        materialSheetFab = new MaterialSheetFab<>(fab, sheetView, overlay, sheetColor, fabColor);

        handlerHideSheet = new Handler();

        // Removes any other queued posts of itself before hiding, so several quick taps on sheet
        // items result in one hide.
        runnableHideSheet = new Runnable() {
            @Override
            public void run() {
                handlerHideSheet.removeCallbacks(runnableHideSheet);
                materialSheetFab.hideSheet();
            }
        };

        Bundle arguments = getArguments();
        // getArguments() must be non-null here; the list inside may be null, which the check at
        // the end of this method handles.
        allResources = arguments.getParcelableArrayList("allResources");
        // In edit mode, starts from the to-do's existing linked resources, sorted the same way as
        // after every later change.
        if (parentActivity.toDoForEdit != null && parentActivity.toDoForEdit.getLinkedResources() != null) {
            todoResourceList.addAll(parentActivity.toDoForEdit.getLinkedResources());
            Collections.sort(todoResourceList, new AttachmentListComparator());
        }

        refreshAttachmentLayout();
        TodoAttachmentAdapter = new TodoAttachmentAdapter(todoResourceList,
                getActivity(), new TodoAttachmentAdapter.onListItemInteractionListener() {
            @Override
            public void onListItemInteraction(Resource resource) {
                parentActivity.loadFragmentBasedOnResource(resource);
            }
        }, new TodoAttachmentAdapter.onRemoveItemClickListener() {
            @Override
            public void onRemoveItemClick(Resource resource) {
                // Removes the resource from the shared list and refreshes the adapter, then
                // re-sorts and updates the visibility of the attachments row, which hides once the
                // last item is gone.
                if (todoResourceList != null) {
                    if (todoResourceList.contains(resource)) {
                        todoResourceList.remove(resource);
                        TodoAttachmentAdapter.notifyDataSetChanged();
                    }
                    Collections.sort(todoResourceList, new AttachmentListComparator());
                    refreshAttachmentLayout();
                }
            }
        },regularTypeface);
        rv_attached_resource_list.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        rv_attached_resource_list.setAdapter(TodoAttachmentAdapter);

        // Fetches from the server when the arguments carried no list or an empty one; a non-empty
        // list is reused as it is.
        if (allResources != null) {
            if (allResources.size() == 0) {
                getFolderAndResources();
            }
        } else {
            getFolderAndResources();
        }
    }

    /**
     * Applies the bold face to the title and the regular face to the other labels, then syncs the
     * clear icons with the initial label texts.
     */
    @Override
    protected void setSkin() {
        edt_add_to_do_title.setTypeface(regularBoldTypeface);
        txt_to_do_category.setTypeface(regularTypeface);
        edt_sub_tasks.setTypeface(regularTypeface);
        txt_to_do_assigned_to.setTypeface(regularTypeface);
        txt_to_do_deadline.setTypeface(regularTypeface);
        txt_add_to_do_all_day.setTypeface(regularTypeface);
        txt_add_to_do_deadline_date.setTypeface(regularTypeface);
        txt_add_to_do_deadline_time.setTypeface(regularTypeface);
        txt_attachments.setTypeface(regularTypeface);
        edt_to_do_note.setTypeface(regularTypeface);
        txt_to_do_reminder.setTypeface(regularTypeface);
        refreshClearButtons();
    }

    /**
     * Edit mode fills the form from the to-do, and create mode restores only the title kept by
     * onPause. Both modes then start the users and categories loads, each of which shows the
     * shared progress dialog.
     */
    @Override
    protected void prepareViews() {
        if (parentActivity.operationType.equals("edit")) {
            fillToDoDataForEdit();
        } else {
            edt_add_to_do_title.setText(parentActivity.toDoTitle);
        }
        loadUsersInGroupAndStore();
        fetchCategoryServerRequest();
    }

    /**
     * Loads the selected group's users. They are cached in GroupSingleton only when the group id
     * matches the singleton's id under a string comparison, and the group's bot flag is turned off
     * when the group has more than one user.
     */
    private void loadUsersInGroupAndStore() {
        appProgressDialog.show();
        final String groupId = parentActivity.selectedGroup.getId();
        final GroupWS groupWS = new GroupWS(getActivity());
        groupWS.loadUsersIngroup(parentActivity.token, groupId, new GroupWS.onUsersInGroupResponseListener() {
            @Override
            public void onUsersInGroupResponse(HashMap<String, InviteMember> usersMap) {
                appProgressDialog.dismiss();
                // getMediumId() is turned into a string with "" + so that it can be compared
                // without case against the String group id.
                if (groupId.equalsIgnoreCase("" + GroupSingleton.getInstance().getMediumId())) {
                    GroupSingleton.getInstance().debugGroupId = parentActivity.selectedGroup.getId();
                    GroupSingleton.getInstance().setUsersInGroup(usersMap);
                    if (usersMap!=null && usersMap.size()>1){
                        parentActivity.selectedGroup.setBotActive(false);
                    }
                }
            }
        });
    }

    /**
     * Attaches every click handler of the form. The header's right text acts as save, the rows
     * open dialogs or picker activities, and the sheet items start an attachment action and then
     * hide the sheet.
     */
    @Override
    protected void setListeners() {

        parentActivity.getTxt_header_right().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving is blocked while the reminder is red and is silently ignored while the
                // trimmed title is empty.
                String title = edt_add_to_do_title.getText().toString().trim();
                // a red reminder means the reminder time is not valid
                if (txt_to_do_reminder.getCurrentTextColor() == Color.RED) {
                    // The deadline label still containing the hint text means no deadline exists,
                    // so the red reminder comes from the missing deadline rather than from a past
                    // time.
                    if (txt_to_do_deadline.getText().toString().contains(getString(R.string.deadline))) {
                        Toast.makeText(getActivity(), R.string.choose_deadline_to_set_reminder, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), R.string.set_reminder_in_future, Toast.LENGTH_SHORT).show();
                    }
                } else if (!title.equalsIgnoreCase("")) {
                    AppUtilityMethods.hideKeyboard(parentActivity);
                    callCreateOrEditToDoWebservice(title);
                }
            }
        });

        rlt_add_to_do_reminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowAlertDialogReminders();
            }
        });

        rlt_add_to_do_repeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTodoRepeatAlertDialog();
            }
        });
        rlt_to_do_category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(parentActivity, CategoryActivity.class);
                intent.putExtra("key_selected_group", parentActivity.selectedGroup);
                intent.putExtra("key_selected_category", selectedCategory);
                startActivityForResult(intent, REQUEST_CODE_CATEGORY);
            }
        });

        rlt_to_do_assigned_to.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(parentActivity, AssignedToActivity.class);
                intent.putExtra("key_selected_group", parentActivity.selectedGroup);
                intent.putParcelableArrayListExtra("key_selected_users", selectedInviteMembers);
                intent.putExtra("key_title", getString(R.string.assigned_to));
                startActivityForResult(intent, REQUEST_CODE_ASSIGNED_TO);
            }
        });

        // Both branches open the date picker; only collapsing also hides the expanded deadline
        // layout. Each click flips the flag.
        rlt_add_to_do_deadline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDeadlineLayoutExpanded) {
                    rlt_to_do_deadline_expanded.setVisibility(View.GONE);
                    showFromDatePickerDialog();
                    isDeadlineLayoutExpanded = false;
                } else {
                    isDeadlineLayoutExpanded = true;
                    showFromDatePickerDialog();
                }
            }
        });

        clear_deadline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reminder is cleared as well, because it is measured back from the deadline
                // and has no meaning without one.
                clearDeadline();
                clearReminder();
            }
        });

        clear_repeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets both the label and the stored option to the "does not repeat" text so that
                // refreshClearButtons hides the repeat clear icon.
                txt_to_do_repeat.setText(R.string.does_not_repeat);
                selectedTodoRepeatOption = getString(R.string.does_not_repeat);
                refreshClearButtons();
            }
        });

        clear_reminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearReminder();
            }
        });

        txt_add_to_do_deadline_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFromDatePickerDialog();
            }
        });

        txt_add_to_do_deadline_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFromTimePickerDialog();
            }
        });

        txt_add_to_do_all_day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the "all day" text toggles the switch, just as tapping the switch itself
                // does.
                sc_add_to_do_all_day.setChecked(!sc_add_to_do_all_day.isChecked());
            }
        });

        rlt_add_to_do_note.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edt_to_do_note.requestFocus();
                AppUtilityMethods.showKeyboard(parentActivity, edt_to_do_note);
            }
        });

        // Both sheet callbacks are left empty.
        materialSheetFab.setEventListener(new MaterialSheetFabEventListener() {
            @Override
            public void onShowSheet() {

            }

            @Override
            public void onHideSheet() {

            }
        });
        // Each sheet item starts its action first and then schedules the sheet to hide after
        // HIDE_SHEET_DELAYED_MILLIS.
        fab_sheet_item_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFilePickerActivity();
                hideSheetAfterDelay();
            }
        });
        fab_sheet_item_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                verifyPermissionForCamera();

                hideSheetAfterDelay();
            }
        });
        fab_sheet_item_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyPermissionForGallery();
                hideSheetAfterDelay();
            }
        });

    }

    /**
     * Shows the repeat options. Choosing any option except "does not repeat" while the deadline
     * label still shows its hint opens the date picker and shows a toast, and the choice is stored
     * either way.
     */
    private void showTodoRepeatAlertDialog() {
        final String[] todoRepeatOptions = getResources().getStringArray(R.array.todo_repeat_options);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.ThemeDialog);
        builder.setItems(todoRepeatOptions, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                String selectedRepeat = todoRepeatOptions[item].toString();
                if (!(selectedRepeat.equalsIgnoreCase(getString(R.string.does_not_repeat))) && txt_to_do_deadline.getText().toString().equalsIgnoreCase(getString(R.string.deadline))) {
                    showFromDatePickerDialog();
                    Toast.makeText(parentActivity, getString(R.string.please_set_deadline_in_order), Toast.LENGTH_SHORT).show();
                }
                txt_to_do_repeat.setText(selectedRepeat);
                selectedTodoRepeatOption = selectedRepeat;
                refreshClearButtons();
            }
        });
        AlertDialog showWithRepeatOptions = builder.create();
        showWithRepeatOptions.show();
    }

    /**
     * Shows the attachments row only while at least one resource is linked.
     */
    private void refreshAttachmentLayout() {
        if (todoResourceList != null) {
            if (todoResourceList.size() != 0) {
                rlt_add_to_do_resources.setVisibility(View.VISIBLE);
            } else {
                rlt_add_to_do_resources.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Passes allResources so the picker can list the whole group's resources; the chosen ones
     * return under REQUEST_CODE_LINK.
     */
    private void openFilePickerActivity() {
        Intent intent = new Intent(getActivity(), FilePickerActivity.class);
        intent.putParcelableArrayListExtra("allResources", allResources);
        startActivityForResult(intent, REQUEST_CODE_LINK);
    }

    /**
     * Resets the stored minutes, the label text and the hint colour together, because
     * selectedReminder and the save check read the label instead of reminderMinute.
     */
    private void clearReminder() {
        reminderMinute = 0;
        txt_to_do_reminder.setText(getString(R.string.no_reminder));
        txt_to_do_reminder.setTextColor(getResources().getColor(R.color.hint_text_color));
        refreshClearButtons();
    }

    /**
     * Marks the deadline as removed instead of empty, and also resets repeat because repetition
     * needs a deadline. The from-fields are kept, so the next date picker opens on the last chosen
     * date.
     */
    private void clearDeadline() {
        deadline = getString(R.string.removed);
        txt_to_do_deadline.setText(getString(R.string.deadline));
        txt_to_do_deadline.setTextColor(getResources().getColor(R.color.hint_text_color));
        txt_to_do_repeat.setText(getString(R.string.does_not_repeat));
        selectedTodoRepeatOption = getString(R.string.does_not_repeat);
        deadlineInMilliSec = 0L;
        refreshClearButtons();
    }

    /**
     * Shows the reminder choices and writes the chosen text into the reminder label; the
     * add_reminder entry keeps the hint colour. onReminderDateTimeChanged then sets red or primary
     * depending on whether the reminder time is still in the future.
     */
    public void ShowAlertDialogReminders() {

        final CharSequence[] Reminders = getResources().getStringArray(R.array.reminders);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.ThemeDialog);


        builder.setTitle(getResources().getString(R.string.select_reminder));


        builder.setItems(Reminders, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                String selectedText = Reminders[item].toString();

                if (selectedText.equalsIgnoreCase(getResources().getString(R.string.add_reminder))) {
                    txt_to_do_reminder.setText(selectedText);
                    txt_to_do_reminder.setTextColor(ContextCompat.getColor(parentActivity, R.color.hint_text_color));
                } else {
                    txt_to_do_reminder.setTextColor(ContextCompat.getColor(parentActivity, R.color.colorPrimary));
                    txt_to_do_reminder.setText(selectedText);
                }

                onReminderDateTimeChanged();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Loads all folders and resources of the selected group and flattens the resource lists of
     * every folder into allResources. A null resourcesMap leaves the current list untouched.
     */
    public void getFolderAndResources() {
        if (allResources == null) {
            allResources = new ArrayList<>();
        }
        appProgressDialog.show();
        folderAndResourceWS.getAllFoldersAndResources(parentActivity.token, parentActivity.selectedGroup.getId(),
                new FolderAndResourceWS.OnFoldersAndResourcesResponseListener() {
                    @Override
                    public void onFolderAndResourcesResponse(HashMap<String, ArrayList<Folder>> foldersMap,
                                                             HashMap<String, ArrayList<Resource>> resourcesMap) {
                        appProgressDialog.dismiss();
                        if (resourcesMap != null) {
                            // Clearing before copying keeps a second fetch from duplicating
                            // entries.
                            allResources.clear();
                            String[] resources = resourcesMap.keySet().toArray(new String[allResources.size()]);
                            for (int i = 0; i < resourcesMap.size(); i++) {
                                allResources.addAll(resourcesMap.get(resources[i]));
                            }
                        }
                    }
                });
    }

    /**
     * Recomputes the reminder colour from the from-fields and the label. The reminder moment is
     * the deadline minus the chosen minutes, and it turns red when it is not after now.
     */
    private void onReminderDateTimeChanged() {
        refreshClearButtons();
        // if user directly changes the reminder
        if ((fromYear == -1 || fromHourOfDay == -1)) {
            Calendar cal = Calendar.getInstance();
            fromYear = cal.get(Calendar.YEAR);
            fromMonthOfYear = cal.get(Calendar.MONTH);
            fromDayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
            fromHourOfDay = cal.get(Calendar.HOUR_OF_DAY);
            fromMinute = cal.get(Calendar.MINUTE);
            refreshFromDateInTextView();
            refreshFromTimeInTextView();
        }

        Calendar cal = Calendar.getInstance();
        cal.set(fromYear, fromMonthOfYear, fromDayOfMonth, fromHourOfDay, fromMinute);
        // Setting now to second 59 counts a reminder that falls anywhere in the current minute as
        // past.
        DateTime now = DateTime.now().withSecondOfMinute(59);
        long remDateTime = cal.getTimeInMillis();
        long nowTime = now.toDate().getTime();
        int reminderMinutes = selectedReminder();
        if (reminderMinutes == 0) {
            txt_to_do_reminder.setTextColor(ContextCompat.getColor(parentActivity, R.color.hint_text_color));
        } else if (((remDateTime) - (reminderMinutes * 60 * 1000)) <= nowTime) {
            txt_to_do_reminder.setTextColor(Color.RED);
        } else {
            txt_to_do_reminder.setTextColor(ContextCompat.getColor(parentActivity, R.color.colorPrimary));
        }
    }

    /**
     * Copies the edited to-do's title, note, category, assignees, reminder, deadline and repeat
     * into the form; it does nothing when there is no to-do to edit.
     */
    private void fillToDoDataForEdit() {
        if (parentActivity.toDoForEdit == null) {
            return;
        }
        edt_add_to_do_title.setText(parentActivity.toDoForEdit.getTitle());
        edt_to_do_note.setText(parentActivity.toDoForEdit.getDescription());
        // A category name of "" or "null" means the to-do has no category, so selectedCategory
        // stays null.
        if (!(parentActivity.toDoForEdit.getCategoryName().equalsIgnoreCase("")) &&
                !(parentActivity.toDoForEdit.getCategoryName().equalsIgnoreCase("null"))) {
            selectedCategory = new Category();
            selectedCategory.setId(parentActivity.toDoForEdit.getCategoryId());
            selectedCategory.setTitle(parentActivity.toDoForEdit.getCategoryName());
            setCategoryUI();
        }
        selectedInviteMembers = parentActivity.toDoForEdit.getAssigneesOrparticipants();
        setAssignedToUsers();

        String[] reminderTimes = getResources().getStringArray(R.array.reminders);
        String selectedTime = "";
        // Maps the stored minutes to the label of the reminders array, in the same index order
        // selectedReminder uses: 5→1, 15→2, 30→3, 60→4, 120→5, 1440→6. Any other value leaves the
        // label unchanged. The check reads the switch as it currently stands.
        if (!sc_add_to_do_all_day.isChecked()) {
            if (parentActivity.toDoForEdit.getReminderMinutes() == 5) {
                selectedTime = reminderTimes[1].toString();
            } else if (parentActivity.toDoForEdit.getReminderMinutes() == 15) {
                selectedTime = reminderTimes[2].toString();
            } else if (parentActivity.toDoForEdit.getReminderMinutes() == 30) {
                selectedTime = reminderTimes[3].toString();
            } else if (parentActivity.toDoForEdit.getReminderMinutes() == 60) {
                selectedTime = reminderTimes[4].toString();
            } else if (parentActivity.toDoForEdit.getReminderMinutes() == 120) {
                selectedTime = reminderTimes[5].toString();
            } else if (parentActivity.toDoForEdit.getReminderMinutes() == 1440) {
                selectedTime = reminderTimes[6].toString();
            } else {
                selectedTime = "";
            }
            if (!selectedTime.equalsIgnoreCase("")) {
                txt_to_do_reminder.setText(selectedTime);
                txt_to_do_reminder.setTextColor(ContextCompat.getColor(parentActivity, R.color.colorPrimary));
            }
        }
        // The raw end date-time is stored first, and setDeadLine then parses it when it is a valid
        // string.
        deadline = parentActivity.toDoForEdit.getEndDateTime();
        if (AppUtilityMethods.isValidString(parentActivity.toDoForEdit.getEndDateTime())) {
            setDeadLine();
        } else if (sc_add_to_do_all_day.isChecked()) {
            txt_add_to_do_deadline_time.setVisibility(View.GONE);
        } else {
            txt_add_to_do_deadline_time.setVisibility(View.VISIBLE);
        }
        if (parentActivity.toDoForEdit.getRecurring() != null) {
            setRecurringValue();
        }
    }

    protected void setDeadLine() {
        DateTime dateTime = new DateTime(deadline);
        Calendar cal = Calendar.getInstance();
        cal.setTime(dateTime.toDate());
        fromYear = cal.get(Calendar.YEAR);
        fromMonthOfYear = cal.get(Calendar.MONTH);
        fromDayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
        fromHourOfDay = cal.get(Calendar.HOUR_OF_DAY);
        fromHourOfDay = cal.get(Calendar.HOUR_OF_DAY);
        fromMinute = cal.get(Calendar.MINUTE);
        // This also rebuilds deadline as a UTC string from the parsed fields, so the stored value
        // takes the same format as a freshly picked deadline.
        refreshFromDateInTextView();

        if (!parentActivity.toDoForEdit.isAllDay()) {
            refreshFromTimeInTextView();
        } else {
            txt_add_to_do_deadline_time.setVisibility(View.GONE);
        }
        refreshDeadlineHintText();
    }

    /**
     * Maps the server's recurring value to its localized label, which is the inverse of
     * getRecurringValueForServer; an empty or unknown value becomes "does not repeat".
     */
    private void setRecurringValue() {
        String recurringValue = parentActivity.toDoForEdit.getRecurring();
        switch (recurringValue) {
            case "":
                selectedTodoRepeatOption = getString(R.string.does_not_repeat);
                break;
            case "daily":
                selectedTodoRepeatOption = getString(R.string.daily);
                break;
            case "weekly":
                selectedTodoRepeatOption = getString(R.string.weekly);
                break;
            case "monthly":
                selectedTodoRepeatOption = getString(R.string.monthly);
                break;
            default:
                selectedTodoRepeatOption = getString(R.string.does_not_repeat);
                break;
        }
        txt_to_do_repeat.setText(selectedTodoRepeatOption);
        refreshClearButtons();
    }

    /**
     * Loads the group's categories. In edit mode it replaces the to-do's category name and
     * selection with the server copy whose id matches, and the map is cached in GroupSingleton
     * only for the group matching its medium id.
     */
    private void fetchCategoryServerRequest() {
        appProgressDialog.show();
        categoryWS.loadCategories(parentActivity.token, parentActivity.selectedGroup.getId(),
                new CategoryWS.OnLoadCategoryListener() {
                    @Override
                    public void onLoadCategoriesResponse(HashMap<String, Category> categoryMap) {
                        appProgressDialog.dismiss();
                        if (categoryMap == null) {
                            return;
                        }
                        if (parentActivity.operationType.equals("edit")) {
                            // Stops at the first category whose id equals the edited to-do's
                            // category id.
                            String[] keys = categoryMap.keySet().toArray(new String[categoryMap.size()]);
                            for (int i = 0; i < keys.length; i++) {
                                if (parentActivity.toDoForEdit.getCategoryId().equals(categoryMap.get(keys[i]).getId())) {
                                    parentActivity.toDoForEdit.setCategoryName(categoryMap.get(keys[i]).getTitle());
                                    selectedCategory = categoryMap.get(keys[i]);
                                    setCategoryUI();
                                    break;
                                }
                            }
                        }
                        if (parentActivity.selectedGroup.getId().equalsIgnoreCase(""+GroupSingleton.getInstance().getMediumId())) {
                            if (categoryMap != null) {
                                GroupSingleton.getInstance().setCategories(categoryMap);
                            }
                        }
                    }
                }
        );
    }


    private void callCreateOrEditToDoWebservice(String title) {
        if (txt_to_do_deadline.getText().toString().equalsIgnoreCase(getString(R.string.deadline)) && (!getRecurringValueForServer().equalsIgnoreCase(""))) {
            Toast.makeText(parentActivity, getString(R.string.please_set_deadline_in_order), Toast.LENGTH_SHORT).show();
        } else {
            String note = "" + edt_to_do_note.getText().toString().trim();
            String categoryId = (selectedCategory != null) ? selectedCategory.getId() : "";
            if (!sc_add_to_do_all_day.isChecked()) {
                // All-day to-dos keep reminderMinute as it stands, so they do not take their value
                // from the label.
                reminderMinute = selectedReminder();
            }

            String uniqueTag = RandomStringUtils.randomString(10);

            ToDo toDo = new ToDo();
            // An empty category id is sent as the string "null" for both the id and the name.
            if (categoryId.equalsIgnoreCase("")) {
                toDo.setCategoryId("null");
                toDo.setCategoryName("null");
            } else {
                toDo.setCategoryId(categoryId);
            }
            // A never-set deadline and a cleared deadline are both sent as "null"; any other value
            // is the UTC string built by refreshFromDateInTextView.
            if (deadline.equalsIgnoreCase("")) {
                toDo.setDeadline("null");
            } else if (deadline.equalsIgnoreCase(getString(R.string.removed))) {
                toDo.setDeadline("null");
            } else {
                toDo.setDeadline(deadline);
            }
            toDo.setTitle(title);
            toDo.setAssigneesOrparticipants(selectedInviteMembers);
            toDo.setDescription(note);
            toDo.setReminderMinutes(reminderMinute);
            toDo.setAllDay(sc_add_to_do_all_day.isChecked());
            toDo.setUniqueTag(uniqueTag);
            toDo.setLinkedResources(todoResourceList);
            toDo.setType("todo");
            if (subTasksList != null) {
                toDo.setSubTasks(subTasksList);
            }
            toDo.setRecurring(getRecurringValueForServer());
            toDo.setTodoId(getParentTodoId());

            List<String> resourceIdList = new ArrayList<>();
            if (todoResourceList != null) {
                for (int j = 0; j < todoResourceList.size(); j++) {
                    resourceIdList.add(todoResourceList.get(j).getResourceID());
                }
            }

            if (parentActivity.operationType.equalsIgnoreCase("create")) {
                Intent intent = new Intent();
                intent.putExtra("key_to_do", toDo);
                parentActivity.setResult(Activity.RESULT_OK, intent);
                parentActivity.finish();
                createTodoServerRequest(toDo, resourceIdList);

            } else {
                // Edit mode keeps the original id and completion state, so the result replaces the
                // existing to-do instead of creating a new one.
                toDo.setId(parentActivity.toDoForEdit.getId());
                toDo.setCompleted(parentActivity.toDoForEdit.isCompleted());
                Intent intent = new Intent();
                intent.putExtra("key_to_do", toDo);
                parentActivity.setResult(Activity.RESULT_OK, intent);
                parentActivity.finish();
                updateTodoServeRequest(uniqueTag, title, categoryId, note, resourceIdList, getRecurringValueForServer());
            }
        }
    }

    /**
     * Turns the repeat label into the server value: the weekly label gives "weekly". "Does not
     * repeat" and any unmatched label give "", which callCreateOrEditToDoWebservice treats as no
     * repetition.
     */
    protected String getRecurringValueForServer() {
        String recurringValue = "";
        if (!selectedTodoRepeatOption.equals(getString(R.string.does_not_repeat))) {
            if (selectedTodoRepeatOption.equals(getString(R.string.daily))) {
                recurringValue = "daily";
            } else if (selectedTodoRepeatOption.equals(getString(R.string.weekly))) {
                recurringValue = "weekly";
            } else if (selectedTodoRepeatOption.equals(getString(R.string.monthly))) {
                recurringValue = "monthly";
            }
        }
        return recurringValue;
    }

    /**
     * Reads the minutes back from the reminder label by comparing it without case to the reminders
     * array: index 0 gives 0, then 5, 15, 30, 60, 120 and 1440 for indexes 1 to 6. Any other text
     * gives 0.
     */
    public int selectedReminder() {
        String[] reminderTimes = getResources().getStringArray(R.array.reminders);
        int selectedTime = 0;
        if (txt_to_do_reminder.getText().toString().equalsIgnoreCase(reminderTimes[0].toString())) {
            selectedTime = 0;
        } else if (txt_to_do_reminder.getText().toString().equalsIgnoreCase(reminderTimes[1].toString())) {
            selectedTime = 5;
        } else if (txt_to_do_reminder.getText().toString().equalsIgnoreCase(reminderTimes[2].toString())) {
            selectedTime = 15;
        } else if (txt_to_do_reminder.getText().toString().equalsIgnoreCase(reminderTimes[3].toString())) {
            selectedTime = 30;
        } else if (txt_to_do_reminder.getText().toString().equalsIgnoreCase(reminderTimes[4].toString())) {
            selectedTime = 60;
        } else if (txt_to_do_reminder.getText().toString().equalsIgnoreCase(reminderTimes[5].toString())) {
            selectedTime = 120;
        } else if (txt_to_do_reminder.getText().toString().equalsIgnoreCase(reminderTimes[6].toString())) {
            selectedTime = 1440;
        } else {
            selectedTime = 0;
        }
        return selectedTime;
    }

    /**
     * Opens the date picker on the current from-date. When nothing is set yet, it first seeds the
     * fields with now, then puts deadline back to its old value because refreshFromDateInTextView
     * overwrites it, so opening the picker alone does not create a deadline.
     */
    private void showFromDatePickerDialog() {
        if ((fromYear == -1 || fromHourOfDay == -1)) {
            String previousDeadline = deadline;
            Calendar cal = Calendar.getInstance();
            fromYear = cal.get(Calendar.YEAR);
            fromMonthOfYear = cal.get(Calendar.MONTH);
            fromDayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
            fromHourOfDay = cal.get(Calendar.HOUR_OF_DAY);
            fromMinute = cal.get(Calendar.MINUTE);
            refreshFromDateInTextView();
            refreshFromTimeInTextView();
            deadline = previousDeadline;
        }

        DatePickerDialog datePickerDialog = new DatePickerDialog(parentActivity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                fromYear = year;
                fromMonthOfYear = monthOfYear;
                fromDayOfMonth = dayOfMonth;
                refreshFromDateInTextView();
                refreshDeadlineHintText();
                onReminderDateTimeChanged();
                showFromTimePickerDialog();
            }
        }, fromYear, fromMonthOfYear, fromDayOfMonth);

        // Cancelling while no deadline exists turns the repeat label red if a repeat option is
        // chosen, to mark it as unusable without a deadline.
        datePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                Log.d("", "onCancel() called with: dialogInterface = [" + dialogInterface + "]");

                if (txt_to_do_deadline.getText().toString().equalsIgnoreCase(getString(R.string.deadline))) {
                    setRepeatTodoTextColor();
                }

            }
        });
        try {
            // Days before the current moment cannot be picked; the second subtracted keeps today
            // selectable. Any exception from setMinDate is logged to Crashlytics and the dialog
            // still opens.
            datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        datePickerDialog.show();
    }

    /**
     * Only colours the label; the stored repeat option is left as it is.
     */
    private void setRepeatTodoTextColor() {
        if (!txt_to_do_repeat.getText().toString().equalsIgnoreCase(getString(R.string.does_not_repeat))) {
            txt_to_do_repeat.setTextColor(getResources().getColor(R.color.red));
        }
    }

    /**
     * Opens the time picker on the current from-time, using the device's 12- or 24-hour setting.
     */
    private void showFromTimePickerDialog() {
        TimePickerDialog timePickerDialog = new TimePickerDialog(parentActivity, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int selectedMinute) {
                fromHourOfDay = hourOfDay;
                fromMinute = selectedMinute;
                refreshFromTimeInTextView();
                // The date is refreshed after the time as well, because refreshFromDateInTextView
                // builds deadline from all five fields, including the new hour and minute.
                refreshFromDateInTextView();
                refreshDeadlineHintText();
                String[] reminderTimes = getResources().getStringArray(R.array.reminders);
                // Setting a deadline time while no reminder is chosen defaults the reminder to
                // index 4 of the array, which selectedReminder reads as 60 minutes.
                if (txt_to_do_reminder.getText().toString().equalsIgnoreCase(getString(R.string.no_reminder))) {
                    txt_to_do_reminder.setText(reminderTimes[4].toString());
                    txt_to_do_reminder.setTextColor(getResources().getColor(R.color.colorPrimary));
                }
                onReminderDateTimeChanged();
                refreshClearButtons();
            }
        }, fromHourOfDay, fromMinute, DateFormat.is24HourFormat(parentActivity));
        timePickerDialog.show();
    }

    protected abstract String getParentTodoId();

    /**
     * Left empty here; onCreateView calls it between initComponents and setSkin.
     */
    @Override
    protected void setHeader() {
    }

    /**
     * Shows the from-date and stores it as deadline in UTC and as epoch milliseconds. For example,
     * 14:30 local in a UTC+05:30 zone becomes 09:00 in the UTC string.
     */
    private void refreshFromDateInTextView() {
        Calendar cal = Calendar.getInstance();
        cal.set(fromYear, fromMonthOfYear, fromDayOfMonth, fromHourOfDay, fromMinute);
        Date fromDate = cal.getTime();
        txt_add_to_do_deadline_date.setText(dateFormatDeadlineDisplayText.format(fromDate));
        deadline = new DateTime(cal.getTime(), DateTimeZone.UTC).toString();
        deadlineInMilliSec = cal.getTimeInMillis();
        refreshClearButtons();
    }

    /**
     * Shows each clear icon only while its label differs from the hint text: the deadline hint,
     * no_reminder and "does not repeat". The repeat label also switches between the hint and
     * primary colours.
     */
    private void refreshClearButtons() {
        if (txt_to_do_deadline.getText().toString().equals(getString(R.string.deadline))) {
            clear_deadline.setVisibility(View.GONE);
        } else {
            clear_deadline.setVisibility(View.VISIBLE);
        }
        if (txt_to_do_reminder.getText().toString().trim().equals(getString(R.string.no_reminder))) {
            clear_reminder.setVisibility(View.GONE);
        } else {
            clear_reminder.setVisibility(View.VISIBLE);
        }
        if (txt_to_do_repeat.getText().toString().trim().equals(getString(R.string.does_not_repeat))) {
            clear_repeat.setVisibility(View.GONE);
            txt_to_do_repeat.setTextColor(ContextCompat.getColor(parentActivity, R.color.hint_text_color));
        } else {
            clear_repeat.setVisibility(View.VISIBLE);
            txt_to_do_repeat.setTextColor(ContextCompat.getColor(parentActivity, R.color.colorPrimary));
        }
    }

    /**
     * Formats the hour and minute through AppUtilityMethods.getFormattedTime and shows them in the
     * time label.
     */
    private void refreshFromTimeInTextView() {
        String timeTxt = AppUtilityMethods.getFormattedTime(fromHourOfDay, fromMinute, parentActivity);
        txt_add_to_do_deadline_time.setText(timeTxt);
        refreshClearButtons();
    }

    /**
     * The summary deadline label joins the date and time labels with a space; other methods detect
     * "no deadline" by comparing this label with the hint text.
     */
    private void refreshDeadlineHintText() {
        String deadlineTxt = txt_add_to_do_deadline_date.getText().toString() + " " + txt_add_to_do_deadline_time.getText().toString();
        txt_to_do_deadline.setText(deadlineTxt);
        txt_to_do_deadline.setTextColor(ContextCompat.getColor(parentActivity, R.color.colorPrimary));
    }

    /**
     * Expects selectedCategory to be non-null.
     */
    private void setCategoryUI() {
        txt_to_do_category.setText(selectedCategory.getTitle());
        txt_to_do_category.setTextColor(ContextCompat.getColor(parentActivity, R.color.content_text_color));
    }

    /**
     * A null or empty selection shows the hint; otherwise the names are joined with ", ", so two
     * members named X and Y show as "X, Y".
     */
    private void setAssignedToUsers() {
        if (selectedInviteMembers == null) {
            txt_to_do_assigned_to.setText(getString(R.string.assigned_to));
            txt_to_do_assigned_to.setTextColor(ContextCompat.getColor(parentActivity, R.color.hint_text_color));
        } else if (selectedInviteMembers.size() == 0) {
            txt_to_do_assigned_to.setText(getString(R.string.assigned_to));
            txt_to_do_assigned_to.setTextColor(ContextCompat.getColor(parentActivity, R.color.hint_text_color));
        } else {
            String[] inviteMembersNames = new String[selectedInviteMembers.size()];
            for (int i = 0; i < inviteMembersNames.length; i++) {
                inviteMembersNames[i] = selectedInviteMembers.get(i).getName();
            }
            txt_to_do_assigned_to.setText(TextUtils.join(", ", inviteMembersNames));
            txt_to_do_assigned_to.setTextColor(ContextCompat.getColor(parentActivity, R.color.content_text_color));
        }
    }

    /**
     * Queues runnableHideSheet on handlerHideSheet to run after HIDE_SHEET_DELAYED_MILLIS.
     */
    private void hideSheetAfterDelay() {
        handlerHideSheet.postDelayed(runnableHideSheet, HIDE_SHEET_DELAYED_MILLIS);
    }

    /**
     * Subclasses implement it.
     */
    protected abstract void setViewsForAdminUser();

    /**
     * Update hook that subclasses override; it runs after the activity has been given its result
     * and finished.
     */
    protected void updateTodoServeRequest(String uniqueTag, String title, String categoryId, String note, List<String> resourceIdList, String recurring) {

    }

    protected void createTodoServerRequest(ToDo todo, List<String> resourceIdList) {

    }
}
