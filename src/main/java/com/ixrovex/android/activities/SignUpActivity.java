/*
 * Validates an email address, sends it to the sign-up service and moves on when the server accepts
 * it. Opening the screen saves a sign-up progress marker; an accepted sign-up stores the email and
 * advances that marker, then starts the success screen as a new task with the old one cleared.
 * Validation errors appear on the email input layout and bring the keyboard back. A progress
 * dialog is shown while the request runs and is dismissed on every reply, including a null one.
 */
package com.ixrovex.android.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Patterns;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.andexert.library.RippleView;
import com.google.android.material.textfield.TextInputLayout;
import com.ixrovex.android.R;
import com.ixrovex.android.model.Login;
import com.ixrovex.android.utils.AppConstants;
import com.ixrovex.android.utils.AppFonts;
import com.ixrovex.android.utils.AppPreferences;
import com.ixrovex.android.utils.AppProgressDialog;
import com.ixrovex.android.utils.AppUtilityMethods;
import com.ixrovex.android.webservices.LoginWS;

/**
 * Sign-up with an email. On success the email is kept for the activation screen and the user is
 * told to check the inbox; a refusal shows the server's message.
 */
public class SignUpActivity extends BaseActivity {

    private Toolbar header;
    private TextInputLayout til_sign_up_email;
    private EditText edt_sign_up_email;
    private RippleView ripple_sign_up;
    private TextView txt_sign_up;

    private Typeface regularTypeface;
    /**
     * Wraps the dialog_loading view; shown when the request starts and dismissed first thing in
     * the callback.
     */
    private AppProgressDialog appProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        initComponents();
        setHeader();
        setSkin();
        prepareViews();
        setListeners();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void initComponents() {
        header = findViewById(R.id.header);
        til_sign_up_email = findViewById(R.id.til_sign_up_email);
        edt_sign_up_email = findViewById(R.id.edt_sign_up_email);
        ripple_sign_up = findViewById(R.id.ripple_sign_up);
        txt_sign_up = findViewById(R.id.txt_sign_up);
        appProgressDialog = new AppProgressDialog(this, findViewById(R.id.dialog_loading));
        regularTypeface = AppFonts.get("fonts/Lato-Regular.ttf", this);
        // The next launch comes back here until the sign-up is sent.
        AppPreferences.set("prefs_login_sign_up", AppConstants.PROGRESS_SIGNUP_VALUE, this);
    }

    @Override
    protected void setHeader() {
        AppUtilityMethods.getTitleHeader(this, header, getString(R.string.sign_up), true);
    }

    @Override
    protected void setSkin() {
        til_sign_up_email.setTypeface(regularTypeface);
        txt_sign_up.setTypeface(regularTypeface);
    }

    @Override
    protected void prepareViews() {

    }

    @Override
    protected void setListeners() {
        // The request starts when the ripple animation completes, not on the first touch.
        ripple_sign_up.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // Trimmed so surrounding spaces neither fail the pattern nor reach the server.
                String email = edt_sign_up_email.getText().toString().trim();
                // Only a passing email hides the keyboard and starts the request.
                if (applyValidations(email)) {
                    AppUtilityMethods.hideKeyboard(SignUpActivity.this);
                    callSignUpService(email);
                }
            }
        });
    }

    private boolean applyValidations(String email) {
        // Zero means no error; otherwise it holds the string resource of the first failing check.
        // Blank is tested before the pattern, e.g. "" gives error_blank_email, while "a@b" has no
        // dotted domain and gives no_valid_email.
        int error = 0;
        if (email.equalsIgnoreCase("")) {
            error = R.string.error_blank_email;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            error = R.string.no_valid_email;
        }
        // Passing null clears an error left by an earlier attempt.
        til_sign_up_email.setError(error == 0 ? null : getString(error));
        if (error != 0) {
            // The keyboard opens on the field only when there is an error to correct.
            AppUtilityMethods.openKeyboard(this, edt_sign_up_email);
        }
        return error == 0;
    }

    private void callSignUpService(final String email) {
        appProgressDialog.show();
        // email is final so the callback can store it once the server accepts.
        new LoginWS(this).signUp(email, new LoginWS.onLoginResponseListener() {
            @Override
            public void onLoginResponse(Login login) {
                appProgressDialog.dismiss();
                // A null response (network or parse failure) leaves the user on this screen.
                if (login == null) {
                    return;
                }
                if (login.isSuccess()) {
                    // AccountActivationActivity passes this email on to loginSuccessFull.
                    AppPreferences.set("prefs_temp_email", email, SignUpActivity.this);
                    // Moves the progress marker saved in initComponents from the sign-up step to
                    // the email-verification step.
                    AppPreferences.set("prefs_login_sign_up", AppConstants.PROGRESS_OPEN_EMAIL_TO_VERIFY_VALUE, SignUpActivity.this);
                    Intent intent = new Intent(SignUpActivity.this, SignUpSuccessFullActivity.class);
                    // NEW_TASK with CLEAR_TASK removes this activity and everything beneath it, so
                    // pressing back on the success screen cannot return to sign-up.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    // A refusal shows the server's message as is; the stored email and the
                    // progress marker stay unchanged, so the user can try again.
                    Toast.makeText(SignUpActivity.this, login.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
