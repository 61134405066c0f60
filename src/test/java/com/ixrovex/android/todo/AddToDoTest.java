/*
 * Drives the new and edit to-do screen through Robolectric, checking what each action leaves on
 * the board and on the server. Each test builds a Board: a signed-in user on a new group's board.
 * It opens the form with form() or by tapping a row, and next() builds that screen from the intent
 * the board started. The test fills fields and dialogs, then save() taps the header's right button
 * and hands the result back. Results are read from the board's rows and from the server through
 * saved() or server(). Because socket and network answers arrive later, until() checks each
 * condition while the main looper runs in 100 ms steps.
 */
package com.ixrovex.android.todo;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.ixrovex.android.R;
import com.ixrovex.android.activities.AddSubTasksActivity;
import com.ixrovex.android.activities.AddToDoActivity;
import com.ixrovex.android.activities.AssignedToActivity;
import com.ixrovex.android.activities.CategoryActivity;
import com.ixrovex.android.activities.FileOpenActivity;
import com.ixrovex.android.activities.FilePickerActivity;
import com.ixrovex.android.adapter.SubTasksAdapter;
import com.ixrovex.android.model.Resource;
import com.ixrovex.android.model.ToDo;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.ixrovex.android.todo.Board.app;
import static com.ixrovex.android.todo.Board.lay;
import static com.ixrovex.android.todo.Board.next;
import static com.ixrovex.android.todo.Board.text;
import static com.ixrovex.android.todo.Board.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The jobs done on the to-do and meeting screens and the rules of the to-do form. */
@RunWith(RobolectricTestRunner.class)
public class AddToDoTest {

    /** Opens the new to-do screen with the board's "more" button; what the quick field holds becomes its title. */
    static AddToDoActivity form(Board b, String title) {
        ((EditText) b.activity.findViewById(R.id.edt_to_do_list_add)).setText(title);
        // The click starts the form, and next() reads that started intent, so it must come after
        // the click.
        b.activity.findViewById(R.id.more).performClick();
        return next(b.activity);
    }

    /**
     * Presses OK on the latest dialog and runs the main looper, so that its listener's work has
     * happened before the next step reads ShadowDialog.getLatestDialog(); after the date picker,
     * that work is opening the time picker.
     */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Board.back waits until the form is finishing, so this returns only when the form accepted
     * the save.
     */
    static void save(Board b, AddToDoActivity screen) {
        screen.getTxt_header_right().performClick();
        Board.back(b.activity, screen);
    }

    @Test
    public void detailedToDoGetsItsDeadlineReminderRepeatAndNote() {
        Board b = new Board("detailed");
        AddToDoActivity add = form(b, "Plan trip");
        ((EditText) add.findViewById(R.id.edt_to_do_note)).setText("Book the hotel");
        add.findViewById(R.id.rlt_add_to_do_deadline).performClick();
        // The deadline day is three days after today, so it is always in the future.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, 3);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        confirm();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(14, 30);
        confirm();
        add.findViewById(R.id.rlt_add_to_do_reminder).performClick();
        // The sixth reminder item, which the last assertion shows is stored as 120 minutes.
        Board.pick(5);
        add.findViewById(R.id.rlt_add_to_do_repeat).performClick();
        // The third repeat item, stored as "weekly".
        Board.pick(2);
        save(b, add);
        ToDo saved = b.saved("Plan trip");
        // The first row has no visible text. The to-do's row joins the title with its day of
        // month, short month name and 12-hour time (14:30 shows as 02:30 PM), plus "Every" and the
        // deadline's weekday name for the weekly repeat.
        assertEquals(List.of("", String.format("Plan trip|%1$td %1$tb 02:30 PM (Every %1$tA)", day)), b.rows());
        // The stored deadline, read in the default time zone, must match the picked day at 14:30.
        assertEquals(String.format("%tF", day) + " 14:30", new DateTime(saved.getDeadline()).toString("yyyy-MM-dd HH:mm"));
        assertEquals("120 weekly Book the hotel", saved.getReminderMinutes() + " " + saved.getRecurring() + " " + saved.getDescription());
    }

