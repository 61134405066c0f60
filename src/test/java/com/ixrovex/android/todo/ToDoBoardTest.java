package com.ixrovex.android.todo;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrovex.android.R;
import com.ixrovex.android.holders.ToDoSimple;
import com.ixrovex.android.activities.AddToDoActivity;
import com.ixrovex.android.activities.CategoryActivity;
import com.ixrovex.android.model.ToDo;
import com.ixrovex.android.singletons.TodoSingleton;
import com.ixrovex.android.webservices.ToDoWS;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static com.ixrovex.android.todo.Board.app;
import static com.ixrovex.android.todo.Board.lay;
import static com.ixrovex.android.todo.Board.next;
import static com.ixrovex.android.todo.Board.text;
import static com.ixrovex.android.todo.Board.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The jobs done on the board itself (quick add, tick, delete, reschedule, hide completed, live updates) and its order. */
@RunWith(RobolectricTestRunner.class)
public class ToDoBoardTest {

    @Test
    public void quickAddShowsTheToDoAtOnceAndTheServersCopyReplacesIt() {
        Board b = new Board("quickadd");
        b.quickAdd("Buy milk");
        assertTrue(b.list().getChildViewHolder(b.row("Buy milk")) instanceof ToDoSimple);
        ToDo saved = b.saved("Buy milk");
        // One "Buy milk" row under the "" header, not two: the server's copy took the local row's
        // place.
        assertEquals(List.of("", "Buy milk"), b.rows());
        assertEquals(saved.getId(), b.id("Buy milk"));
        // Without a parent or deadline these come back as the string "null", not Java null.
        assertEquals("null", saved.getTodoId());
        assertEquals("null", saved.getDeadline());
    }

    @Test
    public void tickCompletesWithTheSoundAndTickingAgainReopens() {
        Board b = new Board("tick");
        List<ShadowMediaPlayer> sounds = new ArrayList<>();
        // A 60000 ms duration and no preparation delay for the completion sound's resource URI, so
        // the shadow player knows that source and can start it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app().getPackageName() + "/" + R.raw.complete_to_do),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Each player the app creates adds its shadow here, so sounds.get(0) is the first.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
        b.added("Water plants");
        Board.tick(b.row("Water plants"));
        // The server records completion first; then the row moves under the completed header.
        until(() -> b.server("Water plants").isCompleted());
        b.waitForRows(Board.hidden(), "Water plants");
        assertEquals(ShadowMediaPlayer.State.STARTED, sounds.get(0).getState());
        Board.tick(b.row("Water plants"));
        until(() -> !b.server("Water plants").isCompleted());
        b.waitForRows("", "Water plants");
    }

    @Test
    public void swipingRightAndConfirmingDeletes() {
        Board b = new Board("delete");
        b.added("Old idea");
        b.added("Keep me");
        // A positive distance swipes right, which asks for confirmation; the dialog's positive
        // button deletes.
        b.swipe("Old idea", 900);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        b.waitForRows("", "Keep me");
        // Gone from the server as well.
        assertNull(b.server("Old idea"));
    }

