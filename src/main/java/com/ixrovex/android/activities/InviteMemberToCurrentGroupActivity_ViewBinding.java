/*
 * Connects the activity's list and chip field to their views by id and releases them. One
 * constructor uses the window's decor view as source; the other fails when either view is missing
 * or has the wrong type.
 */
package com.ixrovex.android.activities;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixrovex.android.R;
import com.ixrovex.android.customviews.chip.ContactsCompletionView;

public class InviteMemberToCurrentGroupActivity_ViewBinding implements Unbinder {
  private InviteMemberToCurrentGroupActivity target;

  public InviteMemberToCurrentGroupActivity_ViewBinding(
      InviteMemberToCurrentGroupActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public InviteMemberToCurrentGroupActivity_ViewBinding(InviteMemberToCurrentGroupActivity target,
      View source) {
    this.target = target;

    target.lst_invite_member = Utils.findRequiredViewAsType(source, R.id.lst_invite_member, "field 'lst_invite_member'", ListView.class);
    target.edt_invite_member = Utils.findRequiredViewAsType(source, R.id.edt_invite_member, "field 'edt_invite_member'", ContactsCompletionView.class);
  }

  @Override
  public void unbind() {
    InviteMemberToCurrentGroupActivity target = this.target;
    // A second unbind throws, since the target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lst_invite_member = null;
    target.edt_invite_member = null;
  }
}
