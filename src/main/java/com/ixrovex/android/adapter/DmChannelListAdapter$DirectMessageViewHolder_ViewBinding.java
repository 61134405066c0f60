/*
 * Fills the six view fields of a DirectMessageViewHolder from a row view and clears them again.
 * The constructor looks each view up by id in the source view and casts it to the field's type,
 * failing with an exception if a view is missing or of the wrong kind; unbind must be called at
 * most once afterwards.
 */
package com.ixrovex.android.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixrovex.android.R;

public class DmChannelListAdapter$DirectMessageViewHolder_ViewBinding implements Unbinder {
  /**
   * Held only until unbind, which sets it to null to mark the binding as released.
   */
  private DmChannelListAdapter.DirectMessageViewHolder target;

  public DmChannelListAdapter$DirectMessageViewHolder_ViewBinding(
      DmChannelListAdapter.DirectMessageViewHolder target, View source) {
    this.target = target;

    target.txt_name = Utils.findRequiredViewAsType(source, R.id.txt_name, "field 'txt_name'", TextView.class);
    target.txt_latest_message = Utils.findRequiredViewAsType(source, R.id.txt_latest_message, "field 'txt_latest_message'", TextView.class);
    target.img_pic = Utils.findRequiredViewAsType(source, R.id.img_pic, "field 'img_pic'", ImageView.class);
    target.img_pic_rounded = Utils.findRequiredViewAsType(source, R.id.img_pic_rounded, "field 'img_pic_rounded'", ImageView.class);
    target.lyt_main = Utils.findRequiredViewAsType(source, R.id.lyt_main, "field 'lyt_main'", RelativeLayout.class);
    target.friend_list_separator = Utils.findRequiredViewAsType(source, R.id.friend_list_separator, "field 'friend_list_separator'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    DmChannelListAdapter.DirectMessageViewHolder target = this.target;
    // A second unbind finds target already null and throws, so each binding can be released only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txt_name = null;
    target.txt_latest_message = null;
    target.img_pic = null;
    target.img_pic_rounded = null;
    target.lyt_main = null;
    target.friend_list_separator = null;
  }
}
