/*
 * Binds the views of the messages layout into fields of BaseMessagesFragment and later clears
 * them. The constructor does every lookup against the given root view in one pass and writes each
 * result straight into a field of the target. unbind sets the same thirteen fields back to null
 * and detaches the target. Each lookup is a required one, so a layout that lacks any of these ids
 * fails when binding instead of leaving a null field.
 */
package com.ixrovex.android.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixrovex.android.R;
import com.wang.avi.AVLoadingIndicatorView;

public class BaseMessagesFragment_ViewBinding implements Unbinder {
  /**
   * Holds the bound fragment until unbind, where it is set to null to mark the bindings as
   * cleared.
   */
  private BaseMessagesFragment target;

  public BaseMessagesFragment_ViewBinding(BaseMessagesFragment target, View source) {
    this.target = target;

    // The string argument names the field, so a failed lookup can report which binding was missing
    // or had the wrong type.
    target.fab = Utils.findRequiredViewAsType(source, R.id.img_message_camera, "field 'fab'", ImageButton.class);
    target.chat_image_preview_recycler_view = Utils.findRequiredViewAsType(source, R.id.image_recycler_view, "field 'chat_image_preview_recycler_view'", RecyclerView.class);
    target.rv_message_list = Utils.findRequiredViewAsType(source, R.id.rv_message_list, "field 'rv_message_list'", RecyclerView.class);
    // No type is requested here, so any kind of view with this id is accepted as it is.
    target.lyt_message_status_list = Utils.findRequiredView(source, R.id.lyt_ShowSomeoneTypingContainer, "field 'lyt_message_status_list'");
    target.rv_message_status_list = Utils.findRequiredViewAsType(source, R.id.rv_user_typing_list, "field 'rv_message_status_list'", RecyclerView.class);
    target.txt_message_list_send = Utils.findRequiredViewAsType(source, R.id.txt_message_list_send, "field 'txt_message_list_send'", TextView.class);
    target.lnr_message_list_send = Utils.findRequiredViewAsType(source, R.id.lnr_message_list_send, "field 'lnr_message_list_send'", LinearLayout.class);
    target.edt_message_list = Utils.findRequiredViewAsType(source, R.id.edt_message_list, "field 'edt_message_list'", EditText.class);
    target.userTyping = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'userTyping'", TextView.class);
    target.typingIndecator = Utils.findRequiredViewAsType(source, R.id.typing_indicator, "field 'typingIndecator'", AVLoadingIndicatorView.class);
    target.linImageContainer = Utils.findRequiredViewAsType(source, R.id.linImageContainer, "field 'linImageContainer'", LinearLayout.class);
    target.rlt_message_list = Utils.findRequiredViewAsType(source, R.id.rlt_message_list, "field 'rlt_message_list'", RelativeLayout.class);
    target.lyt_user_input_separator = Utils.findRequiredView(source, R.id.lyt_user_input_separator, "field 'lyt_user_input_separator'");
  }

  @Override
  public void unbind() {
    BaseMessagesFragment target = this.target;
    // A second call to unbind lands here and throws, because the first call has already nulled the
    // target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is detached before the fields are cleared, so a later call is seen as a repeat
    // even if clearing is interrupted.
    this.target = null;

    target.fab = null;
    target.chat_image_preview_recycler_view = null;
    target.rv_message_list = null;
    target.lyt_message_status_list = null;
    target.rv_message_status_list = null;
    target.txt_message_list_send = null;
    target.lnr_message_list_send = null;
    target.edt_message_list = null;
    target.userTyping = null;
    target.typingIndecator = null;
    target.linImageContainer = null;
    target.rlt_message_list = null;
    target.lyt_user_input_separator = null;
  }
}
