/*
 * Email and password sign-in screen. onCreate runs the BaseActivity hooks in order, so views are
 * bound and the progress dialog, LoginWS and typefaces exist before the header, skin and listeners
 * use them. Tapping the ripple button trims both fields, checks that neither is blank, hides the
 * keyboard and calls LoginWS. The progress dialog is shown before the call and dismissed in its
 * callback. On success the credentials and response go to AppUtilityMethods.loginSuccessFull
 * tagged with FROM_SIGNIN_ACTIVITY, and on failure the server's message appears in a toast.
 */
package com.ixrovex.android.activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnTextChanged;

import com.andexert.library.RippleView;
import com.google.android.material.textfield.TextInputLayout;
import com.ixrovex.android.R;
import com.ixrovex.android.model.Login;
import com.ixrovex.android.utils.AppConstants;
import com.ixrovex.android.utils.AppFonts;
import com.ixrovex.android.utils.AppProgressDialog;
import com.ixrovex.android.utils.AppUtilityMethods;
import com.ixrovex.android.webservices.LoginWS;

public class SignInActivity extends BaseActivity {

    @BindView(R.id.edt_sign_in_email)
    EditText edt_sign_in_email;
    @BindView(R.id.edt_sign_in_password)
    EditText edt_sign_in_password;
    @BindView(R.id.ripple_sign_in)
    RippleView ripple_sign_in;
    @BindView(R.id.til_sign_in_email)
    TextInputLayout til_sign_in_email;
    @BindView(R.id.til_sign_in_password)
    TextInputLayout til_sign_in_password;
    @BindView(R.id.txt_sign_in_welcome_back)
    TextView txt_sign_in_welcome_back;
    @BindView(R.id.txt_sign_in)
    TextView txt_sign_in;

    private Toolbar header;
    private Typeface regularTypeface, boldTypeface;
    private AppProgressDialog appProgressDialog;
    private LoginWS loginWS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        initComponents();
        setHeader();
        setSkin();
        prepareViews();
        setListeners();
    }

    /**
     * The action to be performed when any item of options menu is clicked
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow behaves like the back button; other items fall through to the
        // default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void initComponents() {
        ButterKnife.bind(this);
        header = findViewById(R.id.header);
        // The progress dialog is built around the dialog_loading view of this layout.
        appProgressDialog = new AppProgressDialog(this, findViewById(R.id.dialog_loading));
        loginWS = new LoginWS(this);

        //initializing typeface
        regularTypeface = AppFonts.get("fonts/Lato-Regular.ttf", this);
        boldTypeface = AppFonts.get("fonts/Lato-Bold.ttf", this);
    }

    @Override
    protected void setHeader() {
        AppUtilityMethods.getTitleHeader(this, header, getString(R.string.login), true);
    }

    @Override
    protected void setSkin() {
        txt_sign_in_welcome_back.setTypeface(boldTypeface);

        //typeface for text view like hint, error text, ripple button
        til_sign_in_email.setTypeface(regularTypeface);
        til_sign_in_password.setTypeface(regularTypeface);

        txt_sign_in.setTypeface(regularTypeface);

    }

    @Override
    protected void prepareViews() {
    }

    @Override
    protected void setListeners() {
        // The sign-in runs when the ripple view reports completion, and only if validation passes.
        ripple_sign_in.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                String email = edt_sign_in_email.getText().toString().trim();
                String pass = edt_sign_in_password.getText().toString().trim();
                if (applyLoginValidations(email, pass)) {
                    AppUtilityMethods.hideKeyboard(SignInActivity.this);
                    callLoginService(email, pass);
                }
            }
        });
    }

    @OnTextChanged(R.id.edt_sign_in_email)
    void clearEditTextEmailError(CharSequence s) {
        // Trimming means text made only of spaces keeps the error visible, matching the check in
        // applyLoginValidations.
        if (edt_sign_in_email.getText().toString().trim().length() > 0) {
            til_sign_in_email.setErrorEnabled(false);
        }
    }

    @OnTextChanged(R.id.edt_sign_in_password)
    void clearEditTextPassError(CharSequence s) {
        if (edt_sign_in_password.getText().toString().trim().length() > 0) {
            til_sign_in_password.setErrorEnabled(false);
        }
    }

    /**
     * Validates that neither email nor password is blank
     */
    private boolean applyLoginValidations(String email, String pass) {
        // Inputs arrive trimmed, so an email of three spaces counts as blank. Email is checked
        // before password, so only the first blank field gets an error and the keyboard.
        if (email.equalsIgnoreCase("")) {
            til_sign_in_email.setErrorEnabled(true);
            til_sign_in_email.setError(getString(R.string.error_blank_email));
            AppUtilityMethods.openKeyboard(this, edt_sign_in_email);
            return false;
        } else if (pass.equalsIgnoreCase("")) {
            til_sign_in_password.setErrorEnabled(true);
            til_sign_in_password.setError(getString(R.string.error_blank_password));
            AppUtilityMethods.openKeyboard(this, edt_sign_in_password);
            return false;
        } else {
            return true;
        }
    }

    /**
     * call login webservice
     */
    private void callLoginService(final String email, final String pass) {
        appProgressDialog.show();
        loginWS.login(email, pass, new LoginWS.onLoginResponseListener() {
            @Override
            public void onLoginResponse(Login loginmodel) {
                // The dialog is dismissed before the null check, so a null response still closes
                // it and then ends silently.
                appProgressDialog.dismiss();
                if (loginmodel == null) {
                    return;
                }
                // The server's own message is shown on failure, whatever text it holds.
                if (loginmodel.isSuccess()) {
                    // Login successfull
                    loginSuccessFull(email, pass, loginmodel);
                } else {
                    //Login failed
                    Toast.makeText(SignInActivity.this, loginmodel.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    /**
     * Passes the trimmed credentials and the response on, tagged so the shared success handler
     * knows the request came from this activity.
     */
    private void loginSuccessFull(String email, String pass, Login loginModel) {
        AppUtilityMethods.loginSuccessFull(email, pass, loginModel, this, AppConstants.FROM_SIGNIN_ACTIVITY);
    }
}
