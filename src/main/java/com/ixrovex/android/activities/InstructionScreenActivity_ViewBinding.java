/*
 * Binds InstructionScreenActivity's ripple_got_it and txt_got_it fields to views looked up by id
 * under a root view, and nulls both fields on unbind. One binding can be unbound only once, since
 * it drops its target reference on the first unbind call.
 */
package com.ixrovex.android.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.andexert.library.RippleView;
import com.ixrovex.android.R;

public class InstructionScreenActivity_ViewBinding implements Unbinder {
  private InstructionScreenActivity target;

  public InstructionScreenActivity_ViewBinding(InstructionScreenActivity target) {
    // Defaults the lookup root to the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public InstructionScreenActivity_ViewBinding(InstructionScreenActivity target, View source) {
    this.target = target;

    // Each lookup fails if the id is missing or the view has a different type.
    target.ripple_got_it = Utils.findRequiredViewAsType(source, R.id.ripple_got_it, "field 'ripple_got_it'", RippleView.class);
    target.txt_got_it = Utils.findRequiredViewAsType(source, R.id.txt_got_it, "field 'txt_got_it'", TextView.class);
  }

  @Override
  public void unbind() {
    InstructionScreenActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ripple_got_it = null;
    target.txt_got_it = null;
  }
}
