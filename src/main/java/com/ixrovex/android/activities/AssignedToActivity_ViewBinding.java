/*
 * Butter Knife binding for AssignedToActivity. The constructors look up the member list and the
 * chip field by id and assign them to the activity, failing if either view is absent or has
 * another type. unbind nulls both fields and works once.
 */
package com.ixrovex.android.activities;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixrovex.android.R;
import com.ixrovex.android.customviews.chip.AssignedToContactsCompletionView;

public class AssignedToActivity_ViewBinding implements Unbinder {
  private AssignedToActivity target;

  @UiThread
  public AssignedToActivity_ViewBinding(AssignedToActivity target) {
    // Uses the window's decor view as the root for the view lookups.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AssignedToActivity_ViewBinding(AssignedToActivity target, View source) {
    this.target = target;

    target.lst_invite_member = Utils.findRequiredViewAsType(source, R.id.lst_invite_member, "field 'lst_invite_member'", ListView.class);
    target.edt_invite_member = Utils.findRequiredViewAsType(source, R.id.edt_invite_member, "field 'edt_invite_member'", AssignedToContactsCompletionView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AssignedToActivity target = this.target;
    // A second unbind throws because the target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lst_invite_member = null;
    target.edt_invite_member = null;
  }
}
