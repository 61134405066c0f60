/*
 * Assigns CreateGroupActivity's seven bound fields (the two text fields, the icon row, the icon
 * grid, the preview image and the two input layouts) by looking each one up by ID, and sets them
 * all back to null on unbind.
 */
package com.ixrovex.android.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.ixrovex.android.R;

public class CreateGroupActivity_ViewBinding implements Unbinder {
  private CreateGroupActivity target;

  public CreateGroupActivity_ViewBinding(CreateGroupActivity target) {
    // Uses the window's decor view as the search root, so the activity's content view must already
    // be set.
    this(target, target.getWindow().getDecorView());
  }

  public CreateGroupActivity_ViewBinding(CreateGroupActivity target, View source) {
    this.target = target;

    // Each lookup throws if the ID is absent or the view has a different type, so a layout change
    // shows up here at bind time rather than as a null field later.
    target.edt_create_group_name = Utils.findRequiredViewAsType(source, R.id.edt_create_group_name, "field 'edt_create_group_name'", EditText.class);
    target.edt_create_group_team_name = Utils.findRequiredViewAsType(source, R.id.edt_create_group_team_name, "field 'edt_create_group_team_name'", EditText.class);
    target.rlt_create_group_icon = Utils.findRequiredViewAsType(source, R.id.rlt_create_group_icon, "field 'rlt_create_group_icon'", RelativeLayout.class);
    target.gridview_create_group = Utils.findRequiredViewAsType(source, R.id.gridview_create_group, "field 'gridview_create_group'", GridView.class);
    target.img_create_group_icon = Utils.findRequiredViewAsType(source, R.id.img_create_group_icon, "field 'img_create_group_icon'", ImageView.class);
    target.til_create_group_name = Utils.findRequiredViewAsType(source, R.id.til_create_group_name, "field 'til_create_group_name'", TextInputLayout.class);
    target.til_create_group_team_name = Utils.findRequiredViewAsType(source, R.id.til_create_group_team_name, "field 'til_create_group_team_name'", TextInputLayout.class);
  }

  @Override
  public void unbind() {
    CreateGroupActivity target = this.target;
    // Calling unbind twice throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to its views after unbinding.
    target.edt_create_group_name = null;
    target.edt_create_group_team_name = null;
    target.rlt_create_group_icon = null;
    target.gridview_create_group = null;
    target.img_create_group_icon = null;
    target.til_create_group_name = null;
    target.til_create_group_team_name = null;
  }
}
