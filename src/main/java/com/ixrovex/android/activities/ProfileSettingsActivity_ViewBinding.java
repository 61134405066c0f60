/*
 * Generated ButterKnife-style binder that connects ProfileSettingsActivity's layout to that
 * activity's view fields and later releases them. A constructor looks up each id under a root
 * view, checks the view's class and stores it in the matching package-visible field of the
 * activity. unbind() reverses this by nulling the same fields. It can run only once per binder
 * because the stored target reference is cleared first.
 */
package com.ixrovex.android.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.ixrovex.android.R;

/**
 * Holds the activity whose fields it fills, so the same instance can null them again in unbind().
 */
public class ProfileSettingsActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind(). A null value marks the bindings as already cleared.
   */
  private ProfileSettingsActivity target;

  /**
   * Uses the window's decor view as the search root, so every bound id must exist somewhere in the
   * activity's current content. Call it only after setContentView, or the lookups fail.
   */
  public ProfileSettingsActivity_ViewBinding(ProfileSettingsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup is required: a missing id or a view of another class makes ButterKnife throw, and
   * the quoted field name in the third argument appears in that error. Adding a view means adding
   * a line here, a matching null in unbind() and a field of the same name and type on the
   * activity.
   */
  public ProfileSettingsActivity_ViewBinding(ProfileSettingsActivity target, View source) {
    this.target = target;

    target.edt_profile_firstname = Utils.findRequiredViewAsType(source, R.id.edt_profile_firstname, "field 'edt_profile_firstname'", TextInputEditText.class);
    target.img_profile_pic = Utils.findRequiredViewAsType(source, R.id.img_profile_pic, "field 'img_profile_pic'", ImageView.class);
    target.edt_profile_lastname = Utils.findRequiredViewAsType(source, R.id.edt_profile_lastname, "field 'edt_profile_lastname'", TextInputEditText.class);
    // The email field is bound as a plain TextView, unlike the other profile fields, so the
    // activity's field must be declared as TextView or a supertype.
    target.edt_profile_email = Utils.findRequiredViewAsType(source, R.id.edt_profile_email, "field 'edt_profile_email'", TextView.class);
    target.edt_profile_phone = Utils.findRequiredViewAsType(source, R.id.edt_profile_phone, "field 'edt_profile_phone'", TextInputEditText.class);
    target.txt_profile_sound_title = Utils.findRequiredViewAsType(source, R.id.txt_profile_sound_title, "field 'txt_profile_sound_title'", TextView.class);
    target.txt_profile_sound_desc = Utils.findRequiredViewAsType(source, R.id.txt_profile_sound_desc, "field 'txt_profile_sound_desc'", TextView.class);
    target.txt_profile_email_title = Utils.findRequiredViewAsType(source, R.id.txt_profile_email_title, "field 'txt_profile_email_title'", TextView.class);
    target.txt_acc_notification_title = Utils.findRequiredViewAsType(source, R.id.txt_acc_notification_title, "field 'txt_acc_notification_title'", TextView.class);
    // These four fields use ids that differ from the field names (text_name, not txt_name), so
    // renaming either side needs both the id and the field updated.
    target.txt_name = Utils.findRequiredViewAsType(source, R.id.text_name, "field 'txt_name'", TextView.class);
    target.txt_contact = Utils.findRequiredViewAsType(source, R.id.text_contact, "field 'txt_contact'", TextView.class);
    target.txt_email = Utils.findRequiredViewAsType(source, R.id.text_email, "field 'txt_email'", TextView.class);
    target.txt_phone = Utils.findRequiredViewAsType(source, R.id.text_phone, "field 'txt_phone'", TextView.class);
    target.txt_profile_email_desc = Utils.findRequiredViewAsType(source, R.id.txt_profile_email_desc, "field 'txt_profile_email_desc'", TextView.class);
    target.txt_acc_notification_desc = Utils.findRequiredViewAsType(source, R.id.txt_acc_notification_desc, "field 'txt_acc_notification_desc'", TextView.class);
    // The three RelativeLayout rows are bound alongside their SwitchCompat controls below, one row
    // per switch.
    target.rlt_profile_sound = Utils.findRequiredViewAsType(source, R.id.rlt_profile_sound, "field 'rlt_profile_sound'", RelativeLayout.class);
    target.rlt_profile_email = Utils.findRequiredViewAsType(source, R.id.rlt_profile_email, "field 'rlt_profile_email'", RelativeLayout.class);
    target.rlt_account_notification = Utils.findRequiredViewAsType(source, R.id.rlt_account_notification, "field 'rlt_account_notification'", RelativeLayout.class);
    target.sc_profile_sound = Utils.findRequiredViewAsType(source, R.id.sc_profile_sound, "field 'sc_profile_sound'", SwitchCompat.class);
    target.sc_profile_email = Utils.findRequiredViewAsType(source, R.id.sc_profile_email, "field 'sc_profile_email'", SwitchCompat.class);
    target.sc_account_notification = Utils.findRequiredViewAsType(source, R.id.sc_account_notification, "field 'sc_account_notification'", SwitchCompat.class);
  }

  @Override
  public void unbind() {
    // Copies the target to a local and clears the field before nulling views, so a second unbind()
    // hits the null check and throws instead of silently repeating.
    ProfileSettingsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping these references lets the views be collected once the activity's layout goes away.
    // Any code touching these fields after unbind() sees null.
    target.edt_profile_firstname = null;
    target.img_profile_pic = null;
    target.edt_profile_lastname = null;
    target.edt_profile_email = null;
    target.edt_profile_phone = null;
    target.txt_profile_sound_title = null;
    target.txt_profile_sound_desc = null;
    target.txt_profile_email_title = null;
    target.txt_acc_notification_title = null;
    target.txt_name = null;
    target.txt_contact = null;
    target.txt_email = null;
    target.txt_phone = null;
    target.txt_profile_email_desc = null;
    target.txt_acc_notification_desc = null;
    target.rlt_profile_sound = null;
    target.rlt_profile_email = null;
    target.rlt_account_notification = null;
    target.sc_profile_sound = null;
    target.sc_profile_email = null;
    target.sc_account_notification = null;
  }
}
