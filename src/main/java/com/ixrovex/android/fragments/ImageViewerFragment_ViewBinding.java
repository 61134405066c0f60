/*
 * Binds the img_viewer field of an ImageViewerFragment to the R.id.img_viewer view, failing if
 * that view is missing or is not a TouchImageView, and clears the field on unbind.
 */
package com.ixrovex.android.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixrovex.android.R;
import com.ixrovex.android.customviews.TouchImageView;

public class ImageViewerFragment_ViewBinding implements Unbinder {
  private ImageViewerFragment target;

  public ImageViewerFragment_ViewBinding(ImageViewerFragment target, View source) {
    this.target = target;

    target.img_viewer = Utils.findRequiredViewAsType(source, R.id.img_viewer, "field 'img_viewer'", TouchImageView.class);
  }

  @Override
  public void unbind() {
    ImageViewerFragment target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.img_viewer = null;
  }
}
