/*
 * Binds CategoryActivity's list and title fields to their views by ID and clears them on unbind.
 * findRequiredViewAsType fails at bind time if a view is missing or has another type, and a second
 * unbind throws because target is already null.
 */
package com.ixrovex.android.activities;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixrovex.android.R;

public class CategoryActivity_ViewBinding implements Unbinder {
  private CategoryActivity target;

  public CategoryActivity_ViewBinding(CategoryActivity target) {
    // Views are looked up in the window's decor view, so setContentView must have run first.
    this(target, target.getWindow().getDecorView());
  }

  public CategoryActivity_ViewBinding(CategoryActivity target, View source) {
    this.target = target;

    target.rv_category_list = Utils.findRequiredViewAsType(source, R.id.rv_category_list, "field 'rv_category_list'", RecyclerView.class);
    target.edt_add_category_title = Utils.findRequiredViewAsType(source, R.id.edt_add_category_title, "field 'edt_add_category_title'", EditText.class);
  }

  @Override
  public void unbind() {
    CategoryActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rv_category_list = null;
    target.edt_add_category_title = null;
  }
}
