package com.ixrovex.android.todo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.ixrovex.android.MainActivity;
import com.ixrovex.android.R;
import com.ixrovex.android.TestSupport;
import com.ixrovex.android.activities.GroupBoardActivity;
import com.ixrovex.android.fragments.ToDoFragment;
import com.ixrovex.android.model.Category;
import com.ixrovex.android.model.Group;
import com.ixrovex.android.model.InviteMember;
import com.ixrovex.android.model.Login;
import com.ixrovex.android.model.ToDo;
import com.ixrovex.android.singletons.GroupSingleton;
import com.ixrovex.android.utils.AppPreferences;
import com.ixrovex.android.utils.AppUtilityMethods;
import com.ixrovex.android.utils.HttpHelper;
import com.ixrovex.android.webservices.CategoryWS;
import com.ixrovex.android.webservices.GroupWS;
import com.ixrovex.android.webservices.ToDoWS;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import backend.Backend;

import static org.robolectric.Shadows.shadowOf;

/** A signed-in user's to-do board, opened from the app's start, and what the tests read from it and the server. */
final class Board {
    /** The running test's app (each test has its own). */
    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The completed section's header while it shows its to-dos. */
    static String hidden() {
        return app().getString(R.string.hide_completed_todos);
    }

    final Backend backend = TestSupport.backend();
    final Login me;
    final Group group;
    GroupBoardActivity activity;
    Login mate;

    Board(String name) {
        this(name, false);
    }

    /**
     * Signs the last user out as the app does, signs a new one in with a new group (with a second member who accepted
     * the invitation, and with web links in its files, when asked), and opens the app on the group's board.
     */
    Board(String name, boolean withMate, String... links) {
        AppUtilityMethods.logoutSuccessFull(Robolectric.buildActivity(Activity.class).setup().get());
        if (withMate) mate = TestSupport.newAccount(name + ".mate@todo.example", "secret1", "Max", "Mate");
        me = TestSupport.signedIn(name + "@todo.example");
        InviteMember invite = new InviteMember();
        invite.setEmail(name + ".mate@todo.example");
        AtomicReference<Group> made = new AtomicReference<>(), joined = new AtomicReference<>();
        new GroupWS(app()).createGroup(me.getToken(), name, "", "rocket", withMate ? List.of(invite) : null, made::set);
        until(() -> made.get() != null);
        group = made.get();
        if (withMate) {
            new GroupWS(app()).respondToInvitation(mate.getToken(), group.getId(), true, joined::set);
            until(() -> joined.get() != null);
        }
        for (String link : links) {
            TestSupport.link(me.getToken(), group.getId(), "null", link, "https://" + link);
        }
        AppPreferences.set("prefs_login_sign_up", 6, app());
        AppPreferences.set("prefs_last_group_visit_id", group.getId(), app());
        AppPreferences.set("prefs_last_group_visit_name", group.getName(), app());
        reopen();
    }

    /** Starts the app again: it reopens the group's board, the last one the user visited. */
    void reopen() {
        shadowOf((Application) app()).clearNextStartedActivities();
        activity = (GroupBoardActivity) TestSupport.follow(Robolectric.buildActivity(MainActivity.class).setup().get());
        int id = Integer.parseInt(me.getUser().getUserId());
        until(() -> todos() != null && todos().todoList != null && backend.online(id)
                && GroupSingleton.getInstance().mGroups.containsKey(group.getId()) && GroupSingleton.getInstance().getUsersInGroup() != null);
    }

    void quickAdd(String title) {
        ((EditText) activity.findViewById(R.id.edt_to_do_list_add)).setText(title);
        activity.findViewById(R.id.txt_to_do_list_add).performClick();
    }

    ToDo added(String title) {
        quickAdd(title);
        return saved(title);
    }

    /** Waits until the server has a to-do with this title and the board holds its copy; returns the server's. */
    ToDo saved(String title) {
        until(() -> server(title) != null && id(title) != null);
        return server(title);
    }

    /** The id of the board's to-do with this title, once the server's copy has replaced the one added locally. */
    String id(String title) {
        for (ArrayList<ToDo> l : todos().todoList.values()) for (ToDo t : l) if (t.getTitle().equals(title) && !t.getId().isEmpty()) return t.getId();
        return null;
    }