    @Test
    public void aCancelledDeadlinePickerSavesNoDeadline() {
        Board b = new Board("no deadline");
        AddToDoActivity add = form(b, "Call Sam");
        add.findViewById(R.id.rlt_add_to_do_deadline).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Lets the cancel's dismissal run before saving.
        ShadowLooper.idleMainLooper();
        save(b, add);
        b.saved("Call Sam");
        // With no deadline, the row shows the title alone, with no date label.
        assertEquals(List.of("", "Call Sam"), b.rows());
    }

    @Test
    public void meetingIsAddedAllDayAndStaysSoWhenEdited() {
        Board b = new Board("meeting");
        AddToDoActivity add = form(b, "Standup");
        ((TabLayout) add.findViewById(R.id.tablayout_add_to_do)).getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        ((EditText) add.findViewById(R.id.edt_meeting_location)).setText("Room 4");
        add.findViewById(R.id.txt_meeting_all_day).performClick();
        save(b, add);
        // Waits for the row to appear, then reads the meeting from the server.
        until(() -> b.row("Standup") != null);
        ToDo saved = b.server("Standup");
        assertEquals("meeting Room 4 true", saved.getType() + " " + saved.getLocation() + " " + saved.isAllDay());
        // The row's text before the edit; after renaming, only the title may differ, so the
        // all-day label must survive the edit.
        String shown = text(b.row("Standup"));
        b.row("Standup").performClick();
        AddToDoActivity edit = next(b.activity);
        ((EditText) edit.findViewById(R.id.edt_meeting_title)).setText("Daily standup");
        save(b, edit);
        until(() -> b.row("Daily standup") != null);
        assertEquals(shown.replace("Standup", "Daily standup"), text(b.row("Daily standup")));
        assertTrue(b.server("Daily standup").isAllDay());
    }

    @Test
    public void editingAToDoChangesItOnTheBoardAtOnceAndOnTheServer() {
        Board b = new Board("edit");
        // The id is kept to show that the edit updates the same to-do rather than making a new
        // one.
        String id = b.added("Plan trip").getId();
        b.row("Plan trip").performClick();
        AddToDoActivity edit = next(b.activity);
        ((EditText) edit.findViewById(R.id.edt_add_to_do_title)).setText("Plan the trip");
        ((EditText) edit.findViewById(R.id.edt_to_do_note)).setText("Two days");
        save(b, edit);
        // Checked without waiting: the board applies the edit locally before the server answers.
        assertEquals(List.of("", "Plan the trip"), b.rows());
        // The server's copy changes later, so the test polls until it has the new note.
        until(() -> b.server("Plan the trip") != null && b.server("Plan the trip").getDescription().equals("Two days"));
        assertEquals(id, b.id("Plan the trip"));
    }

    @Test
    public void categoryIsCreatedInThePickerAndTheToDoGoesUnderIt() {
        Board b = new Board("category");
        AddToDoActivity add = form(b, "Buy stamps");
        add.findViewById(R.id.rlt_to_do_category).performClick();
        CategoryActivity pick = next(add);
        ((EditText) pick.findViewById(R.id.edt_add_category_title)).setText("Errands");
        pick.findViewById(R.id.txt_header_right).performClick();
        // the list gains it from the socket, and the button turns back to OK when the server's answer clears the field
        until(() -> text(pick.findViewById(R.id.rv_category_list)).equals("Errands")
                && text(pick.findViewById(R.id.txt_header_right)).equals(pick.getString(R.string.Ok)));
        // The second tap, once the button reads OK again, picks the category and closes the
        // picker.
        pick.findViewById(R.id.txt_header_right).performClick();
        Board.back(add, pick);
        assertEquals("Errands", text(add.findViewById(R.id.txt_to_do_category)));
        save(b, add);
        // The board then shows the category as a section header with the to-do under it, and no
        // other rows.
        b.waitForRows("Errands", "Buy stamps");
        assertEquals("Errands", b.saved("Buy stamps").getCategoryName());
    }

