/*
 * Looks up the list and the chip field of InviteMemberActivity by id in the window's decor view
 * and assigns them to its fields. On unbind it sets them back to null.
 */
package com.ixrovex.android.activities;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixrovex.android.R;
import com.ixrovex.android.customviews.chip.ContactsCompletionView;

public class InviteMemberActivity_ViewBinding implements Unbinder {
  private InviteMemberActivity target;

  @UiThread
  public InviteMemberActivity_ViewBinding(InviteMemberActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InviteMemberActivity_ViewBinding(InviteMemberActivity target, View source) {
    this.target = target;

    target.lst_invite_member = Utils.findRequiredViewAsType(source, R.id.lst_invite_member, "field 'lst_invite_member'", ListView.class);
    target.edt_invite_member = Utils.findRequiredViewAsType(source, R.id.edt_invite_member, "field 'edt_invite_member'", ContactsCompletionView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InviteMemberActivity target = this.target;
    // A second unbind throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lst_invite_member = null;
    target.edt_invite_member = null;
  }
}
