/*
 * Completes sign-up from an activation link. The link's id and sign-up code are saved to
 * preferences together with the verification progress step. The user then enters first name, last
 * name and password, and a tap on the ripple button validates them and sends them, with the saved
 * id and code, to LoginWS.activateAccount. A successful reply goes to
 * AppUtilityMethods.loginSuccessFull, and an unsuccessful one shows the server message in a toast.
 * A user who is already logged in is sent straight to HomeActivity, and no layout is set.
 */
package com.ixrovex.android.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnTextChanged;

import com.andexert.library.RippleView;
import com.ixrovex.android.R;
import com.ixrovex.android.model.Login;
import com.ixrovex.android.utils.AppConstants;
import com.ixrovex.android.utils.AppFonts;
import com.ixrovex.android.utils.AppPreferences;
import com.ixrovex.android.utils.AppProgressDialog;
import com.ixrovex.android.utils.AppUtilityMethods;
import com.ixrovex.android.webservices.LoginWS;

public class AccountActivationActivity extends BaseActivity {

    @BindView(R.id.edt_activate_firstname)
    EditText edt_activate_firstname;
    @BindView(R.id.edt_activate_lastname)
    EditText edt_activate_lastname;
    @BindView(R.id.edt_activate_password)
    EditText edt_activate_password;
    @BindView(R.id.ripple_activate)
    RippleView ripple_activate;
    @BindView(R.id.txt_activate)
    TextView txt_activate;

    private Typeface regularTypeface,boldTypeface;
    private Toolbar header;
    private AppProgressDialog appProgressDialog;
    private String id = "",signUpCode="";
    AppPreferences preferences;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to false when the flag was never stored.
        boolean v_flag_login_status = AppPreferences.getBoolean("prefs_is_logged_in", false, AccountActivationActivity.this);

        if(v_flag_login_status){
            Intent intent = new Intent(AccountActivationActivity.this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            // Finishes this activity and the ones below it that share its affinity, so only
            // HomeActivity stays.
            finishAffinity();
        }else{
            // The layout must be set before initComponents, because ButterKnife.bind and
            // findViewById look up views in it.
            setContentView(R.layout.activity_account_activation);
            initComponents();
            setHeader();
            setSkin();
            prepareViews();
            setListeners();
        }
    }

    @Override
    protected void initComponents() {
        // Binding also attaches the text-change handlers that clear the name field errors.
        ButterKnife.bind(this);
        header = findViewById(R.id.header);
        appProgressDialog = new AppProgressDialog(AccountActivationActivity.this, findViewById(R.id.dialog_loading));
        preferences = new AppPreferences();
        regularTypeface = AppFonts.get("fonts/Lato-Regular.ttf", this);
        boldTypeface = AppFonts.get("fonts/Lato-Bold.ttf", this);
        // If reading the URI throws, for example because the intent carries no data, the exception
        // is ignored and the remaining writes in this block are skipped, so values saved earlier
        // stay in place.
        try {
            Uri data = getIntent().getData();
            // The link's query parameters signupCode and id identify the account being activated.
            signUpCode = data.getQueryParameter("signupCode");
            id = data.getQueryParameter("id");
            preferences.set("prefs_activation_id", id, AccountActivationActivity.this);
            preferences.set("prefs_activation_signup_code", signUpCode, AccountActivationActivity.this);
            // Saving this step makes MainActivity route back here on the next launch, even when
            // there is no link.
            preferences.set("prefs_login_sign_up", AppConstants.PROGRESS_ACCOUNT_VERIFICATION_VALUE,AccountActivationActivity.this);

        }catch (Exception e){

        }



    }

    @Override
    protected void setHeader() {
        setSupportActionBar(header);
        // Hides the title text and shows no Up arrow.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    @Override
    protected void setSkin() {
        txt_activate.setTypeface(regularTypeface);
    }

    @Override
    protected void prepareViews() {

    }

    @Override
    protected void setListeners() {

        ripple_activate.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // Values are trimmed, so a field holding only spaces counts as blank.
                String v_firstname = edt_activate_firstname.getText().toString().trim();
                String v_lastname = edt_activate_lastname.getText().toString().trim();
                String v_password = edt_activate_password.getText().toString().trim();
                if (applyLoginValidations(v_firstname,v_lastname,v_password)) {
                    // The keyboard is hidden only when all three fields pass validation.
                    AppUtilityMethods.hideKeyboard(AccountActivationActivity.this);
                    callActivateAccountWebService(v_firstname,v_lastname, v_password);

                }
            }
        });
    }

    private void callActivateAccountWebService(String firstName,String lastname, String password) {
        appProgressDialog.show();
        LoginWS loginWS = new LoginWS(this);
        // The id and code are read from preferences rather than the URI, so values saved by an
        // earlier launch of the link are used when this launch carried none.
        id = AppPreferences.getString("prefs_activation_id","",AccountActivationActivity.this);
        signUpCode = AppPreferences.getString("prefs_activation_signup_code","",AccountActivationActivity.this);
        loginWS.activateAccount(id, signUpCode, firstName, lastname, password, new LoginWS.onLoginResponseListener() {
            @Override
            public void onLoginResponse(Login login) {
                // The dialog is dismissed first, so a null reply, which returns without any
                // message, still clears it.
                appProgressDialog.dismiss();
                Log.d("", "onLoginResponse() called with: login = [" + login + "]");
                if(login == null)
                    return;
                if(login.isSuccess()) {
                    // Passes the stored temporary email, an empty second argument and the
                    // activation origin constant along with the login result.
                    AppUtilityMethods.loginSuccessFull(AppPreferences.getString("prefs_temp_email", "", AccountActivationActivity.this), "",login ,AccountActivationActivity.this,AppConstants.FROM_ACCOUNT_ACTIVATION_ACTIVITY);
                }else
                    Toast.makeText(AccountActivationActivity.this,login.getMessage(),Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Checks first name, then last name, then password, and stops at the first blank one: that
     * field gets an error message and the keyboard is opened for it. Returns true only when all
     * three are non-empty.
     */
    private boolean applyLoginValidations(String firstName,String lastName,String password) {
        if (firstName.equalsIgnoreCase("")) {
            edt_activate_firstname.setError(getString(R.string.error_blank_firstname));
            AppUtilityMethods.openKeyboard(AccountActivationActivity.this, edt_activate_firstname);
            return false;
        }  else if (lastName.equalsIgnoreCase("")){
            edt_activate_lastname.setError(getString(R.string.error_blank_lastname));
            AppUtilityMethods.openKeyboard(AccountActivationActivity.this, edt_activate_lastname);
            return false;
        } else if (password.equalsIgnoreCase("")) {
            edt_activate_password.setError(getString(R.string.error_blank_password));
            AppUtilityMethods.openKeyboard(AccountActivationActivity.this, edt_activate_password);
            return false;
        }
        return true;
    }

    @OnTextChanged(R.id.edt_activate_firstname)
    void clearEditTextFirstNameError(CharSequence text) {
        // The error is removed only once the field holds non-blank text; typing spaces leaves it.
        if (edt_activate_firstname.getText().toString().trim().length() != 0) edt_activate_firstname.setError(null);
    }

    @OnTextChanged(R.id.edt_activate_lastname)
    void clearEditTextLastNameError(CharSequence text) {
        if (edt_activate_lastname.getText().toString().trim().length() != 0) edt_activate_lastname.setError(null);
    }
}
