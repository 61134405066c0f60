package com.ixrovex.android.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.ixrovex.android.R;
import com.ixrovex.android.activities.AddToDoActivity;
import com.ixrovex.android.activities.GroupBoardActivity;
import com.ixrovex.android.adapter.ToDoListAdapter;
import com.ixrovex.android.comparators.ToDoListCategoryComparator;
import com.ixrovex.android.comparators.ToDoListDeadlineComparator;
import com.ixrovex.android.model.Category;
import com.ixrovex.android.model.Folder;
import com.ixrovex.android.model.InviteMember;
import com.ixrovex.android.model.Resource;
import com.ixrovex.android.model.SocketData;
import com.ixrovex.android.model.ToDo;
import com.ixrovex.android.singletons.GroupSingleton;
import com.ixrovex.android.singletons.TodoSingleton;
import com.ixrovex.android.utils.AppConstants;
import com.ixrovex.android.utils.AppFonts;
import com.ixrovex.android.utils.AppPreferences;
import com.ixrovex.android.utils.AppProgressDialog;
import com.ixrovex.android.utils.AppUtilityMethods;
import com.ixrovex.android.utils.HttpHelper;
import com.ixrovex.android.utils.PlaceHolderForEmptyList;
import com.ixrovex.android.utils.RandomStringUtils;
import com.ixrovex.android.utils.SocketBroadcastReceiver;
import com.ixrovex.android.utils.SocketEventParser;
import com.ixrovex.android.webservices.FolderAndResourceWS;
import com.ixrovex.android.webservices.ToDoWS;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Works only inside GroupBoardActivity: initComponents casts getActivity() to it and reads its
 * token, selected_group, appProgressDialog and getFolderAndResources, so any other host fails with
 * a ClassCastException on the first cast.
 */
public class ToDoFragment extends BaseFragment implements View.OnClickListener {

    public static final int LATENCY_FOR_TODO_COMPLETE_SOCKET_EVENT = 1000;
    private static final String KEY_FOLDER_NAME = "key_folder_name";
    private static final String KEY_FOLDER_ID = "key_folder_id";
    private static final String KEY_TRAVERSED_FOLDER_IDS = "KEY_TRAVERSED_FOLDER_IDS";
    public HashMap<String, ArrayList<ToDo>> todoList;
    /**
     * Quick-add title box; onAddClick reads and clears it, and the more button passes its trimmed
     * text to the full editor as the starting title.
     */
    @BindView(R.id.edt_to_do_list_add)
    EditText edt_to_do_list_add;
    @BindView(R.id.rlt_to_do_list_add)
    RelativeLayout rlt_to_do_list_add;
    @BindView(R.id.rv_to_do_list)
    RecyclerView rv_to_do_list;
    @BindView(R.id.txt_to_do_list_add)
    TextView txt_to_do_list_add;
    /**
     * Opens AddToDoActivity in create mode instead of adding a title-only item.
     */
    @BindView(R.id.more)
    View more;
    private View view;
    private GroupBoardActivity parentActivity;
    private AppProgressDialog appProgressDialog;
    private Typeface regularTypeface, boldTypeface;
    private ToDoWS toDoWS;
    private SocketBroadcastReceiver socketBroadcastReceiver;
    private ToDoListAdapter toDoListAdapter;
    private TodoSingleton todoSingleton;
    /**
     * Request codes that let onActivityResult tell a create result (401) from an edit result
     * (402); any other code goes to the superclass.
     */
    private final int REQUEST_CODE_ADD_TO_DO = 401, REQUEST_CODE_UPDATE_TO_DO = 402;
    /**
     * Section key of the item last located by editToDoInList, deleteToDo, a list click or a
     * checkbox tap; each of them overwrites it, so it is only meaningful right after the call that
     * set it.
     */
    private String selectedSectionForUpdate = "";
    /**
     * Single paint reused for every swipe frame in onChildDraw; its color is set on each draw
     * before use.
     */
    private Paint p = new Paint();
    /**
     * Completion-sound player, created on first use in playCompletedToDoSound and released and
     * nulled in onDestroyView.
     */
    private MediaPlayer completeToDoMediaPlayer;
    /**
     * Index within selectedSectionForUpdate of that same item; the move and delete branches remove
     * by this index, so it must come from the search that ran just before.
     */
    private int selectedRelativePositionForUpdate = 0;
    private PlaceHolderForEmptyList placeHolderForEmptyList;
    private boolean isReplacing = false;

    /**
     * Takes no arguments; everything the fragment needs is read from the hosting
     * GroupBoardActivity once the view is created.
     */
    public static ToDoFragment newInstance() {
        return new ToDoFragment();
    }

    /**
     * Rasterises a vector drawable at its intrinsic size so it can be passed to Canvas.drawBitmap
     * in onChildDraw: a bitmap of that size is created, the drawable is sized to the whole canvas,
     * then drawn into it.
     */
    private static Bitmap getBitmap(VectorDrawable vectorDrawable) {
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Drawable bounds start empty, so without this the vector would draw nothing into the
        // bitmap.
        vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        vectorDrawable.draw(canvas);
        return bitmap;
    }