    @Test
    public void swipingLeftReschedulesToTomorrowMorningOrRemovesTheDeadline() {
        Board b = new Board("reschedule");
        b.added("Pay rent");
        // A negative distance swipes left and opens the reschedule dialog.
        b.swipe("Pay rent", -900);
        ShadowDialog.getLatestDialog().findViewById(R.id.lyt_tomorrow).performClick();
        assertEquals(app().getString(R.string.deadline_updated), ShadowToast.getTextOfLatestToast());
        // A row with a deadline reads as title|deadline text.
        assertEquals(List.of("", "Pay rent|Tomorrow 09:00 AM"), b.rows());
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        // %tF gives year-month-day with dashes, so the stored deadline must be tomorrow at
        // 09:00:00.
        until(() -> b.server("Pay rent").getDeadline().startsWith(String.format("%tF", tomorrow) + "T09:00:00"));
        // The tomorrow choice also leaves a 60-minute reminder.
        assertEquals(60, b.server("Pay rent").getReminderMinutes());
        b.swipe("Pay rent", -900);
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_remove_date).performClick();
        // Removing the date stores "null" and the row loses its |deadline part.
        until(() -> b.server("Pay rent").getDeadline().equals("null"));
        assertEquals(List.of("", "Pay rent"), b.rows());
        Board.tick(b.row("Pay rent"));
        b.waitForRows(Board.hidden(), "Pay rent");
        // Rescheduled while completed: a date is set again and the first entry under isCompleted
        // is still in the board's group.
        b.swipe("Pay rent", -900);
        ShadowDialog.getLatestDialog().findViewById(R.id.lyt_next_week).performClick();
        until(() -> !b.server("Pay rent").getDeadline().equals("null"));
        until(() -> b.rows().get(1).matches("Pay rent\\|.+ 09:00 AM") && b.todos().todoList.get("isCompleted").get(0).getGroupId().equals(b.group.getId()));
    }

    @Test
    public void completedToDosStayHiddenOrShownAcrossVisits() {
        Board b = new Board("hiding");
        b.added("Done already");
        Board.tick(b.row("Done already"));
        // hide is the header text while completed to-dos are listed, show once they are collapsed.
        String hide = Board.hidden(), show = app().getString(R.string.show_comleted_todos);
        b.waitForRows(hide, "Done already");
        b.list().getChildAt(0).findViewById(R.id.txt_list_item_to_do_header).performClick();
        // Tapping the header collapses them, leaving the header alone.
        b.waitForRows(show);
        // The choice survives leaving and reopening the board.
        b.reopen();
        b.waitForRows(show);
        b.list().getChildAt(0).findViewById(R.id.txt_list_item_to_do_header).performClick();
        b.waitForRows(hide, "Done already");
    }

    @Test
    public void boardFollowsWhatAnotherMemberChanges() {
        Board b = new Board("live", true);
        String token = b.mate.getToken(), group = b.group.getId();
        String errands = b.category(b.mate, "Errands");
        ToDoWS ws = new ToDoWS(app());
        ws.createToDo(token, group, "tag0000001", "Fix bike", errands, null, "", false, 0, "", null, "", t -> { });
        b.waitForRows("Errands", "Fix bike");
        String id = b.id("Fix bike");
        ws.changeCompleteStateOfToDo(token, group, id, true, t -> { });
        b.waitForRows(Board.hidden(), "Fix bike");
        ws.changeCompleteStateOfToDo(token, group, id, false, t -> { });
        b.waitForRows("Errands", "Fix bike");
        ws.updateToDo(token, id, "tag0000002", group, "Fix the bike", "", null, "", false, 0, "", false, null, "", "", t -> { });
        // The update leaves the to-do without a category, so it moves to the "" section under its
        // new title.
        b.waitForRows("", "Fix the bike");
        AddToDoActivity form = AddToDoTest.form(b, "");
        ws.createToDoWithTitle(token, "tag0000003", group, "Oil chain", id, t -> { });
        // A subtask created by the mate must reach the singleton while the form is open.
        until(() -> TodoSingleton.getInstance(app()).getSubTasks(id).size() == 1);
        form.onBackPressed();
        Board.back(b.activity, form);
        ws.deleteToDo(token, id, group, Board.IGNORED);
        // Once deleted, the board shows no rows at all.
        b.waitForRows();
    }

    @Test
    public void toDosSortByDeadlineUnderCategoriesInTheirOrderWhateverTheServerChanges() {
        Board b = new Board("order");
        String home = b.category(b.me, "Home"), work = b.category(b.me, "Work"), empty = b.category(b.me, "Someday");
        b.create("Later", "", 2, 0, "");
        b.create("Sooner", "", 1, 0, "");
        b.create("Work task", work, 1, 0, "");
        b.create("Home task", home, -1, 0, "");
        DateTime start = DateTime.now(DateTimeZone.UTC).plusDays(3);
        new ToDoWS(app()).createMeeting(b.me.getToken(), b.group.getId(), "Review", start.toString(), start.plusHours(1).toString(), false, 0, "",
                null, "", "", t -> { });
        b.added("No date");
        b.added("Done");
        Board.tick(b.row("Done"));
        // To-dos without a category first, undated before dated, by deadline, the meeting placed
        // by its start three days out; then each category header with its to-dos in category
        // order, the empty Someday left out; completed last.
        List<String> expected = List.of("", "No date", "Sooner", "Later", "Review", "Home", "Home task", "Work", "Work task",
                Board.hidden(), "Done");
        until(() -> b.titles().equals(expected));
        b.reopen();
        until(() -> b.titles().equals(expected));
        // The server puts Work before Home, so entries 5 to 8 swap blocks.
        b.backend.orderCategories(Integer.parseInt(work), Integer.parseInt(home), Integer.parseInt(empty));
        until(() -> b.titles().subList(5, 9).equals(List.of("Work", "Work task", "Home", "Home task")));
        b.backend.renameCategory(Integer.parseInt(empty), "Later on");
        b.backend.renameCategory(Integer.parseInt(home), "House");
        // Index 7 is the second category header, now House; the renamed empty category still shows
        // no header.
        until(() -> b.titles().get(7).equals("House"));
        b.row("Review").performClick();
        AddToDoActivity edit = next(b.activity);
        edit.findViewById(R.id.rlt_meeting_category).performClick();
        CategoryActivity picker = next(edit);
        RecyclerView categories = picker.findViewById(R.id.rv_category_list);
        lay(categories);
        // The picker lists all three categories, the empty one too, in the new order and under the
        // new names.
        assertEquals("Work|House|Later on", text(categories));
        assertEquals(3, categories.getAdapter().getItemCount());
    }
}
