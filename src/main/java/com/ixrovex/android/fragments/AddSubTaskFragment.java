package com.ixrovex.android.fragments;

import android.content.Intent;
import android.view.View;

import com.ixrovex.android.model.ToDo;
import com.ixrovex.android.utils.AppUtilityMethods;
import com.ixrovex.android.webservices.ToDoWS;

import java.util.List;

public class AddSubTaskFragment extends BaseAddToDoFragment {

    /**
     * Takes no arguments. All context comes from parentActivity at use time.
     */
    public static AddSubTaskFragment newInstance() {
        return new AddSubTaskFragment();
    }


    @Override
    protected void initComponents() {
        super.initComponents();
        // Hidden after the base setup so these views stay gone whatever the base set.
        lnr_sub_tasks.setVisibility(View.GONE);
        rlt_add_to_do_repeat.setVisibility(View.GONE);
        lyt_category.setVisibility(View.GONE);
    }

    @Override
    protected String getParentTodoId() {
        // When AppUtilityMethods.isValidString rejects the id, this returns the four-letter string
        // "null", not a null reference.
        return AppUtilityMethods.isValidString(parentActivity.toDoForEdit.getTodoId())
                ? parentActivity.toDoForEdit.getTodoId()
                : "null";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void setViewsForAdminUser() {
        // Without a selected group the header button keeps its current visibility. INVISIBLE still
        // reserves its layout space.
        if (parentActivity.selectedGroup != null) {
            if (parentActivity.selectedGroup.isTodoPermissionGranted()) {
                parentActivity.getTxt_header_right().setVisibility(View.VISIBLE);
            } else {
                parentActivity.getTxt_header_right().setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The toolbar shows the parent to-do's title only when one is set.
        if (parentActivity.parentTodo != null) {
            parentActivity.setToolbarTitle(parentActivity.parentTodo.getTitle());
        }
        // Runs on every resume, so a permission change shows up when the screen returns.
        setViewsForAdminUser();
    }

    @Override
    protected void updateTodoServeRequest(String uniqueTag, String title, String categoryId, String description, List<String> resourceIdList, final String recurring) {
        super.updateTodoServeRequest(uniqueTag, title, categoryId, description, resourceIdList, recurring);
        toDoWS.updateToDo(parentActivity.token, parentActivity.toDoForEdit.getId(),
                uniqueTag, parentActivity.selectedGroup.getId(), title, categoryId, selectedInviteMembers, deadline,
                sc_add_to_do_all_day.isChecked(), reminderMinute, description, parentActivity.toDoForEdit.isCompleted(), resourceIdList, getRecurringValueForServer(), parentActivity.toDoForEdit.getTodoId(),
                new ToDoWS.OnCreateToDosListener() {
                    @Override
                    public void onToDoCreated(ToDo td) {
                        // The returned to-do is not used. The callback only closes the progress
                        // dialog.
                        appProgressDialog.dismiss();
                    }
                });

    }

    @Override
    protected void createTodoServerRequest(ToDo todo, List<String> resourceIdList) {
        super.createTodoServerRequest(todo, resourceIdList);
        toDoWS.createToDo(parentActivity.token, parentActivity.selectedGroup.getId(), todo.getUniqueTag(), todo.getTitle(), todo.getCategoryId(),
                selectedInviteMembers, deadline,
                sc_add_to_do_all_day.isChecked(), reminderMinute, todo.getDescription(), resourceIdList, getRecurringValueForServer(),
                new ToDoWS.OnCreateToDosListener() {
                    @Override
                    public void onToDoCreated(ToDo td) {
                        // Dismisses the dialog only. The created to-do is ignored here.
                        appProgressDialog.dismiss();
                    }
                });
    }
}
