/*
 * Looks up the member ListView of MembersOfGroupActivity by id inside a source view and clears it
 * on unbind. The one-argument constructor searches the window's decor view.
 */
package com.ixrovex.android.activities;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixrovex.android.R;

public class MembersOfGroupActivity_ViewBinding implements Unbinder {
  private MembersOfGroupActivity target;

  public MembersOfGroupActivity_ViewBinding(MembersOfGroupActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MembersOfGroupActivity_ViewBinding(MembersOfGroupActivity target, View source) {
    this.target = target;

    // Throws if the layout has no lst_invite_member view or that view is not a ListView.
    target.lst_invite_member = Utils.findRequiredViewAsType(source, R.id.lst_invite_member, "field 'lst_invite_member'", ListView.class);
  }

  @Override
  public void unbind() {
    MembersOfGroupActivity target = this.target;
    // A second unbind throws instead of clearing the field twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lst_invite_member = null;
  }
}
