/*
 * Binds AccountActivationActivity's annotated fields and text-change handlers to views found in a
 * source view, and undoes the binding in unbind. The constructor finds each required view, casts
 * it and stores it in the activity. For the first-name and last-name fields, it also adds a
 * TextWatcher whose onTextChanged calls the matching handler. It keeps both the view and the
 * watcher so unbind can detach exactly that watcher. After unbind, the activity's bound fields are
 * null and a second unbind throws.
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
import com.ixrovex.android.R;

public class AccountActivationActivity_ViewBinding implements Unbinder {
  private AccountActivationActivity target;

  private View view7f0900a7;

  private TextWatcher view7f0900a7TextWatcher;

  private View view7f0900a8;

  private TextWatcher view7f0900a8TextWatcher;

  @UiThread
  public AccountActivationActivity_ViewBinding(AccountActivationActivity target) {
    // Searches from the window's decor view, so the activity's content view must already be set
    // for the views to be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AccountActivationActivity_ViewBinding(final AccountActivationActivity target, View source
      ) {
    this.target = target;

    View view;
    // The description names the field and the method for the error raised when the view is
    // missing.
    view = Utils.findRequiredView(source, R.id.edt_activate_firstname, "field 'edt_activate_firstname' and method 'clearEditTextFirstNameError'");
    target.edt_activate_firstname = Utils.castView(view, R.id.edt_activate_firstname, "field 'edt_activate_firstname'", EditText.class);
    view7f0900a7 = view;
    view7f0900a7TextWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only onTextChanged forwards to the activity; the before and after callbacks do nothing.
        target.clearEditTextFirstNameError(s);
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(view7f0900a7TextWatcher);
    // The password field is bound without any watcher.
    target.edt_activate_password = Utils.findRequiredViewAsType(source, R.id.edt_activate_password, "field 'edt_activate_password'", EditText.class);
    view = Utils.findRequiredView(source, R.id.edt_activate_lastname, "field 'edt_activate_lastname' and method 'clearEditTextLastNameError'");
    target.edt_activate_lastname = Utils.castView(view, R.id.edt_activate_lastname, "field 'edt_activate_lastname'", EditText.class);
    view7f0900a8 = view;
    view7f0900a8TextWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.clearEditTextLastNameError(s);
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(view7f0900a8TextWatcher);
    target.ripple_activate = Utils.findRequiredViewAsType(source, R.id.ripple_activate, "field 'ripple_activate'", RippleView.class);
    target.txt_activate = Utils.findRequiredViewAsType(source, R.id.txt_activate, "field 'txt_activate'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AccountActivationActivity target = this.target;
    // target doubles as the bound flag: null means the bindings were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing these drops the activity's references to the bound views.
    target.edt_activate_firstname = null;
    target.edt_activate_password = null;
    target.edt_activate_lastname = null;
    target.ripple_activate = null;
    target.txt_activate = null;

    ((TextView) view7f0900a7).removeTextChangedListener(view7f0900a7TextWatcher);
    // Dropping the watchers and views releases the binding's hold on them, because each watcher
    // refers back to the activity.
    view7f0900a7TextWatcher = null;
    view7f0900a7 = null;
    ((TextView) view7f0900a8).removeTextChangedListener(view7f0900a8TextWatcher);
    view7f0900a8TextWatcher = null;
    view7f0900a8 = null;
  }
}
