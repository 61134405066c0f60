/*
 * Butter Knife binding for AddTodoFragment, built on the base add-to-do binding. The constructor
 * lets the base bind its fields first and then binds five extra views on the same root. unbind
 * clears these five and then delegates to the base. Each binding object can be unbound once; a
 * second call throws.
 */
package com.ixrovex.android.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.ixrovex.android.R;

public class AddTodoFragment_ViewBinding extends BaseAddToDoFragment_ViewBinding {
  private AddTodoFragment target;

  public AddTodoFragment_ViewBinding(AddTodoFragment target, View source) {
    // Runs first so the shared base fields are bound before this class's own fields.
    super(target, source);
    // Kept here with the subclass type so these fields can be cleared without a cast.
    this.target = target;

    target.rv_sub_task = Utils.findRequiredViewAsType(source, R.id.rv_sub_task, "field 'rv_sub_task'", RecyclerView.class);
    target.lytCompleteTodoBar = Utils.findRequiredViewAsType(source, R.id.lyt_complete_todo_bar, "field 'lytCompleteTodoBar'", LinearLayout.class);
    target.txtCompleteTodo = Utils.findRequiredViewAsType(source, R.id.txt_complete_todo, "field 'txtCompleteTodo'", TextView.class);
    // Both of these are bound as plain Views with no type check.
    target.dividerSubTasks = Utils.findRequiredView(source, R.id.divider_sub_tasks, "field 'dividerSubTasks'");
    target.separatorView = Utils.findRequiredView(source, R.id.separator_view, "field 'separatorView'");
  }

  @Override
  public void unbind() {
    AddTodoFragment target = this.target;
    // A repeat unbind fails here, before super.unbind runs.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rv_sub_task = null;
    target.lytCompleteTodoBar = null;
    target.txtCompleteTodo = null;
    target.dividerSubTasks = null;
    target.separatorView = null;

    // Called last, after this class's own fields are cleared. The base then clears its own fields.
    super.unbind();
  }
}
