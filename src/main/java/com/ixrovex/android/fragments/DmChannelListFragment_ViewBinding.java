/*
 * Sets the fragment's RecyclerView field from the view with id rv_direct_message_list when
 * constructed, and clears it on unbind; a missing or wrongly typed view makes construction fail.
 */
package com.ixrovex.android.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixrovex.android.R;

public class DmChannelListFragment_ViewBinding implements Unbinder {
  private DmChannelListFragment target;

  public DmChannelListFragment_ViewBinding(DmChannelListFragment target, View source) {
    this.target = target;

    target.rv_direct_message_list = Utils.findRequiredViewAsType(source, R.id.rv_direct_message_list, "field 'rv_direct_message_list'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    DmChannelListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind fail the check above instead of running twice.
    this.target = null;

    target.rv_direct_message_list = null;
  }
}
