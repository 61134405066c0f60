package com.ixrovex.android.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixrovex.android.R;
import com.ixrovex.android.activities.AddToDoActivity;
import com.ixrovex.android.activities.AssignedToActivity;
import com.ixrovex.android.activities.CategoryActivity;
import com.ixrovex.android.model.Category;
import com.ixrovex.android.model.InviteMember;
import com.ixrovex.android.model.Resource;
import com.ixrovex.android.model.ToDo;
import com.ixrovex.android.utils.AppFonts;
import com.ixrovex.android.utils.AppProgressDialog;
import com.ixrovex.android.utils.AppUtilityMethods;
import com.ixrovex.android.webservices.ToDoWS;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.DateTimeZone;

/**
 * This class is responsible to add or edit ToDos with Meeting type
 */
public class AddMeetingFragment extends BaseFragment {

    private View view;

    /**
     * Request codes that let onActivityResult tell the category picker's result from the
     * participants picker's result.
     */
    private final int REQUEST_CODE_CATEGORY = 401;
    private final int REQUEST_CODE_PARTICIPANTS = 402;

    /**
     * Stays null until the category picker returns or an edited to-do has a non-empty category
     * name; while null, save sends an empty category id.
     */
    private Category selectedCategory = null;
    /**
     * A null list and an empty list both show the hint text. The list is also handed to
     * AssignedToActivity so that screen can show the current selection.
     */
    private ArrayList<InviteMember> selectedInviteMembers = null;
    private ToDoWS toDoWS;
    private AddToDoActivity parentActivity;
    /**
     * Formats only the date part (weekday name, day, short month, year) in the device's default
     * locale; the time text is built separately in refreshFromDateTime and refreshToDateTime.
     */
    private SimpleDateFormat dateFormat;
    private AppProgressDialog appProgressDialog;
    private Typeface regularTypeface;
    private Typeface regularBoldTypeface;

    /**
     * Meeting length in milliseconds, one hour by default, so a new meeting ends an hour after its
     * start. Moving the start shifts the end by this amount. It is set to -1 when the end lies in
     * the past, and save refuses to run while it is zero or negative.
     */
    private long differentInMillis = DateTimeConstants.MILLIS_PER_HOUR;
    //region Edit & Create & Single If
    @BindView(R.id.txt_meeting_category)
    TextView txt_meeting_category;
    @BindView(R.id.txt_meeting_participants)
    TextView txt_meeting_participants;
    @BindView(R.id.txt_meeting_deadline_from_date)
    TextView txt_meeting_deadline_from_date;
    @BindView(R.id.txt_meeting_deadline_to_date)
    TextView txt_meeting_deadline_to_date;
    @BindView(R.id.txt_meeting_deadline_from_time)
    TextView txt_meeting_deadline_from_time;
    @BindView(R.id.txt_meeting_deadline_to_time)
    TextView txt_meeting_deadline_to_time;
    @BindView(R.id.txt_meeting_all_day)
    TextView txt_meeting_all_day;
    @BindView(R.id.txt_meeting_reminder)
    TextView txt_meeting_reminder;
    @BindView(R.id.sc_meeting_all_day)
    SwitchCompat sc_meeting_all_day;
    @BindView(R.id.edt_meeting_title)
    EditText edt_meeting_title;
    @BindView(R.id.edt_meeting_note)
    EditText edt_meeting_note;
    @BindView(R.id.rlt_add_meeting_resources)
    RelativeLayout rlt_add_meeting_resources;
    @BindView(R.id.lnr_meeting_resource_list)
    LinearLayout lnr_meeting_resource_list;
    @BindView(R.id.edt_meeting_location)
    EditText edt_meeting_location;

    @BindView(R.id.rlt_meeting_category)
    RelativeLayout rlt_meeting_category;
    @BindView(R.id.rlt_meeting_participants)
    RelativeLayout rlt_meeting_participants;
    @BindView(R.id.rlt_meeting_note)
    RelativeLayout rlt_meeting_note;
    @BindView(R.id.rlt_meeting_reminder)
    RelativeLayout rlt_meeting_reminder;
    @BindView(R.id.divider_reminder)
    View divider_reminder;


    /**
     * Absolute instants in epoch milliseconds; Calendar renders them in the device time zone, and
     * save converts them to UTC strings.
     */
    private long fromDateTimeMillis;
    private long toDateTimeMillis;

    //endregion


    public AddMeetingFragment() {
        // Required empty public constructor
    }

    /**
     * Takes no arguments; the fragment gets all its data from the host activity once attached.
     */
    public static AddMeetingFragment newInstance() {
        return new AddMeetingFragment();
    }