    /** Makes a category with the app's own call, as that user. */
    String category(Login user, String title) {
        List<Category> made = new ArrayList<>();
        new CategoryWS(app()).createNewCategory(user.getToken(), group.getId(), title, "0", made::add);
        until(() -> !made.isEmpty() && GroupSingleton.getInstance().getCategories().containsKey(made.get(0).getId()));
        return made.get(0).getId();
    }

    /** Makes a to-do with the app's own call, its deadline some days ahead (none when negative). */
    void create(String title, String category, int days, int reminder, String repeat) {
        String deadline = days < 0 ? "" : DateTime.now(DateTimeZone.UTC).plusDays(days).toString();
        new ToDoWS(app()).createToDo(me.getToken(), group.getId(), "t" + title.hashCode(), title, category, null, deadline, false, reminder, "", null,
                repeat, t -> { });
    }

    /** Swipes the row with this title by dx pixels, as a finger does. */
    void swipe(String title, float dx) {
        View row = row(title);
        RecyclerView list = list();
        long t = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 540, y, 0));
        for (int i = 1; i <= 10; i++) list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 540 + dx * i / 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 540 + dx, y, 0));
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    /** Taps a row's tick. Its completion animation's native code cannot load here and throws once the request is sent. */
    static void tick(View row) {
        try {
            row.findViewById(R.id.lnr_list_item_to_do_checkbox).performClick();
        } catch (ExceptionInInitializerError | NoClassDefFoundError e) {
            System.out.println("The completion animation (android-gif-drawable) cannot load its native code here: " + e);
        }
    }

    static void pick(int item) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
    }

    /** Waits for the condition while the clock runs, so delayed work (the 1 s move of a ticked row) gets done. */
    static void until(BooleanSupplier condition) {
        TestSupport.waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }

    static void lay(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 8000);
    }

    ToDoFragment todos() {
        return (ToDoFragment) activity.getSupportFragmentManager().findFragmentById(R.id.rlt_group_board);
    }

    RecyclerView list() {
        RecyclerView list = todos().getView().findViewById(R.id.rv_to_do_list);
        lay(list);
        return list;
    }

    /** The texts of the shown rows, headers included, top to bottom. */
    List<String> rows() {
        List<String> texts = new ArrayList<>();
        for (RecyclerView list = list(); texts.size() < list.getChildCount(); ) texts.add(text(list.getChildAt(texts.size())));
        return texts;
    }

    View row(String title) {
        RecyclerView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.txt_list_item_to_do_title);
            if (t != null && t.getText().toString().equals(title)) return list.getChildAt(i);
        }
        return null;
    }

    /** The rows' first texts: section names and titles. */
    List<String> titles() {
        return rows().stream().map(r -> r.replaceAll("\\|.*", "")).collect(Collectors.toList());
    }

    void waitForRows(String... texts) {
        until(() -> rows().equals(List.of(texts)));
    }

    /** The group's to-do or meeting with this title as the server has it, read with the app's own call. */
    ToDo server(String title) {
        AtomicReference<HashMap<String, ArrayList<ToDo>>> sections = new AtomicReference<>();
        new ToDoWS(app()).loadToDos(me.getToken(), group.getId(), (map, flat) -> sections.set(map));
        TestSupport.waitFor(() -> sections.get() != null);
        for (ArrayList<ToDo> l : sections.get().values()) for (ToDo t : l) if (t.getTitle().equals(title)) return t;
        return null;
    }

    static final HttpHelper.OnHttpResponseListener IGNORED = new HttpHelper.OnHttpResponseListener() {
        public void onSuccess(String response) {
        }

        public void onError(VolleyError error) {
        }
    };
    private static final Map<Activity, ActivityController<?>> screens = new HashMap<>();

    /** Builds and starts the activity that the given one started last. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        ActivityController<?> screen = Robolectric.buildActivity(TestSupport.classOf(intent), intent).setup();
        screens.put(screen.get(), screen);
        return (T) screen.get();
    }

    /** Hands the result of a finished screen back to the one that started it, which comes to the front again. */
    static void back(Activity from, Activity finished) {
        if (!finished.isFinishing()) until(finished::isFinishing);
        shadowOf(from).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        screens.remove(finished).pause().stop().destroy();
    }

    /** The texts of a view and its children, joined by "|". */
    static String text(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            String t = text(((ViewGroup) view).getChildAt(i));
            if (!t.isEmpty()) out.append(out.length() > 0 ? "|" : "").append(t);
        }
        return out.toString();
    }
}
