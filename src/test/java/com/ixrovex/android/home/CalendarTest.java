package com.ixrovex.android.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.google.android.material.tabs.TabLayout;
import com.ixrovex.android.R;
import com.ixrovex.android.TestSupport;
import com.ixrovex.android.activities.AddToDoActivity;
import com.ixrovex.android.activities.HomeActivity;
import com.ixrovex.android.model.Login;
import com.ixrovex.android.model.ToDo;
import com.ixrovex.android.singletons.GroupSingleton;
import com.ixrovex.android.utils.HttpHelper;
import com.ixrovex.android.webservices.ToDoWS;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The calendar page of the home screen, and the rules its sections and dates follow. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    /**
     * Midnight today is moved by whole days and then by hours, so day(1, 12) is noon tomorrow and
     * day(-1, 9) is 9 AM yesterday; expected labels are built from the same values.
     */
    private static DateTime day(int days, int hour) {
        return DateTime.now().withTimeAtStartOfDay().plusDays(days).plusHours(hour);
    }

    /**
     * Gives the expected section header: full month name and four-digit year in the default
     * locale.
     */
    private static String month(DateTime t) {
        return new SimpleDateFormat("MMMM yyyy").format(t.toDate());
    }

    private static ToDo todo(String token, Home h, String title, DateTime deadline, boolean allDay) {
        AtomicReference<ToDo> t = new AtomicReference<>();
        new ToDoWS(Home.app()).createToDo(token, h.group.getId(), "" + System.nanoTime(), title, "", new ArrayList<>(), deadline == null ? "" : deadline.toString(),
                allDay, 0, "", new ArrayList<>(), "", t::set);
        TestSupport.waitFor(() -> t.get() != null);
        return t.get();
    }

    /**
     * Always creates the meeting as h's own user; the result is awaited but not returned.
     */
    private static void meeting(Home h, String title, DateTime start, DateTime end, boolean allDay) {
        AtomicReference<ToDo> t = new AtomicReference<>();
        new ToDoWS(Home.app()).createMeeting(h.token(), h.group.getId(), title, start.toString(), end.toString(), allDay, 0, "", null, "", "", t::set);
        TestSupport.waitFor(() -> t.get() != null);
    }

    /** The group's item with this title as the server holds it, or null. */
    private static ToDo server(Home h, String title) {
        // loadToDos delivers a map of lists, which is flattened so the title search covers every
        // list. Each call loads afresh, so polling it inside waitFor sees later server changes.
        AtomicReference<List<ToDo>> all = new AtomicReference<>();
        new ToDoWS(Home.app()).loadToDos(h.token(), h.group.getId(), (map, list) ->
                all.set(map.values().stream().flatMap(List::stream).collect(Collectors.toList())));
        TestSupport.waitFor(() -> all.get() != null);
        return all.get().stream().filter(t -> t.getTitle().equals(title)).findFirst().orElse(null);
    }

    /** Swipes to the calendar and waits until it shows this text. */
    private static RecyclerView calendar(HomeActivity home, String shown) {
        // The page must be swiped to first so its list exists. Waiting for the given text ensures
        // the asynchronous load has been bound before callers read the rows.
        Home.swipe(home, 0);
        RecyclerView list = home.findViewById(R.id.rv_to_do_list);
        TestSupport.waitFor(() -> Home.texts(list).contains(shown));
        return list;
    }

    /** Taps the checkbox of the row that shows this title. */
    private static void tick(RecyclerView cal, String title) {
        // The checkbox is clicked rather than the row, because tapping the row opens the item for
        // editing.
        try {
            Home.row(cal, title).findViewById(R.id.lnr_list_item_to_do_checkbox).performClick();
        } catch (LinkageError e) {
            // The tick's animation is a GIF whose decoder is native code for Android only; the tap has done its work by then.
        }
    }

    @Test
    public void myDatedToDosAndMeetingsShowByMonthAndStayLive() {
        // Ann's to-do is due tomorrow and her meeting falls a month later, so each gets its own
        // month section.
        Home ann = new Home("cal49@x.example", "Home");
        Login bob = ann.friend("cal49b@x.example", "Bob", "Stone");
        ToDo rent = todo(ann.token(), ann, "Pay rent", day(1, 12), false);
        meeting(ann, "Offsite", day(1, 12).plusMonths(1), day(1, 14).plusMonths(1), false);
        HomeActivity home = ann.start();
        RecyclerView cal = calendar(home, "Offsite");
        // Each section is expected as header, title, date line. The meeting is not yesterday,
        // today or tomorrow, so its line shows day and short month followed by the start and end
        // times.
        assertEquals(List.of(month(day(1, 12)), "Pay rent", "Tomorrow 12:00 PM", month(day(1, 12).plusMonths(1)), "Offsite",
                new SimpleDateFormat("dd MMM").format(day(1, 12).plusMonths(1).toDate()) + " 12:00 PM - 02:00 PM"), Home.texts(cal));

        // Bob writes into Ann's group, and the row must appear on her open calendar with no action
        // on her side.
        todo(bob.getToken(), ann, "Buy paint", day(1, 15), false);
        TestSupport.waitFor(() -> Home.texts(cal).contains("Buy paint"));
        AtomicReference<String> deleted = new AtomicReference<>();
        new ToDoWS(Home.app()).deleteToDo(bob.getToken(), rent.getId(), ann.group.getId(), new HttpHelper.OnHttpResponseListener() {
            public void onSuccess(String response) {
                deleted.set(response);
            }

            public void onError(VolleyError error) {
            }
        });
        // onError records nothing, so a failed delete leaves deleted null and keeps this wait
        // going; success alone is not enough, because the row must also leave the open list.
        TestSupport.waitFor(() -> deleted.get() != null && !Home.texts(cal).contains("Pay rent"));

        // A fresh launch is expected to land on page 0 again.
        assertEquals("the calendar is the page the app reopens on", 0, Home.page(Home.launch()));
    }

    @Test
    public void tickingAToDoCompletesItAndUndoBringsItBack() {
        Home ann = new Home("cal50@x.example", "Home");
        todo(ann.token(), ann, "Water plants", day(1, 12), false);
        HomeActivity home = ann.start();
        RecyclerView cal = calendar(home, "Water plants");
        tick(cal, "Water plants");
        TestSupport.waitFor(() -> server(ann, "Water plants").isCompleted());
        // Completion is confirmed on the server first; then the row must leave the list.
        Home.waitAdvancing(() -> !Home.texts(cal).contains("Water plants"));
        // The snackbar's message and action are found by the material library's ids on the
        // activity.
        TextView undo = home.findViewById(com.google.android.material.R.id.snackbar_action);
        assertEquals(home.getString(R.string.completed), ((TextView) home.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        assertEquals("Undo", undo.getText().toString());

        // Undo must reverse both the server's completed flag and the row's removal.
        undo.performClick();
        TestSupport.waitFor(() -> !server(ann, "Water plants").isCompleted() && Home.texts(cal).contains("Water plants"));
    }

    @Test
    public void leavingTheCalendarRightAfterATickKeepsTheAppRunning() {
        Home ann = new Home("calleave@x.example", "Home");
        todo(ann.token(), ann, "Feed cat", day(1, 12), false);
        HomeActivity home = ann.start();
        RecyclerView cal = calendar(home, "Feed cat");
        tick(cal, "Feed cat");
        ((ViewPager) home.findViewById(R.id.container)).setCurrentItem(2, false);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        TestSupport.waitFor(() -> server(ann, "Feed cat").isCompleted());
    }

    @Test
    public void theAddButtonCreatesAMeetingInAChosenGroup() {
        Home ann = new Home("cal51@x.example", "Garden");
        HomeActivity home = ann.start();
        Home.swipe(home, 0);
        // The chooser dialog lists groups from GroupSingleton, so the test waits until the one
        // group is loaded.
        TestSupport.waitFor(() -> GroupSingleton.getInstance().mGroups.size() == 1);
        home.findViewById(R.id.fab_add_todo).performClick();
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        choose.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue("nothing opens before a group is chosen", choose.isShowing());
        RecyclerView groups = choose.findViewById(R.id.rv_group_list);
        // Running the looper lets the dialog's group list lay out rows before one is looked up.
        ShadowLooper.idleMainLooper();
        Home.row(groups, "Garden").performClick();
        choose.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Activity add = TestSupport.follow(home);
        assertTrue(add instanceof AddToDoActivity);
        ((TabLayout) add.findViewById(R.id.tablayout_add_to_do)).getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        ((EditText) add.findViewById(R.id.edt_meeting_title)).setText("Planting day");
        // The header's right-hand text acts as save; the add screen finishing marks the request as
        // done.
        add.findViewById(R.id.txt_header_right).performClick();
        TestSupport.waitFor(add::isFinishing);

        ToDo made = server(ann, "Planting day");
        assertEquals("meeting", made.getType());
        RecyclerView cal = calendar(home, "Planting day");
        // The first text must be the month header of whatever start time the form sent.
        assertEquals(month(new DateTime(made.getStartDateTime())), Home.texts(cal).get(0));
    }

    @Test
    public void tappingAToDoOpensItForEditing() {
        Home ann = new Home("cal52@x.example", "Home");
        todo(ann.token(), ann, "Call Bob", day(2, 12), false);
        HomeActivity home = ann.start();
        RecyclerView cal = calendar(home, "Call Bob");
        Home.row(cal, "Call Bob").performClick();

        Activity edit = TestSupport.follow(home);
        EditText title = edit.findViewById(R.id.edt_add_to_do_title);
        assertEquals("Call Bob", title.getText().toString());
        title.setText("Call Bob back");
        edit.findViewById(R.id.txt_header_right).performClick();
        TestSupport.waitFor(() -> server(ann, "Call Bob back") != null);
        TestSupport.waitFor(() -> Home.texts(cal).contains("Call Bob back") && !Home.texts(cal).contains("Call Bob"));
        // Both sides are cut to whole minutes, so lost seconds or milliseconds do not fail.
        // Renaming must not move the deadline, which the server returns as the end date-time.
        assertEquals("the deadline keeps its minute", day(2, 12).getMillis() / 60000, new DateTime(server(ann, "Call Bob back").getEndDateTime()).getMillis() / 60000);
    }

    @Test
    public void sectionsAreMonthsInDateOrderOfOpenDatedToDosAndComingMeetings() {
        Home ann = new Home("calmonths@x.example", "Home");
        todo(ann.token(), ann, "Report", day(0, 12).minusMonths(1), false);
        todo(ann.token(), ann, "Pay rent", day(1, 12), false);
        meeting(ann, "Offsite", day(0, 12).plusMonths(1), day(0, 13).plusMonths(1), false);
        meeting(ann, "Past sync", day(-1, 9), day(-1, 10), false);
        todo(ann.token(), ann, "Someday", null, false);
        ToDo done = todo(ann.token(), ann, "Done", day(3, 12), false);
        AtomicReference<ToDo> t = new AtomicReference<>();
        new ToDoWS(Home.app()).changeCompleteStateOfToDo(ann.token(), ann.group.getId(), done.getId(), true, t::set);
        TestSupport.waitFor(() -> t.get() != null);

        RecyclerView cal = calendar(ann.start(), "Offsite");
        // Dropping texts that contain ':' removes the date lines, leaving headers and titles.
        // Expected: the overdue open to-do still shows; yesterday's meeting, the undated item and
        // the completed one do not; months run in date order.
        assertEquals(List.of(month(day(0, 12).minusMonths(1)), "Report", month(day(1, 12)), "Pay rent", month(day(0, 12).plusMonths(1)), "Offsite"),
                Home.texts(cal).stream().filter(s -> !s.contains(":")).collect(Collectors.toList()));
    }

    @Test
    public void datesReadYesterdayTodayTomorrowOrDayAndMonth() {
        // A taller screen qualifier lets more rows fit at once.
        RuntimeEnvironment.setQualifiers("+h1000dp");
        Home ann = new Home("caldates@x.example", "Home");
        todo(ann.token(), ann, "A", day(-1, 12), false);
        todo(ann.token(), ann, "B", day(0, 23), false);
        todo(ann.token(), ann, "C", day(1, 12), true);
        todo(ann.token(), ann, "D", day(5, 0), false);
        meeting(ann, "E", day(1, 10), day(1, 11), false);
        meeting(ann, "F", day(1, 0), day(2, 0), true);

        RecyclerView cal = calendar(ann.start(), "F");
        List<String> shown = Home.texts(cal);
        // Dates beyond tomorrow read as two-digit day and short month.
        String d5 = new SimpleDateFormat("dd MMM").format(day(5, 0).toDate()), d2 = new SimpleDateFormat("dd MMM").format(day(2, 0).toDate());
        // Each title is paired with the line expected right after it. An all-day to-do shows only
        // the day word, and the midnight deadline of D shows no time. A timed meeting shows its
        // time range; an all-day meeting shows the start day and end date.
        for (String[] row : new String[][]{{"A", "Yesterday 12:00 PM"}, {"B", "Today 11:00 PM"}, {"C", "Tomorrow"}, {"D", d5},
                {"E", "Tomorrow 10:00 AM - 11:00 AM"}, {"F", "Tomorrow - " + d2}})
            assertEquals(row[0], row[1], shown.get(shown.indexOf(row[0]) + 1));
    }
}