    /**
     * Results from CategoryActivity and AssignedToActivity are read back under the same extra keys
     * the launch intents used. On RESULT_OK, data is expected to be non-null.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Both the result code and the request code must match; a cancelled picker leaves the
        // previous selection unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_CATEGORY) {
            selectedCategory = data.getParcelableExtra("key_selected_category");
            setCategoryUI();

        } else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_PARTICIPANTS) {
            // The extra is read as a Serializable and cast unchecked to a list of InviteMember.
            selectedInviteMembers = (ArrayList<InviteMember>) data.getSerializableExtra("key_selected_users");
            setParticipants();

        } else {
            // Cancelled results and unknown request codes go to the base class.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The call order matters: setSkin and prepareViews use bound views and the typefaces that
     * initComponents loads, and setListeners runs last, so values set in prepareViews do not
     * trigger listeners.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_add_meeting, container, false);

        // Must run first; every later step uses the bound views or parentActivity.
        initComponents();

        setHeader();

        setSkin();

        prepareViews();

        setListeners();

        return (view);

    }

    /**
     * Runs on every return to this screen, so the toolbar title and the visible save button are
     * restored after another fragment or activity has changed them.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Set the proper title
        parentActivity.setToolbarTitle(parentActivity.selectedGroup.getName());
        // Show the right header text
        parentActivity.getTxt_header_right().setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        if (!parentActivity.operationType.equals("edit")) {
            parentActivity.toDoTitle = edt_meeting_title.getText().toString().trim();
        }
        super.onPause();
    }

    @Override
    protected void initComponents() {

        // Binding has to happen before any field annotated with @BindView is read.
        ButterKnife.bind(this, view);

        // Casts without checking, so the fragment can only be hosted by AddToDoActivity; any other
        // host throws ClassCastException here.
        parentActivity = (AddToDoActivity) getActivity();
        // Uses the host's progress dialog instance; this fragment shows and dismisses it around
        // web service calls.
        appProgressDialog = parentActivity.appProgressDialog;
        toDoWS = new ToDoWS(parentActivity);

        // The pattern has no time fields; time is formatted from the hour and minute values
        // elsewhere.
        dateFormat = new SimpleDateFormat("EEEE dd MMM, yyyy");

        // Loaded once here so setSkin and showLinkedResources can reuse them.
        regularTypeface = AppFonts.get("fonts/Lato-Regular.ttf", parentActivity);
        regularBoldTypeface = AppFonts.get("fonts/Lato-Bold.ttf", parentActivity);

    }

    @Override
    protected void setHeader() {

    }

    /**
     * The title field gets the bold face; every other field gets the regular one.
     */
    @Override
    protected void setSkin() {
        // General Fields
        txt_meeting_category.setTypeface(regularTypeface);
        txt_meeting_participants.setTypeface(regularTypeface);
        txt_meeting_deadline_from_date.setTypeface(regularTypeface);
        txt_meeting_deadline_to_date.setTypeface(regularTypeface);
        txt_meeting_deadline_from_time.setTypeface(regularTypeface);
        txt_meeting_deadline_to_time.setTypeface(regularTypeface);
        txt_meeting_all_day.setTypeface(regularTypeface);
        sc_meeting_all_day.setTypeface(regularTypeface);
        edt_meeting_title.setTypeface(regularBoldTypeface);
        edt_meeting_location.setTypeface(regularTypeface);
        edt_meeting_note.setTypeface(regularTypeface);
        txt_meeting_reminder.setTypeface(regularTypeface);

    }

    @Override
    protected void prepareViews() {

        // The comparison is exact and case-sensitive, while callCreateOrEditMeetingWebservice
        // tests for "create" ignoring case.
        if (parentActivity.operationType.equals("edit")) {
            fillToDoDataForEdit();
        } else {
            edt_meeting_title.setText(parentActivity.toDoTitle);
            // Must run before the refresh calls, because those only render fromDateTimeMillis and
            // toDateTimeMillis.
            initializeAndRoundUpCurrentTime();
            // Prepare date and time UI
            refreshFromDateTime();
            refreshToDateTime();
        }

        // The switch listener is not attached yet, so the reminder row's visibility is set to
        // match the switch state by hand here.
        if (sc_meeting_all_day.isChecked()) {
            rlt_meeting_reminder.setVisibility(View.GONE);
            divider_reminder.setVisibility(View.GONE);
        } else {
            rlt_meeting_reminder.setVisibility(View.VISIBLE);
            divider_reminder.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Every tap target is wired here. The host's header text serves as the save button, and the
     * category and participant rows open pickers that report back through onActivityResult.
     */
    @Override
    protected void setListeners() {

        // Opens the reminder choice list; the row is hidden while the all-day switch is on.
        rlt_meeting_reminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowAlertDialogReminders();
            }
        });

        // Save handler. It returns silently on an empty title, on a duration of zero or less, or
        // on a reminder shown in red when the meeting is not all-day. Only when every check passes
        // does it hide the keyboard and call the web service.
        parentActivity.getTxt_header_right().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String title = edt_meeting_title.getText().toString().trim();

