/*
 * Binds GroupListFragment's list and add-button fields to views found by id in a given root,
 * failing if a view is missing or of the wrong type, and nulls them again on unbind.
 */
package com.ixrovex.android.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ixrovex.android.R;

public class GroupListFragment_ViewBinding implements Unbinder {
  private GroupListFragment target;

  public GroupListFragment_ViewBinding(GroupListFragment target, View source) {
    this.target = target;

    target.rv_group_list = Utils.findRequiredViewAsType(source, R.id.rv_group_list, "field 'rv_group_list'", RecyclerView.class);
    target.btn_add_group = Utils.findRequiredViewAsType(source, R.id.btn_add_group, "field 'btn_add_group'", FloatingActionButton.class);
  }

  @Override
  public void unbind() {
    GroupListFragment target = this.target;
    // Unbinding works once; a second call throws because the target reference was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rv_group_list = null;
    target.btn_add_group = null;
  }
}
