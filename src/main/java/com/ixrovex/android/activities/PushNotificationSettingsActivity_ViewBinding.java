/*
 * Generated ButterKnife-style binder for PushNotificationSettingsActivity. It finds each of the
 * fifteen views by id under a root view, checks its class and stores it in the activity's field of
 * the same name. unbind() nulls those fields again, and it can run only once because it first
 * clears its own target reference.
 */
package com.ixrovex.android.activities;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixrovex.android.R;

public class PushNotificationSettingsActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind(). Null marks that the bindings were already cleared.
   */
  private PushNotificationSettingsActivity target;

  /**
   * Searches the window's decor view, so it must be used after the activity has set its content
   * layout.
   */
  public PushNotificationSettingsActivity_ViewBinding(PushNotificationSettingsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup throws when an id is missing or has another view class, and the error names the
   * field given in quotes. New views need a line here, a null in unbind() and a matching field on
   * the activity.
   */
  public PushNotificationSettingsActivity_ViewBinding(PushNotificationSettingsActivity target,
      View source) {
    this.target = target;

    target.txt_push_title = Utils.findRequiredViewAsType(source, R.id.txt_push_title, "field 'txt_push_title'", TextView.class);
    target.txt_push_todo_title = Utils.findRequiredViewAsType(source, R.id.txt_push_todo_title, "field 'txt_push_todo_title'", TextView.class);
    target.txt_push_todo_desc = Utils.findRequiredViewAsType(source, R.id.txt_push_todo_desc, "field 'txt_push_todo_desc'", TextView.class);
    target.txt_push_files = Utils.findRequiredViewAsType(source, R.id.txt_push_files, "field 'txt_push_files'", TextView.class);
    target.txt_push_files_desc = Utils.findRequiredViewAsType(source, R.id.txt_push_files_desc, "field 'txt_push_files_desc'", TextView.class);
    target.txt_push_messages = Utils.findRequiredViewAsType(source, R.id.txt_push_messages, "field 'txt_push_messages'", TextView.class);
    target.txt_push_messages_desc = Utils.findRequiredViewAsType(source, R.id.txt_push_messages_desc, "field 'txt_push_messages_desc'", TextView.class);
    target.txt_push_if_disable = Utils.findRequiredViewAsType(source, R.id.txt_push_if_disable, "field 'txt_push_if_disable'", TextView.class);
    target.txt_push_turn_off_emails = Utils.findRequiredViewAsType(source, R.id.txt_push_turn_off_emails, "field 'txt_push_turn_off_emails'", TextView.class);
    // The three clickable rows, whose listeners in the activity toggle the switches bound below.
    target.rlt_push_todo_meetings = Utils.findRequiredViewAsType(source, R.id.rlt_push_todo_meetings, "field 'rlt_push_todo_meetings'", RelativeLayout.class);
    target.rlt_push_files_and_links = Utils.findRequiredViewAsType(source, R.id.rlt_push_files_and_links, "field 'rlt_push_files_and_links'", RelativeLayout.class);
    target.rlt_push_messages = Utils.findRequiredViewAsType(source, R.id.rlt_push_messages, "field 'rlt_push_messages'", RelativeLayout.class);
    // These switches are read on save and set from fetched settings, so they must be SwitchCompat
    // in the layout.
    target.sc_push_todo = Utils.findRequiredViewAsType(source, R.id.sc_push_todo, "field 'sc_push_todo'", SwitchCompat.class);
    target.sc_push_files = Utils.findRequiredViewAsType(source, R.id.sc_push_files, "field 'sc_push_files'", SwitchCompat.class);
    target.sc_push_messages = Utils.findRequiredViewAsType(source, R.id.sc_push_messages, "field 'sc_push_messages'", SwitchCompat.class);
  }

  @Override
  public void unbind() {
    // Clears the stored target before nulling fields, so a repeated call throws instead of running
    // twice.
    PushNotificationSettingsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, every bound field of the activity is null, and any listener or callback that
    // touches them would fail.
    target.txt_push_title = null;
    target.txt_push_todo_title = null;
    target.txt_push_todo_desc = null;
    target.txt_push_files = null;
    target.txt_push_files_desc = null;
    target.txt_push_messages = null;
    target.txt_push_messages_desc = null;
    target.txt_push_if_disable = null;
    target.txt_push_turn_off_emails = null;
    target.rlt_push_todo_meetings = null;
    target.rlt_push_files_and_links = null;
    target.rlt_push_messages = null;
    target.sc_push_todo = null;
    target.sc_push_files = null;
    target.sc_push_messages = null;
  }
}
