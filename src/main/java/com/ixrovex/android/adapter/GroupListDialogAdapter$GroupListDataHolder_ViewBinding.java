/*
 * Assigns the four views of a dialog group row, including the selection mark image, to the
 * holder's fields by ID, and sets them back to null on unbind. Utils.findRequiredViewAsType
 * throws, naming the field, when a view is absent or of a different type.
 */
package com.ixrovex.android.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixrovex.android.R;
import com.ixrovex.android.adapter.GroupListDialogAdapter.GroupListDataHolder;

public class GroupListDialogAdapter$GroupListDataHolder_ViewBinding implements Unbinder {
  private GroupListDataHolder target;

  public GroupListDialogAdapter$GroupListDataHolder_ViewBinding(GroupListDataHolder target,
      View source) {
    this.target = target;

    target.txt_list_item_group_name = Utils.findRequiredViewAsType(source, R.id.txt_list_item_group_name, "field 'txt_list_item_group_name'", TextView.class);
    target.txt_list_item_group_label = Utils.findRequiredViewAsType(source, R.id.txt_list_item_group_label, "field 'txt_list_item_group_label'", TextView.class);
    target.img_list_item_group_list = Utils.findRequiredViewAsType(source, R.id.img_list_item_group_list, "field 'img_list_item_group_list'", ImageView.class);
    target.img_list_item_selection_group = Utils.findRequiredViewAsType(source, R.id.img_list_item_selection_group, "field 'img_list_item_selection_group'", ImageView.class);
  }

  @Override
  public void unbind() {
    GroupListDataHolder target = this.target;
    // The target is cleared on the first unbind, so unbinding twice throws rather than passing
    // unnoticed.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the holder's references to the row views.
    target.txt_list_item_group_name = null;
    target.txt_list_item_group_label = null;
    target.img_list_item_group_list = null;
    target.img_list_item_selection_group = null;
  }
}
