/*
 * Assigns and clears the container field of AddSubTasksActivity. The one-argument constructor
 * searches the window's decor view, and the two-argument one requires a FrameLayout with that id.
 * unbind nulls the field and the target, so a second call throws IllegalStateException.
 */
package com.ixrovex.android.activities;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixrovex.android.R;

public class AddSubTasksActivity_ViewBinding implements Unbinder {
  private AddSubTasksActivity target;

  public AddSubTasksActivity_ViewBinding(AddSubTasksActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AddSubTasksActivity_ViewBinding(AddSubTasksActivity target, View source) {
    this.target = target;

    // Throws if no view with this id exists in source or if it is not a FrameLayout.
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    AddSubTasksActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
  }
}
