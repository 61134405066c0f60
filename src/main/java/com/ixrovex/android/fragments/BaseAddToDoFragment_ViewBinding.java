/*
 * Wires the fields of a BaseAddToDoFragment to views looked up by id under a given root view, and
 * later clears them. The constructor does every lookup at once and stores each result straight
 * into the fragment, so the fragment can use those fields only once this object has been built.
 * The one piece of shared state is the target reference: the constructor sets it and unbind clears
 * it. The calls must therefore come in this order: construct, then unbind at most once.
 */
package com.ixrovex.android.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixrovex.android.R;
import com.ixrovex.android.customviews.Fab;

public class BaseAddToDoFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are filled; it is null once unbind has run, and unbind relies on
   * that to tell a second call apart.
   */
  private BaseAddToDoFragment target;

  /**
   * The source is the root that holds every id listed here. A single missing id, or a view of the
   * wrong class, makes the Butterknife lookup throw IllegalStateException, so construction fails
   * rather than leaving a field null.
   */
  public BaseAddToDoFragment_ViewBinding(BaseAddToDoFragment target, View source) {
    // Kept so that unbind can reach the same fragment later; the lookups below write to the target
    // parameter directly.
    this.target = target;

    // The quoted string is used only to name the field in the exception message when the lookup
    // fails. The class argument is the type the found view is cast to before it is stored.
    target.rlt_to_do_category = Utils.findRequiredViewAsType(source, R.id.rlt_to_do_category, "field 'rlt_to_do_category'", RelativeLayout.class);
    target.rlt_to_do_assigned_to = Utils.findRequiredViewAsType(source, R.id.rlt_to_do_assigned_to, "field 'rlt_to_do_assigned_to'", RelativeLayout.class);
    target.rlt_add_to_do_deadline = Utils.findRequiredViewAsType(source, R.id.rlt_add_to_do_deadline, "field 'rlt_add_to_do_deadline'", RelativeLayout.class);
    target.rlt_to_do_deadline_expanded = Utils.findRequiredViewAsType(source, R.id.rlt_to_do_deadline_expanded, "field 'rlt_to_do_deadline_expanded'", RelativeLayout.class);
    target.rlt_add_to_do_note = Utils.findRequiredViewAsType(source, R.id.rlt_add_to_do_note, "field 'rlt_add_to_do_note'", RelativeLayout.class);
    target.rlt_add_to_do_resources = Utils.findRequiredViewAsType(source, R.id.rlt_add_to_do_resources, "field 'rlt_add_to_do_resources'", RelativeLayout.class);
    target.rlt_add_to_do_reminder = Utils.findRequiredViewAsType(source, R.id.rlt_add_to_do_reminder, "field 'rlt_add_to_do_reminder'", RelativeLayout.class);
    target.rlt_add_to_do_repeat = Utils.findRequiredViewAsType(source, R.id.rlt_add_to_do_repeat, "field 'rlt_add_to_do_repeat'", RelativeLayout.class);
    // Looked up without a type, so any view class in the layout is accepted and the field gets a
    // plain View.
    target.divider_reminder = Utils.findRequiredView(source, R.id.divider_reminder, "field 'divider_reminder'");
    target.txt_to_do_reminder = Utils.findRequiredViewAsType(source, R.id.txt_to_do_reminder, "field 'txt_to_do_reminder'", TextView.class);
    target.txt_to_do_repeat = Utils.findRequiredViewAsType(source, R.id.txt_to_do_repeat, "field 'txt_to_do_repeat'", TextView.class);
    target.txt_to_do_category = Utils.findRequiredViewAsType(source, R.id.txt_to_do_category, "field 'txt_to_do_category'", TextView.class);
    target.clear_deadline = Utils.findRequiredViewAsType(source, R.id.clear_deadline, "field 'clear_deadline'", ImageView.class);
    target.clear_reminder = Utils.findRequiredViewAsType(source, R.id.clear_reminder, "field 'clear_reminder'", ImageView.class);
    target.clear_repeat = Utils.findRequiredViewAsType(source, R.id.clear_repeat, "field 'clear_repeat'", ImageView.class);
    target.img_to_do_resources = Utils.findRequiredViewAsType(source, R.id.img_to_do_resources, "field 'img_to_do_resources'", ImageView.class);
    target.txt_to_do_assigned_to = Utils.findRequiredViewAsType(source, R.id.txt_to_do_assigned_to, "field 'txt_to_do_assigned_to'", TextView.class);
    target.txt_add_to_do_deadline_date = Utils.findRequiredViewAsType(source, R.id.txt_add_to_do_deadline_date, "field 'txt_add_to_do_deadline_date'", TextView.class);
    target.txt_add_to_do_deadline_time = Utils.findRequiredViewAsType(source, R.id.txt_add_to_do_deadline_time, "field 'txt_add_to_do_deadline_time'", TextView.class);
    target.txt_to_do_deadline = Utils.findRequiredViewAsType(source, R.id.txt_to_do_deadline, "field 'txt_to_do_deadline'", TextView.class);
    target.txt_add_to_do_all_day = Utils.findRequiredViewAsType(source, R.id.txt_add_to_do_all_day, "field 'txt_add_to_do_all_day'", TextView.class);
    target.txt_attachments = Utils.findRequiredViewAsType(source, R.id.txt_attachments, "field 'txt_attachments'", TextView.class);
    target.sc_add_to_do_all_day = Utils.findRequiredViewAsType(source, R.id.sc_add_to_do_all_day, "field 'sc_add_to_do_all_day'", SwitchCompat.class);
    target.edt_add_to_do_title = Utils.findRequiredViewAsType(source, R.id.edt_add_to_do_title, "field 'edt_add_to_do_title'", EditText.class);
    target.edt_to_do_note = Utils.findRequiredViewAsType(source, R.id.edt_to_do_note, "field 'edt_to_do_note'", EditText.class);
    // The view is cast to the project's own Fab class, so the layout must declare that custom view
    // under this id and not a stock button.
    target.fab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'fab'", Fab.class);
    // The field name differs from the id: the view with id fab_sheet lands in sheetView. It is
    // untyped like the divider and the overlay.
    target.sheetView = Utils.findRequiredView(source, R.id.fab_sheet, "field 'sheetView'");
    target.overlay = Utils.findRequiredView(source, R.id.overlay, "field 'overlay'");
    target.fab_sheet_item_camera = Utils.findRequiredViewAsType(source, R.id.fab_sheet_item_camera, "field 'fab_sheet_item_camera'", LinearLayout.class);
    target.fab_sheet_item_gallery = Utils.findRequiredViewAsType(source, R.id.fab_sheet_item_gallery, "field 'fab_sheet_item_gallery'", LinearLayout.class);
    target.fab_sheet_item_link = Utils.findRequiredViewAsType(source, R.id.fab_sheet_item_link, "field 'fab_sheet_item_link'", LinearLayout.class);
    // Only the RecyclerView itself is bound here; its adapter and layout manager are left for the
    // fragment to supply.
    target.rv_attached_resource_list = Utils.findRequiredViewAsType(source, R.id.rv_attached_resource_list, "field 'rv_attached_resource_list'", RecyclerView.class);
    target.lyt_category = Utils.findRequiredViewAsType(source, R.id.lyt_category, "field 'lyt_category'", LinearLayout.class);
    target.lnr_sub_tasks = Utils.findRequiredViewAsType(source, R.id.lnr_sub_tasks, "field 'lnr_sub_tasks'", LinearLayout.class);
    target.rlt_sub_tasks = Utils.findRequiredViewAsType(source, R.id.rlt_sub_tasks, "field 'rlt_sub_tasks'", RelativeLayout.class);
    target.edt_sub_tasks = Utils.findRequiredViewAsType(source, R.id.edt_sub_tasks, "field 'edt_sub_tasks'", EditText.class);
  }

  @Override
  public void unbind() {
    // Copied into a local so that this.target can be cleared first while the fields are still
    // reached through the copy.
    BaseAddToDoFragment target = this.target;
    // A second unbind on the same binding finds target null and throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing this before the fields means a retry after a partial failure still reports the
    // bindings as cleared.
    this.target = null;

    // Each field set in the constructor is nulled here, the same 36 in the same order, so the
    // fragment no longer holds any views after unbind. Any field added to the constructor needs a
    // matching line here.
    target.rlt_to_do_category = null;
    target.rlt_to_do_assigned_to = null;
    target.rlt_add_to_do_deadline = null;
    target.rlt_to_do_deadline_expanded = null;
    target.rlt_add_to_do_note = null;
    target.rlt_add_to_do_resources = null;
    target.rlt_add_to_do_reminder = null;
    target.rlt_add_to_do_repeat = null;
    target.divider_reminder = null;
    target.txt_to_do_reminder = null;
    target.txt_to_do_repeat = null;
    target.txt_to_do_category = null;
    target.clear_deadline = null;
    target.clear_reminder = null;
    target.clear_repeat = null;
    target.img_to_do_resources = null;
    target.txt_to_do_assigned_to = null;
    target.txt_add_to_do_deadline_date = null;
    target.txt_add_to_do_deadline_time = null;
    target.txt_to_do_deadline = null;
    target.txt_add_to_do_all_day = null;
    target.txt_attachments = null;
    target.sc_add_to_do_all_day = null;
    target.edt_add_to_do_title = null;
    target.edt_to_do_note = null;
    target.fab = null;
    target.sheetView = null;
    target.overlay = null;
    target.fab_sheet_item_camera = null;
    target.fab_sheet_item_gallery = null;
    target.fab_sheet_item_link = null;
    target.rv_attached_resource_list = null;
    target.lyt_category = null;
    target.lnr_sub_tasks = null;
    target.rlt_sub_tasks = null;
    target.edt_sub_tasks = null;
  }
}
