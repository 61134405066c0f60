/*
 * Fills and clears the four @BindView fields of AddLinkActivity. The one-argument constructor
 * searches the activity window's decor view. The two-argument constructor looks up each id in the
 * given view, checks its type and assigns it, failing if a view is missing or of the wrong class.
 * unbind nulls the fields and the target, so a second call throws.
 */
package com.ixrovex.android.activities;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.ixrovex.android.R;

public class AddLinkActivity_ViewBinding implements Unbinder {
  private AddLinkActivity target;

  public AddLinkActivity_ViewBinding(AddLinkActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AddLinkActivity_ViewBinding(AddLinkActivity target, View source) {
    this.target = target;

    // The quoted field name is used only in the error message when the lookup fails.
    target.edt_add_link_title = Utils.findRequiredViewAsType(source, R.id.edt_add_link_title, "field 'edt_add_link_title'", TextInputEditText.class);
    target.edt_add_link_web_address = Utils.findRequiredViewAsType(source, R.id.edt_add_link_web_address, "field 'edt_add_link_web_address'", TextInputEditText.class);
    target.til_add_link_title = Utils.findRequiredViewAsType(source, R.id.til_add_link_title, "field 'til_add_link_title'", TextInputLayout.class);
    target.til_add_link_web_address = Utils.findRequiredViewAsType(source, R.id.til_add_link_web_address, "field 'til_add_link_web_address'", TextInputLayout.class);
  }

  @Override
  public void unbind() {
    AddLinkActivity target = this.target;
    // Guards against a repeated unbind: the target is cleared after the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edt_add_link_title = null;
    target.edt_add_link_web_address = null;
    target.til_add_link_title = null;
    target.til_add_link_web_address = null;
  }
}