    /**
     * Returns a Bitmap for either kind of drawable resource: a BitmapDrawable hands back its own
     * bitmap, a VectorDrawable is rasterised by the overload above. Any other drawable type, or a
     * null result for a missing resource, fails both instanceof checks and throws
     * IllegalArgumentException.
     */
    private static Bitmap getBitmap(Context context, int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof VectorDrawable) {
            return getBitmap((VectorDrawable) drawable);
        } else {
            throw new IllegalArgumentException("unsupported drawable type");
        }
    }

    /**
     * Resource lists keyed as returned by getFolderAndResources; replaced wholesale only when both
     * returned maps are non-null.
     */
    private HashMap<String, ArrayList<Resource>> allResourcesHashMap = new HashMap<>();

    /**
     * All resources from every list in allResourcesHashMap, flattened; passed to AddToDoActivity
     * under "allResources" for both create and edit.
     */
    private ArrayList<Resource> allResources = new ArrayList<>();

    private ToDo toDoWithPlayingAnimation = new ToDo();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ToDo todo = new ToDo();
        if (data != null) {
            todo = data.getParcelableExtra("key_to_do");
        }
        // The tag is queued whatever the result code is, including when the editor was cancelled.
        if (todo != null && todo.getType().equalsIgnoreCase("todo"))
            uniqueTagList.add(todo.getUniqueTag());
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_ADD_TO_DO) {
                // Clears the quick-add box, whose text was handed to the editor as the starting
                // title by the more button.
                edt_to_do_list_add.setText("");
                edt_to_do_list_add.clearFocus();
                if (todo != null && todo.getType().equalsIgnoreCase("todo"))
                    addNewToDoToTheList((ToDo) data.getParcelableExtra("key_to_do"));
            } else if (requestCode == REQUEST_CODE_UPDATE_TO_DO) {
                if (todo != null && todo.getType().equalsIgnoreCase("todo"))
                    editToDoInList((ToDo) data.getParcelableExtra("key_to_do"));
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Volume keys control the music stream, which plays the completion sound
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_to_do, container, false);
        initComponents();
        setHeader();
        setSkin();
        prepareViews();
        setListeners();
        // Registered only after setListeners so the first broadcast already has a listener;
        // onDestroyView unregisters the same receiver.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(socketBroadcastReceiver, new IntentFilter("broadcast_socket_data"));
        setViewForAdminUser();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Undoes what onCreateView set up: removes the receiver, then releases and nulls the
     * completion player so playCompletedToDoSound builds a new one if the view comes back.
     */
    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(socketBroadcastReceiver);
        if (completeToDoMediaPlayer != null) {
            completeToDoMediaPlayer.release();
            completeToDoMediaPlayer = null;
        }
        super.onDestroyView();
    }

    /**
     * ButterKnife.bind has to run first because setHeader, prepareViews and setListeners use the
     * bound views. Also records this board as the group's last opened one and starts the resource
     * load.
     */
    @Override
    protected void initComponents() {
        ButterKnife.bind(this, view);
        parentActivity = ((GroupBoardActivity) getActivity());
        todoSingleton = TodoSingleton.getInstance(getActivity());
        // The activity's own progress dialog is reused, so getFilesAndResources and prepareViews
        // show and dismiss the same instance, and whichever response arrives first dismisses it.
        appProgressDialog = parentActivity.appProgressDialog;
        toDoWS = new ToDoWS(parentActivity);
        regularTypeface = AppFonts.get("fonts/Lato-Regular.ttf", parentActivity);
        boldTypeface = AppFonts.get("fonts/Lato-Bold.ttf", parentActivity);
        socketBroadcastReceiver = new SocketBroadcastReceiver();
        // Empty-state view inside this layout, shown and hidden by checkIfToDoListisEmpty as the
        // adapter's row count changes.
        placeHolderForEmptyList = new PlaceHolderForEmptyList(parentActivity, view.findViewById(R.id.placeholder), R.string.lets_get_started,
                R.string.create_your_first_todo, R.string.type_title_and_hit_enter, R.drawable.placeholder_no_todos, regularTypeface, boldTypeface);
        AppUtilityMethods.updateLastOpenedBoardInGroup(parentActivity.selected_group.getId(), "todo", parentActivity);

        getFilesAndResources();
    }

    @Override
    protected void setHeader() {
        edt_to_do_list_add.setTypeface(regularTypeface);
        txt_to_do_list_add.setTypeface(boldTypeface);
    }

    @Override
    protected void setSkin() {
    }

    @Override
    protected void prepareViews() {
        rv_to_do_list.setHasFixedSize(false);
        mLayoutManager = new LinearLayoutManager(getActivity());
        rv_to_do_list.setLayoutManager(mLayoutManager);

        appProgressDialog.show();
        toDoWS.loadToDos(parentActivity.token, parentActivity.selected_group.getId(), new ToDoWS.OnLoadToDosListener() {
            @Override
            public void onLoadToDosResponse(HashMap<String, ArrayList<ToDo>> todoList, ArrayList<ToDo> todos) {
                appProgressDialog.dismiss();
                if (todoList != null) {
                    ToDoFragment.this.todoList = todoList;
                    if (todoSingleton.todoList != null && todoSingleton.todoList.size() == 0)
                        todoSingleton.setTodoList(todos);
                    setData();
                }
                // Runs even when the load failed and the map is null; with no adapter the
                // placeholder is then shown.
                checkIfToDoListisEmpty();
            }
        });
    }

    /**
     * Wires the socket listener, the add button, the more button and the keyboard action of the
     * quick-add box.
     */
    @Override
    protected void setListeners() {
        socketBroadcastReceiver.setOnSocketDataListener(new SocketBroadcastReceiver.OnSocketDataListener() {
            public void onSocketDataReceived(SocketData socketData) {
                Log.d("TAG", "onSocketDataReceived() called with: socketData = [" + socketData + "]");
                if (socketData.getGroupID().equalsIgnoreCase(parentActivity.selected_group.getId())) {
                    if (socketData.getType().equalsIgnoreCase("todo")) {
                        // Reset per event so a tag match from an earlier event cannot suppress
                        // this one.
                        isReplacing = false;
                        if (socketData.getAction().equalsIgnoreCase("create")) {
                            ToDo toDo = new ToDo();
                            try {
                                toDo = toDoWS.parseJsonToDOForCreateOrUpdate(new JSONObject(socketData.getData()));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            todoSingleton.addNewTodo(toDo);

                            if (!toDo.getTodoId().equalsIgnoreCase("null"))
                                return;

                            // A queued tag means this device already shows a local entry for the
                            // item, so it is replaced in place and its tag dequeued. For example,
                            // typing "Milk" queues tag T and shows a local entry tagged T; the
                            // create event carrying T then updates that entry instead of listing
                            // "Milk" twice.
                            if (uniqueTagList != null) {
                                for (int counter = 0; counter < uniqueTagList.size(); counter++) {
                                    if (uniqueTagList.get(counter).equals(toDo.getUniqueTag())) {
                                        isReplacing = true;
                                        uniqueTagList.remove(counter);
                                        replaceDummyTodo(toDo);
                                        break;
                                    }
                                }
                                if (!isReplacing && toDo.getTodoId().equalsIgnoreCase("null")) {
                                    addNewToDoToTheList(toDo);
                                }
                            } else {
                                if (toDo.getTodoId().equalsIgnoreCase("null"))
                                    addNewToDoToTheList(toDo);
                            }
                            toShowInformatoryDialog();
                        } else if (socketData.getAction().equalsIgnoreCase("update")) {
                            // An update whose tag is queued replaces the local entry in place;
                            // otherwise the edit is applied by id, delayed by
                            // LATENCY_FOR_TODO_COMPLETE_SOCKET_EVENT when it is for the item whose
                            // checkbox was just ticked.
                            try {
                                ToDo toDo = toDoWS.parseJsonToDOForCreateOrUpdate(new JSONObject(socketData.getData()));
                                todoSingleton.editOldTodo(toDo);

                                if (uniqueTagList != null) {
                                    ToDo toDo1 = new ToDo();
                                    toDo1 = toDoWS.parseJsonToDOForCreateOrUpdate(new JSONObject(socketData.getData()));
                                    for (int counter = 0; counter < uniqueTagList.size(); counter++) {
                                        if (uniqueTagList.get(counter).equals(toDo1.getUniqueTag())) {
                                            isReplacing = true;
                                            uniqueTagList.remove(counter);
                                            replaceDummyTodo(toDo1);
                                            break;
                                        }
                                    }
                                    if (!isReplacing) {
                                        // The just-ticked item is moved between sections only
                                        // after the delay; every other update is applied at once.
                                        if (toDoWithPlayingAnimation.getId().equals(toDo.getId())) {
                                            editTodoInListWithLatency(toDo);
                                            return;
                                        }
                                        editToDoInList(toDo);
                                    }
                                } else {
                                    if (toDoWithPlayingAnimation.getId().equals(toDo.getId())) {
                                        editTodoInListWithLatency(toDo);
                                    } else {
                                        editToDoInList(toDo);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (socketData.getAction().equalsIgnoreCase("delete")) {
                            try {
                                ToDo toDo = toDoWS.parseJsonToDOForCreateOrUpdate(new JSONObject(socketData.getData()));
                                deleteToDo(toDo);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    } else if (socketData.getType().equalsIgnoreCase("category")) {
                        // SocketEventParser applies the category event and returns the category,
                        // or null, in which case this board is left as it is.
                        Category category = SocketEventParser.performCategoryEvent(socketData, parentActivity);
                        if (category != null) {
                            // A rename rewrites categoryName on every item in that category's
                            // section; the section key, the category id, stays the same.
                            if (socketData.getAction().equalsIgnoreCase("update") && todoList != null && todoList.containsKey(category.getId())) {
                                for (ToDo todo : todoList.get(category.getId())) {
                                    todo.setCategoryName(category.getTitle());
                                }
                                toDoListAdapter.setmSectionedToDos(todoList);
                                toDoListAdapter.removeUnwantedTodos();
                                toDoListAdapter.refreshSections();
                                toDoListAdapter.notifyDataSetChanged();
                            } else if (socketData.getAction().equalsIgnoreCase("delete")) {
                                if (todoList != null && todoList.containsKey(category.getId())) {
                                    // Deleting a category drops its whole section from the board,
                                    // items included.
                                    todoList.remove(category.getId());
                                    toDoListAdapter.setmSectionedToDos(todoList);
                                    toDoListAdapter.removeUnwantedTodos();
                                    toDoListAdapter.refreshSections();
                                    toDoListAdapter.notifyDataSetChanged();
                                }
                            } else if (socketData.getAction().equalsIgnoreCase("newOrder")) {
                                categoryOrderChanged(socketData.getData());
                            }
                        }

                    } else if (socketData.getType().equalsIgnoreCase("group")) {
                        // If the leaving user is the signed-in one, the board activity finishes.
                        // Otherwise that user is removed from each item's assignee or participant
                        // list and from the group's user collection.
                        if (socketData.getAction().equalsIgnoreCase("userLeft")) {
                            try {
                                String userID = socketData.getData();
                                if (AppPreferences.getString("prefs_logged_in_user_id", "", parentActivity).equalsIgnoreCase(userID)) {
                                    parentActivity.finish();
                                } else {
                                    // Iterates over a copy of the keys. In each item only the
                                    // first invitee entry with that user id is removed, after
                                    // which the inner loop stops.
                                    for (String key : new ArrayList<>(todoList.keySet())) {
                                        for (ToDo todo : todoList.get(key)) {
                                            ArrayList<InviteMember> invitesList = todo.getAssigneesOrparticipants();
                                            if (invitesList != null) {
                                                for (int i = 0; i < invitesList.size(); i++) {
                                                    if (invitesList.get(i).getUserId().equalsIgnoreCase(userID)) {
                                                        invitesList.remove(i);
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    toDoListAdapter.setmSectionedToDos(todoList);
                                    toDoListAdapter.removeUnwantedTodos();
                                    toDoListAdapter.refreshSections();
                                    toDoListAdapter.notifyDataSetChanged();
                                    GroupSingleton.getInstance().getUsersInGroup().remove(socketData.getData());
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else
                            SocketEventParser.performGroupEvent(socketData, parentActivity);
                    } else {
                        // Other event types are parsed and handled according to their type and action
                        SocketEventParser.parseSocketEvent(socketData, parentActivity);
                    }
                }
            }
        });

        // The add button and the Enter key both go through onAddClick.
        txt_to_do_list_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddClick();
            }
        });

        // Opens the full editor in create mode with the quick-add text as its title and every
        // group resource; the result comes back under REQUEST_CODE_ADD_TO_DO.
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtilityMethods.hideKeyboard(parentActivity);
                Intent intent = new Intent(parentActivity, AddToDoActivity.class);
                intent.putExtra("key_selected_group", parentActivity.selected_group);
                intent.putExtra("key_operation", "create");
                intent.putParcelableArrayListExtra("allResources", allResources);
                intent.putExtra("key_title", edt_to_do_list_add.getText().toString().trim());
                startActivityForResult(intent, REQUEST_CODE_ADD_TO_DO);

            }
        });
        // Enter key-down tries an add and consumes the event; a later key event with a KeyEvent
        // returns the stored result, so it is consumed only if that add succeeded. An IME action
        // with no KeyEvent resets the flag and returns false, leaving the keyboard's own action to
        // run.
        edt_to_do_list_add.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            private boolean canClose = false;

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (event == null) {
                    canClose = false;
                }
                if (event != null) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                        canClose = onAddClick();
                        return true;
                    }
                }
                return canClose;
            }
        });
    }

    /**
     * Loads folder and resource maps through the activity. On success every non-null resource list
     * is appended to allResources, which is not cleared first; if either map is null both fields
     * keep their previous contents.
     */
    private void getFilesAndResources() {
        appProgressDialog.show();
        parentActivity.getFolderAndResources(new FolderAndResourceWS.OnFoldersAndResourcesResponseListener() {
            @Override
            public void onFolderAndResourcesResponse(HashMap<String, ArrayList<Folder>> foldersHashMap, HashMap<String, ArrayList<Resource>> resourceHashMap) {
                appProgressDialog.dismiss();
                if (foldersHashMap != null && resourceHashMap != null) {
                    allResourcesHashMap = resourceHashMap;
                    for (String key : allResourcesHashMap.keySet()) {
                        if (allResourcesHashMap.get(key) != null)
                            allResources.addAll(allResourcesHashMap.get(key));
                    }
                }
            }
        });
    }

    /**
     * Shows an alert about the swipe feature; its OK button stores false under
     * "showSwipeInformatoryDialog" and closes the dialog.
     */
    private void showDeadlineFeatureInformationDialog() {
        AlertDialog.Builder builder;
        // On Lollipop and later the platform Material light alert theme is used; older versions
        // get the builder's default theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(getActivity());
        }
        builder.setTitle(getString(R.string.new_swipe_feature));

        builder.setMessage(getString(R.string.dummy_text) + "\n\n\n");
        builder.setNeutralButton(getActivity().getResources().getString(R.string.Ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppPreferences appPreferences = new AppPreferences();
                        AppPreferences.setBoolean("showSwipeInformatoryDialog",
                                false, getActivity());
                        dialog.cancel();
                    }
                });
        builder.setCancelable(true);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * LocalBroadcastManager delivers the socket broadcast on the main thread, so the no-argument
     * Handler is bound to the main looper and the edit runs there
     * LATENCY_FOR_TODO_COMPLETE_SOCKET_EVENT ms later.
     */
    private void editTodoInListWithLatency(final ToDo todoFromSocket) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                editToDoInList(todoFromSocket);
            }
        }, LATENCY_FOR_TODO_COMPLETE_SOCKET_EVENT);
    }

    /**
     * Copies the server fields into the local entry with the same tag, looked up in the new item's
     * section ("isCompleted" or its category), then refreshes the list.
     */
    private void replaceDummyTodo(final ToDo newToDo) {
        if (newToDo == null) {
            return;
        }

        ArrayList<ToDo> toDos = new ArrayList<>();
        // For example, a completed item is looked up only in "isCompleted" and an open item with
        // category id C only in section C; a matching entry in any other section is not found and
        // nothing changes.
        String section = newToDo.isCompleted() ? "isCompleted" : newToDo.getCategoryId();

        if (todoList != null) {
            toDos = todoList.get(section);
        }

        if (toDos != null) {
            for (int i = 0; i < toDos.size(); i++) {
                // Every entry with the matching tag is updated, not just the first one found.
                if (toDos.get(i).getUniqueTag().equals(newToDo.getUniqueTag())) {
                    toDos.get(i).initWithTodo(newToDo);
                }
            }
        }
        if (todoList != null && toDos != null) {
            todoList.put(section, toDos);
            // Unlike the insert and edit paths, setmSectionedToDos is not called here before the
            // refresh.
            toDoListAdapter.removeUnwantedTodos();
            toDoListAdapter.refreshSections();
            toDoListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Current deadline dialog; updateTodo and openEditTodoScreen dismiss it, and both are reached
     * only from its buttons through changeDeadline.
     */
    private Dialog dialogDeadlineScheduler;
    /**
     * Kept so the button colors can be set once the dialog is showing.
     */
    private AlertDialog deleteDialog;
    private ItemTouchHelper.SimpleCallback simpleItemTouchCallback;
    /**
     * Set in prepareViews before any adapter is attached.
     */
    private RecyclerView.LayoutManager mLayoutManager;

    private void setupItemTouchHelper() {

        simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {


            // The swiped row is not removed from the adapter here. Each dialog's dismiss, cancel
            // or No handler calls notifyDataSetChanged, which rebinds the row in its normal
            // position.
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                if (viewHolder instanceof ToDoListAdapter.BaseToDoViewHolder) {
                    ToDoListAdapter.BaseToDoViewHolder baseToDoViewHolder = (ToDoListAdapter.BaseToDoViewHolder) viewHolder;
                    ToDo deleteToDo;
                    if (baseToDoViewHolder.data != null) {
                        deleteToDo = new ToDo();
                        deleteToDo = baseToDoViewHolder.data;
                        // Swiping right deletes, swiping left opens the deadline scheduler
                        if (swipeDir == ItemTouchHelper.RIGHT) {
                            showDeleteTodoDialog(deleteToDo);
                        } else {
                            if (baseToDoViewHolder.data.getType().equals("todo")) {
                                showDeadLineScheduler(deleteToDo);
                            }
                        }
                    }
                }
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                if (viewHolder instanceof ToDoListAdapter.BaseToDoViewHolder) {
                    ToDoListAdapter.BaseToDoViewHolder baseToDoViewHolder = (ToDoListAdapter.BaseToDoViewHolder) viewHolder;
                    if (baseToDoViewHolder.data != null) {
                        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {

                            View itemView = viewHolder.itemView;
                            // Icon geometry comes from the row height h: the box is h/2 wide (2 ×
                            // h/4) and h/2 tall (h/4 padding top and bottom), inset h/3 from the
                            // swiped edge. For h = 120 px the box is 60 × 60 and starts 40 px in.
                            float height = (float) itemView.getBottom() - (float) itemView.getTop();
                            float width = height / 3;
                            float height_padding = height / 4;
                            float width_padding = height / 4;
                            // A positive dX is a right swipe; the red rectangle runs from the
                            // row's left edge to x = dX.
                            if (dX > 0) {
                                p.setColor(getActivity().getResources().getColor(R.color.red));
                                RectF background = new RectF((float) itemView.getLeft(), (float) itemView.getTop(), dX, (float) itemView.getBottom());
                                c.drawRect(background, p);
                                // The delete icon is decoded from resources on every frame, while
                                // the clock icon goes through getBitmap, which also handles vector
                                // drawables.
                                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_delete_white);
                                RectF icon_dest = new RectF((float) itemView.getLeft() + width, (float) itemView.getTop() + height_padding, (float) itemView.getLeft() + width + 2 * width_padding, (float) itemView.getBottom() - height_padding);
                                c.drawBitmap(bitmap, null, icon_dest, p);
                            } else {
                                if (baseToDoViewHolder.data.getType().equals("todo")) {
                                    p.setColor(getActivity().getResources().getColor(R.color.purple));
                                    // dX is negative here, so right + dX is the left edge of the
                                    // strip the swipe has uncovered.
                                    RectF background = new RectF((float) itemView.getRight() + dX, (float) itemView.getTop(), (float) itemView.getRight(), (float) itemView.getBottom());
                                    c.drawRect(background, p);
                                    Bitmap bitmap = getBitmap(getActivity(), R.drawable.ic_access_time_white_48dp);
                                    RectF icon_dest = new RectF((float) itemView.getRight() - width - 2 * width_padding, (float) itemView.getTop() + height_padding, (float) itemView.getRight() - width, (float) itemView.getBottom() - height_padding);
                                    c.drawBitmap(bitmap, null, icon_dest, p);
                                }
                            }

                        }

                        // Only BaseToDoViewHolder rows with data reach super, so any other row is
                        // not moved by the swipe.
                        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                    }
                }
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder viewHolder1) {
                return false;
            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

                if (viewHolder instanceof ToDoListAdapter.BaseToDoViewHolder) {
                    ToDoListAdapter.BaseToDoViewHolder baseToDoViewHolder = (ToDoListAdapter.BaseToDoViewHolder) viewHolder;
                    if (baseToDoViewHolder.data != null) {
                        if (!baseToDoViewHolder.data.getType().equals("todo")) {
                            // Items other than todos can only be swiped right to delete
                            final int swipeFlags = ItemTouchHelper.RIGHT;
                            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                            return makeMovementFlags(dragFlags, swipeFlags);
                        } else {
                            return super.getMovementFlags(recyclerView, viewHolder);
                        }
                    } else {
                        return super.getMovementFlags(recyclerView, viewHolder);
                    }
                } else {
                    return super.getMovementFlags(recyclerView, viewHolder);
                }
            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(rv_to_do_list);
    }

    /**
     * Full-screen dialog of deadline presets for one item. Each option passes a source code to
     * changeDeadline: 1 today, 2 tomorrow, 3 next week, 4 pick date and time, 5 remove. Dismiss
     * and cancel both redraw the list so the swiped row returns to place.
     */
    private void showDeadLineScheduler(final ToDo data) {
        dialogDeadlineScheduler = new Dialog(getActivity(), R.style.MyCustomTheme);
        // Has to come before setContentView, since window features cannot be requested once
        // content is set.
        dialogDeadlineScheduler.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogDeadlineScheduler.setContentView(R.layout.view_dead_line);
        // Applied after setContentView so the window fills the screen rather than wrapping the
        // layout.
        dialogDeadlineScheduler.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        dialogDeadlineScheduler.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                toDoListAdapter.notifyDataSetChanged();
            }
        });
        dialogDeadlineScheduler.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                toDoListAdapter.notifyDataSetChanged();
            }
        });
        LinearLayout lyt_today = (LinearLayout) dialogDeadlineScheduler.findViewById(R.id.lyt_today);
        ImageView clear = (ImageView) dialogDeadlineScheduler.findViewById(R.id.clear);
        ImageView img_pick_date_time = (ImageView) dialogDeadlineScheduler.findViewById(R.id.img_pick_date_time);
        ImageView img_remove_date = (ImageView) dialogDeadlineScheduler.findViewById(R.id.img_remove_date);
        TextView text_pick_date_time = (TextView) dialogDeadlineScheduler.findViewById(R.id.text_pick_date_time);
        TextView txt_remove_date = (TextView) dialogDeadlineScheduler.findViewById(R.id.txt_remove_date);
        LinearLayout lyt_tomorrow = (LinearLayout) dialogDeadlineScheduler.findViewById(R.id.lyt_tomorrow);
        LinearLayout lyt_next_week = (LinearLayout) dialogDeadlineScheduler.findViewById(R.id.lyt_next_week);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogDeadlineScheduler.dismiss();

            }
        });

        lyt_today.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeDeadline(1, data);
            }
        });


        img_pick_date_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeDeadline(4, data);
            }
        });

        text_pick_date_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeDeadline(4, data);
            }
        });

        img_remove_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeDeadline(5, data);
            }
        });

        txt_remove_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeDeadline(5, data);
            }
        });

        lyt_tomorrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeDeadline(2, data);
            }
        });

        lyt_next_week.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeDeadline(3, data);
            }
        });


        dialogDeadlineScheduler.show();

    }

    /**
     * Asks before deleting a swiped item, using its title as the dialog title. Yes sends the
     * delete; No, dismiss and cancel redraw the list so the swiped row slides back.
     */
    private void showDeleteTodoDialog(final ToDo data) {
        String titleStr = data.getTitle().toString();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.ThemeDialog);
        builder.setTitle(titleStr);
        builder.setMessage(getString(R.string.are_you_sure_to_remove));
        builder.setPositiveButton(getActivity().getResources().getString(R.string.yes),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteSelectedTodo(data);
                        dialog.cancel();
                    }
                });
        builder.setNegativeButton(getActivity().getResources().getString(R.string.no),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        toDoListAdapter.notifyDataSetChanged();
                        dialog.cancel();
                    }
                });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                toDoListAdapter.notifyDataSetChanged();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                toDoListAdapter.notifyDataSetChanged();
            }
        });
        builder.setCancelable(true);
        deleteDialog = builder.create();
        deleteDialog.show();
        // Dialog buttons exist only after show(), so their colors are set afterwards.
        deleteDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
        deleteDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
    }


    /**
     * Deletes the item on the server and, only for a response containing "ok", removes the first
     * entry with the same id from the section named by the item's category id. That section is
     * captured before the request is sent.
     */
    private void deleteSelectedTodo(final ToDo selectedTodo) {
        // Appending "" turns a null category id into the key "null", the same key used for
        // uncategorised items.
        final ArrayList<ToDo> listToDo = todoList.get(selectedTodo.getCategoryId() + "");
        appProgressDialog.show();
        toDoWS.deleteToDo(parentActivity.token, selectedTodo.getId(), parentActivity.selected_group.getId(), new HttpHelper.OnHttpResponseListener() {
            @Override
            public void onSuccess(String response) {
                if (response != null && response.contains("ok")) {
                    if (selectedTodo != null) {
                        if (listToDo != null && listToDo.size() != 0) {
                            for (int counter = 0; counter < listToDo.size(); counter++) {
                                if (listToDo.get(counter).getId().equals(selectedTodo.getId())) {
                                    listToDo.remove(counter);
                                    break;
                                }
                            }
                        }
                    }
                    appProgressDialog.dismiss();
                    toDoListAdapter.refreshSections();
                    toDoListAdapter.notifyDataSetChanged();


                }
            }

            @Override
            public void onError(VolleyError error) {
                Log.d("", "onError() called with: error = [" + error + "]");
                appProgressDialog.dismiss();
                Toast.makeText(getActivity(), R.string.error_in_deleting_todo, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Returns true only for a non-blank title. For example, "   " trims to "", returns false and
     * sends nothing; "Milk" clears the box, adds the item and returns true.
     */
    private boolean onAddClick() {
        String title = edt_to_do_list_add.getText().toString().trim();
        if (!title.equalsIgnoreCase("")) {
            edt_to_do_list_add.setText("");
            addToDoWithTitle(title);
            return true;
        } else {
            return false;
        }
    }

    private void toShowInformatoryDialog() {
    }

    /**
     * Tags of items this device created or changed whose socket echo has not matched yet; the
     * create and update handlers remove a tag when they match it, and a tag whose echo never
     * arrives stays in the list.
     */
    private ArrayList<String> uniqueTagList = new ArrayList<>();

    private void addToDoWithTitle(String title) {
        String random = RandomStringUtils.randomString(10);
        uniqueTagList.add(random);

        final ToDo tempToDo = new ToDo();
        tempToDo.setTitle(title);
        tempToDo.setTodoId("null");
        tempToDo.setUniqueTag(random);
        tempToDo.setType("todo");
        tempToDo.setAllDay(false);
        tempToDo.setCategoryId("null");
        tempToDo.setDeadline("null");

        addNewToDoToTheList(tempToDo);

        toDoWS.createToDoWithTitle(parentActivity.token, random,
                parentActivity.selected_group.getId(), title, "", new ToDoWS.OnCreateToDosListener() {
                    @Override
                    public void onToDoCreated(ToDo todo) {
                        // isAdded() is checked first because getActivity() returns null once the
                        // fragment is detached, and the response may arrive after that.
                        if (isAdded()) {
                            AppPreferences.setBoolean("showSwipeInformatoryDialog", true, getActivity());
                            toShowInformatoryDialog();
                        }
                    }
                });
    }

    private synchronized void addNewToDoToTheList(final ToDo toDoAdded) {
        if (toDoAdded == null || todoList == null) {
            return;
        }

        ArrayList<ToDo> toDoTempList;
        // Despite its name, true when the section did not exist and a new list was just created;
        // only then is the map handed to the adapter again.
        boolean isCategoryExistsInList = false;

        if (!todoList.containsKey(toDoAdded.getCategoryId())) {
            toDoTempList = new ArrayList<>();
            isCategoryExistsInList = true;
        } else {
            toDoTempList = todoList.get(toDoAdded.getCategoryId());
        }
        if (toDoAdded.getCategoryId().equalsIgnoreCase("null")) {
            if (toDoAdded.getEndDateTime().equalsIgnoreCase("") || toDoAdded.getEndDateTime().equalsIgnoreCase("null")) {
                if (toDoTempList.size() == 0) {
                    toDoTempList.add(toDoAdded);
                } else {
                    toDoTempList.add(0, toDoAdded);
                }

            } else {
                toDoTempList.add(toDoAdded);
                Collections.sort(toDoTempList, new ToDoListDeadlineComparator());
            }
        } else {
            toDoTempList.add(toDoAdded);
            Collections.sort(toDoTempList, new ToDoListDeadlineComparator());
        }
        // Stored back even for an existing section, which is what puts a newly created list into
        // the map.
        todoList.put(toDoAdded.getCategoryId(), toDoTempList);

        if (isCategoryExistsInList) {
            toDoListAdapter.setmSectionedToDos(todoList);
        }

        toDoListAdapter.removeUnwantedTodos();
        toDoListAdapter.refreshSections();
        toDoListAdapter.notifyDataSetChanged();
    }


    /**
     * Finds the item by id across all sections, then replaces or moves it by completion state and
     * category. Completed-to-completed and same-category edits replace the entry and re-sort;
     * open-to-completed moves it into "isCompleted"; completed-to-open moves it into its category;
     * a category change moves it between categories. A section left with no other items is
     * removed.
     */
    private synchronized void editToDoInList(final ToDo toDoUpdated) {
        if (toDoUpdated == null || todoList == null || toDoListAdapter == null) {
            return;
        }

        // Counted before the change so the end of the method can choose between a range change and
        // a full redraw.
        int itemCountBeforeUpdateTodo = toDoListAdapter.getItemCount();

        ToDo oldToDo = null;
        // isItemMoved: the item left a section that still has other items
        boolean isRefreshSection = true, isItemMoved = false;
        toDoUpdated.getEndDateTime();

        ArrayList<String> list = new ArrayList<>(todoList.keySet());
        // The break leaves only the inner loop, so if the same id appears in several sections the
        // last one found is the one used.
        for (int counter = 0; counter < list.size(); counter++) {
            String key = list.get(counter);
            ArrayList<ToDo> toDos = todoList.get(key);
            for (int i = 0; i < toDos.size(); i++) {
                ToDo toDo = toDos.get(i);
                if (toDo.getId().equalsIgnoreCase(toDoUpdated.getId())) {
                    selectedSectionForUpdate = key;
                    selectedRelativePositionForUpdate = i;
                    oldToDo = toDo;
                    break;
                }
            }
        }

        // Runs before the not-found check, so an update for an item that is not in any section
        // still redraws a parent entry that lists it.
        refreshSubTaskStatus(toDoUpdated);

        if (oldToDo == null) {
            return;
        }

        if (toDoUpdated.isCompleted() && oldToDo.isCompleted()) {
            todoList.get(selectedSectionForUpdate).set(selectedRelativePositionForUpdate, toDoUpdated);
            Collections.sort(todoList.get(selectedSectionForUpdate), new ToDoListDeadlineComparator());
            isRefreshSection = false;
        } else if (!oldToDo.isCompleted() && toDoUpdated.isCompleted()) {
            ArrayList<ToDo> toDosTemp;
            if (!todoList.containsKey("isCompleted")) {
                toDosTemp = new ArrayList<>();
            } else {
                toDosTemp = todoList.get("isCompleted");
            }
            toDosTemp.add(toDoUpdated);
            Collections.sort(toDosTemp, new ToDoListDeadlineComparator());
            todoList.put("isCompleted", toDosTemp);

            // A section of one or fewer items is removed entirely rather than kept empty.
            if (todoList.get(selectedSectionForUpdate).size() <= 1) {
                todoList.remove(selectedSectionForUpdate);
            } else {
                todoList.get(selectedSectionForUpdate).remove(selectedRelativePositionForUpdate);
                todoList.put(selectedSectionForUpdate, todoList.get(selectedSectionForUpdate));
                isItemMoved = true;
            }
        } else if (oldToDo.isCompleted() && !toDoUpdated.isCompleted()) {
            ArrayList<ToDo> toDosTemp;
            if (!todoList.containsKey(toDoUpdated.getCategoryId())) {
                toDosTemp = new ArrayList<>();
            } else {
                toDosTemp = todoList.get(toDoUpdated.getCategoryId());
            }
            toDosTemp.add(toDoUpdated);
            Collections.sort(toDosTemp, new ToDoListDeadlineComparator());
            todoList.put(toDoUpdated.getCategoryId(), toDosTemp);
            // Removes the old entry from "isCompleted" at the index the search recorded, and drops
            // the section when that was its last item.
            if (todoList.get("isCompleted").size() <= 1) {
                todoList.remove("isCompleted");
            } else {
                todoList.get("isCompleted").remove(selectedRelativePositionForUpdate);
                todoList.put("isCompleted", todoList.get("isCompleted"));
                isItemMoved = true;
            }
        } else if (oldToDo.getCategoryId().equalsIgnoreCase(toDoUpdated.getCategoryId())) {
            todoList.get(selectedSectionForUpdate).set(selectedRelativePositionForUpdate, toDoUpdated);
            Collections.sort(todoList.get(selectedSectionForUpdate), new ToDoListDeadlineComparator());
            isRefreshSection = false;
        } else {
            ArrayList<ToDo> toDosTemp;
            if (!todoList.containsKey(toDoUpdated.getCategoryId())) {
                toDosTemp = new ArrayList<>();
            } else {
                toDosTemp = todoList.get(toDoUpdated.getCategoryId());
            }
            toDosTemp.add(toDoUpdated);
            Collections.sort(toDosTemp, new ToDoListDeadlineComparator());
            todoList.put(toDoUpdated.getCategoryId(), toDosTemp);

            if (todoList.get(selectedSectionForUpdate).size() <= 1) {
                todoList.remove(selectedSectionForUpdate);
            } else {
                todoList.get(selectedSectionForUpdate).remove(selectedRelativePositionForUpdate);
                todoList.put(selectedSectionForUpdate, todoList.get(selectedSectionForUpdate));
            }
        }

        if (isRefreshSection) {
            toDoListAdapter.refreshSections();
        }

        toDoListAdapter.setmSectionedToDos(todoList);

        int itemCountAfterUpdateTodo = toDoListAdapter.getItemCount();
        // When an item moved out of a section that keeps other items and the total row count is
        // unchanged, a range change over all rows is sent instead of a full data-set change.
        if (isItemMoved && itemCountAfterUpdateTodo == itemCountBeforeUpdateTodo) {
            toDoListAdapter.removeUnwantedTodos();
            toDoListAdapter.refreshSections();
            toDoListAdapter.notifyItemRangeChanged(0, toDoListAdapter.getItemCount());
        } else {
            toDoListAdapter.removeUnwantedTodos();
            toDoListAdapter.refreshSections();
            toDoListAdapter.notifyDataSetChanged();
        }
    }

    private void refreshSubTaskStatus(ToDo toDoUpdated) {
        ArrayList<String> list = new ArrayList<>(todoList.keySet());
        Collections.sort(list, new ToDoListCategoryComparator());
        for (int counter = 0; counter < list.size(); counter++) {
            String key = list.get(counter);
            ArrayList<ToDo> toDos = todoList.get(key);
            for (int i = 0; i < toDos.size(); i++) {
                ToDo toDo = toDos.get(i);
                if (AppUtilityMethods.isValidString(toDoUpdated.getTodoId()) && toDo.isParentTodo(toDoUpdated.getTodoId())) {
                    toDoListAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Removes the item with the same id from whichever section holds it, using the last match if
     * the id is repeated; an unknown id changes nothing. A section holding only that item is
     * removed instead of being left empty.
     */
    private synchronized void deleteToDo(final ToDo toDoDeleted) {
        if (todoList == null) {
            return;
        }
        ArrayList<String> list = new ArrayList<>(todoList.keySet());
        ToDo oldToDo = null;
        for (int counter = 0; counter < list.size(); counter++) {
            String key = list.get(counter);
            ArrayList<ToDo> toDos = todoList.get(key);
            for (int i = 0; i < toDos.size(); i++) {
                ToDo toDo = toDos.get(i);
                if (toDo.getId().equalsIgnoreCase(toDoDeleted.getId())) {
                    selectedSectionForUpdate = key;
                    selectedRelativePositionForUpdate = i;
                    oldToDo = toDo;
                    break;
                }
            }
        }

        if (oldToDo == null) {
            return;
        }

        ArrayList<ToDo> listOfSelectedSection = todoList.get(selectedSectionForUpdate);
        if (listOfSelectedSection.size() <= 1) {
            todoList.remove(selectedSectionForUpdate);
            toDoListAdapter.refreshSections();
        } else {
            listOfSelectedSection.remove(selectedRelativePositionForUpdate);
            todoList.put(selectedSectionForUpdate, listOfSelectedSection);
        }
        toDoListAdapter.setmSectionedToDos(todoList);

        toDoListAdapter.removeUnwantedTodos();
        toDoListAdapter.refreshSections();
        toDoListAdapter.notifyDataSetChanged();
    }

    private void setData() {
        toDoListAdapter = new ToDoListAdapter(todoList, regularTypeface, parentActivity, new ToDoListAdapter.onHeaderItemInteraction() {
            @Override
            public void onHeaderItemIntraction(boolean status, String category) {

                // Reference comparison: it matches when the adapter passes the interned
                // "isCompleted" literal, not an equal string built at run time.
                if (category != null && category == "isCompleted") {
                    synchronized (toDoListAdapter) {
                        toDoListAdapter.removeUnwantedTodos();
                        toDoListAdapter.notifyDataSetChanged();
                    }
                }

            }

        }, "todo_board");
        rv_to_do_list.setAdapter(toDoListAdapter);
        ToDoListAdapter.setOnToDoItemClickListener(new ToDoListAdapter.OnToDoItemClickListener() {
            @Override
            public void onToDoItemClick(View view, String category, int selectedPosition) {
                // The check skips a click whose section is gone or whose position lies past the
                // end of its list, so get() is never reached with a stale index.
                if (todoList.containsKey(category) && todoList.get(category).size() > selectedPosition) {
                    selectedSectionForUpdate = category;
                    selectedRelativePositionForUpdate = selectedPosition;
                    ToDo toDo = todoList.get(category).get(selectedPosition);
                    Intent intent = new Intent(parentActivity, AddToDoActivity.class);
                    intent.putExtra("key_selected_group", parentActivity.selected_group);
                    intent.putExtra("key_operation", "edit");
                    intent.putParcelableArrayListExtra("allResources", allResources);
                    intent.putExtra("key_to_do", toDo);
                    startActivityForResult(intent, REQUEST_CODE_UPDATE_TO_DO);
                }
            }

            @Override
            public synchronized void onToDoCheckboxClick(View view, String category, final int selectedPosition, boolean isCompleted, ToDo toDo) {

                selectedSectionForUpdate = category;
                selectedRelativePositionForUpdate = selectedPosition;

                if (!isCompleted) {
                    toDoWithPlayingAnimation = toDo;
                }

                callToDOCompleteWebservice(category, selectedPosition, isCompleted);
            }
        });

        // Every full data-set change re-checks the empty placeholder; range notifications such as
        // notifyItemRangeChanged do not call onChanged.
        toDoListAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                checkIfToDoListisEmpty();
            }
        });
        toShowInformatoryDialog();
        toDoListAdapter.notifyDataSetChanged();
        checkIfToDoListisEmpty();
    }

    /**
     * No adapter yet, because the load is pending or failed, counts as an empty list.
     */
    private void checkIfToDoListisEmpty() {
        if (toDoListAdapter == null) {
            placeHolderForEmptyList.show();
        } else {
            if (toDoListAdapter.getItemCount() > 0) {
                placeHolderForEmptyList.hide();
            } else {
                placeHolderForEmptyList.show();
            }
        }
    }

    /**
     * Sends the flipped completion state of the item at the given section and position; a missing
     * section or a position past its end returns before any request. The response is not used,
     * since the board updates from the socket event.
     */
    private void callToDOCompleteWebservice(String category, final int selectedPosition, boolean isCompleted) {
        if (todoList.get(category) == null) {
            return;
        }

        if (selectedPosition >= todoList.get(category).size()) {
            return;
        }

        Log.e("ToDoList Size ", todoList.size() + "");
        Log.e("Section ", todoList.get(category).size() + "");
        Log.e("Relative ", selectedPosition + "");

        ToDo toDo = todoList.get(category).get(selectedPosition);
        ArrayList<ToDo> toDoSelectedList = todoList.get("" + toDo.getCategoryId());
        // The sound plays only when an open item is being completed, not when a completed one is
        // reopened.
        if (!isCompleted)
            playCompletedToDoSound();
        toDoWS.changeCompleteStateOfToDo(parentActivity.token, parentActivity.selected_group.getId(), toDo.getId(), !toDo.isCompleted(), new ToDoWS.OnCreateToDosListener() {
            @Override
            public void onToDoCreated(ToDo todo) {

            }


        });
    }

    /**
     * Plays only in normal ringer mode and when the user's sound preference is on. A player that
     * is still playing is stopped, released and recreated, so quick taps restart the sound from
     * the beginning.
     */
    private synchronized void playCompletedToDoSound() {
        AudioManager am = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        switch (am.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                return;
            case AudioManager.RINGER_MODE_VIBRATE:
                return;
            case AudioManager.RINGER_MODE_NORMAL:
                break;
        }

        // The preference defaults to false, so no sound plays until the user has turned it on.
        if (!AppPreferences.getBoolean("prefs_logged_in_user_sound_notification", false, parentActivity))
            return;

        if (completeToDoMediaPlayer == null) {
            // Created on first use and then reused by later taps.
            completeToDoMediaPlayer = MediaPlayer.create(parentActivity, R.raw.complete_to_do);
        }
        try {
            if (completeToDoMediaPlayer.isPlaying()) {
                completeToDoMediaPlayer.stop();
                completeToDoMediaPlayer.release();
                completeToDoMediaPlayer = MediaPlayer.create(parentActivity, R.raw.complete_to_do);
            }
            completeToDoMediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized void categoryOrderChanged(String data) {
        try {
            JSONObject dataJSONObject = new JSONObject(data);
            HashMap<String, Category> categoryHashMap = GroupSingleton.getInstance().getCategories();
            Iterator<String> iterator = dataJSONObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                try {
                    String orderID = dataJSONObject.getString(key);
                    Category category = categoryHashMap.get(key);
                    category.setOrder(orderID);
                    categoryHashMap.put(key, category);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
            GroupSingleton.getInstance().setCategories(categoryHashMap);
            toDoListAdapter.setmSectionedToDos(todoList);
            toDoListAdapter.refreshSections();
            toDoListAdapter.notifyDataSetChanged();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Turns a scheduler option into a deadline, formatted in GMT with
     * AppConstants.DATE_TIME_FORMAT_FULL, and passes it to updateTodo with a 60-minute reminder.
     * Option 4 opens the full editor instead, option 5 clears the deadline with a reminder of 0,
     * and any other value does nothing.
     */
    public void changeDeadline(int dialogSource, ToDo data) {
        String strDeadline = new String();
        Calendar calendar = Calendar.getInstance();


        SimpleDateFormat sdfFull = AppConstants.DATE_TIME_FORMAT_FULL;
        // sdfFull is the same formatter object as AppConstants.DATE_TIME_FORMAT_FULL, so this time
        // zone stays set for every later user of that formatter.
        sdfFull.setTimeZone(TimeZone.getTimeZone("GMT"));

        switch (dialogSource) {
            case 1:  //Today
                strDeadline = sdfFull.format(calendar.getTime());

                // Today means 17:00 local time, or 22:00 once 17:00 has passed; after 22:00 a
                // toast is shown and 22:00 today is still used. For example, at 18:30 the deadline
                // becomes 22:00:00 local, written out in GMT.
                calendar.set(Calendar.HOUR_OF_DAY, 17);
                calendar.set(Calendar.MINUTE, 00);
                calendar.set(Calendar.SECOND, 00);
                if (System.currentTimeMillis() > calendar.getTime().getTime()) {
                    calendar.set(Calendar.HOUR_OF_DAY, 22);
                    if (System.currentTimeMillis() > calendar.getTime().getTime()) {
                        Toast.makeText(getActivity(), R.string.empty_message, Toast.LENGTH_SHORT).show();
                    }
                }

                strDeadline = sdfFull.format(calendar.getTime());
                updateTodo(data, strDeadline, 60);

                break;
            case 2:  //Tomorrow

                // Tomorrow at 09:00:00 local time; adding to DAY_OF_YEAR rolls over month and year
                // ends.
                calendar.add(Calendar.DAY_OF_YEAR, 1);
                calendar.set(Calendar.HOUR_OF_DAY, 9);
                calendar.set(Calendar.MINUTE, 00);
                calendar.set(Calendar.SECOND, 00);
                strDeadline = sdfFull.format(calendar.getTime());

                updateTodo(data, strDeadline, 60);

                break;
            case 3:  //Next Week

                calendar.set(Calendar.HOUR_OF_DAY, 9);
                calendar.set(Calendar.MINUTE, 00);
                calendar.set(Calendar.SECOND, 00);
                // Next Monday at 09:00 local time. For example, on a Wednesday getUpcomingMonday
                // returns 5; on a Monday it returns 7, giving the following Monday.
                int nextDays = getUpcomingMonday(calendar.get(Calendar.DAY_OF_WEEK));
                calendar.add(Calendar.DAY_OF_YEAR, nextDays);
                strDeadline = sdfFull.format(calendar.getTime());

                updateTodo(data, strDeadline, 60);

                break;
            case 4: //Pick date & time

                openEditTodoScreen(data);

                break;
            case 5:
                // updateTodo recognises this string and sets the local deadline to "null"; the
                // same string is also sent to the server as the deadline.
                updateTodo(data, getString(R.string.removed), 0);
                break;
        }
    }

    /**
     * Applies the new deadline to the local list first, then sends it. reminderMinutes is the
     * reminder in minutes: 60 for the presets, 0 when the deadline is cleared. A fresh unique tag
     * is queued, so a socket update carrying that tag goes to replaceDummyTodo instead of
     * editToDoInList.
     */
    private void updateTodo(ToDo data, String strDeadline, int reminderMinutes) {
        // A category id containing "null" is sent as an empty string; the local copy keeps the
        // original id.
        String strOldCategoryID = data.getCategoryId().contains("null") ? "" : data.getCategoryId();
        String random = RandomStringUtils.randomString(10);
        uniqueTagList.add(random);
        ToDo updatedToDo = new ToDo();
        updatedToDo.setId(data.getId());
        updatedToDo.setTitle(data.getTitle());
        updatedToDo.setAssigneesOrparticipants(data.getAssigneesOrparticipants());
        if (strDeadline.equals(getString(R.string.removed))) {
            updatedToDo.setDeadline("null");
        } else {
            updatedToDo.setDeadline(strDeadline);
        }
        updatedToDo.setCategoryId(data.getCategoryId());
        updatedToDo.setReminderMinutes(reminderMinutes);
        updatedToDo.setAllDay(false);
        updatedToDo.setCompleted(data.isCompleted());
        updatedToDo.setUniqueTag(random);
        updatedToDo.setType("todo");
        updatedToDo.setDescription(data.getDescription());

        // The server receives only the ids of the linked resources, while the local copy keeps the
        // full resource objects.
        List<String> resourceIDs = new ArrayList<>();
        if (data.getLinkedResources() != null) {
            updatedToDo.setLinkedResources(data.getLinkedResources());
            for (int counter = 0; counter < data.getLinkedResources().size(); counter++) {
                resourceIDs.add(data.getLinkedResources().get(counter).getResourceID());
            }
        }
        updatedToDo.setTodoId("null");

        // The local list changes before the request is sent, and the scheduler opened by
        // showDeadLineScheduler is closed here.
        editToDoInList(updatedToDo);
        dialogDeadlineScheduler.dismiss();
        Toast.makeText(getActivity(), getString(R.string.deadline_updated), Toast.LENGTH_SHORT).show();

        // The response is not used; the socket update carrying the queued tag refreshes the entry.
        toDoWS.updateToDo(parentActivity.token, data.getId(), random, parentActivity.selected_group.getId(),
                data.getTitle(), strOldCategoryID, data.getAssigneesOrparticipants(), strDeadline, false, reminderMinutes,
                data.getDescription(), data.isCompleted(), resourceIDs, data.getRecurring(), "", new ToDoWS.OnCreateToDosListener() {
                    @Override
                    public void onToDoCreated(ToDo todo) {

                    }
                });
    }

    /**
     * Closes the scheduler and opens the full editor in edit mode; its result comes back as
     * REQUEST_CODE_UPDATE_TO_DO in onActivityResult.
     */
    private void openEditTodoScreen(ToDo data) {
        dialogDeadlineScheduler.dismiss();
        Intent intent = new Intent(parentActivity, AddToDoActivity.class);
        intent.putExtra("key_selected_group", parentActivity.selected_group);
        intent.putExtra("key_operation", "edit");
        intent.putExtra("key_to_do", data);
        intent.putParcelableArrayListExtra("allResources", allResources);
        startActivityForResult(intent, REQUEST_CODE_UPDATE_TO_DO);

    }

    private void setViewForAdminUser() {
        if (parentActivity.selected_group.isTodoPermissionGranted()) {
            rlt_to_do_list_add.setVisibility(View.VISIBLE);
            setupItemTouchHelper();
        }
    }

    /**
     * Days from weekDay to the next Monday, between 1 and 7; a Monday gives 7, so the result is
     * never today. The fallback 9 − weekDay is reached only for values outside Calendar's
     * SUNDAY..SATURDAY (1..7) and agrees with the table from MONDAY to SATURDAY, e.g. Tuesday (3)
     * gives 6.
     */
    private int getUpcomingMonday(int weekDay) {
        switch (weekDay) {
            case Calendar.SUNDAY:
                return 1;
            case Calendar.MONDAY:
                return 7;
            case Calendar.TUESDAY:
                return 6;
            case Calendar.WEDNESDAY:
                return 5;
            case Calendar.THURSDAY:
                return 4;
            case Calendar.FRIDAY:
                return 3;
            case Calendar.SATURDAY:
                return 2;
        }
        return 9 - (weekDay);
    }

    /**
     * Required by View.OnClickListener; every view here gets its own anonymous listener instead.
     */
    @Override
    public void onClick(View view) {

    }
}
