/*
 * Connects SelectProfileImageActivity's annotated fields to the views in its layout and clears
 * them again. Each lookup through Utils.findRequiredViewAsType fetches a view by id and casts it
 * to the field's type, and throws if the view is absent. unbind nulls all five fields and may run
 * only once; a second call throws IllegalStateException because target is already null.
 */
package com.ixrovex.android.activities;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixrovex.android.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class SelectProfileImageActivity_ViewBinding implements Unbinder {
  private SelectProfileImageActivity target;

  @UiThread
  public SelectProfileImageActivity_ViewBinding(SelectProfileImageActivity target) {
    // When binding an Activity, the window's decor view is the root, so lookups search the whole
    // screen.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SelectProfileImageActivity_ViewBinding(SelectProfileImageActivity target, View source) {
    this.target = target;

    target.firstImageSuggestion = Utils.findRequiredViewAsType(source, R.id.first_image, "field 'firstImageSuggestion'", CircleImageView.class);
    target.secondImageSuggestion = Utils.findRequiredViewAsType(source, R.id.second_image, "field 'secondImageSuggestion'", CircleImageView.class);
    target.thirdImageSuggestion = Utils.findRequiredViewAsType(source, R.id.third_image, "field 'thirdImageSuggestion'", CircleImageView.class);
    target.selectImage = Utils.findRequiredViewAsType(source, R.id.select_image, "field 'selectImage'", TextView.class);
    target.skip = Utils.findRequiredViewAsType(source, R.id.skip, "field 'skip'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectProfileImageActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.firstImageSuggestion = null;
    target.secondImageSuggestion = null;
    target.thirdImageSuggestion = null;
    target.selectImage = null;
    target.skip = null;
  }
}
