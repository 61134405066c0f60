package com.ixrovex.android.webservices;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.Log;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.ixrovex.android.comparators.ToDoListDeadlineComparator;
import com.ixrovex.android.model.Category;
import com.ixrovex.android.model.InviteMember;
import com.ixrovex.android.model.Resource;
import com.ixrovex.android.model.ToDo;
import com.ixrovex.android.singletons.GroupSingleton;
import com.ixrovex.android.utils.AppUtilityMethods;
import com.ixrovex.android.utils.HttpHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToDoWS {


    /**
     * The %s placeholder is filled with the group id by String.format in loadToDos.
     */
    private final String GET_TODO_URL = "https://api.example/group/%s/todos";
    private final String CREATE_TODO_URL = "https://api.example/todo/create";
    private final String UPDATE_TODO_URL = "https://api.example/todo/update";
    private final String COMPLETE_TODO_URL = "https://api.example/todo/update/complete";

    private final String DELETE_TODO_URL = "https://api.example/todo/delete";
    private final String GET_USER_TODO = "https://api.example/user/todos";

    /**
     * Header name under which every request sends the caller's access token.
     */
    private final String REQUEST_PARAM_TOKEN = "x-access-token";
    /**
     * Request keys; several are also used as response keys by the parsers (type, startDateTime,
     * endDateTime, location), so renaming one changes both the request body and what is read back.
     */
    private final String REQUEST_PARAM_GROUP_ID = "groupID";
    private final String REQUEST_PARAM_TYPE = "type";
    private final String REQUEST_PARAM_CATEGORY_ID = "categoryID";
    private final String REQUEST_PARAM_ASSIGNED_TO_IDS = "assignedToIDs";
    private final String REQUEST_PARAM_END_DATE_TIME = "endDateTime";
    private final String REQUEST_PARAM_DEADLINE = "deadline";
    private final String REQUEST_PARAM_START_DATE_TIME = "startDateTime";
    private final String REQUEST_PARAM_DESCRIPTION = "description";
    private final String REQUEST_PARAM_LOCATION = "location";
    private final String REQUEST_PARAM_COMPLETED = "completed";
    private final String REQUEST_PARAM_TODO_ID = "todoID";
    private final String REQUEST_PARAM_PARENT_TODO_ID = "parentID";
    private final String REQUEST_PARAM_RECURRING = "recurring";
    private final String REQUEST_PARAM_CATEGORY_INFO = "categoryInfo";

    private final String ID = "id";
    private final String TODO_ID = "TodoId";
    private final String GROUP_ID = "GroupId";
    private final String TITLE = "title";
    private final String DESCRIPTION = "description";
    private final String CATEGORY_ID = "CategoryId";
    private final String LINKED_RESOURCE_IDs = "linkedResourceIDs";
    private final String CATEGORY = "Category";
    private final String ALL_ASSIGNED_TO = "AllAssignedTo";
    private final String IS_ALL_DAY = "isAllDay";
    private final String REMINDER_MINUTES = "reminderMinutes";
    private final String LINKED_RESOURCES = "LinkedResources";
    private final String COMPLETED = "completed";

    private final String FIRST_NAME = "firstname";
    private final String LAST_NAME = "lastname";
    private final String AVATAR = "avatar";
    private final String AVATAR_COLOR = "avatarColor";
    private final String FILE_NAME = "filename";
    private final String NAME = "name";
    private final String FILE_TYPE = "fileType";
    private final String RESOURCE_TYPE = "resourceType";
    private final String LINK = "link";
    private final String SIZE = "size";
    private final String UNIQUE_TAG = "uniqueTag";
    private final String DEADLINE = "deadline";
    private final String RECURRING = "recurring";
    private final String TODOS = "Todos";


    /**
     * Passed unchanged to every HttpHelper call made by this instance.
     */
    private Context mContext;

    public ToDoWS(Context context) {
        mContext = context;
    }

    /**
     * Fetches one group's items and delivers them grouped by category through onLoadToDoSuccess. A
     * network or HTTP error produces onLoadToDosResponse(null, null), the same signal a malformed
     * body produces, so callers treat a null map as failure.
     */
    public void loadToDos(String token, String groupId, final OnLoadToDosListener onLoadToDosListener) {


        String url = String.format(GET_TODO_URL, groupId);

        HashMap<String, String> headerParams = new HashMap<>();
        headerParams.put(REQUEST_PARAM_TOKEN, token);


        HttpHelper.callGetWebService(url, null, headerParams, new HttpHelper.OnHttpResponseListener() {
            @Override
            public void onSuccess(String response) {

                onLoadToDoSuccess(response, onLoadToDosListener);
            }

            @Override
            public void onError(VolleyError error) {

                onLoadToDosListener.onLoadToDosResponse(null, null);


            }
        }, mContext);


    }

    /**
     * Fetches the signed-in user's items across groups; success goes to onGetUserToDoSuccess,
     * which groups them by month instead of by category, and any error yields
     * onLoadToDosResponse(null, null).
     */
    public void getUserTodoList(String token, final OnLoadToDosListener onLoadToDosListener) {


        HashMap<String, String> headerParams = new HashMap<>();
        headerParams.put(REQUEST_PARAM_TOKEN, token);


        HttpHelper.callGetWebService(GET_USER_TODO, null, headerParams, new HttpHelper.OnHttpResponseListener() {
            @Override
            public void onSuccess(String response) {

                onGetUserToDoSuccess(response, onLoadToDosListener);
            }

            @Override
            public void onError(VolleyError error) {

                onLoadToDosListener.onLoadToDosResponse(null, null);


            }
        }, mContext);


    }

    /**
     * Builds a month-keyed map of open items plus a flat list of non-meeting items. A meeting that
     * has already started is dropped entirely; a later meeting is keyed by its start month and
     * never enters the flat list. Every other item enters the flat list, and joins the map only
     * when it is not completed and its end date is not the string "null".
     */
    private void onGetUserToDoSuccess(String response, OnLoadToDosListener onLoadToDosListener) {
        try {
            JSONArray mJsonArray = new JSONArray(response);
            ArrayList<ToDo> mToDos = new ArrayList<>();
            HashMap<String, ArrayList<ToDo>> mToDosMap = new HashMap<>();

            // todos are grouped by month ("MMMM yyyy") of their start or end date
            String todoCategoryId = "";
            for (int i = 0; i < mJsonArray.length(); i++) {
                ToDo todo = parseJsonToDOForList(mJsonArray.getJSONObject(i));
                if (todo.getType().equalsIgnoreCase("meeting")) {
                    // Only the second field is zeroed, so milliseconds of the current time remain;
                    // compareTo greater than zero means now is later than the start, i.e. the
                    // meeting has begun.
                    DateTime endDateTime = DateTime.now().withSecondOfMinute(0);
                    DateTime startSelectedDate = new DateTime(todo.getStartDateTime());
                    if (endDateTime.toDate().compareTo(startSelectedDate.toDate()) > 0) {

                        continue;

                    } else {
                        // DateFormat.format uses the device locale, so the key is the localised
                        // full month name followed by the four-digit year, and the same month can
                        // produce different keys on different locales.
                        todoCategoryId = (String) DateFormat.format("MMMM yyyy", startSelectedDate.toDate());
                    }
                } else {

                    mToDos.add(todo);

                    // JSON null values reach the model as the string "null" because the parser
                    // reads them with getString, hence the text comparison rather than a null
                    // check.
                    if (!todo.getEndDateTime().equalsIgnoreCase("null")) {
                        todoCategoryId = (String) DateFormat.format("MMMM yyyy", new DateTime(todo.getEndDateTime()).toDate());

                    }
                }

                if (!todo.isCompleted()) {
                    todo.getCategoryId();
                }
                // The month label overwrites the item's category name, so screens using this map
                // show the month as the category; completed items never appear in the map even
                // though non-meetings among them are in the flat list.
                if (!todo.isCompleted() && !todo.getEndDateTime().equalsIgnoreCase("null")) {
                    todo.setCategoryName(todoCategoryId);
                    ArrayList<ToDo> todos;
                    if (mToDosMap.containsKey(todoCategoryId)) {
                        todos = mToDosMap.get(todoCategoryId);
                        todos.add(todo);
                    } else {
                        todos = new ArrayList<>();
                        todos.add(todo);
                    }

                    Collections.sort(todos, new ToDoListDeadlineComparator());

                    mToDosMap.put(todoCategoryId, todos);
                }


            }

            // Both collections are fresh per call; the map holds only open dated items, the flat
            // list holds every non-meeting item regardless of state.
            onLoadToDosListener.onLoadToDosResponse(mToDosMap, mToDos);

        } catch (JSONException e) {
            e.printStackTrace();
            onLoadToDosListener.onLoadToDosResponse(null, null);

        }
    }

    /**
     * Builds the category-keyed map for one group. Meetings whose end time has passed are skipped;
     * remaining meetings go into the map but not into the flat list, while every non-meeting goes
     * into both.
     */
    private void onLoadToDoSuccess(String response, OnLoadToDosListener onLoadToDosListener) {

        try {
            JSONArray mJsonArray = new JSONArray(response);
            ArrayList<ToDo> mToDos = new ArrayList<>();
            HashMap<String, ArrayList<ToDo>> mToDosMap = new HashMap<>();

            for (int i = 0; i < mJsonArray.length(); i++) {
                ToDo todo = parseJsonToDOForList(mJsonArray.getJSONObject(i));
                if (todo.getType().equalsIgnoreCase("meeting")) {
                    DateTime endDateTime = DateTime.now().withSecondOfMinute(0);
                    // Unlike the user-list path, the cut-off here uses the meeting's end time, so
                    // a meeting that has started but not ended is still shown.
                    DateTime startSelectedDate = new DateTime(todo.getEndDateTime());
                    if (endDateTime.toDate().compareTo(startSelectedDate.toDate()) > 0) {
                        continue;
                    }
                } else {

                    mToDos.add(todo);
                }


                String categoryKey;
                ArrayList<ToDo> todos;
                // Completed items are pooled under the fixed key "isCompleted" regardless of
                // category, so a screen can list them separately from open work.
                if (todo.isCompleted()) {
                    categoryKey = "isCompleted";
                } else {
                    // An item parsed with a JSON null category id carries the string "null", so
                    // all uncategorised open items share the "null" bucket.
                    categoryKey = todo.getCategoryId();
                }

                if (mToDosMap.containsKey(categoryKey)) {
                    todos = mToDosMap.get(categoryKey);

                } else {
                    todos = new ArrayList<>();
                }
                todos.add(todo);
                // Same insert-then-sort pattern as the monthly grouping: each bucket ends up
                // ordered by deadline comparator.
                Collections.sort(todos, new ToDoListDeadlineComparator());
                mToDosMap.put(categoryKey, todos);

            }

            onLoadToDosListener.onLoadToDosResponse(mToDosMap, mToDos);

        } catch (JSONException e) {
            e.printStackTrace();
            onLoadToDosListener.onLoadToDosResponse(null, null);

        }
    }

    public void createToDoWithTitle(String token, String uniqueTag, String groupId, String title, String parentId, final OnCreateToDosListener onCreateToDosListener) {


        HashMap<String, String> params = new HashMap<>();
        params.put(TITLE, title);
        params.put(REQUEST_PARAM_GROUP_ID, groupId);
        params.put(REQUEST_PARAM_TYPE, "todo");

        if (AppUtilityMethods.isValidString(parentId))
            params.put(REQUEST_PARAM_PARENT_TODO_ID, parentId);
        params.put(IS_ALL_DAY, "false");
        params.put(UNIQUE_TAG, uniqueTag);
        Log.e("params", params.toString());

        HashMap<String, String> headerParams = new HashMap<>();
        headerParams.put(REQUEST_PARAM_TOKEN, token);


        HttpHelper.callPostWebService(CREATE_TODO_URL, params, headerParams, new HttpHelper.OnHttpResponseListener() {
            @Override
            public void onSuccess(String response) {
                onCreateOrUpdateToDoSuccess(response, onCreateToDosListener);
            }

            @Override
            public void onError(VolleyError error) {
                onCreateToDosListener.onToDoCreated(null);
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                }
            }
        }, mContext);
    }

    public void changeCompleteStateOfToDo(String token, String groupId, String todoId, boolean completed, final OnCreateToDosListener onCreateToDosListener) {


        JSONObject paramJsonObject = new JSONObject();


        try {
            paramJsonObject.put(COMPLETED, completed);
            // Both ids must be decimal integer strings; Integer.parseInt throws
            // NumberFormatException otherwise, which the JSONException catch below does not
            // handle, so it reaches the caller before any request is sent.
            paramJsonObject.put(REQUEST_PARAM_GROUP_ID, Integer.parseInt(groupId));
            paramJsonObject.put(REQUEST_PARAM_TODO_ID, Integer.parseInt(todoId));
        } catch (JSONException e) {
            e.printStackTrace();
        }


        HashMap<String, String> headerParams = new HashMap<>();
        headerParams.put(REQUEST_PARAM_TOKEN, token);


        HttpHelper.callPostWebService(COMPLETE_TODO_URL, paramJsonObject, headerParams, new HttpHelper.OnHttpResponseListener() {
            @Override
            public void onSuccess(String response) {
                onCreateOrUpdateToDoSuccess(response, onCreateToDosListener);
            }

            @Override
            public void onError(VolleyError error) {
                onCreateToDosListener.onToDoCreated(null);
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                }
            }
        }, mContext);
    }

    public void createToDo(String token, String groupId, String uniqueTag, String title, String categoryId, ArrayList<InviteMember> users, String deadline, boolean isAllDay, int reminderMinutes, String description, List<String> linkedResources, String recurring, final OnCreateToDosListener onCreateToDosListener) {


        HashMap<String, String> headerParams = new HashMap<>();
        headerParams.put(REQUEST_PARAM_TOKEN, token);

        JSONObject paramJsonObject = new JSONObject();

        JSONArray usersJsonArray;
        JSONArray resourcesJsonArray;

        try {
            // The group id is sent as a string here, whereas the update calls send it as an
            // integer.
            paramJsonObject.put(REQUEST_PARAM_GROUP_ID, groupId);
            paramJsonObject.put(REQUEST_PARAM_TYPE, "todo");
            paramJsonObject.put(TITLE, title);
            if (AppUtilityMethods.isValidString(categoryId))
                paramJsonObject.put(REQUEST_PARAM_CATEGORY_ID, categoryId);
            paramJsonObject.put(DEADLINE, deadline);
            paramJsonObject.put(REQUEST_PARAM_RECURRING, recurring);
            paramJsonObject.put(DESCRIPTION, description);
            // Concatenation sends the flag as the text "true" or "false", not as a JSON boolean.
            paramJsonObject.put(IS_ALL_DAY, "" + isAllDay);
            paramJsonObject.put(UNIQUE_TAG, uniqueTag);
            // Zero means no reminder, so the key is left out rather than sent as 0.
            if (reminderMinutes != 0)
                paramJsonObject.put(REMINDER_MINUTES, reminderMinutes);


            resourcesJsonArray = new JSONArray();

            if (linkedResources != null) {
                for (String resourceId : linkedResources) {
                    resourcesJsonArray.put(resourceId);

                }
            }
            paramJsonObject.put(LINKED_RESOURCE_IDs, resourcesJsonArray);


            usersJsonArray = new JSONArray();

            if (users != null) {
                for (InviteMember user : users) {
                    usersJsonArray.put(user.getUserId());

                }
            }
            paramJsonObject.put(REQUEST_PARAM_ASSIGNED_TO_IDS, usersJsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        HttpHelper.callPostWebService(CREATE_TODO_URL, paramJsonObject, headerParams, new HttpHelper.OnHttpResponseListener() {
            @Override
            public void onSuccess(String response) {

                onCreateOrUpdateToDoSuccess(response, onCreateToDosListener);
            }

            @Override
            public void onError(VolleyError error) {

                onCreateToDosListener.onToDoCreated(null);
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                }
            }
        }, mContext);

    }

    public void updateToDo(String token, String todoId, String uniqueTag, String groupId, String title, String categoryId, ArrayList<InviteMember> users, String deadline, boolean isAllDay, int reminderMinutes, String description, boolean completed, List<String> linkedResources, String recurring, String parentTodoId, final OnCreateToDosListener onCreateToDosListener) {


        try {
            HashMap<String, String> headerParams = new HashMap<>();
            headerParams.put(REQUEST_PARAM_TOKEN, token);

            JSONObject paramJsonObject = new JSONObject();

            JSONArray usersJsonArray;
            JSONArray resourcesJsonArray;


            paramJsonObject.put(REQUEST_PARAM_TODO_ID, Integer.parseInt(todoId));
            paramJsonObject.put(REQUEST_PARAM_GROUP_ID, Integer.parseInt(groupId));
            paramJsonObject.put(TITLE, title);
            // An empty or "null" category id omits the key; any other value must parse as an
            // integer.
            if (!categoryId.equalsIgnoreCase("") && !categoryId.equalsIgnoreCase("null"))
                paramJsonObject.put(REQUEST_PARAM_CATEGORY_ID, Integer.parseInt(categoryId));
            paramJsonObject.put(DEADLINE, deadline);
            // In org.json, put with a null value removes the key, so these two lines leave no
            // start or end time in the body.
            paramJsonObject.put(REQUEST_PARAM_END_DATE_TIME, null);
            paramJsonObject.put(REQUEST_PARAM_START_DATE_TIME, null);
            paramJsonObject.put(DESCRIPTION, description);
            // A model value of "null" (a JSON null read as text) is sent as an empty string.
            paramJsonObject.put(REQUEST_PARAM_RECURRING, recurring.equalsIgnoreCase("null") ? "" : recurring);
            paramJsonObject.put(REQUEST_PARAM_PARENT_TODO_ID, parentTodoId);
            paramJsonObject.put(REQUEST_PARAM_LOCATION, "");
            paramJsonObject.put(COMPLETED, completed);
            paramJsonObject.put(REQUEST_PARAM_CATEGORY_INFO, "");
            paramJsonObject.put(UNIQUE_TAG, uniqueTag);
            paramJsonObject.put(IS_ALL_DAY, isAllDay);
            if (reminderMinutes != 0) {
                paramJsonObject.put(REMINDER_MINUTES, reminderMinutes);

            } else {
                // A reminder of zero is sent as an empty string, keeping the key present in the
                // update body unlike in createToDo.
                paramJsonObject.put(REMINDER_MINUTES, "");

            }
            usersJsonArray = new JSONArray();
            if (users != null) {
                for (InviteMember user : users) {
                    usersJsonArray.put(user.getUserId());

                }
            }
            resourcesJsonArray = new JSONArray();
            if (linkedResources != null) {
                for (String resourceId : linkedResources) {
                    resourcesJsonArray.put(resourceId);

                }
            }

            paramJsonObject.put(LINKED_RESOURCE_IDs, resourcesJsonArray);

            paramJsonObject.put(REQUEST_PARAM_ASSIGNED_TO_IDS, usersJsonArray);


            HttpHelper.callPostWebService(UPDATE_TODO_URL, paramJsonObject, headerParams, new HttpHelper.OnHttpResponseListener() {
                @Override
                public void onSuccess(String response) {
                    onCreateOrUpdateToDoSuccess(response, onCreateToDosListener);
                }

                @Override
                public void onError(VolleyError error) {

                    onCreateToDosListener.onToDoCreated(null);
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                    }
                }
            }, mContext);

        } catch (Exception e) {

            onCreateToDosListener.onToDoCreated(null);
            e.printStackTrace();
        }
    }

    public void deleteToDo(String token, String todoId, String groupId, final HttpHelper.OnHttpResponseListener onHttpResponseListener) {


        try {
            HashMap<String, String> headerParams = new HashMap<>();
            headerParams.put(REQUEST_PARAM_TOKEN, token);

            HashMap<String, String> params = new HashMap<>();
            params.put(REQUEST_PARAM_TODO_ID, todoId);
            params.put(REQUEST_PARAM_GROUP_ID, groupId);


            HttpHelper.callPostWebService(DELETE_TODO_URL, params, headerParams, onHttpResponseListener, mContext);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void createMeeting(String token, String groupId, String title, String startDateTime, String endDateTime, boolean isAllDay, int reminderMinutes, String location, ArrayList<InviteMember> users, String description, String categoryId, final OnCreateToDosListener onCreateToDosListener) {


        HashMap<String, String> headerParams = new HashMap<>();
        headerParams.put(REQUEST_PARAM_TOKEN, token);

        JSONObject paramJsonObject = new JSONObject();

        JSONArray usersJsonArray;


        try {
            paramJsonObject.put(REQUEST_PARAM_GROUP_ID, groupId);
            paramJsonObject.put(REQUEST_PARAM_TYPE, "meeting");
            paramJsonObject.put(TITLE, title);
            paramJsonObject.put(REQUEST_PARAM_START_DATE_TIME, startDateTime);
            paramJsonObject.put(REQUEST_PARAM_END_DATE_TIME, endDateTime);
            paramJsonObject.put(REQUEST_PARAM_LOCATION, location);
            paramJsonObject.put(DESCRIPTION, description);
            paramJsonObject.put(REQUEST_PARAM_CATEGORY_ID, categoryId);
            // Sent as a JSON boolean here, unlike the string form used by createToDo.
            paramJsonObject.put(IS_ALL_DAY, isAllDay);

            if (reminderMinutes != 0)
                paramJsonObject.put(REMINDER_MINUTES, reminderMinutes);

            usersJsonArray = new JSONArray();

            if (users != null) {
                for (InviteMember user : users) {
                    usersJsonArray.put(user.getUserId());

                }
            }
            paramJsonObject.put(REQUEST_PARAM_ASSIGNED_TO_IDS, usersJsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        HttpHelper.callPostWebService(CREATE_TODO_URL, paramJsonObject, headerParams, new HttpHelper.OnHttpResponseListener() {
            @Override
            public void onSuccess(String response) {

                onCreateOrUpdateToDoSuccess(response, onCreateToDosListener);
            }

            @Override
            public void onError(VolleyError error) {
                onCreateToDosListener.onToDoCreated(null);
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                }
            }
        }, mContext);

    }


    public void updateMeeting(String token, String todoId, String groupId, String title, String startDateTime, String endDateTime, boolean isAllDay, int reminderMinutes, String location, ArrayList<InviteMember> users, String description, String categoryId, final OnCreateToDosListener onCreateToDosListener) {


        try {
            HashMap<String, String> headerParams = new HashMap<>();
            headerParams.put(REQUEST_PARAM_TOKEN, token);

            JSONObject paramJsonObject = new JSONObject();

            JSONArray usersJsonArray;

            paramJsonObject.put(REQUEST_PARAM_TODO_ID, Integer.parseInt(todoId));
            paramJsonObject.put(REQUEST_PARAM_GROUP_ID, Integer.parseInt(groupId));
            paramJsonObject.put(TITLE, title);
            paramJsonObject.put(REQUEST_PARAM_START_DATE_TIME, startDateTime);
            paramJsonObject.put(REQUEST_PARAM_END_DATE_TIME, endDateTime);
            paramJsonObject.put(REQUEST_PARAM_LOCATION, location);
            paramJsonObject.put(DESCRIPTION, description);
            paramJsonObject.put(REQUEST_PARAM_RECURRING, "");
            if (!categoryId.equalsIgnoreCase("") && !categoryId.equalsIgnoreCase("null"))
                paramJsonObject.put(REQUEST_PARAM_CATEGORY_ID, Integer.parseInt(categoryId));
            paramJsonObject.put(IS_ALL_DAY, isAllDay);
            paramJsonObject.put(REQUEST_PARAM_CATEGORY_INFO, "");
            // A null value removes the deadline key rather than sending JSON null.
            paramJsonObject.put(DEADLINE, null);
            paramJsonObject.put(COMPLETED, false);
            paramJsonObject.put(LINKED_RESOURCE_IDs, new JSONArray());


            if (reminderMinutes != 0) {
                paramJsonObject.put(REMINDER_MINUTES, reminderMinutes);

            } else {
                paramJsonObject.put(REMINDER_MINUTES, "");

            }
            usersJsonArray = new JSONArray();
            if (users != null) {
                for (InviteMember user : users) {
                    usersJsonArray.put(user.getUserId());

                }
            }


            paramJsonObject.put(REQUEST_PARAM_ASSIGNED_TO_IDS, usersJsonArray);


            HttpHelper.callPostWebService(UPDATE_TODO_URL, paramJsonObject, headerParams, new HttpHelper.OnHttpResponseListener() {
                @Override
                public void onSuccess(String response) {
                    onCreateOrUpdateToDoSuccess(response, onCreateToDosListener);
                }

                @Override
                public void onError(VolleyError error) {

                    onCreateToDosListener.onToDoCreated(null);
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                    }
                }
            }, mContext);

        } catch (Exception e) {

            onCreateToDosListener.onToDoCreated(null);
            e.printStackTrace();
        }
    }

    private void onCreateOrUpdateToDoSuccess(String response, OnCreateToDosListener onCreateToDosListener) {

        try {
            JSONObject responseJSON = new JSONObject(response);
            ToDo todo = parseJsonToDOForCreateOrUpdate(responseJSON);
            onCreateToDosListener.onToDoCreated(todo);

        } catch (JSONException e) {
            e.printStackTrace();
            onCreateToDosListener.onToDoCreated(null);

        }

    }

    private ToDo parseJsonToDOForList(JSONObject object) {
        ToDo todo = new ToDo();
        // The singleton's category map is read here and may be added to below; the lookup happens
        // before parsing, so a null map just skips registration.
        HashMap<String, Category> categories = GroupSingleton.getInstance().getCategories();

        try {
            if (object.has(ID)) {
                todo.setId(object.getString(ID));
            }
            if (object.has(GROUP_ID)) {
                todo.setGroupId(object.getString(GROUP_ID));
            }

            if (object.has(TITLE)) {
                todo.setTitle(object.getString(TITLE));
            }
            if (object.has(RECURRING)) {
                todo.setRecurring(object.getString(RECURRING));
            }
            if (object.has(TODO_ID)) {
                todo.setTodoId(object.getString(TODO_ID));
            }
            if (object.has(DEADLINE)) {
                todo.setDeadline(object.getString(DEADLINE));
            }
            if (object.has(DESCRIPTION)) {
                todo.setDescription(object.getString(DESCRIPTION));
            }
            if (object.has(REQUEST_PARAM_TYPE)) {
                todo.setType(object.getString(REQUEST_PARAM_TYPE));
            }
            if (object.has(REQUEST_PARAM_START_DATE_TIME)) {
                todo.setStartDateTime(object.getString(REQUEST_PARAM_START_DATE_TIME));
            }
            if (object.has(REQUEST_PARAM_END_DATE_TIME)) {
                todo.setEndDateTime(object.getString(REQUEST_PARAM_END_DATE_TIME));
            }
            if (object.has(REQUEST_PARAM_LOCATION)) {
                todo.setLocation(object.getString(REQUEST_PARAM_LOCATION));
            }
            if (object.has(IS_ALL_DAY)) {
                // Comparing the text to "true" accepts both a JSON boolean and the string "true";
                // anything else, including a missing value, gives false.
                todo.setAllDay(object.getString(IS_ALL_DAY).equalsIgnoreCase("true"));
            }
            if (object.has(REMINDER_MINUTES)) {
                if (!object.getString(REMINDER_MINUTES).equalsIgnoreCase("null")) {

                    // getInt accepts a number or a numeric string; a value such as "15" sets 15,
                    // while non-numeric text throws and ends parsing of this item.
                    todo.setReminderMinutes(object.getInt(REMINDER_MINUTES));
                }
            }
            if (object.has(COMPLETED)) {
                todo.setCompleted(object.getString(COMPLETED).equalsIgnoreCase("true"));
            }
            if (object.has(CATEGORY_ID)) {
                String categoryId = object.getString(CATEGORY_ID);
                if (!categoryId.equalsIgnoreCase("null")) {

                    JSONObject category = object.optJSONObject(CATEGORY);
                    if (category != null) {
                        // optString returns an empty string when the nested title is absent, so
                        // the category name can be set to empty.
                        String title = category.optString(TITLE);
                        if (title != null) {
                            todo.setCategoryName(title);

                        }
                    }
                    // register categories not yet known to the group
                    if (categories != null && !categories.containsKey(categoryId)) {
                        // The new entry takes the name just read from this item, which is empty
                        // when the nested category had no title.
                        Category categoryObj = new Category();
                        categoryObj.setId(categoryId);
                        categoryObj.setTitle(todo.getCategoryName());
                        categories.put(categoryId, categoryObj);
                    }
                }
                // The id is stored even when it is "null", which is what groups uncategorised
                // items under "null" in onLoadToDoSuccess.
                todo.setCategoryId(categoryId);
            }
            if (object.has(TODOS)) {
                ArrayList<ToDo> subTasks = new ArrayList<>();
                Gson gson = new Gson();
                JSONArray subToDos = object.getJSONArray(TODOS);

                for (int j = 0; j < subToDos.length(); j++) {
                    JSONObject subtask = subToDos.getJSONObject(j);
                    ToDo todo2 = gson.fromJson(subtask.toString(), ToDo.class);
                    subTasks.add(todo2);
                }
                todo.setSubTasks(subTasks);
            }
            if (object.has(ALL_ASSIGNED_TO)) {
                JSONArray assignes = object.getJSONArray(ALL_ASSIGNED_TO);
                ArrayList<InviteMember> asssgnes = new ArrayList<>();
                for (int j = 0; j < assignes.length(); j++) {
                    JSONObject user = assignes.getJSONObject(j);
                    InviteMember inviteMember = new InviteMember();
                    if (user.has(FIRST_NAME)) {
                        String fName = user.getString(FIRST_NAME);
                        inviteMember.setFirstName(fName);
                        // The display name starts as the first name and gains " " plus the last
                        // name below; firstname "X" and lastname "Y" give "X Y".
                        inviteMember.setName(fName);

                    }
                    if (user.has(LAST_NAME)) {
                        String lName = user.getString(LAST_NAME);
                        inviteMember.setLastName(lName);

                        inviteMember.setName(inviteMember.getName() + " " + lName);

                    }
                    if (user.has(ID)) {
                        inviteMember.setUserId(user.getString(ID));
                    }
                    if (user.has(AVATAR)) {
                        inviteMember.setPhotoUrl(user.getString(AVATAR));
                    }
                    if (user.has(AVATAR_COLOR)) {
                        inviteMember.setAvtarColor(user.getString(AVATAR_COLOR));
                    }
                    asssgnes.add(inviteMember);
                }
                todo.setAssigneesOrparticipants(asssgnes);

            }
            if (object.has(LINKED_RESOURCES)) {
                JSONArray resourcesList = object.getJSONArray(LINKED_RESOURCES);
                ArrayList<Resource> resources = new ArrayList<>();
                for (int j = 0; j < resourcesList.length(); j++) {
                    JSONObject resourceobj = resourcesList.getJSONObject(j);
                    Resource resource = new Resource();

                    if (resourceobj.has(ID)) {
                        resource.setResourceID(resourceobj.getString(ID));
                    }
                    if (resourceobj.has(NAME)) {
                        resource.setName(resourceobj.getString(NAME));
                    }
                    if (resourceobj.has(FILE_NAME)) {
                        resource.setFileName(resourceobj.getString(FILE_NAME));
                    }
                    if (resourceobj.has(FILE_TYPE)) {
                        // The raw file type text is converted by
                        // AppUtilityMethods.checkTheTypeOfFile before storage.
                        resource.setFileType(AppUtilityMethods.checkTheTypeOfFile(resourceobj.getString(FILE_TYPE)));
                    }
                    if (resourceobj.has(RESOURCE_TYPE)) {
                        resource.setResourceType(resourceobj.getString(RESOURCE_TYPE));
                    }
                    if (resourceobj.has(LINK)) {
                        resource.setLink(resourceobj.getString(LINK));
                    }
                    if (resourceobj.has(SIZE)) {
                        resource.setSize(resourceobj.getString(SIZE));
                    }
                    resources.add(resource);

                }
                todo.setLinkedResources(resources);

            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return todo;
    }

    /**
     * Parses a create or update reply. Unlike the list parser, it reads the unique tag, takes the
     * category title from the singleton's map without adding to it, and resolves assignees by id
     * against the group's member map instead of reading their names from the reply.
     */
    public ToDo parseJsonToDOForCreateOrUpdate(JSONObject object) {
        ToDo todo = new ToDo();
        HashMap<String, Category> categories = GroupSingleton.getInstance().getCategories();
        HashMap<String, InviteMember> usersInGroup = GroupSingleton.getInstance().getUsersInGroup();

        try {
            if (object.has(ID)) {
                todo.setId(object.getString(ID));
            }
            if (object.has(GROUP_ID)) {
                todo.setGroupId(object.getString(GROUP_ID));
            }
            if (object.has(TITLE)) {
                todo.setTitle(object.getString(TITLE));
            }
            if (object.has(UNIQUE_TAG)) {
                todo.setUniqueTag(object.getString(UNIQUE_TAG));
            }
            if (object.has(RECURRING)) {
                todo.setRecurring(object.getString(RECURRING));
            }

            if (object.has(TODO_ID)) {
                todo.setTodoId(object.getString(TODO_ID));
            }
            if (object.has(DEADLINE)) {
                todo.setDeadline(object.getString(DEADLINE));
            }
            if (object.has(DESCRIPTION)) {
                todo.setDescription(object.getString(DESCRIPTION));
            }
            if (object.has(REQUEST_PARAM_TYPE)) {
                todo.setType(object.getString(REQUEST_PARAM_TYPE));
            }
            if (object.has(REQUEST_PARAM_START_DATE_TIME)) {
                todo.setStartDateTime(object.getString(REQUEST_PARAM_START_DATE_TIME));
            }
            if (object.has(REQUEST_PARAM_END_DATE_TIME)) {
                todo.setEndDateTime(object.getString(REQUEST_PARAM_END_DATE_TIME));
            }
            if (object.has(REQUEST_PARAM_LOCATION)) {
                todo.setLocation(object.getString(REQUEST_PARAM_LOCATION));
            }
            if (object.has(IS_ALL_DAY)) {
                todo.setAllDay(object.getString(IS_ALL_DAY).equalsIgnoreCase("true"));
            }
            if (object.has(COMPLETED)) {
                todo.setCompleted(object.getString(COMPLETED).equalsIgnoreCase("true"));
            }
            if (object.has(REMINDER_MINUTES)) {
                if (!object.getString(REMINDER_MINUTES).equalsIgnoreCase("null")) {

                    todo.setReminderMinutes(object.getInt(REMINDER_MINUTES));
                }
            }
            if (object.has(CATEGORY_ID)) {
                String categoryId = object.getString(CATEGORY_ID);
                if (!categoryId.equalsIgnoreCase("null") && categories != null && categories.containsKey(categoryId)) {
                    todo.setCategoryName(categories.get(categoryId).getTitle());
                }
                todo.setCategoryId(categoryId);
            }
            if (object.has(ALL_ASSIGNED_TO)) {
                JSONArray assignes = object.getJSONArray(ALL_ASSIGNED_TO);
                ArrayList<InviteMember> asssgnes = new ArrayList<>();
                for (int j = 0; j < assignes.length(); j++) {
                    JSONObject user = assignes.getJSONObject(j);
                    // HashMap.get returns null for an id not in the member map, so such an
                    // assignee becomes a null element in the list; when the member map itself is
                    // null, the list stays empty.
                    if (user.has(ID) && usersInGroup != null) {
                        asssgnes.add(usersInGroup.get(user.getString(ID)));
                    }
                }
                todo.setAssigneesOrparticipants(asssgnes);
            }
            if (object.has(LINKED_RESOURCES)) {
                JSONArray resourcesList = object.getJSONArray(LINKED_RESOURCES);
                ArrayList<Resource> resources = new ArrayList<>();
                for (int j = 0; j < resourcesList.length(); j++) {
                    JSONObject resourceobj = resourcesList.getJSONObject(j);
                    Resource resource = new Resource();

                    if (resourceobj.has(ID)) {
                        resource.setResourceID(resourceobj.getString(ID));
                    }
                    if (resourceobj.has(NAME)) {
                        resource.setName(resourceobj.getString(NAME));
                    }
                    if (resourceobj.has(FILE_NAME)) {
                        resource.setFileName(resourceobj.getString(FILE_NAME));
                    }
                    if (resourceobj.has(FILE_TYPE)) {
                        resource.setFileType(AppUtilityMethods.checkTheTypeOfFile(resourceobj.getString(FILE_TYPE)));
                    }
                    if (resourceobj.has(RESOURCE_TYPE)) {
                        resource.setResourceType(resourceobj.getString(RESOURCE_TYPE));
                    }
                    if (resourceobj.has(LINK)) {
                        resource.setLink(resourceobj.getString(LINK));
                    }
                    if (resourceobj.has(SIZE)) {
                        resource.setSize(resourceobj.getString(SIZE));
                    }
                    resources.add(resource);

                }
                todo.setLinkedResources(resources);

            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return todo;
    }


    /**
     * Receives the grouped map and the flat list; both are null when the request or the array
     * parsing failed.
     */
    public interface OnLoadToDosListener {
        void onLoadToDosResponse(HashMap<String, ArrayList<ToDo>> mToDos, ArrayList<ToDo> mToDosList);
    }

    public interface OnCreateToDosListener {
        void onToDoCreated(ToDo toDo);
    }

    /**
     * Declares success and failure callbacks with no payload.
     */
    public interface OnDeleteToDosListener {
        void onSuccess();

        void onFailure();
    }


}
