/*
 * Binds SignInActivity's fields to the views in its layout and wires the two edit texts to the
 * activity's text-change handlers. For each edit text it looks the view up once, casts it into the
 * field, and attaches a TextWatcher whose onTextChanged forwards the new text to
 * clearEditTextEmailError or clearEditTextPassError. The view and watcher are kept so that unbind
 * can detach that exact watcher later. unbind clears every bound field, removes both watchers and
 * drops the kept references, and throws IllegalStateException on a second call.
 */
package com.ixrovex.android.activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.andexert.library.RippleView;
import com.google.android.material.textfield.TextInputLayout;
import com.ixrovex.android.R;

public class SignInActivity_ViewBinding implements Unbinder {
  private SignInActivity target;

  private View emailView;
  private TextWatcher emailTextWatcher;
  private View passwordView;
  private TextWatcher passwordTextWatcher;

  @UiThread
  public SignInActivity_ViewBinding(SignInActivity target) {
    // The window's decor view is the root, so lookups search the whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SignInActivity_ViewBinding(final SignInActivity target, View source) {
    this.target = target;

    View view;
    // The description names both the field and the handler, so an error raised by a missing view
    // says what needed it.
    view = Utils.findRequiredView(source, R.id.edt_sign_in_email, "field 'edt_sign_in_email' and method 'clearEditTextEmailError'");
    target.edt_sign_in_email = Utils.castView(view, R.id.edt_sign_in_email, "field 'edt_sign_in_email'", EditText.class);
    // The view is kept so unbind can remove the watcher from the same object it was added to.
    emailView = view;
    emailTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        // Only onTextChanged forwards, so the error-clearing handler runs on every edit; the other
        // two callbacks do nothing.
        target.clearEditTextEmailError(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(emailTextWatcher);
    view = Utils.findRequiredView(source, R.id.edt_sign_in_password, "field 'edt_sign_in_password' and method 'clearEditTextPassError'");
    target.edt_sign_in_password = Utils.castView(view, R.id.edt_sign_in_password, "field 'edt_sign_in_password'", EditText.class);
    passwordView = view;
    passwordTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.clearEditTextPassError(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(passwordTextWatcher);
    target.ripple_sign_in = Utils.findRequiredViewAsType(source, R.id.ripple_sign_in, "field 'ripple_sign_in'", RippleView.class);
    target.til_sign_in_email = Utils.findRequiredViewAsType(source, R.id.til_sign_in_email, "field 'til_sign_in_email'", TextInputLayout.class);
    target.til_sign_in_password = Utils.findRequiredViewAsType(source, R.id.til_sign_in_password, "field 'til_sign_in_password'", TextInputLayout.class);
    target.txt_sign_in_welcome_back = Utils.findRequiredViewAsType(source, R.id.txt_sign_in_welcome_back, "field 'txt_sign_in_welcome_back'", TextView.class);
    target.txt_sign_in = Utils.findRequiredViewAsType(source, R.id.txt_sign_in, "field 'txt_sign_in'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SignInActivity target = this.target;
    // A second unbind fails here because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edt_sign_in_email = null;
    target.edt_sign_in_password = null;
    target.ripple_sign_in = null;
    target.til_sign_in_email = null;
    target.til_sign_in_password = null;
    target.txt_sign_in_welcome_back = null;
    target.txt_sign_in = null;

    ((TextView) emailView).removeTextChangedListener(emailTextWatcher);
    emailTextWatcher = null;
    emailView = null;
    ((TextView) passwordView).removeTextChangedListener(passwordTextWatcher);
    passwordTextWatcher = null;
    passwordView = null;
  }
}
