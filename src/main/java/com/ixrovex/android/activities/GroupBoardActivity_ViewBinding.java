/*
 * Connects GroupBoardActivity's tab layout field to its view by id and sets the field back to null
 * on unbind.
 */
package com.ixrovex.android.activities;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.ixrovex.android.R;

public class GroupBoardActivity_ViewBinding implements Unbinder {
  private GroupBoardActivity target;

  public GroupBoardActivity_ViewBinding(GroupBoardActivity target) {
    // With no root view given, the window's decor view is used as the search root.
    this(target, target.getWindow().getDecorView());
  }

  public GroupBoardActivity_ViewBinding(GroupBoardActivity target, View source) {
    this.target = target;

    target.tablayout_group_board = Utils.findRequiredViewAsType(source, R.id.tablayout_group_board, "field 'tablayout_group_board'", TabLayout.class);
  }

  @Override
  public void unbind() {
    GroupBoardActivity target = this.target;
    // A second unbind throws, because target is cleared by the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tablayout_group_board = null;
  }
}
