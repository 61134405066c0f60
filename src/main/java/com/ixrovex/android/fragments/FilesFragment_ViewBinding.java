/*
 * Fills seven view fields of a FilesFragment from the given root view when constructed, and sets
 * them all back to null in unbind. Each lookup is required, so a missing id stops construction
 * with an exception, and the stored target acts as a flag so unbind runs once.
 */
package com.ixrovex.android.fragments;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixrovex.android.R;
import com.ixrovex.android.customviews.Fab;

public class FilesFragment_ViewBinding implements Unbinder {
  private FilesFragment target;

  public FilesFragment_ViewBinding(FilesFragment target, View source) {
    this.target = target;

    target.rv_file_list = Utils.findRequiredViewAsType(source, R.id.rv_file_list, "field 'rv_file_list'", RecyclerView.class);
    target.fab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'fab'", Fab.class);
    // The sheet and overlay are looked up without a type check, so any view found at these ids is
    // accepted.
    target.sheetView = Utils.findRequiredView(source, R.id.fab_sheet, "field 'sheetView'");
    target.overlay = Utils.findRequiredView(source, R.id.overlay, "field 'overlay'");
    target.fab_sheet_item_camera = Utils.findRequiredViewAsType(source, R.id.fab_sheet_item_camera, "field 'fab_sheet_item_camera'", LinearLayout.class);
    target.fab_sheet_item_gallery = Utils.findRequiredViewAsType(source, R.id.fab_sheet_item_gallery, "field 'fab_sheet_item_gallery'", LinearLayout.class);
    target.fab_sheet_item_link = Utils.findRequiredViewAsType(source, R.id.fab_sheet_item_link, "field 'fab_sheet_item_link'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    FilesFragment target = this.target;
    // A second call finds target already null and throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rv_file_list = null;
    target.fab = null;
    target.sheetView = null;
    target.overlay = null;
    target.fab_sheet_item_camera = null;
    target.fab_sheet_item_gallery = null;
    target.fab_sheet_item_link = null;
  }
}
