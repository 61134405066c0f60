package com.ixrovex.android.singletons;

import android.content.Context;

import com.ixrovex.android.model.ToDo;
import com.ixrovex.android.utils.AppPreferences;
import com.ixrovex.android.utils.AppUtilityMethods;
import com.ixrovex.android.webservices.ToDoWS;

import java.util.ArrayList;

public class TodoSingleton {

    private static transient TodoSingleton instance = null;
    private ToDoWS toDoWS;
    private String token;
    public ArrayList<ToDo> todoList;

    protected TodoSingleton(Context context) {
        this.toDoWS = new ToDoWS(context);
        this.todoList = new ArrayList<>();
        this.token = AppPreferences.getString("prefs_token", "", context);
    }

    public static TodoSingleton getInstance(Context context) {

        if (instance == null) {
            instance = new TodoSingleton(context);
        }
        return instance;
    }

    public void addNewTodo(ToDo td) {
        if (todoList == null) {
            return;
        }
        if (!todoList.contains(td)) {
            todoList.add(td);
        }
    }

    /**
     * Puts td in place of the stored item that equals it. The board may show that same item and
     * compares it with td to move its row.
     */
    public void editOldTodo(ToDo td) {
        if (todoList.contains(td)) {

            // indexOf returns the first equal item, so only that entry is replaced.
            int index = todoList.indexOf(td);
            todoList.set(index, td);
        }
    }


    public void deleteTodo(ToDo td) {
        if (todoList.contains(td)) {
            // remove(Object) drops only the first item equal to td.
            todoList.remove(td);
        }
    }

    public void setTodoList(ArrayList<ToDo> incomingList) {
        todoList.clear();
        todoList.addAll(incomingList);
    }

    public ArrayList<ToDo> getSubTasks(String todoId) {
        ArrayList<ToDo> list = new ArrayList<>();
        if (todoList == null) {
            return list;
        }
        for (int i = 0; i < todoList.size(); i++) {
            if (AppUtilityMethods.isValidString(todoList.get(i).getTodoId()) && todoList.get(i).getTodoId().equals(todoId)) {
                list.add(todoList.get(i));
            }
        }
        return list;
    }

    public void initIncompleteAllSubTasksProcess(ToDo toDoModel, String groupId) {
        ArrayList<ToDo> incompleteSubTasksList = new ArrayList<>();
        ArrayList<ToDo> SubTasks = getSubTasks(toDoModel.getId());
        if (SubTasks == null || SubTasks.size() <= 0) {
            return;
        }
        for (int i = 0; i < SubTasks.size(); i++) {
            incompleteSubTaskServerRequest(SubTasks.get(i), groupId);
        }
    }

    private void incompleteSubTaskServerRequest(ToDo toDos, String groupId) {
        // The callback ignores the returned model, so the local list is not changed by this
        // request.
        toDoWS.changeCompleteStateOfToDo(token, groupId, toDos.getId(), false, new ToDoWS.OnCreateToDosListener() {
            @Override
            public void onToDoCreated(ToDo model) {

            }
        });
    }

    public void destroyInstance() {

        instance = null;
    }

}
