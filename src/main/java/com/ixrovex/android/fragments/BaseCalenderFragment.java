package com.ixrovex.android.fragments;

import android.content.IntentFilter;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.ixrovex.android.adapter.ToDoListAdapter;
import com.ixrovex.android.comparators.ToDoListDeadlineComparator;
import com.ixrovex.android.comparators.TodoMonthHeaderComparator;
import com.ixrovex.android.model.Folder;
import com.ixrovex.android.model.Group;
import com.ixrovex.android.model.InviteMember;
import com.ixrovex.android.model.Resource;
import com.ixrovex.android.model.SocketData;
import com.ixrovex.android.model.ToDo;
import com.ixrovex.android.model.UserData;
import com.ixrovex.android.singletons.ChannelSingleton;
import com.ixrovex.android.singletons.GroupSingleton;
import com.ixrovex.android.singletons.TodoSingleton;
import com.ixrovex.android.utils.AppFonts;
import com.ixrovex.android.utils.AppPreferences;
import com.ixrovex.android.utils.AppUtilityMethods;
import com.ixrovex.android.utils.SocketBroadcastReceiver;
import com.ixrovex.android.utils.SocketEventParser;
import com.ixrovex.android.webservices.ChannelWS;
import com.ixrovex.android.webservices.GroupWS;
import com.ixrovex.android.webservices.LoginWS;
import com.ixrovex.android.webservices.ToDoWS;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base fragment containing common methods for calendar fragments
 */
public abstract class BaseCalenderFragment extends BaseFragment {
    private MediaPlayer completeToDoMediaPlayer;
    protected ToDoListAdapter toDoListAdapter;
    protected TodoSingleton todoSingleton;
    protected HashMap<String, ArrayList<ToDo>> todoList = new HashMap<String, ArrayList<ToDo>>();
    protected View view;
    protected LoginWS loginWS;
    protected ChannelWS channelWS;
    protected Typeface regularTypeface;
    private SocketBroadcastReceiver socketBroadcastReceiver;
    public HashMap<String, ArrayList<Folder>> folders;
    public HashMap<String, ArrayList<Resource>> resources;
    protected ToDoWS toDoWS;
    protected GroupWS groupWS;
    protected String token;
    private boolean isReplacing = false;
    private HashMap<String, ArrayList<Resource>> allResourcesHashMap = new HashMap<>();

    {
        // The instance initializer runs before any constructor body, which is how the blank final
        // field below gets its value of 1000.
        LATENCY_FOR_TODO_COMPLETE_SOCKET_EVENT = 1000;
    }

    protected final int LATENCY_FOR_TODO_COMPLETE_SOCKET_EVENT;

