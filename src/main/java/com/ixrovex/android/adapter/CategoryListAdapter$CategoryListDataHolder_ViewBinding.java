/*
 * Binds a category row holder to three views of its item layout and clears them again on unbind.
 * findRequiredViewAsType throws if a view id is missing or the view has a different type, so a
 * layout without any of the three ids fails when the holder is created.
 */
package com.ixrovex.android.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixrovex.android.R;
import com.ixrovex.android.adapter.CategoryListAdapter.CategoryListDataHolder;

public class CategoryListAdapter$CategoryListDataHolder_ViewBinding implements Unbinder {
  private CategoryListDataHolder target;

  @UiThread
  public CategoryListAdapter$CategoryListDataHolder_ViewBinding(CategoryListDataHolder target,
      View source) {
    this.target = target;

    target.txt_list_item_category_title = Utils.findRequiredViewAsType(source, R.id.txt_list_item_category_title, "field 'txt_list_item_category_title'", TextView.class);
    target.img_list_item_category = Utils.findRequiredViewAsType(source, R.id.img_list_item_category, "field 'img_list_item_category'", ImageView.class);
    target.rlt_list_item_category = Utils.findRequiredViewAsType(source, R.id.rlt_list_item_category, "field 'rlt_list_item_category'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    CategoryListDataHolder target = this.target;
    // A second unbind call throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txt_list_item_category_title = null;
    target.img_list_item_category = null;
    target.rlt_list_item_category = null;
  }
}
