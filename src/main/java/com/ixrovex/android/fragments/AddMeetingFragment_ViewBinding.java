/*
 * Butter Knife view binding for AddMeetingFragment. The constructor finds each view by its
 * resource id inside the given root view and assigns it to the matching fragment field.
 * findRequiredView throws if an id is missing, and findRequiredViewAsType also throws if the view
 * has a different type. The quoted field name appears in that error message. unbind reverses the
 * constructor: it nulls every field and the stored target, so binding and unbinding must be paired
 * one to one.
 */
package com.ixrovex.android.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixrovex.android.R;

public class AddMeetingFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind. unbind uses this to detect a second call.
   */
  private AddMeetingFragment target;

  /**
   * source must be the inflated layout that contains every id below, or construction fails at the
   * first missing one.
   */
  public AddMeetingFragment_ViewBinding(AddMeetingFragment target, View source) {
    this.target = target;

    // Bound as a plain View with no cast, so any view type works for this id.
    target.divider_reminder = Utils.findRequiredView(source, R.id.divider_reminder, "field 'divider_reminder'");
    target.rlt_meeting_category = Utils.findRequiredViewAsType(source, R.id.rlt_meeting_category, "field 'rlt_meeting_category'", RelativeLayout.class);
    target.rlt_meeting_participants = Utils.findRequiredViewAsType(source, R.id.rlt_meeting_participants, "field 'rlt_meeting_participants'", RelativeLayout.class);
    target.rlt_add_meeting_resources = Utils.findRequiredViewAsType(source, R.id.rlt_add_meeting_resources, "field 'rlt_add_meeting_resources'", RelativeLayout.class);
    target.rlt_meeting_note = Utils.findRequiredViewAsType(source, R.id.rlt_meeting_note, "field 'rlt_meeting_note'", RelativeLayout.class);
    target.rlt_meeting_reminder = Utils.findRequiredViewAsType(source, R.id.rlt_meeting_reminder, "field 'rlt_meeting_reminder'", RelativeLayout.class);
    target.lnr_meeting_resource_list = Utils.findRequiredViewAsType(source, R.id.lnr_meeting_resource_list, "field 'lnr_meeting_resource_list'", LinearLayout.class);
    target.txt_meeting_category = Utils.findRequiredViewAsType(source, R.id.txt_meeting_category, "field 'txt_meeting_category'", TextView.class);
    target.txt_meeting_reminder = Utils.findRequiredViewAsType(source, R.id.txt_meeting_reminder, "field 'txt_meeting_reminder'", TextView.class);
    target.txt_meeting_participants = Utils.findRequiredViewAsType(source, R.id.txt_meeting_participants, "field 'txt_meeting_participants'", TextView.class);
    target.txt_meeting_deadline_from_date = Utils.findRequiredViewAsType(source, R.id.txt_meeting_deadline_from_date, "field 'txt_meeting_deadline_from_date'", TextView.class);
    target.txt_meeting_deadline_to_date = Utils.findRequiredViewAsType(source, R.id.txt_meeting_deadline_to_date, "field 'txt_meeting_deadline_to_date'", TextView.class);
    target.txt_meeting_deadline_from_time = Utils.findRequiredViewAsType(source, R.id.txt_meeting_deadline_from_time, "field 'txt_meeting_deadline_from_time'", TextView.class);
    target.txt_meeting_deadline_to_time = Utils.findRequiredViewAsType(source, R.id.txt_meeting_deadline_to_time, "field 'txt_meeting_deadline_to_time'", TextView.class);
    target.txt_meeting_all_day = Utils.findRequiredViewAsType(source, R.id.txt_meeting_all_day, "field 'txt_meeting_all_day'", TextView.class);
    // The layout view must be androidx SwitchCompat, or the typed lookup fails.
    target.sc_meeting_all_day = Utils.findRequiredViewAsType(source, R.id.sc_meeting_all_day, "field 'sc_meeting_all_day'", SwitchCompat.class);
    // The three EditText fields hold the user's typed title, location and note.
    target.edt_meeting_title = Utils.findRequiredViewAsType(source, R.id.edt_meeting_title, "field 'edt_meeting_title'", EditText.class);
    target.edt_meeting_location = Utils.findRequiredViewAsType(source, R.id.edt_meeting_location, "field 'edt_meeting_location'", EditText.class);
    target.edt_meeting_note = Utils.findRequiredViewAsType(source, R.id.edt_meeting_note, "field 'edt_meeting_note'", EditText.class);
  }

  /**
   * Call once the fragment's views go away, so the fragment stops holding references to them.
   */
  @Override
  public void unbind() {
    AddMeetingFragment target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so the state already counts as unbound while they are nulled.
    this.target = null;

    // Every field set in the constructor is nulled here. A new binding field must be added to both
    // lists.
    target.divider_reminder = null;
    target.rlt_meeting_category = null;
    target.rlt_meeting_participants = null;
    target.rlt_add_meeting_resources = null;
    target.rlt_meeting_note = null;
    target.rlt_meeting_reminder = null;
    target.lnr_meeting_resource_list = null;
    target.txt_meeting_category = null;
    target.txt_meeting_reminder = null;
    target.txt_meeting_participants = null;
    target.txt_meeting_deadline_from_date = null;
    target.txt_meeting_deadline_to_date = null;
    target.txt_meeting_deadline_from_time = null;
    target.txt_meeting_deadline_to_time = null;
    target.txt_meeting_all_day = null;
    target.sc_meeting_all_day = null;
    target.edt_meeting_title = null;
    target.edt_meeting_location = null;
    target.edt_meeting_note = null;
  }
}