    protected ToDo toDoWithPlayingAnimation = new ToDo();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated before any hook runs, so the hooks that follow can look up child
        // views from it.
        view = inflater.inflate(getLayoutId(), container, false);
        initComponents();
        setHeader();
        setSkin();
        prepareViews();
        setListeners();
        return view;
    }

    @Override
    protected void initComponents() {
        todoSingleton = TodoSingleton.getInstance(getActivity());
        loginWS = new LoginWS(getActivity());
        channelWS = new ChannelWS(getActivity());
        regularTypeface = AppFonts.get("fonts/Lato-Regular.ttf", getActivity());
        socketBroadcastReceiver = new SocketBroadcastReceiver();
        toDoWS = new ToDoWS(getActivity());
        groupWS = new GroupWS(getActivity());
        // The token read from preferences, defaulting to an empty string. Every server call in
        // this class passes it.
        token = AppPreferences.getString("prefs_token", "", getActivity());
        // Registered here and unregistered in onDestroyView. The data listener is attached later,
        // in setListeners, so events are acted on only after that step of onCreateView.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(socketBroadcastReceiver,
                new IntentFilter("broadcast_socket_data"));
        fetchUserAllTodos();
    }

    /**
     * Call server request to get all todos of user.
     */
    private void fetchUserAllTodos() {
        setProgressBarVisibility(true);
        this.toDoWS.getUserTodoList(this.token, new ToDoWS.OnLoadToDosListener() {
            @Override
            public void onLoadToDosResponse(HashMap<String, ArrayList<ToDo>> calendars, ArrayList<ToDo> toDoArrayList) {
                // Drops the response when the fragment is no longer added, so nothing touches a
                // detached fragment.
                if (isAdded()) {
                    setProgressBarVisibility(false);
                    if (calendars != null) {
                        todoList.clear();
                        todoList.putAll(calendars);
                        // The shared flat list is seeded only when it exists and is empty. An
                        // already filled singleton is left as it is.
                        if(todoSingleton.todoList != null && todoSingleton.todoList.size() == 0){
                            todoSingleton.setTodoList(toDoArrayList);
                        }
                        if(ChannelSingleton.getInstance().getListAllUsers().size() == 0) {
                            getUserFriendListServerRequest();
                        }else{
                            todoListResponseSuccess();
                        }
                    }
                }
            }
        });
    }

    private void getUserFriendListServerRequest() {
        setProgressBarVisibility(true);
        this.channelWS.getUserFriends(this.token, new ChannelWS.OnGetUserFriendsResponseListener() {
            @Override
            public void onGetUserFriendsSuccess(ArrayList<UserData> userList) {
                // Merges friends into the shared user cache, skipping any already present by
                // equals, so repeated loads do not add duplicates.
                for (int i=0; i<userList.size(); i++) {
                    if(!ChannelSingleton.getInstance().getListAllUsers().contains(userList.get(i))) {
                        ChannelSingleton.getInstance().getListAllUsers().add(userList.get(i));
                    }
                }
                // This runs after the new users are merged, so that call sees the user cache
                // with them.
                if (isAdded()) {
                    setProgressBarVisibility(false);
                    todoListResponseSuccess();
                }
            }

            @Override
            public void onGetUserFriendsFailure(VolleyError error) {
                setProgressBarVisibility(false);
                todoListResponseSuccess();
                Log.d("", "onGetUserFriendsFailure() called with: error = [" + error + "]");
            }
        });
    }


    protected abstract void todoListResponseSuccess();

    protected abstract void setProgressBarVisibility(boolean isVisible);

    protected abstract void notifyAdapter();

    protected abstract int getLayoutId();

    /**
     * Scans the shared group map linearly, comparing each group's id to mGroupID
     * case-insensitively. It returns null when the map is null or no non-null group matches.
     */
    protected Group getSelectedTodoGroup(String mGroupID) {
        if (GroupSingleton.getInstance().mGroups == null) {
            return null;
        }

        HashMap<String, Group> groups = GroupSingleton.getInstance().mGroups;
        String[] groupKeys = groups.keySet().toArray(new String[groups.size()]);
        for (int i = 0; i < groupKeys.length; i++) {
            if (groups.get(groupKeys[i]) != null) {
                if (groups.get(groupKeys[i]).getId().equalsIgnoreCase(mGroupID)) {
                    return groups.get(groupKeys[i]);
                }
            }
        }
        return null;
    }

    @Override
    public void onDestroyView() {
        // Unregisters before the superclass teardown, matching the registration in initComponents.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(socketBroadcastReceiver);
        super.onDestroyView();
    }

    @Override
    protected void setListeners() {
        socketBroadcastReceiver.setOnSocketDataListener(new SocketBroadcastReceiver.OnSocketDataListener() {
            @Override
            public void onSocketDataReceived(final SocketData socketData) {
                Log.d("TAG", "onSocketDataReceived() called with: socketData = [" + socketData + "]");
                if (socketData.getType().equalsIgnoreCase("todo")) {
                    isReplacing = false;
                    if (socketData.getAction().equalsIgnoreCase("create")) {
                        try {
                            // The payload is a JSON string. A parse failure is printed and the
                            // event is dropped without touching the map.
                            ToDo todoFromServer = toDoWS.parseJsonToDOForCreateOrUpdate(new JSONObject(
                                    socketData.getData()));
                            todoSingleton.addNewTodo(todoFromServer);
                            updateTodoList(todoFromServer);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (socketData.getAction().equalsIgnoreCase("update")) {
                        try {
                            final ToDo todoFromServer = toDoWS.parseJsonToDOForCreateOrUpdate(new JSONObject(
                                    socketData.getData()));
                            todoSingleton.editOldTodo(todoFromServer);
                            if (todoFromServer.isCompleted()) {
                                if(toDoWithPlayingAnimation != null) {
                                    if (toDoWithPlayingAnimation.getId().equals(todoFromServer.getId())) {
                                        // A Handler built with no arguments uses the calling
                                        // thread's Looper, so the delayed removal runs on the same
                                        // thread as this callback.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                updateTodoList(todoFromServer);
                                            }
                                        }, LATENCY_FOR_TODO_COMPLETE_SOCKET_EVENT);
                                    } else {
                                        updateTodoList(todoFromServer);
                                    }
                                }
                            } else {
                                updateTodoList(todoFromServer);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (socketData.getAction().equalsIgnoreCase("delete")) {
                        try {
                            ToDo todoFromServer = toDoWS.parseJsonToDOForCreateOrUpdate(new JSONObject(
                                    socketData.getData()));
                            deleteToDo(todoFromServer);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (socketData.getType().equalsIgnoreCase("group")) {
                    if (socketData.getAction().equalsIgnoreCase("userLeft")) {
                        try {
                            // For userLeft, the payload is the plain user id rather than JSON.
                            String userId = socketData.getData();
                            String loggedInUserId = AppPreferences.getString("prefs_logged_in_user_id", "", getActivity
                                    ());
                            if (loggedInUserId.equalsIgnoreCase(userId)) {
                                removeAllTodoOfLeftGroup(socketData.getGroupID());
                            } else {
                                // Iterates over a copy of the keys rather than the live key set.
                                String[] monthHeaders = new ArrayList<String>(todoList.keySet()).toArray(new String[todoList.keySet().size()]);
                                for (String monthHeader : monthHeaders) {
                                    for (ToDo todo : todoList.get(monthHeader)) {
                                        ArrayList<InviteMember> todoParticipantAssignees = todo.getAssigneesOrparticipants();
                                        if(todoParticipantAssignees != null) {
                                            for (int i = 0; i < todoParticipantAssignees.size(); i++) {
                                                if (todoParticipantAssignees.get(i).getUserId().equalsIgnoreCase(userId)) {
                                                    todoParticipantAssignees.remove(i);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }

                                // Also drops the payload id from the group singleton's users.
                                GroupSingleton.getInstance().getUsersInGroup().remove(socketData.getData());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (socketData.getAction().equalsIgnoreCase("joined")) {
                        // A join triggers a full reload, which also fetches friends again if the
                        // user cache is empty.
                        if (isAdded())
                            fetchUserAllTodos();
                    } else {
                        // Any other group action is handed to SocketEventParser.
                        SocketEventParser.performGroupEvent(socketData, getActivity());
                    }
                }
            }
        });
    }

    /**
     * Remove all todos of passed group id from calender
     */
    private void removeAllTodoOfLeftGroup(String groupId) {
        String[] monthHeaders = todoList.keySet().toArray(new String[todoList.size()]);
        ArrayList<ToDo> todoListAll = new ArrayList<>();
        for (int i = 0; i < monthHeaders.length; i++) {
            todoListAll.addAll(todoList.get(monthHeaders[i]));
        }
        for (int i = 0; i < todoListAll.size(); i++) {
            if (todoListAll.get(i).getGroupId().equals(groupId)) {
                todoListAll.remove(i);
                // Steps back one index after a removal, so the element that moved into position i
                // is checked too.
                i--;
            }
        }

        HashMap<String, ArrayList<ToDo>> newTodoList = new HashMap<String, ArrayList<ToDo>>();
        String monthHeader = "";
        for (int j = 0; j < todoListAll.size(); j++) {
            if (todoListAll.get(j).getType().equalsIgnoreCase("meeting")) {
                DateTime drawingDateTime = new DateTime(todoListAll.get(j).getStartDateTime());
                monthHeader = (String) DateFormat.format("MMMM yyyy", drawingDateTime.toDate());

            } else {
                if (!todoListAll.get(j).getEndDateTime().equalsIgnoreCase("null")) {
                    DateTime drawingDateTime = new DateTime(todoListAll.get(j).getEndDateTime());
                    monthHeader = (String) DateFormat.format("MMMM yyyy", drawingDateTime.toDate());
                }
            }
            if (newTodoList.containsKey(monthHeader)) {
                newTodoList.get(monthHeader).add(todoListAll.get(j));
                // Each bucket is sorted by deadline again after every insert, so every list stays
                // in order at each step.
                Collections.sort(newTodoList.get(monthHeader), new ToDoListDeadlineComparator());
            } else {
                ArrayList<ToDo> toDos = new ArrayList<>();
                toDos.add(todoListAll.get(j));
                Collections.sort(toDos, new ToDoListDeadlineComparator());
                newTodoList.put(monthHeader, toDos);
            }
        }
        // Swaps the new contents into the existing map in place, then refreshes the adapter.
        todoList.clear();
        todoList.putAll(newTodoList);
        notifyAdapter();
    }

    private void updateTodoList(ToDo todo) {

        refreshSubTaskStatus(todo);

        String monthHeader = "";
        String[] monthHeaders = todoList.keySet().toArray(new String[todoList.size()]);

        if (todo.getType().equalsIgnoreCase("meeting")) {
            DateTime dt = DateTime.now();
            dt = dt.withSecondOfMinute(0);
            DateTime drawingDateTime = new DateTime(todo.getStartDateTime());
            monthHeader = (String) DateFormat.format("MMMM yyyy", drawingDateTime.toDate());

        } else {
            if (!todo.getEndDateTime().equalsIgnoreCase("null")) {
                DateTime drawingDateTime = new DateTime(todo.getEndDateTime());
                monthHeader = (String) DateFormat.format("MMMM yyyy", drawingDateTime.toDate());
            }
        }

        if (!todo.isCompleted() && !todo.getEndDateTime().equalsIgnoreCase("null")) {
            todo.setCategoryName(monthHeader);

            if (this.todoList.containsKey(monthHeader)) {
                if (this.todoList.get(monthHeader).contains(todo)) {
                    int indexToReplace = this.todoList.get(monthHeader).indexOf(todo);
                    this.todoList.get(monthHeader).remove(this.todoList.get(monthHeader).get(indexToReplace));
                    this.todoList.get(monthHeader).add(indexToReplace, todo);
                } else {
                    // Present under another month means its date moved, so refreshWholeList
                    // rebuilds every bucket.
                    if(getAllTodoList().contains(todo)){
                        refreshWholeList(todo, monthHeader);
                    }else{
                        this.todoList.get(monthHeader).add(todo);
                    }
                }

                Collections.sort(this.todoList.get(monthHeader), new ToDoListDeadlineComparator());
                notifyAdapter();
            } else {
                if(getAllTodoList().contains(todo)){
                    refreshWholeList(todo, monthHeader);
                }else {
                ArrayList<ToDo> newTodoList = new ArrayList<ToDo>();
                newTodoList.add(todo);
                Collections.sort(newTodoList, new ToDoListDeadlineComparator());
                this.todoList.put(monthHeader, newTodoList);
                notifyAdapter();}
            }
        } else if (todo.isCompleted() || todo.getEndDateTime().equalsIgnoreCase("null") || todo.getEndDateTime().equalsIgnoreCase("")) {
            deleteToDo(todo);
        }
    }

    private void refreshSubTaskStatus(ToDo todo) {
        ArrayList<String> arrayList = new ArrayList<>(todoList.keySet());
        Collections.sort(arrayList, new TodoMonthHeaderComparator());
        for (int i = 0; i < arrayList.size(); i++) {
            String monthHeader = arrayList.get(i);
            ArrayList<ToDo> toDoArray = todoList.get(monthHeader);
            for (int j = 0; j < toDoArray.size(); j++) {
                ToDo toDo = toDoArray.get(j);
                if (AppUtilityMethods.isValidString(todo.getTodoId())) {
                    if (toDo.isParentTodo(todo.getTodoId())) {
                        notifyAdapter();
                        break;
                    }
                }
            }
        }
    }

    private void refreshWholeList(ToDo todo, String monthHeader) {
        String[] monthHeaders = todoList.keySet().toArray(new String[todoList.size()]);
        ArrayList<ToDo> todoListAll = new ArrayList<>();
        for (int i = 0; i < monthHeaders.length; i++) {
            todoListAll.addAll(todoList.get(monthHeaders[i]));
        }

        HashMap<String, ArrayList<ToDo>> newTodoList = new HashMap<String, ArrayList<ToDo>>();
        int index = todoListAll.indexOf(todo);
        todoListAll.remove(index);
        // Adds the incoming object in place of the old entry, which equals matched, so the fresh
        // field values are the ones kept.
        todoListAll.add(todo);
        for (int j = 0; j < todoListAll.size(); j++) {
            if (todoListAll.get(j).getType().equalsIgnoreCase("meeting")) {
                DateTime drawingDateTime = new DateTime(todoListAll.get(j).getStartDateTime());
                monthHeader = (String) DateFormat.format("MMMM yyyy", drawingDateTime.toDate());

            } else {
                if (!todoListAll.get(j).getEndDateTime().equalsIgnoreCase("null")) {
                    DateTime drawingDateTime = new DateTime(todoListAll.get(j).getEndDateTime());
                    monthHeader = (String) DateFormat.format("MMMM yyyy", drawingDateTime.toDate());
                }
            }
            if (newTodoList.containsKey(monthHeader)) {
                newTodoList.get(monthHeader).add(todoListAll.get(j));
                Collections.sort(newTodoList.get(monthHeader), new ToDoListDeadlineComparator());
            } else {
                ArrayList<ToDo> toDos = new ArrayList<>();
                toDos.add(todoListAll.get(j));
                Collections.sort(toDos, new ToDoListDeadlineComparator());
                newTodoList.put(monthHeader, toDos);
            }
        }
        todoList.clear();
        todoList.putAll(newTodoList);
        notifyAdapter();
    }

    private ArrayList<ToDo> getAllTodoList() {
        String[] monthHeaders = todoList.keySet().toArray(new String[todoList.size()]);
        ArrayList<ToDo> todoListAll = new ArrayList<>();
        for (int k = 0; k < monthHeaders.length; k++) {
            todoListAll.addAll(todoList.get(monthHeaders[k]));
        }
        return todoListAll;
    }

    private void deleteToDo(ToDo todoFromServer) {
        ArrayList<String> arrayList = new ArrayList<>(todoList.keySet());
        ToDo foundToDo = null;
        String foundMonthHeader = "";
        int indexForTodoToBeRemoved = 0;
        for (int i = 0; i < arrayList.size(); i++) {
            String monthHeader = arrayList.get(i);
            ArrayList<ToDo> toDoArray = todoList.get(monthHeader);
            for (int j = 0; j < toDoArray.size(); j++) {
                ToDo toDo = toDoArray.get(j);
                if (toDo.getId().equalsIgnoreCase(todoFromServer.getId())) {
                    foundMonthHeader = monthHeader;
                    foundToDo = toDo;
                    indexForTodoToBeRemoved = j;
                    break;
                }
            }
        }

        if (foundToDo == null) {
            return;
        }

        ArrayList<ToDo> newToDoList = todoList.get(foundMonthHeader);
        if (newToDoList.size() <= 1) {
            todoList.remove(foundMonthHeader); //Only one item in the arraylist, now the entire list will be removed
            notifyAdapter();
        } else {
            // Removes by the index found during the scan. The put stores the same list object back
            // under its key.
            newToDoList.remove(indexForTodoToBeRemoved);
            todoList.put(foundMonthHeader, newToDoList);
        }
        notifyAdapter();
    }
}
