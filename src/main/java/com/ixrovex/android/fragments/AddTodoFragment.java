/*
 * Shows and edits the sub-tasks of a to-do inside the add/edit to-do screen, on top of a base
 * fragment that holds the shared form fields and the subTasksList. In edit mode, initComponents
 * fills subTasksList from the to-do singleton, and SubTasksAdapter renders it. A title typed into
 * the sub-task field is added to the list at once and sent to the server, tagged with a random
 * unique tag. Socket broadcasts for the selected group then arrive through the registered
 * receiver: a create or update whose tag is still pending fills in its placeholder row, other
 * creates and updates add or edit rows, and deletes remove them. Completing the parent, checking
 * sub-tasks and swipe-to-delete all call the to-do web service.
 */
package com.ixrovex.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.android.volley.VolleyError;
import com.ixrovex.android.R;
import com.ixrovex.android.activities.AddSubTasksActivity;
import com.ixrovex.android.activities.AddToDoActivity;
import com.ixrovex.android.adapter.SubTasksAdapter;
import com.ixrovex.android.adapter.ToDoListAdapter;
import com.ixrovex.android.model.SocketData;
import com.ixrovex.android.model.ToDo;
import com.ixrovex.android.singletons.GroupSingleton;
import com.ixrovex.android.utils.AppPreferences;
import com.ixrovex.android.utils.AppUtilityMethods;
import com.ixrovex.android.utils.HttpHelper;
import com.ixrovex.android.utils.RandomStringUtils;
import com.ixrovex.android.utils.SocketBroadcastReceiver;
import com.ixrovex.android.utils.SocketEventParser;
import com.ixrovex.android.webservices.ToDoWS;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddTodoFragment extends BaseAddToDoFragment implements SubTasksAdapter.OnSubTaskItemClickListener {

	/**
	 * Request code passed to startActivityForResult for AddSubTasksActivity and matched again in
	 * onActivityResult.
	 */
	private static final int REQUEST_CODE_ADD_SUB_TASKS = 444;
	private SubTasksAdapter subTasksAdapter;
	@BindView(R.id.rv_sub_task) RecyclerView rv_sub_task;
	@BindView(R.id.divider_sub_tasks) View dividerSubTasks;
	@BindView(R.id.separator_view) View separatorView;
	@BindView(R.id.lyt_complete_todo_bar) LinearLayout lytCompleteTodoBar;
	@BindView(R.id.txt_complete_todo) TextView txtCompleteTodo;
	/**
	 * Created lazily by playCompletedToDoSound and released in onDestroyView; null means no player
	 * is held.
	 */
	private MediaPlayer completeToDoMediaPlayer;
	/**
	 * Unique tags of sub-tasks changed locally whose socket echo has not arrived yet. An incoming
	 * create or update carrying one of these tags fills in the existing row instead of adding a
	 * second one, and the tag is then removed.
	 */
	private ArrayList<String> uniqueTagList = new ArrayList<>();
	/**
	 * Set by the socket listener when the current event matched a pending tag; reset to false at
	 * the start of each event that concerns the edited to-do.
	 */
	private boolean isReplacing = false;
	/**
	 * Shared by every onChildDraw call, which runs on each frame of a swipe.
	 */
	private Paint paint = new Paint();
	private ItemTouchHelper.SimpleCallback simpleItemTouchCallback;
	private AlertDialog deleteDialog;
	/**
	 * The sub-task most recently checked as complete; server updates for this sub-task are applied
	 * after a one second delay rather than at once.
	 */
	private ToDo toDoWithPlayingAnimation = new ToDo();
	private boolean isParentTodoCompleteStateChanged = false;

	public static AddTodoFragment newInstance() {
		return new AddTodoFragment();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void setViewsForAdminUser() {
		if (parentActivity.selectedGroup != null) {
			if (parentActivity.selectedGroup.isTodoPermissionGranted()) {
				rlt_sub_tasks.setVisibility(View.VISIBLE);
				parentActivity.getTxt_header_right().setVisibility(View.VISIBLE);
				setupItemTouchHelper();
			} else {
				parentActivity.getTxt_header_right().setVisibility(View.INVISIBLE);
				if (subTasksList != null){
					if (subTasksList.size() > 0)
						dividerSubTasks.setVisibility(View.VISIBLE);
					else dividerSubTasks.setVisibility(View.GONE);
				}
				separatorView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Keeps the list, separator and divider in step with the list size and the permission.
	 * Example: with zero sub-tasks and no permission, all three are hidden; with one sub-task and
	 * permission, the list and separator are shown and the divider is left as it was. This reads
	 * selectedGroup without a null check.
	 */
	private void refreshViews() {
		if (subTasksList.size() == 0) {
			rv_sub_task.setVisibility(View.GONE);
			separatorView.setVisibility(View.GONE);
			if(!parentActivity.selectedGroup.isTodoPermissionGranted()){
				dividerSubTasks.setVisibility(View.GONE);
			}
		} else {
			rv_sub_task.setVisibility(View.VISIBLE);
			if(parentActivity.selectedGroup.isTodoPermissionGranted())
				separatorView.setVisibility(View.VISIBLE);
			else {
				dividerSubTasks.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public void onDestroyView() {
		// Pairs with the registration in initComponents, so socket events stop reaching views that
		// are being torn down.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(socketBroadcastReceiver);
		if (completeToDoMediaPlayer != null) {
			completeToDoMediaPlayer.release();
			completeToDoMediaPlayer = null;
		}
		super.onDestroyView();
	}

	@Override
	protected void initComponents() {
		// Assigned before super.initComponents and before every later line that reads it.
		parentActivity = (AddToDoActivity) getActivity();
		super.initComponents();
		// Only local broadcasts with this action reach the receiver; the listener set in
		// setListeners handles them.
		LocalBroadcastManager.getInstance(parentActivity).registerReceiver(socketBroadcastReceiver,
				new IntentFilter("broadcast_socket_data"));
		// The adapter is built on the same subTasksList instance, so every change to the list must
		// be followed by a notify call.
		subTasksAdapter = new SubTasksAdapter(getActivity(), subTasksList, this);
		rv_sub_task.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
		txtCompleteTodo.setTypeface(regularBoldTypeface);

		rv_sub_task.setAdapter(subTasksAdapter);
		lytCompleteTodoBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCompleteTodoBarClick();
			}
		});

		// Only edit mode has an existing parent to-do whose sub-tasks can be loaded; in create
		// mode the section is hidden.
		if (parentActivity.operationType.equals("edit")) {
			setCompleteTodoBar();
			fetchSubTasks();
			lnr_sub_tasks.setVisibility(View.VISIBLE);
		} else {
			lnr_sub_tasks.setVisibility(View.GONE);
		}
	}

	private void onCompleteTodoBarClick() {
		// Toggles the parent's completed state on the server and closes the screen right away,
		// without waiting for the response.
		callToDOCompleteWebservice(parentActivity.toDoForEdit, !parentActivity.toDoForEdit.isCompleted());
		isParentTodoCompleteStateChanged = true;
		finishActivity(parentActivity.toDoForEdit);
		//Handle task completed
		if (AppUtilityMethods.isValidString(parentActivity.toDoForEdit.getRecurring())){
			todoSingleton.initIncompleteAllSubTasksProcess(parentActivity.toDoForEdit,
					parentActivity.selectedGroup.getId());
		}

	}

	/**
	 * Replaces the list contents with the singleton's cached sub-tasks for the edited to-do.
	 * Clearing and refilling keeps the list object the adapter holds. Nothing happens when there
	 * is no edited to-do or its id is not a valid string.
	 */
	private void fetchSubTasks() {
		if (parentActivity.toDoForEdit != null && AppUtilityMethods.isValidString(parentActivity.toDoForEdit.getId())) {

			subTasksList.clear();

			subTasksList.addAll(todoSingleton.getSubTasks(parentActivity.toDoForEdit.getId()));
			refreshViews();
			subTasksAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void setListeners() {
		super.setListeners();

		edt_sub_tasks.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
				// Only the Done action is consumed. It returns true even when the title is empty,
				// after the error has been shown; other actions return false and get default
				// handling.
				if (id == EditorInfo.IME_ACTION_DONE) {
					if (isValidTitle()) {
						// Sub-tasks are created only in edit mode, because the request needs the
						// parent's id; in create mode the field is still cleared.
						if (parentActivity.operationType.equals("edit"))
							setSubTaskData(edt_sub_tasks.getText().toString().trim());
						edt_sub_tasks.setText("");
						refreshViews();
					}
					return true;
				}
				return false;
			}
		});

		socketBroadcastReceiver.setOnSocketDataListener(new SocketBroadcastReceiver.OnSocketDataListener() {
			@Override
			public void onSocketDataReceived(SocketData socketData) {
				Log.d("TAG", "onSocketDataReceived() called with: socketData = [" + socketData + "]");
				// Events for any other group are ignored.
				if (socketData.getGroupID().equalsIgnoreCase(parentActivity.selectedGroup.getId())) {
					if(socketData.getType().equalsIgnoreCase("todo")){
						JSONObject dataObject;
						ToDo data = null;
						try {
							dataObject = new JSONObject(socketData.getData());
							data = toDoWS.parseJsonToDOForCreateOrUpdate(dataObject);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (AppUtilityMethods.isValidString(data.getTodoId()) && parentActivity.toDoForEdit != null)
							if (data.getTodoId().equals(parentActivity.toDoForEdit.getId())) {
								isReplacing = false;
								// On create, the singleton always receives the new to-do. In the
								// list, a pending tag fills in its placeholder; otherwise a new
								// row is appended.
								if (socketData.getAction().equalsIgnoreCase("create")) {
									todoSingleton.addNewTodo(data);
									if (uniqueTagList != null) {
										// The removal is followed straight away by break, so the
										// index shift caused by remove does not skip any element.
										for (int i = 0; i < uniqueTagList.size(); i++) {
											if (uniqueTagList.get(i).equals(data.getUniqueTag())) {
												isReplacing = true;
												uniqueTagList.remove(i);
												replaceDummyTodo(data);
												break;
											}
										}
										if (!isReplacing) {
											addNewSubTask(data);
										}
									} else {
										addNewSubTask(data);
									}
								} else {
									if (socketData.getAction().equalsIgnoreCase("update")) {
										todoSingleton.editOldTodo(data);
										if (uniqueTagList != null) {
											for (int i = 0; i < uniqueTagList.size(); i++) {
												if (uniqueTagList.get(i).equals(data.getUniqueTag())) {
													isReplacing = true;
													uniqueTagList.remove(i);
													replaceDummyTodo(data);
													break;
												}
											}
											if (!isReplacing) {
												if(toDoWithPlayingAnimation.getId().equals(data.getId())){
													editSubTaskInListWithLatency(data);
												}else {
													editSubTaskInList(data);
												}
											}
										} else {
											editSubTaskInList(data);
										}
									} else {
										if (socketData.getAction().equalsIgnoreCase("delete")) {
											deleteSubTask(data);
										}
									}
								}
								// After a create, update or delete, the complete bar is recomputed
								// unless the parent is already completed.
								if (!parentActivity.toDoForEdit.isCompleted())
									setCompleteTodoBar();
							}
					}else{
						if(socketData.getType().equalsIgnoreCase("group")){
							if (socketData.getAction().equalsIgnoreCase("userLeft")) {
								try{
									String intendedData = socketData.getData();
									// The empty default means that a missing stored id matches
									// only empty event data.
									String loggedInUserId = AppPreferences.getString("prefs_logged_in_user_id", "", parentActivity);
									if (loggedInUserId.equalsIgnoreCase(intendedData)) {
										// The logged-in user has left the group, so this screen is
										// closed.
										parentActivity.finish();
									} else {
										ArrayList<ToDo> allToDos = subTasksList;
										for (int index = 0; index < subTasksList.size(); index++ ) {
											if (subTasksList.get(index).getAssigneesOrparticipants() != null) {
												// Walks the assignees backwards and stops at the
												// first match, so at most one entry per sub-task is
												// removed.
												for (int index2 = subTasksList.get(index).getAssigneesOrparticipants().size()-1; index2 >=  0; index2--) {
													if (subTasksList.get(index).getAssigneesOrparticipants().get(index2).getUserId().equalsIgnoreCase(intendedData) ) {
														subTasksList.get(index).getAssigneesOrparticipants().remove(index2);
														break;
													}
												}
											}
										}
										subTasksAdapter.notifyDataSetChanged();
										// Removes the departed user, keyed by the event's data
										// string, from the group singleton's user collection.
										GroupSingleton.getInstance().getUsersInGroup().remove(socketData.getData());
									} }catch (Exception e){
										e.printStackTrace();
								}
							}else{
								// Group events other than userLeft, and all non-group types below,
								// are delegated to SocketEventParser along with the activity.
								SocketEventParser.performGroupEvent(socketData, parentActivity);
							}
						}else {
							SocketEventParser.parseSocketEvent(socketData, parentActivity);
						}
					}
				}

			}
		});
	}

	private void finishActivity(ToDo toDoForEdit){
		// Closes the host screen with RESULT_CANCELED.
		parentActivity.setResult(Activity.RESULT_CANCELED);
		parentActivity.finish();
	}

	private void editSubTaskInListWithLatency(final ToDo data) {
		// The Handler uses the current thread's looper, so the edit runs on that thread after 1000
		// ms.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				editSubTaskInList(data);
			}
		}, 1000);
	}

	private void editSubTaskInList(ToDo data){
		if(subTasksList.contains(data)) {
			int pos = subTasksList.indexOf(data);
			subTasksList.get(pos).initWithTodo(data);
			subTasksAdapter.notifyItemChanged(pos);
		}
		refreshViews();
	}

	private void deleteSubTask(ToDo data){
		if (subTasksList.contains(data)){
			// The position is taken before the removal, because notifyItemRemoved needs the old
			// index.
			int pos = subTasksList.indexOf(data);
			subTasksList.remove(data);
			subTasksAdapter.notifyItemRemoved(pos);
		}
		// The singleton deletion runs even when the to-do was not in this list.
		todoSingleton.deleteTodo(data);
		refreshViews();
	}

	/**
	 * Fills each placeholder that has the same unique tag with the server's copy. If several rows
	 * match, the position of the last match is the one notified.
	 */
	private void replaceDummyTodo(ToDo todo){
		int pos = 0;
		if (subTasksList != null) {
			for (int i = 0; i < subTasksList.size(); i++) {
				if (subTasksList.get(i).getUniqueTag().equals(todo.getUniqueTag())) {
					subTasksList.get(i).initWithTodo(todo);
					pos = subTasksList.indexOf(subTasksList.get(i));
				}
			}
			subTasksAdapter.notifyItemChanged(pos);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case REQUEST_CODE_ADD_SUB_TASKS:
					// The returned sub-task's tag is marked as pending, so its coming socket
					// update fills in the row in place; editSubTaskInList updates the row now.
					ToDo subTask = data.getParcelableExtra("key_to_do");
					if (subTask != null) {
						uniqueTagList.add(subTask.getUniqueTag());
						editSubTaskInList(subTask);
					}
					break;
			}
		}
	}

	/**
	 * A title that is only whitespace counts as empty; the field takes focus and shows the error.
	 */
	private boolean isValidTitle() {
		if (edt_sub_tasks.getText().toString().trim().isEmpty()) {
			edt_sub_tasks.requestFocus();
			edt_sub_tasks.setError(getString(R.string.enter_title));
			return false;
		}
		return true;
	}

	private void setSubTaskData(String title){
		// A random 10-character tag is registered as pending before the request, so the socket
		// echo of this create can be matched to the local row.
		String uniqueTag = RandomStringUtils.randomString(10);
		uniqueTagList.add(uniqueTag);
		ToDo subTask = new ToDo();
		subTask.setTitle(title);
		subTask.setUniqueTag(uniqueTag);
		subTask.setType("todo");
		subTask.setAllDay(false);
		// Category and end date are sent as the literal string "null", not a Java null.
		subTask.setCategoryId("null");
		subTask.setEndDateTime("null");
		// The server request and the local add both run without waiting; the placeholder row is
		// shown until the create event arrives.
		createSubTaskWithTitle(subTask);
		addNewSubTask(subTask);
	}

	private void addNewSubTask(ToDo subTask) {
		// Appends the row and refreshes the whole adapter and the section views.
		subTasksList.add(subTask);
		subTasksAdapter.notifyDataSetChanged();
		refreshViews();
	}

	private void openSubTaskActivity(ToDo toDo) {
		AppUtilityMethods.hideKeyboard(parentActivity);

		// Opens the sub-task editor in edit mode with the group, the resources, the parent, the
		// currently typed text and the tapped sub-task; its result comes back in onActivityResult.
		Intent intent = new Intent(parentActivity, AddSubTasksActivity.class);
		intent.putExtra("key_selected_group", parentActivity.selectedGroup);
		intent.putExtra("key_operation", "edit");
		intent.putParcelableArrayListExtra("allResources", allResources);
		intent.putExtra("parent_todo", parentActivity.toDoForEdit);
		intent.putExtra("key_title", edt_sub_tasks.getText().toString().trim());
		intent.putExtra("key_to_do", toDo);
		startActivityForResult(intent, REQUEST_CODE_ADD_SUB_TASKS);

	}

	@Override
	public void onSubTaskClick(ToDo toDo) {
		openSubTaskActivity(toDo);
	}

	@Override
	public void onSubTaskCheckboxClick(ToDo toDo, boolean isChecked) {
		if (toDo != null) {
			// Only checking a sub-task records it for the delayed update; unchecking leaves the
			// field unchanged.
			if(isChecked){
				toDoWithPlayingAnimation = toDo;
			}
			callToDOCompleteWebservice(toDo, isChecked);
		}
	}

	@Override
	protected void updateTodoServeRequest(String uniqueTag, String title, String categoryId, String description, List<String> resourceIdList, String recurring) {
		super.updateTodoServeRequest(uniqueTag, title, categoryId, description, resourceIdList, recurring);
		// Sends the edited to-do with the current form state, keeping its existing completed flag;
		// the progress dialog is dismissed when the callback fires.
		toDoWS.updateToDo(parentActivity.token, parentActivity.toDoForEdit.getId(), uniqueTag, parentActivity.selectedGroup.getId(),
				title, categoryId, selectedInviteMembers, deadline, sc_add_to_do_all_day.isChecked(),
				reminderMinute, description, parentActivity.toDoForEdit.isCompleted(), resourceIdList, getRecurringValueForServer(), "",
				new ToDoWS.OnCreateToDosListener() {
					@Override
					public void onToDoCreated(ToDo todoObj) {
						appProgressDialog.dismiss();
					}
				});
	}

	@Override
	protected void createTodoServerRequest(ToDo todo, List<String> resourceIdList) {
		super.createTodoServerRequest(todo, resourceIdList);
		// Sends the new to-do's fields together with the form's members, deadline, all-day switch,
		// reminder and recurrence; the callback only dismisses the progress dialog.
		toDoWS.createToDo(parentActivity.token, parentActivity.selectedGroup.getId(), todo.getUniqueTag(), todo.getTitle(),
				todo.getCategoryId(), selectedInviteMembers, deadline, sc_add_to_do_all_day.isChecked(),
				reminderMinute, todo.getDescription(), resourceIdList, getRecurringValueForServer(), new ToDoWS.OnCreateToDosListener() {
					@Override
					public void onToDoCreated(ToDo todoObj) {
						appProgressDialog.dismiss();
					}
				});

	}

	private void createSubTaskWithTitle(ToDo subTask) {
		// Links the new sub-task to the edited parent by passing the parent's id. The callback is
		// empty, so list changes come only from the local add and the socket events.
		toDoWS.createToDoWithTitle(parentActivity.token, subTask.getUniqueTag(), parentActivity.selectedGroup.getId(),
				subTask.getTitle(), parentActivity.toDoForEdit.getId(), new ToDoWS.OnCreateToDosListener() {
					@Override
					public void onToDoCreated(ToDo todoObj) {

					}
				});
	}

	@Override
	protected String getParentTodoId() {
		// Returns the literal string "null", the same placeholder used for category and end date
		// above.
		return "null";
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so changes made in the sub-task screen show in the bar.
		if (parentActivity.operationType.equals("edit")) {
			setCompleteTodoBar();
		}
		parentActivity.setToolbarTitle(parentActivity.selectedGroup.getName());
		setViewsForAdminUser();
	}

	private void setupItemTouchHelper() {
		// Sub-task rows can be swiped right and report up/down drag flags. onMove returns false,
		// so dragging never reorders rows.
		simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
			@Override
			public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
				while (viewHolder instanceof SubTasksAdapter.SubTaskViewHolder) {
					SubTasksAdapter.SubTaskViewHolder holder = (SubTasksAdapter.SubTaskViewHolder) viewHolder;
					if (holder.subTask != null) {
						ToDo data = new ToDo();
						data = holder.subTask;

						// Only a right swipe opens the confirmation dialog; the dialog's handlers
						// later notify the adapter, which redraws the swiped row.
						if (direction == ItemTouchHelper.RIGHT) {
							showDeleteTodoDialog(data);
						}
					}
					break;
				}
			}

			@Override
			public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
				if (viewHolder instanceof ToDoListAdapter.BaseToDoViewHolder
						&& ((SubTasksAdapter.SubTaskViewHolder) viewHolder).subTask != null) {
					Bitmap icon;
					if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {

						View itemView = viewHolder.itemView;
						// Example: for a 120 px row, width is 40 and margin is 30, so the icon
						// fills a 60 px square that starts 40 px from the left edge and is inset
						// 30 px from the top and bottom.
						float height = (float) itemView.getBottom() - (float) itemView.getTop();
						float width = height / 3;
						float margin = height / 4;

						// A rightward swipe paints a red background from the left edge to dX, with
						// the delete icon on top.
						if (dX > 0) {
							paint.setColor(getActivity().getResources().getColor(R.color.red));
							RectF background = new RectF((float) itemView.getLeft(), (float) itemView.getTop(), dX, (float) itemView.getBottom());
							c.drawRect(background, paint);
							icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_delete_white);
							RectF icon_dest = new RectF((float) itemView.getLeft() + width, (float) itemView.getTop() + margin, (float) itemView.getLeft() + width + 2 * margin, (float) itemView.getBottom() - margin);
							c.drawBitmap(icon, null, icon_dest, paint);
						}
					}
					super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
				}
			}

			@Override
			public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
				if (viewHolder instanceof SubTasksAdapter.SubTaskViewHolder)
					return makeMovementFlags(ItemTouchHelper.DOWN | ItemTouchHelper.UP, ItemTouchHelper.RIGHT);
				else
					return super.getMovementFlags(recyclerView, viewHolder);
			}

			@Override
			public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder viewHolder2) {
				return false;
			}
		};

		ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
		itemTouchHelper.attachToRecyclerView(rv_sub_task);
	}

	private void showDeleteTodoDialog(final ToDo data) {
		// Yes sends the delete request. No, dismiss and cancel each notify the adapter, which
		// redraws the swiped row back into place.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.ThemeDialog);
		builder.setTitle(data.getTitle().toString());
		builder.setMessage(getString(R.string.are_you_sure_to_remove));
		builder.setPositiveButton(getActivity().getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				deleteSelectedSubTaskServerRequest(data);
				dialog.cancel();
			}
		});

		builder.setNegativeButton(getActivity().getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				subTasksAdapter.notifyDataSetChanged();
				dialog.cancel();
			}
		});

		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				subTasksAdapter.notifyDataSetChanged();
			}
		});

		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				subTasksAdapter.notifyDataSetChanged();
			}
		});

		builder.setCancelable(true);
		deleteDialog = builder.create();
		deleteDialog.show();
		// Button colours are set after show, because AlertDialog creates its buttons only then.
		deleteDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
		deleteDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
	}

	private void deleteSelectedSubTaskServerRequest(final ToDo data) {
		// The row is removed only when the response text contains "ok"; on error the dialog closes
		// and a toast is shown.
		appProgressDialog.show();
		toDoWS.deleteToDo(parentActivity.token, data.getId(), parentActivity.selectedGroup.getId(), new HttpHelper.OnHttpResponseListener() {
			@Override
			public void onSuccess(String response) {
				if (response != null && response.contains("ok")) {
					deleteSubTask(data);
				}
				appProgressDialog.dismiss();
			}

			@Override
			public void onError(VolleyError error) {
				Log.d("", "onError() called with: error = [" + error + "]");
				appProgressDialog.dismiss();
				Toast.makeText(getActivity(), R.string.error_in_deleting_todo, Toast.LENGTH_SHORT).show();
			}
		});
	}

	// Turns a bitmap or vector drawable resource into a bitmap
	private static Bitmap getBitmap(Context context, int drawableResId) {
		// Any drawable that is neither a BitmapDrawable nor a VectorDrawable makes this method
		// throw.
		Drawable drawable = ContextCompat.getDrawable(context, drawableResId);
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		} else if (drawable instanceof VectorDrawable) {
			return getBitmap((VectorDrawable) drawable);
		} else {
			throw new IllegalArgumentException("unsupported drawable type");
		}
	}

	// Vector Drawable to Bitmap converter

	private static Bitmap getBitmap(VectorDrawable vectorDrawable) {
		// The bitmap takes the vector's intrinsic size, and the bounds cover the whole canvas
		// before drawing.
		Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		vectorDrawable.draw(canvas);
		return bitmap;
	}

	private void callToDOCompleteWebservice(final ToDo tempTodo, final boolean isChecked) {
		// The sound plays only when marking a to-do complete, and before the request is sent; the
		// callback ignores the result.
		if (isChecked)
			playCompletedToDoSound();
		toDoWS.changeCompleteStateOfToDo(parentActivity.token, parentActivity.selectedGroup.getId(), tempTodo.getId(), isChecked,
				new ToDoWS.OnCreateToDosListener() {
					@Override
					public void onToDoCreated(ToDo todoObj) {
					}
				});
	}

	private synchronized void playCompletedToDoSound() {
		// Play the sound only when the ringer is in normal mode.
		if (((AudioManager)getActivity().getSystemService(Context.AUDIO_SERVICE)).getRingerMode() != AudioManager.RINGER_MODE_NORMAL)
			return;

		// Also requires the sound preference, which defaults to false when unset.
		if (!(AppPreferences.getBoolean("prefs_logged_in_user_sound_notification", false,
				parentActivity)))
			return;

		if (completeToDoMediaPlayer == null)
			completeToDoMediaPlayer = MediaPlayer.create(parentActivity, R.raw.complete_to_do);

		try {
			// A player still sounding from an earlier tap is stopped, released and replaced, so
			// the sound starts again from the beginning.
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

	private void setCompleteTodoBar() {
		// Without edit permission the bar is left exactly as it was.
		if(!parentActivity.toDoForEdit.isTodoEditPermissionGranted(parentActivity.selectedGroup.getId()))
			return;
		// A parent to-do shows the bar only when isValidToComplete allows it. The colour and label
		// follow the current state: blue with "uncomplete" when completed, green with "complete"
		// otherwise. A to-do that is not a parent hides the bar.
		if (parentActivity.toDoForEdit.isParentTodo(todoSingleton.todoList)) {
			if (parentActivity.toDoForEdit.isValidToComplete(todoSingleton.todoList)) {
				lytCompleteTodoBar.setVisibility(View.VISIBLE);
			} else {
				lytCompleteTodoBar.setVisibility(View.GONE);
			}

			if (parentActivity.toDoForEdit.isCompleted()) {
				lytCompleteTodoBar.setBackgroundColor(getResources().getColor(R.color.color_nav_blue));
				txtCompleteTodo.setText(getString(R.string.uncomplete_todo));
			} else {
				lytCompleteTodoBar.setBackgroundColor(getResources().getColor(R.color.color_green));
				txtCompleteTodo.setText(getString(R.string.complete_todo));
			}
		} else {
			lytCompleteTodoBar.setVisibility(View.GONE);
		}
	}
}
