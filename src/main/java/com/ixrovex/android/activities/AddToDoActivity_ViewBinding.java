/*
 * Assigns and clears the two @BindView fields of AddToDoActivity. The one-argument constructor
 * searches the window's decor view. The two-argument constructor requires a TabLayout and a
 * RelativeLayout with the matching ids and throws if either is missing or of another type. unbind
 * nulls both fields and the target, so calling it twice throws.
 */
package com.ixrovex.android.activities;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.ixrovex.android.R;

public class AddToDoActivity_ViewBinding implements Unbinder {
  private AddToDoActivity target;

  public AddToDoActivity_ViewBinding(AddToDoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AddToDoActivity_ViewBinding(AddToDoActivity target, View source) {
    this.target = target;

    // The quoted field name appears only in the exception message when this lookup fails.
    target.tablayout_add_to_do = Utils.findRequiredViewAsType(source, R.id.tablayout_add_to_do, "field 'tablayout_add_to_do'", TabLayout.class);
    target.rlt_add_to_do = Utils.findRequiredViewAsType(source, R.id.rlt_add_to_do, "field 'rlt_add_to_do'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    AddToDoActivity target = this.target;
    // The target is nulled after the first unbind, which makes a repeated call fail here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tablayout_add_to_do = null;
    target.rlt_add_to_do = null;
  }
}