    @Test
    public void assigneeIsPickedFromTheGroupsMembers() {
        // The group gets a second member who has accepted the invitation.
        Board b = new Board("assign", true);
        AddToDoActivity add = form(b, "Fix printer");
        add.findViewById(R.id.rlt_to_do_assigned_to).performClick();
        AssignedToActivity picker = next(add);
        ListView members = picker.findViewById(R.id.lst_invite_member);
        until(() -> text(members).contains("Ann Lee|Max Mate"));
        // Measuring and laying out gives the ListView child views to click.
        lay(members);
        // Position 1 is the second member, who is listed after the signed-in user.
        members.performItemClick(members.getChildAt(1), 1, 1);
        picker.findViewById(R.id.txt_header_right).performClick();
        Board.back(add, picker);
        assertEquals("Max Mate", text(add.findViewById(R.id.txt_to_do_assigned_to)));
        save(b, add);
        assertEquals(b.mate.getUser().getUserId(), b.saved("Fix printer").getAssigneesOrparticipants().get(0).getUserId());
        // The row shows an assignee picture once the board has the server's copy.
        until(() -> b.row("Fix printer").findViewById(R.id.img_list_item_to_do_pic1).getVisibility() == View.VISIBLE);
    }

    @Test
    public void groupLinksAreAttachedOpenedAndRemoved() {
        // The group's files hold two web links, which the picker will offer.
        Board b = new Board("attach", false, "docs.example", "wiki.example");
        AddToDoActivity add = form(b, "Read up");
        add.findViewById(R.id.fab).performClick();
        add.findViewById(R.id.fab_sheet_item_link).performClick();
        // Lets a second of queued work run, so the picker's intent has been started when next()
        // reads it.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        FilePickerActivity files = next(add);
        RecyclerView list = files.findViewById(R.id.rv_file_picker);
        lay(list);
        // Both links are selected before confirming.
        list.getChildAt(0).performClick();
        list.getChildAt(1).performClick();
        files.findViewById(R.id.txt_header_right).performClick();
        Board.back(add, files);
        RecyclerView attached = add.findViewById(R.id.rv_attached_resource_list);
        lay(attached);
        assertEquals("docs.example|wiki.example", text(attached));
        // Tapping a link's name opens it with its full https address.
        attached.getChildAt(0).findViewById(R.id.txt_list_item_to_do_resource).performClick();
        FileOpenActivity open = next(add);
        assertEquals("https://docs.example", open.getIntent().getStringExtra("key_url"));
        attached.getChildAt(1).findViewById(R.id.remove_linked_resource).performClick();
        // The list is laid out again so that the removed row's view is gone before its text is
        // read.
        lay(attached);
        assertEquals("docs.example", text(attached));
        save(b, add);
        List<Resource> linked = b.saved("Read up").getLinkedResources();
        assertEquals("docs.example", linked.get(0).getName());
        // Only the link that was kept is saved.
        assertEquals(1, linked.size());
        until(() -> b.row("Read up").findViewById(R.id.img_attachments).getVisibility() == View.VISIBLE);
    }

    /**
     * Lays out the list each time, because the adapter changes between calls, and returns the
     * to-do held by the first row's view holder.
     */
    static ToDo subTask(RecyclerView subTasks) {
        lay(subTasks);
        return ((SubTasksAdapter.SubTaskViewHolder) subTasks.getChildViewHolder(subTasks.getChildAt(0))).subTask;
    }

