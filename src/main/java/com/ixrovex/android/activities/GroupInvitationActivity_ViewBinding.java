/*
 * Gives GroupInvitationActivity's nine @BindView fields their views from a given root, and clears
 * them again on unbind.
 */
package com.ixrovex.android.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.andexert.library.RippleView;
import com.ixrovex.android.R;

public class GroupInvitationActivity_ViewBinding implements Unbinder {
  private GroupInvitationActivity target;

  public GroupInvitationActivity_ViewBinding(GroupInvitationActivity target) {
    // The window's decor view is used as the search root, so the ids are looked up across the
    // activity's whole content.
    this(target, target.getWindow().getDecorView());
  }

  public GroupInvitationActivity_ViewBinding(GroupInvitationActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent or the view has another type, and the
    // quoted description names the failing field in that error.
    target.txt_group_invite_heading = Utils.findRequiredViewAsType(source, R.id.txt_group_invite_heading, "field 'txt_group_invite_heading'", TextView.class);
    target.txt_group_invite_group_name = Utils.findRequiredViewAsType(source, R.id.txt_group_invite_group_name, "field 'txt_group_invite_group_name'", TextView.class);
    target.txt_group_invite_by = Utils.findRequiredViewAsType(source, R.id.txt_group_invite_by, "field 'txt_group_invite_by'", TextView.class);
    target.txt_group_invite_user_name = Utils.findRequiredViewAsType(source, R.id.txt_group_invite_user_name, "field 'txt_group_invite_user_name'", TextView.class);
    target.txt_group_invite_after_accepting = Utils.findRequiredViewAsType(source, R.id.txt_group_invite_after_accepting, "field 'txt_group_invite_after_accepting'", TextView.class);
    target.txt_group_invite_decline = Utils.findRequiredViewAsType(source, R.id.txt_group_invite_decline, "field 'txt_group_invite_decline'", TextView.class);
    target.txt_group_invite_accept = Utils.findRequiredViewAsType(source, R.id.txt_group_invite_accept, "field 'txt_group_invite_accept'", TextView.class);
    target.ripple_group_invite_accept = Utils.findRequiredViewAsType(source, R.id.ripple_group_invite_accept, "field 'ripple_group_invite_accept'", RippleView.class);
    target.ripple_group_invite_decline = Utils.findRequiredViewAsType(source, R.id.ripple_group_invite_decline, "field 'ripple_group_invite_decline'", RippleView.class);
  }

  @Override
  public void unbind() {
    GroupInvitationActivity target = this.target;
    // Unbinding is one-shot: the first call clears target, so a second call throws instead of
    // silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the activity's references to its views once the bindings are
    // released.
    target.txt_group_invite_heading = null;
    target.txt_group_invite_group_name = null;
    target.txt_group_invite_by = null;
    target.txt_group_invite_user_name = null;
    target.txt_group_invite_after_accepting = null;
    target.txt_group_invite_decline = null;
    target.txt_group_invite_accept = null;
    target.ripple_group_invite_accept = null;
    target.ripple_group_invite_decline = null;
  }
}
