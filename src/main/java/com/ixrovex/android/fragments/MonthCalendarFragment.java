package com.ixrovex.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.ixrovex.android.R;
import com.ixrovex.android.activities.AddToDoActivity;
import com.ixrovex.android.adapter.ToDoListAdapter;
import com.ixrovex.android.comparators.ToDoListDeadlineComparator;
import com.ixrovex.android.model.InviteMember;
import com.ixrovex.android.model.ToDo;
import com.ixrovex.android.model.UserData;
import com.ixrovex.android.singletons.ChannelSingleton;
import com.ixrovex.android.singletons.GroupSingleton;
import com.ixrovex.android.utils.AppConstants;
import com.ixrovex.android.utils.AppPreferences;
import com.ixrovex.android.utils.AppProgressDialog;
import com.ixrovex.android.webservices.ToDoWS;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class MonthCalendarFragment extends BaseCalenderFragment implements ToDoListAdapter.OnToDoItemClickListener {
    /**
     * Request code for the edit screen started from onToDoItemClick; the result reaches
     * onActivityResult, which leaves it to the base class.
     */
    private final int REQUEST_CODE_UPDATE_TO_DO = 402;
    private RecyclerView rv_todo_list;
    private ChannelSingleton channelSingleton;
    private AppProgressDialog appProgressDialog;
    private CalendarContainerFragment parentFragment;
    private Snackbar undoCompleteTodoSnackBar;
    private MediaPlayer completeToDoMediaPlayer;
    private int sectionPosition = 0, relativePosition = 0;
    private ArrayList<ToDo> allTodosList = new ArrayList<>();
    /**
     * Map from user id to member, kept across completions; it is filled on the first completion,
     * later only gains users missing from the group map, and is handed to GroupSingleton each
     * time.
     */
    private HashMap<String, InviteMember> allUsers = new HashMap<>();


    public MonthCalendarFragment() {
        // Required empty public constructor
    }

    @Override
    protected void initComponents() {
        channelSingleton = ChannelSingleton.getInstance();
        parentFragment = ((CalendarContainerFragment) getParentFragment());
        // Created before super.initComponents() because setProgressBarVisibility dereferences it
        // without a null check.
        appProgressDialog = new AppProgressDialog(getActivity(), view.findViewById(R.id.dialog_loading));
        super.initComponents();
        rv_todo_list = view.findViewById(R.id.rv_to_do_list);
        toDoListAdapter = new ToDoListAdapter(todoList, regularTypeface,
                getActivity(), new ToDoListAdapter.onHeaderItemInteraction() {
            @Override
            public void onHeaderItemIntraction(boolean isHeader, String headerText) {
            }
        }, "calendar_board");

    }


    @Override
    protected void setProgressBarVisibility(boolean isVisible) {
        if (isVisible)
            appProgressDialog.show();
        else appProgressDialog.dismiss();
    }


    @Override
    protected void todoListResponseSuccess() {
        // Unlike notifyAdapter, a fresh server response also goes through removeUnwantedTodos
        // before the sections are rebuilt.
        toDoListAdapter.setmSectionedToDos(todoList);
        toDoListAdapter.removeUnwantedTodos();
        toDoListAdapter.refreshSections();
        toDoListAdapter.notifyDataSetChanged();
    }

    private void refreshAllTodoList() {

        allTodosList.clear();
        String array_todo[] = new String[todoList.keySet().size()];
        array_todo = todoList.keySet().toArray(array_todo);

        for (int i = 0; i < todoList.keySet().size(); i++) {
            allTodosList.addAll(todoList.get(array_todo[i]));
        }
        Collections.sort(allTodosList, new ToDoListDeadlineComparator());

    }

    @Override
    protected void setHeader() {

    }

    @Override
    protected void setSkin() {

    }

    @Override
    protected void prepareViews() {
        LinearLayoutManager lmLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rv_todo_list.setLayoutManager(lmLayoutManager);
        rv_todo_list.setAdapter(toDoListAdapter);

    }

    @Override
    protected void setListeners() {
        super.setListeners();
        rv_todo_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                ((LinearLayoutManager) rv_todo_list.
                        getLayoutManager()).findFirstVisibleItemPosition();

                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    @Override
    public void onResume() {
        // The adapter exists only after initComponents, hence the check; registering on every
        // resume keeps this fragment as the click receiver.
        if (toDoListAdapter != null)
            toDoListAdapter.setOnToDoItemClickListener(this);

        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void callToDOCompleteWebservice(final ToDo selectedToDo, final String section, final int relativePosition, final boolean isFromUndo) {
        // Fresh ticks only: an undo skips the user-map merge, the sound and the new snackbar, and
        // only sends the request.
        if (!isFromUndo) {
            List<UserData> listUsers = channelSingleton.getListAllUsers();
            if (listUsers != null) {
                // The merge runs only when both the channel's user list and the group's user map
                // exist; otherwise allUsers keeps its earlier content.
                if (GroupSingleton.getInstance().getUsersInGroup() != null)
                    if (allUsers.size() == 0) {
                        for (int i = 0; i < listUsers.size(); i++) {
                            allUsers.put(listUsers.get(i).getUserId(), listUsers.get(i).getInviteMemberObject());
                        }
                    } else {
                        for (int i = 0; i < listUsers.size(); i++) {
                            if (!GroupSingleton.getInstance().getUsersInGroup().containsKey(listUsers.get(i).getUserId())) {
                                allUsers.put(listUsers.get(i).getUserId(), listUsers.get(i).getInviteMemberObject());
                            }
                        }
                    }
            }

            // The signed-in member is put in even when no channel list exists.
            if (allUsers.containsKey(InviteMember.getInstance(getActivity()).getUserId()) == false)
                allUsers.put(InviteMember.getInstance(getActivity()).getUserId(), InviteMember.getInstance(getActivity()));

            GroupSingleton.getInstance().setUsersInGroup(allUsers);
            playCompletedToDoSound();
        }
        // Sends the opposite of the to-do's current completed flag. Example: ticking an open to-do
        // (false) sends true; showUndoTodoSnackBar then sets the flag to true, so the undo path
        // sends false and reverts it.
        toDoWS.changeCompleteStateOfToDo(token, selectedToDo.getGroupId(), selectedToDo.getId(), !selectedToDo.isCompleted(),
                new ToDoWS.OnCreateToDosListener() {
                    @Override
                    public void onToDoCreated(ToDo toDo) {


                    }
                });

        if (!isFromUndo) {
            // Closes any undo offer still shown for an earlier tick so only one is visible.
            if (undoCompleteTodoSnackBar != null)
                undoCompleteTodoSnackBar.dismiss();
            // The undo snackbar appears one second after the request is sent.
            int delay = 1000;
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A recurring value of "null" or "" counts as non-recurring. Recurring to-dos
                    // never get an undo offer, nor does a calendar the user has already left.
                    if (isAdded() && (selectedToDo.getRecurring().equalsIgnoreCase("null")
                            || selectedToDo.getRecurring().equalsIgnoreCase(""))) {
                        showUndoTodoSnackBar(selectedToDo, section, relativePosition);
                    }
                }
            }, delay);

        }

    }

    private void showUndoTodoSnackBar(final ToDo selectedToDo, final String section, final int relativePosition) {
        // Marks the local copy completed so that an undo, which flips this flag, sends false.
        selectedToDo.setCompleted(true);

        // Anchored on the parent container's add button; its duration comes from AppConstants.
        undoCompleteTodoSnackBar = Snackbar.make(parentFragment.fabAddTodo, getString(R.string.completed), AppConstants.SNACK_BAR_DISMISS_TIME)
                .setAction(getString(R.string.undo_todo), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // isFromUndo true makes the call send only the reverse request.
                        callToDOCompleteWebservice(selectedToDo, section, relativePosition, true);
                        Log.d("", "onClick() called with: view = [" + view + "]");
                        undoCompleteTodoSnackBar.dismiss();

                    }
                });
        undoCompleteTodoSnackBar.show();
    }

    /**
     * Plays only when the ringer is in normal mode and the user's sound preference, which defaults
     * to off, is on.
     */
    private synchronized void playCompletedToDoSound() {
        if (((AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE)).getRingerMode() != AudioManager.RINGER_MODE_NORMAL)
            return;

        if (!AppPreferences.getBoolean("prefs_logged_in_user_sound_notification", false, getActivity()))
            return;

        // The player is created once and reused across ticks.
        if (completeToDoMediaPlayer == null) {
            completeToDoMediaPlayer = MediaPlayer.create(getActivity(), R.raw.complete_to_do);
        }

        try {
            // A tick while the sound is still playing stops and releases the player and builds a
            // new one, so the sound starts again from the beginning; any playback error is printed
            // and ignored.
            if (completeToDoMediaPlayer.isPlaying()) {
                completeToDoMediaPlayer.stop();
                completeToDoMediaPlayer.release();
                completeToDoMediaPlayer = MediaPlayer.create(getActivity(), R.raw.complete_to_do);
            }
            completeToDoMediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void notifyAdapter() {
        toDoListAdapter.setmSectionedToDos(todoList);
        toDoListAdapter.refreshSections();
        toDoListAdapter.notifyDataSetChanged();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_month_calendar;
    }

    @Override
    public void onToDoItemClick(View view, String title, int position) {
        // title is the section key and position the index inside that section; clicks outside that
        // range are ignored.
        if (todoList.containsKey(title)) {
            if (todoList.get(title).size() > position) {
                ToDo selectedToDo = todoList.get(title).get(position);

                // Makes the to-do's group the current medium before the edit screen opens.
                GroupSingleton.getInstance().setMediumId(Integer.parseInt(selectedToDo.getGroupId()));
                selectedToDo.setCategoryName("");
                Intent updateToDoIntent = new Intent(getActivity(), AddToDoActivity.class);
                // The group extra is added only when the base class finds a group for the to-do's
                // group id.
                if (getSelectedTodoGroup(selectedToDo.getGroupId()) != null)
                    updateToDoIntent.putExtra("key_selected_group", getSelectedTodoGroup(selectedToDo.getGroupId()));


                updateToDoIntent.putExtra("key_operation", "edit");
                updateToDoIntent.putExtra("key_to_do", selectedToDo);
                startActivityForResult(updateToDoIntent, REQUEST_CODE_UPDATE_TO_DO);
            }
        }
    }

    @Override
    public void onToDoCheckboxClick(View view, String title, int position, boolean isFromUndo, ToDo toDoWithPlayingAnimation) {
        // The to-do running the tick animation is remembered only for fresh ticks, so an undo
        // leaves the stored one in place.
        if (!isFromUndo)
            this.toDoWithPlayingAnimation = toDoWithPlayingAnimation;
        // position is checked against the section's size before the to-do is fetched.
        if (position < todoList.get(title).size())
            callToDOCompleteWebservice(todoList.get(title).get(position), title, position, isFromUndo);
    }
}