    @Test
    public void subTasksAreAddedTickedEditedAndCompleteTheirToDo() {
        Board b = new Board("subtasks");
        String parent = b.added("Report").getId();
        b.row("Report").performClick();
        AddToDoActivity edit = next(b.activity);
        EditText field = edit.findViewById(R.id.edt_sub_tasks);
        field.setText("Draft");
        // The keyboard's done action adds the sub-task to the list at once.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        RecyclerView subTasks = edit.findViewById(R.id.rv_sub_task);
        assertEquals("Draft", subTask(subTasks).getTitle());
        // An empty id marks a sub-task the server hasn't answered for yet, the same test Board.id
        // uses.
        until(() -> b.server("Draft") != null && !subTask(subTasks).getId().isEmpty());
        // The sub-task points to its parent through the parent's id.
        assertEquals(parent, b.server("Draft").getTodoId());
        // Board.tick swallows the error that the animation's native code throws here.
        Board.tick(subTasks.getChildAt(0));
        // With its only sub-task done, the form shows the bar that completes the whole to-do.
        until(() -> subTask(subTasks).isCompleted() && edit.findViewById(R.id.lyt_complete_todo_bar).getVisibility() == View.VISIBLE);
        assertTrue(b.server("Draft").isCompleted());
        subTasks.getChildAt(0).performClick();
        AddSubTasksActivity sub = next(edit);
        ((EditText) sub.findViewById(R.id.edt_add_to_do_title)).setText("First draft");
        sub.getTxt_header_right().performClick();
        Board.back(edit, sub);
        assertEquals("First draft", subTask(subTasks).getTitle());
        until(() -> b.server("First draft") != null);
        // Renaming the sub-task keeps it completed.
        assertTrue(b.server("First draft").isCompleted());
        edit.findViewById(R.id.lyt_complete_todo_bar).performClick();
        Board.back(b.activity, edit);
        until(() -> b.server("Report").isCompleted());
        // The parent moves under the completed section's header, and its row carries 1/1 for its
        // one sub-task.
        b.waitForRows(Board.hidden(), "1/1|Report");
    }

    @Test
    public void reminderAndRepeatLabelsMapToTheServersValuesAndBack() {
        Board b = new Board("mapping");
        String[] reminders = app().getResources().getStringArray(R.array.reminders), repeats = app().getResources().getStringArray(R.array.todo_repeat_options),
                recurring = {"", "daily", "weekly", "monthly"};
        // The six to-dos pair reminder minutes with repeat indexes, cycling through daily, weekly,
        // monthly and none, all with deadlines three days ahead.
        int[] minutes = {5, 15, 30, 60, 120, 1440}, repeat = {1, 2, 3, 0, 1, 2};
        for (int i = 0; i < 6; i++) b.create("Task " + i, "", 3, minutes[i], recurring[repeat[i]]);
        // Seven rows: one header and the six to-dos.
        until(() -> b.rows().size() == 7);
        for (int i = 0; i < 6; i++) {
            b.row("Task " + i).performClick();
            AddToDoActivity edit = next(b.activity);
            // The form's labels are looked up from the stored values; reminders[i + 1] is used
            // because label 0 is not among these minutes. For example, i = 4 stores 120 minutes
            // and "daily", so the form must show reminders[5] and repeats[1].
            assertEquals(reminders[i + 1] + "|" + repeats[repeat[i]], text(edit.findViewById(R.id.txt_to_do_reminder)) + "|" + text(edit.findViewById(R.id.txt_to_do_repeat)));
            ((TextView) edit.findViewById(R.id.edt_add_to_do_title)).setText("Saved " + i);
            save(b, edit);
            ToDo saved = b.saved("Saved " + i);
            // Saving from the form must write back the same values, such as "120daily".
            assertEquals(minutes[i] + recurring[repeat[i]], saved.getReminderMinutes() + saved.getRecurring());
        }
    }

    @Test
    public void formRefusesARepeatWithoutDeadlineAndAPastReminder() {
        Board b = new Board("refusals");
        AddToDoActivity add = form(b, "Yoga");
        add.findViewById(R.id.rlt_add_to_do_repeat).performClick();
        // Choosing a repeat opens the date picker, which is cancelled here, leaving no deadline.
        Board.pick(1);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The save is refused, and a toast asks for a deadline.
        add.getTxt_header_right().performClick();
        assertEquals(app().getString(R.string.please_set_deadline_in_order), ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.rlt_add_to_do_deadline).performClick();
        confirm();
        // Accepts the default date and time, giving a deadline of about now.
        confirm();
        add.findViewById(R.id.rlt_add_to_do_reminder).performClick();
        // The seventh reminder item, one day before, would fall before now.
        Board.pick(6);
        add.getTxt_header_right().performClick();
        assertEquals(app().getString(R.string.set_reminder_in_future), ShadowToast.getTextOfLatestToast());
        // Both refusals leave the form open.
        assertFalse(add.isFinishing());
    }
}
