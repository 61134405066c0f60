/*
 * Looks up each bound view of LaunchScreenActivity by id inside a source view, assigns it to the
 * matching activity field, and clears those fields on unbind. The one-argument constructor
 * searches the window's decor view, and unbind may run only once.
 */
package com.ixrovex.android.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.andexert.library.RippleView;
import com.ixrovex.android.R;

public class LaunchScreenActivity_ViewBinding implements Unbinder {
  private LaunchScreenActivity target;

  public LaunchScreenActivity_ViewBinding(LaunchScreenActivity target) {
    // The decor view contains the whole content layout, so this lookup only finds the views after
    // setContentView has run.
    this(target, target.getWindow().getDecorView());
  }

  public LaunchScreenActivity_ViewBinding(LaunchScreenActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another type; the quoted
    // field name is used in that error message.
    target.txt_launch_create_account = Utils.findRequiredViewAsType(source, R.id.txt_launch_create_account, "field 'txt_launch_create_account'", TextView.class);
    target.txt_launch_already_have_account = Utils.findRequiredViewAsType(source, R.id.txt_launch_already_have_account, "field 'txt_launch_already_have_account'", TextView.class);
    target.txt_launch_login = Utils.findRequiredViewAsType(source, R.id.txt_launch_login, "field 'txt_launch_login'", TextView.class);
    target.ripple_launch_create_account = Utils.findRequiredViewAsType(source, R.id.ripple_launch_create_account, "field 'ripple_launch_create_account'", RippleView.class);
  }

  @Override
  public void unbind() {
    LaunchScreenActivity target = this.target;
    // A second unbind throws. The target is nulled before the fields are cleared, so the binding
    // no longer refers to the activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txt_launch_create_account = null;
    target.txt_launch_already_have_account = null;
    target.txt_launch_login = null;
    target.ripple_launch_create_account = null;
  }
}