                // The title is already trimmed, so a title made only of spaces counts as empty.
                if (title.equalsIgnoreCase("")) {
                    return;
                }

                // A duration of -1 means the end is in the past, 0 means end equals start, and a
                // negative value means the end is before the start.
                if (differentInMillis <= 0)
                    return;

                // Red is set only by onReminderDateTimeChanged, when the reminder moment is not
                // after the current minute; all-day meetings send no reminder, so the colour is
                // ignored for them.
                if ((txt_meeting_reminder.getCurrentTextColor() == Color.RED) && (sc_meeting_all_day.isChecked()) == false)
                    return;

                //hide the keyboard
                AppUtilityMethods.hideKeyboard(parentActivity);

                // Call Create or Edit Meeting
                callCreateOrEditMeetingWebservice(title);

            }
        });

        // Sends the group and the current category so the picker can show the existing choice.
        rlt_meeting_category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(parentActivity, CategoryActivity.class);
                i.putExtra("key_selected_group", parentActivity.selectedGroup);
                i.putExtra("key_selected_category", selectedCategory);
                startActivityForResult(i, REQUEST_CODE_CATEGORY);
            }
        });

        // The title extra reuses the participants string, so the shared assignee screen is
        // labelled for this use.
        rlt_meeting_participants.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(parentActivity, AssignedToActivity.class);
                i.putExtra("key_selected_group", parentActivity.selectedGroup);
                i.putExtra("key_selected_users", selectedInviteMembers);
                i.putExtra("key_title", getString(R.string.participants));
                startActivityForResult(i, REQUEST_CODE_PARTICIPANTS);
            }
        });

        // Tapping the label flips the switch, which also fires the switch's checked-change
        // listener below.
        txt_meeting_all_day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sc_meeting_all_day.setChecked(!sc_meeting_all_day.isChecked());
            }
        });

        // From Date and Time
        txt_meeting_deadline_from_date.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showFromDatePickerDialog();
            }
        });
        txt_meeting_deadline_from_time.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showFromTimePickerDialog();
            }
        });

        // To Date and Time
        txt_meeting_deadline_to_date.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showToDatePickerDialog();
            }
        });
        txt_meeting_deadline_to_time.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showToTimePickerDialog();
            }
        });

        // All-day hides both time fields and the reminder row. The stored milliseconds keep their
        // time of day and are still sent on save.
        sc_meeting_all_day.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    txt_meeting_deadline_from_time.setVisibility(View.GONE);
                    txt_meeting_deadline_to_time.setVisibility(View.GONE);
                    rlt_meeting_reminder.setVisibility(View.GONE);
                    divider_reminder.setVisibility(View.GONE);
                } else {
                    txt_meeting_deadline_from_time.setVisibility(View.VISIBLE);
                    txt_meeting_deadline_to_time.setVisibility(View.VISIBLE);
                    rlt_meeting_reminder.setVisibility(View.VISIBLE);
                    divider_reminder.setVisibility(View.VISIBLE);
                }
            }
        });

        // Tapping anywhere on the note row moves focus into the note field and opens the keyboard.
        rlt_meeting_note.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edt_meeting_note.requestFocus();
                AppUtilityMethods.showKeyboard(parentActivity, edt_meeting_note);
            }
        });

    }


    /**
     * Lists the entries of R.array.reminders. Picking the entry equal to R.string.add_reminder
     * shows it in hint colour; any other entry uses the content colour. onReminderDateTimeChanged
     * then re-checks the choice against the start time and may recolour it.
     */
    public void ShowAlertDialogReminders() {
        final CharSequence[] reminders = getResources().getStringArray(R.array.reminders);

        // Creating and Building the Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.select_reminder));
        builder.setItems(reminders, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int selected) {
                String selectedText = reminders[selected].toString();
                if (selectedText.equalsIgnoreCase(getResources().getString(R.string.add_reminder))) {
                    txt_meeting_reminder.setText(selectedText);
                    txt_meeting_reminder.setTextColor(ContextCompat.getColor(parentActivity, R.color.hint_text_color));
                } else {
                    txt_meeting_reminder.setText(selectedText);
                    txt_meeting_reminder.setTextColor(ContextCompat.getColor(parentActivity, R.color.content_text_color));
                }
                onReminderDateTimeChanged();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Reminder moment = start minus the chosen minutes. For example, a start of 10:30 with a
     * 15-minute reminder gives 10:15; if it is now 10:20, the text turns red and save is blocked.
     * minutes * 60 * 1000 peaks at 1440 * 60000 = 86,400,000, which fits in an int.
     */
    private void onReminderDateTimeChanged() {

        Calendar fromCal = Calendar.getInstance();
        fromCal.setTimeInMillis(fromDateTimeMillis);
        // Setting the seconds to 59 moves "now" to the end of the current minute, so a reminder
        // falling within this minute counts as already past.
        DateTime currentDT = DateTime.now().withSecondOfMinute(59);
        // get dates
        long fromDateInMillis = fromCal.getTimeInMillis();
        long currentDateInMillis = currentDT.toDate().getTime();
        int minutes = 0;

        // When all-day is on, minutes stays 0, which forces the hint colour below whatever text is
        // shown.
        if (sc_meeting_all_day.isChecked() == false) {
            minutes = selectedReminder();
        }

        // No Reminder
        if (minutes == 0) {

            txt_meeting_reminder.setTextColor(ContextCompat.getColor(parentActivity, R.color.hint_text_color));

        } else {
            // Uses <=, so a reminder falling exactly at the adjusted current time is also marked
            // red.
            if ((fromDateInMillis - (minutes * 60 * 1000)) <= currentDateInMillis) {

                txt_meeting_reminder.setTextColor(Color.RED);

            } else {
                txt_meeting_reminder.setTextColor(ContextCompat.getColor(parentActivity, R.color.content_text_color));

            }

        }

    }

    private void fillToDoDataForEdit() {

        // With no to-do, nothing is filled; start and end keep their initial value of zero, and no
        // resources are shown.
        if (parentActivity.toDoForEdit == null)
            return;

        // Fill Title
        edt_meeting_title.setText(parentActivity.toDoForEdit.getTitle());
        // Fill Note
        edt_meeting_note.setText(parentActivity.toDoForEdit.getDescription());
        // Fill Location
        edt_meeting_location.setText(parentActivity.toDoForEdit.getLocation());
        // Category
        if (!parentActivity.toDoForEdit.getCategoryName().equalsIgnoreCase("")) {
            // Only the id and title are rebuilt from the to-do, because those are all the category
            // UI and save use.
            selectedCategory = new Category();
            selectedCategory.setId(parentActivity.toDoForEdit.getCategoryId());
            selectedCategory.setTitle(parentActivity.toDoForEdit.getCategoryName());

            setCategoryUI();
        }
        // Participants
        selectedInviteMembers = parentActivity.toDoForEdit.getAssigneesOrparticipants();
        // Null or empty participant lists leave the hint text in place.
        setParticipantsUsers();

        // All Day
        sc_meeting_all_day.setChecked(parentActivity.toDoForEdit.isAllDay());
        // The switch is set before the listeners are attached, so its listener does not run here;
        // the time fields are hidden directly instead.
        if (parentActivity.toDoForEdit.isAllDay()) {

            txt_meeting_deadline_from_time.setVisibility(View.GONE);
            txt_meeting_deadline_to_time.setVisibility(View.GONE);
        }

        // Start and end strings are parsed by Joda's DateTime constructor from an ISO-style
        // string. If either parse throws, the start becomes the current time rounded up, with the
        // end one current duration later. The current duration is still one hour unless an earlier
        // step changed it.
        try {
            // StartDateTime
            // Extract the Date and Time
            String startGMTDT = parentActivity.toDoForEdit.getStartDateTime();
            DateTime startDT = new DateTime(startGMTDT);
            Calendar fromCalendar = Calendar.getInstance();
            fromCalendar.setTime(startDT.toDate());
            fromDateTimeMillis = fromCalendar.getTimeInMillis();

            // EndDateTime
            // Extract the Date and Time
            String endGMTDT = parentActivity.toDoForEdit.getEndDateTime();
            DateTime endDT = new DateTime(endGMTDT);
            Calendar toCalendar = Calendar.getInstance();
            toCalendar.setTime(endDT.toDate());
            toDateTimeMillis = toCalendar.getTimeInMillis();

            // Keeps the edited meeting's own length, so moving its start later shifts the end by
            // the same span.
            differentInMillis = toDateTimeMillis - fromDateTimeMillis;

            // Prepare date and time UI
            refreshFromDateTime();
            // Prepare date and time UI
            refreshToDateTime();

        } catch (Exception ex) {
            // Initialization
            initializeAndRoundUpCurrentTime();
            // Prepare date and time UI
            refreshFromDateTime();
            refreshToDateTime();
        }

        // Maps the stored minutes back to entries 1 to 6 of the same array that selectedReminder
        // reads. Any other value, including 0, leaves the reminder text as the layout set it.
        String[] reminders = getResources().getStringArray(R.array.reminders);
        String reminderValue = "";

        if (!sc_meeting_all_day.isChecked()) {

            // The minute values here must match selectedReminder's table, or an edited reminder
            // would not read back as the same entry.
            if (parentActivity.toDoForEdit.getReminderMinutes() == 5) {
                reminderValue = reminders[1].toString();
            } else if (parentActivity.toDoForEdit.getReminderMinutes() == 15) {
                reminderValue = reminders[2].toString();
            } else if (parentActivity.toDoForEdit.getReminderMinutes() == 30) {
                reminderValue = reminders[3].toString();
            } else if (parentActivity.toDoForEdit.getReminderMinutes() == 60) {
                reminderValue = reminders[4].toString();
            } else if (parentActivity.toDoForEdit.getReminderMinutes() == 120) {
                reminderValue = reminders[5].toString();
            } else if (parentActivity.toDoForEdit.getReminderMinutes() == 1440) {
                reminderValue = reminders[6].toString();
            } else {
                reminderValue = "";
            }

            // An unmatched value leaves both the text and the colour as they were.
            if (!reminderValue.equalsIgnoreCase("")) {
                txt_meeting_reminder.setText(reminderValue);
                txt_meeting_reminder.setTextColor(ContextCompat.getColor(parentActivity, R.color.content_text_color));
            }
        }

        showLinkedResources();
    }


    /**
     * Inflates one row per linked resource into the list container and shows the resources section
     * only when at least one exists. Each row is tagged with its index, which
     * resourceClickListener uses to find the same item again.
     */
    private void showLinkedResources() {

        // Show Linked Resources
        ArrayList<Resource> linkedResources = parentActivity.toDoForEdit.getLinkedResources();
        // Null and empty lists both leave the resources section hidden.
        if (linkedResources == null)
            return;
        if (linkedResources.size() == 0)
            return;
        // Show List
        rlt_add_meeting_resources.setVisibility(View.VISIBLE);
        for(int i = 0; i < linkedResources.size(); i++){

            // The index is stored as the row's tag (boxed as an Integer) and cast back in
            // resourceClickListener, so row order must match the list order.
            Resource resource = linkedResources.get(i);
            // Add the View
            View resourceView = LayoutInflater.from(parentActivity).inflate(R.layout.list_item_todo_resources, null);
            // Tag Position
            resourceView.setTag(i);
            // Listener
            resourceView.setOnClickListener(resourceClickListener);
            // These ids belong to the row layout, so they are looked up on resourceView rather
            // than through ButterKnife.
            TextView txt_meeting_resource = resourceView.findViewById(R.id.txt_list_item_to_do_resource);
            ImageView img_meeting_resource = resourceView.findViewById(R.id.img_list_item_to_do_resource);

            txt_meeting_resource.setTypeface(regularTypeface);
            txt_meeting_resource.setText(resource.getFileName());
            img_meeting_resource.setImageResource(AppUtilityMethods.getImageDrawableIDForResource(resource));
            lnr_meeting_resource_list.addView(resourceView);

        }
    }

    private View.OnClickListener resourceClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Get its position
            int position = (int) v.getTag();
            // Get the resource
            Resource resource = parentActivity.toDoForEdit.getLinkedResources().get(position);

            // The host chooses which screen to open for the resource.
            parentActivity.loadFragmentBasedOnResource(resource);
        }

    };

    /**
     * Requires selectedCategory to be non-null; both callers set it just before calling.
     */
    private void setCategoryUI() {
        txt_meeting_category.setText(selectedCategory.getTitle());
        txt_meeting_category.setTextColor(ContextCompat.getColor(parentActivity, R.color.content_text_color));
    }

    /**
     * Shows the hint label in hint colour for a null or empty list; otherwise it joins the member
     * names with ", ", so members named X and Y display as "X, Y".
     */
    private void setParticipantsUsers() {

        if (selectedInviteMembers == null) {
            txt_meeting_participants.setText(getString(R.string.participants));
            txt_meeting_participants.setTextColor(ContextCompat.getColor(parentActivity, R.color.hint_text_color));
            return;
        }

        if (selectedInviteMembers.size() == 0) {
            txt_meeting_participants.setText(getString(R.string.participants));
            txt_meeting_participants.setTextColor(ContextCompat.getColor(parentActivity, R.color.hint_text_color));
            return;
        }

        String[] texts = new String[selectedInviteMembers.size()];

        for (int x = 0; x < texts.length; x++) {
            texts[x] = selectedInviteMembers.get(x).getName();
        }

        txt_meeting_participants.setText(TextUtils.join(", ", texts));
        txt_meeting_participants.setTextColor(ContextCompat.getColor(parentActivity, R.color.content_text_color));
    }


    // region Calling WS
    private void callCreateOrEditMeetingWebservice(String title) {

        String description = "" + edt_meeting_note.getText().toString().trim();
        String location = "" + edt_meeting_location.getText().toString().trim();
        String categoryId = "";
        if (selectedCategory != null) {
            categoryId = selectedCategory.getId();
        }

        // DateTime.toString() produces ISO-8601 in UTC, so the same instant is sent no matter what
        // the device time zone is.
        DateTime fromDateTime = new DateTime(fromDateTimeMillis, DateTimeZone.UTC);
        DateTime toDateTime = new DateTime(toDateTimeMillis, DateTimeZone.UTC);

        int minutes = 0;
        // All-day meetings always send 0 reminder minutes, whatever text the reminder field shows.
        if (sc_meeting_all_day.isChecked() == false) {
            minutes = selectedReminder();
        }

        // Show Progress
        appProgressDialog.show();

        // Create Case
        if (parentActivity.operationType.equalsIgnoreCase("create")) {

            toDoWS.createMeeting(parentActivity.token, parentActivity.selectedGroup.getId(),
                    title, fromDateTime.toString(), toDateTime.toString(), sc_meeting_all_day.isChecked(),
                    minutes,
                    location, selectedInviteMembers,
                    description, categoryId, new ToDoWS.OnCreateToDosListener() {
                        @Override
                        public void onToDoCreated(ToDo toDo) {
                            appProgressDialog.dismiss();
                            if (toDo != null) {
                                Intent returnIntent = new Intent();
                                returnIntent.putExtra("key_to_do", toDo);
                                parentActivity.setResult(Activity.RESULT_OK, returnIntent);
                                parentActivity.finish();
                            }
                        }
                    });
        } else {
            // Edit Case
            toDoWS.updateMeeting(parentActivity.token, parentActivity.toDoForEdit.getId(),
                    parentActivity.selectedGroup.getId(), title,
                    fromDateTime.toString(), toDateTime.toString(), sc_meeting_all_day.isChecked(),
                    minutes,
                    location, selectedInviteMembers,
                    description, categoryId, new ToDoWS.OnCreateToDosListener() {
                        @Override
                        public void onToDoCreated(ToDo toDo) {
                            appProgressDialog.dismiss();
                            // Same result handling as the create path, so the caller reads an
                            // updated meeting the same way as a new one.
                            if (toDo != null) {
                                Intent returnIntent = new Intent();
                                returnIntent.putExtra("key_to_do", toDo);
                                parentActivity.setResult(Activity.RESULT_OK, returnIntent);
                                parentActivity.finish();
                            }
                        }
                    });
        }


    }

    /**
     * Turns the reminder text back into minutes by comparing it, ignoring case, with entries 1 to
     * 6 of R.array.reminders (5, 15, 30, 60, 120 and 1440). Entry 0 or any text that does not
     * match gives 0.
     */
    public int selectedReminder() {
        final String[] reminders = getResources().getStringArray(R.array.reminders);
        int minutes = 00;
        // This check matters because the display text is the only place the chosen reminder is
        // stored.
        if (!txt_meeting_reminder.getText().toString().equalsIgnoreCase(reminders[0].toString())) {

            if (txt_meeting_reminder.getText().toString().equalsIgnoreCase(reminders[1].toString())) {
                minutes = 5;
            } else if (txt_meeting_reminder.getText().toString().equalsIgnoreCase(reminders[2].toString())) {
                minutes = 15;
            } else if (txt_meeting_reminder.getText().toString().equalsIgnoreCase(reminders[3].toString())) {
                minutes = 30;
            } else if (txt_meeting_reminder.getText().toString().equalsIgnoreCase(reminders[4].toString())) {
                minutes = 60;
            } else if (txt_meeting_reminder.getText().toString().equalsIgnoreCase(reminders[5].toString())) {
                minutes = 120;
            } else if (txt_meeting_reminder.getText().toString().equalsIgnoreCase(reminders[6].toString())) {
                minutes = 1440;
            }
        }

        return minutes;
    }
    //endregion

    // region Refresh UI
    private void initializeAndRoundUpCurrentTime() {

        // Rounds the current time up to the next half hour: 10:07 becomes 10:30 and 10:45 becomes
        // 11:00, while exactly :00 or :30 is kept. Seconds and milliseconds are not cleared.
        Calendar fromCal = Calendar.getInstance();

        // Round up Minutes
        int minutes = fromCal.get(Calendar.MINUTE);
        // Minutes 0 and 30 match neither branch, so a time already on a half hour is kept as is.
        if (minutes > 0 && minutes < 30) {
            fromCal.add(Calendar.MINUTE, 30 - fromCal.get(Calendar.MINUTE));
        } else if (minutes > 30 && minutes < 60) {
            fromCal.add(Calendar.MINUTE, 60 - fromCal.get(Calendar.MINUTE));
        }
        // Set from date
        fromDateTimeMillis = fromCal.getTimeInMillis();
        // The end is placed one current duration after the start, which is one hour by default.
        toDateTimeMillis = fromDateTimeMillis + differentInMillis;
    }

    /**
     * The picker opens on the current start date. Only year, month and day are replaced, so the
     * start's time of day is kept. The start and the reminder colour are then re-checked in that
     * order.
     */
    private void showFromDatePickerDialog() {

        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(fromDateTimeMillis);

        DatePickerDialog datePickerDialog = new DatePickerDialog(parentActivity, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                // Calendar months and the picker's month are both zero-based, so the value is
                // passed through unchanged.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                // Must run before the reminder check, which reads the fromDateTimeMillis this call
                // updates.
                onFromDateTimeChanged(calendar);
                onReminderDateTimeChanged();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.show();
    }

    /**
     * Replaces only the hour and minute of the start; the clock style follows the device's 24-hour
     * setting.
     */
    private void showFromTimePickerDialog() {

        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(fromDateTimeMillis);

        TimePickerDialog timePickerDialog = new TimePickerDialog(parentActivity, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);

                onFromDateTimeChanged(calendar);
                onReminderDateTimeChanged();
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(parentActivity));

        timePickerDialog.show();

    }

    /**
     * Changes only the end date; the reminder is not re-checked, since it depends only on the
     * start.
     */
    private void showToDatePickerDialog() {

        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(toDateTimeMillis);

        DatePickerDialog datePickerDialog = new DatePickerDialog(parentActivity, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                onToDateTimeChanged(calendar);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.show();
    }

    /**
     * Replaces only the end's hour and minute.
     */
    private void showToTimePickerDialog() {

        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(toDateTimeMillis);

        TimePickerDialog timePickerDialog = new TimePickerDialog(parentActivity, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);

                // The end's validity and the duration are recomputed from the new end.
                onToDateTimeChanged(calendar);
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(parentActivity));

        timePickerDialog.show();

    }

    /**
     * Stores the new start, renders it, then checks the end in one of three cases, in order: the
     * end is already in the past, the duration is positive, or the duration is zero or less.
     */
    private void onFromDateTimeChanged(Calendar calendar) {

        // Set the date
        fromDateTimeMillis = calendar.getTimeInMillis();
        // Display
        refreshFromDateTime();

        // Case 1: if the current end is before the end of this minute, the duration becomes -1 and
        // the end turns red, which blocks save until a new end is picked.
        DateTime currentDT = DateTime.now().withSecondOfMinute(59);

        // To time is in the past
        if (toDateTimeMillis < currentDT.toDate().getTime()) {

            // set difference
            differentInMillis = -1;

            // Refresh UI
            txt_meeting_deadline_to_date.setTextColor(Color.RED);
            txt_meeting_deadline_to_time.setTextColor(Color.RED);

            txt_meeting_deadline_from_date.setTextColor(ContextCompat.getColor(parentActivity, R.color.content_text_color));
            txt_meeting_deadline_from_time.setTextColor(ContextCompat.getColor(parentActivity, R.color.content_text_color));

        } else {

            // if the different is positive and is in future
            if (differentInMillis > 0) {


                // Refresh UI
                txt_meeting_deadline_to_date.setTextColor(ContextCompat.getColor(parentActivity, R.color.content_text_color));
                // Case 2, positive duration: the end moves with the start when that keeps it in
                // the future. For example, start 10:00 and end 11:00 with the start moved to 14:00
                // gives an end of 15:00. If start plus duration would be in the past, the end
                // stays put and the duration is taken from the new gap, which is then still
                // positive.
                txt_meeting_deadline_to_time.setTextColor(ContextCompat.getColor(parentActivity, R.color.content_text_color));

                txt_meeting_deadline_from_date.setTextColor(ContextCompat.getColor(parentActivity, R.color.content_text_color));
                txt_meeting_deadline_from_time.setTextColor(ContextCompat.getColor(parentActivity, R.color.content_text_color));

                // if the to time and date before current
                if ((fromDateTimeMillis + differentInMillis) < currentDT.toDate().getTime()) {

                    // Recalculate the difference
                    differentInMillis = toDateTimeMillis - fromDateTimeMillis;

                } else {
                    // Set to time with the differencs
                    toDateTimeMillis = fromDateTimeMillis + differentInMillis;
                    // Refresh UX
                    refreshToDateTime();
                }

            } else {

                // Reset the to color
                txt_meeting_deadline_to_date.setTextColor(ContextCompat.getColor(parentActivity, R.color.content_text_color));
                // Case 3, duration zero or less: the end keeps its value and is shown normally,
                // and the start is judged against it.
                txt_meeting_deadline_to_time.setTextColor(ContextCompat.getColor(parentActivity, R.color.content_text_color));

                // General Case
                if (toDateTimeMillis < fromDateTimeMillis) {

                    // A start after the end is flagged red, and the duration stays at or below
                    // zero, so save remains blocked.
                    txt_meeting_deadline_from_date.setTextColor(Color.RED);
                    txt_meeting_deadline_from_time.setTextColor(Color.RED);

                } else {

                    // Once the end is at or after the start, the duration is taken from the gap;
                    // it can be 0 when both are equal, which save still rejects.
                    differentInMillis = toDateTimeMillis - fromDateTimeMillis;

                    txt_meeting_deadline_from_date.setTextColor(ContextCompat.getColor(parentActivity, R.color.content_text_color));
                    txt_meeting_deadline_from_time.setTextColor(ContextCompat.getColor(parentActivity, R.color.content_text_color));
                }
            }
        }
    }

    /**
     * Stores and renders the new end, recomputes the duration from it, then sets the colours. An
     * end in the past gives a duration of -1 and a red end. An end before the start turns the
     * start red; for example, start 10:00 and end 09:30 give -30 minutes. Otherwise all four
     * fields return to the normal colour.
     */
    private void onToDateTimeChanged(Calendar calendar) {

        // Set the date
        toDateTimeMillis = calendar.getTimeInMillis();
        // Display
        refreshToDateTime();

        // Difference Time
        differentInMillis = toDateTimeMillis - fromDateTimeMillis;
        // "Now" is moved to second 59 of the current minute, as in the start checks, so an end
        // within the current minute counts as past.
        DateTime currentDT = DateTime.now().withSecondOfMinute(59);

        // if the to time before current
        if (toDateTimeMillis < currentDT.toDate().getTime()) {

            // Invalid
            differentInMillis = -1;

            // Make to red
            txt_meeting_deadline_to_date.setTextColor(Color.RED);
            // The start is reset to normal, because only the end is wrong in this case.
            txt_meeting_deadline_to_time.setTextColor(Color.RED);

            // General
            txt_meeting_deadline_from_date.setTextColor(ContextCompat.getColor(parentActivity, R.color.content_text_color));
            txt_meeting_deadline_from_time.setTextColor(ContextCompat.getColor(parentActivity, R.color.content_text_color));

        } else if (toDateTimeMillis < fromDateTimeMillis) {

            // Make from RED
            txt_meeting_deadline_from_date.setTextColor(Color.RED);
            // The duration keeps its negative value here, which is what stops save.
            txt_meeting_deadline_from_time.setTextColor(Color.RED);

            txt_meeting_deadline_to_date.setTextColor(ContextCompat.getColor(parentActivity, R.color.content_text_color));
            txt_meeting_deadline_to_time.setTextColor(ContextCompat.getColor(parentActivity, R.color.content_text_color));

        } else {
            // Update Color
            txt_meeting_deadline_from_date.setTextColor(ContextCompat.getColor(parentActivity, R.color.content_text_color));
            // A valid end clears any red left on the start by an earlier check.
            txt_meeting_deadline_from_time.setTextColor(ContextCompat.getColor(parentActivity, R.color.content_text_color));
            txt_meeting_deadline_to_date.setTextColor(ContextCompat.getColor(parentActivity, R.color.content_text_color));
            txt_meeting_deadline_to_time.setTextColor(ContextCompat.getColor(parentActivity, R.color.content_text_color));
        }

    }

    /**
     * Called when the participants picker returns; it renders the same text and colours as
     * setParticipantsUsers, with the hint label for a null or empty list.
     */
    private void setParticipants() {

        if (selectedInviteMembers == null) {
            txt_meeting_participants.setText(getString(R.string.participants));
            txt_meeting_participants.setTextColor(ContextCompat.getColor(parentActivity, R.color.hint_text_color));
            return;
        }

        if (selectedInviteMembers.size() == 0) {
            txt_meeting_participants.setText(getString(R.string.participants));
            txt_meeting_participants.setTextColor(ContextCompat.getColor(parentActivity, R.color.hint_text_color));
            return;
        }

        String[] texts = new String[selectedInviteMembers.size()];

        for (int x = 0; x < texts.length; x++) {
            texts[x] = selectedInviteMembers.get(x).getName();
        }

        txt_meeting_participants.setText(TextUtils.join(", ", texts));
        txt_meeting_participants.setTextColor(ContextCompat.getColor(parentActivity, R.color.content_text_color));
    }

    /**
     * Renders fromDateTimeMillis as the date text plus a time built by
     * AppUtilityMethods.getFormattedTime from the 24-hour hour and the minute. It must follow
     * every change to the start, because the fields are not updated any other way.
     */
    private void refreshFromDateTime() {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(fromDateTimeMillis);

        Date date = calendar.getTime();
        txt_meeting_deadline_from_date.setText(dateFormat.format(date));

        // "hh:mm"
        String finalTime = AppUtilityMethods.getFormattedTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), parentActivity);
        txt_meeting_deadline_from_time.setText(finalTime);

    }

    /**
     * Works like refreshFromDateTime for toDateTimeMillis; it must follow every change to the end,
     * including the automatic shift in onFromDateTimeChanged.
     */
    private void refreshToDateTime() {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(toDateTimeMillis);

        Date date = calendar.getTime();
        txt_meeting_deadline_to_date.setText(dateFormat.format(date));

        // "hh:mm"
        String finalTime = AppUtilityMethods.getFormattedTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), parentActivity);
        txt_meeting_deadline_to_time.setText(finalTime);

    }
    //endregion
}
