/*
 * Signs a customer in with a mobile number and password. initialize wires the views and, when
 * LoginDataManager reports that credentials were remembered, prefills them. The login button
 * validates both fields, and SignInService posts them with this activity as the listener. A
 * success reply goes through onApiResponse to signInSuccess, which fills SessionManager with the
 * token, profile data and typed password, saves or clears remembered credentials according to the
 * checkbox, and opens MenuActivity as the only remaining screen. The forgot-password link opens
 * ForgotPwdActivity instead.
 */
package com.dallarex.customer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.veltenia.connection.GenericResponse;
import com.veltenia.connection.RequestManager;
import com.veltenia.connection.UIOnResponseListener;
import com.dallarex.customer.base.BaseActivity;
import com.dallarex.customer.connection.RequestHandler;
import com.dallarex.customer.model.LoginResponse;
import com.dallarex.customer.utility.LoginDataManager;
import com.dallarex.customer.utility.SessionManager;
import com.dallarex.customer.utility.Utility;
import com.dallarex.customer.utility.Validator;

public class LoginActivity extends BaseActivity implements View.OnClickListener, UIOnResponseListener {
    TextView forgotEmail;
    TextView forgotPasswordTextView;
    TextView loginButton;
    private LoginDataManager loginDataManager;
    LoginResponse loginResponse;
    SessionManager manager;
    EditText mobileNumberEditText;
    EditText passwordEditText;
    private CheckBox rememberMeCheckBox;
    Validator validator;
    /**
     * Clears the error on whichever field is being edited, found by comparing the hash code of
     * each field's text with that of the changed sequence. This way an error from the last
     * validation disappears as soon as the user types.
     */
    private TextWatcher generalTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (LoginActivity.this.mobileNumberEditText.getText().hashCode() == s.hashCode()) {
                LoginActivity.this.mobileNumberEditText.setError(null);
            } else if (LoginActivity.this.passwordEditText.getText().hashCode() == s.hashCode()) {
                LoginActivity.this.passwordEditText.setError(null);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.side_slide_out, R.anim.side_slide_in);
        setContentView(R.layout.activity_login);
        // Both are created before initialize, which reads the remembered state right away.
        this.manager = new SessionManager(this);
        this.loginDataManager = LoginDataManager.getInstance(this);
        initialize();
    }

    private void initialize() {
        this.validator = new Validator();
        this.passwordEditText = (EditText) findViewById(R.id.etPassword);
        this.mobileNumberEditText = (EditText) findViewById(R.id.username_edittext);
        this.loginButton = (TextView) findViewById(R.id.btnLogin);
        this.forgotPasswordTextView = (TextView) findViewById(R.id.tvForgotPass);
        this.rememberMeCheckBox = (CheckBox) findViewById(R.id.ivCheckbox);
        this.forgotPasswordTextView.setPaintFlags(this.forgotPasswordTextView.getPaintFlags());
        // The stored state is applied before the change listener is attached below, so restoring a
        // checked box never triggers clearData.
        this.rememberMeCheckBox.setChecked(this.loginDataManager.isRemembered());
        if (this.loginDataManager.isRemembered()) {
            this.mobileNumberEditText.setText(this.loginDataManager.getUsername());
            this.passwordEditText.setText(this.loginDataManager.getPassword());
        }
        this.rememberMeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking forgets saved credentials at once; checking saves nothing until a
                // successful login.
                if (!isChecked) {
                    LoginActivity.this.loginDataManager.clearData();
                }
            }
        });
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setTitle(R.string.login);
        toolbar.setTitleTextColor(getResources().getColor(R.color.whitee));
        toolbar.setNavigationIcon(R.drawable.close_ico);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.this.onBackPressed();
            }
        });
        this.loginButton.setOnClickListener(this);
        this.forgotPasswordTextView.setOnClickListener(this);
        this.mobileNumberEditText.addTextChangedListener(this.generalTextWatcher);
        this.passwordEditText.addTextChangedListener(this.generalTextWatcher);
        // Posting the focus request defers it until the view has been attached and laid out.
        this.mobileNumberEditText.post(new Runnable() {
            @Override
            public void run() {
                LoginActivity.this.mobileNumberEditText.requestFocus();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the slide animation to the closing transition.
        overridePendingTransition(R.anim.side_slide_out, R.anim.side_slide_in);
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The password is checked only for being empty, and only after the mobile number passes. A
        // failure marks the field with an error rather than showing a dialog.
        if (id == R.id.btnLogin) {
            if (validateMobileNumber()) {
                if (this.passwordEditText.getText().toString().equals("")) {
                    this.passwordEditText.setError(getResources().getString(R.string.password_mandatory));
                } else {
                    Utility.hideSoftKeyboard(this);
                    SignInService();
                }
            }
        } else if (id == R.id.tvForgotPass) {
            forgotPassword();
        }
    }

    private void forgotPassword() {
        Intent i = new Intent(this, ForgotPwdActivity.class);
        overridePendingTransition(R.anim.side_slide_out, R.anim.side_slide_in);
        startActivity(i);
    }

    private void SignInService() {
        // A registration token is fetched from Firebase only when none is stored yet.
        if (this.manager.getRegistrationId().equals("")) {
            this.manager.setRegistrationId(FirebaseInstanceId.getInstance().getToken());
        }
        // The login reply is parsed as LoginResponse and delivered to onApiResponse or onApiError
        // under this URL.
        RequestManager.getInstance(this).performPOSTRequest("https://api.service-app.example/api/public/slaveLogin", new RequestHandler(this).prepareSignInServiceParams(this.mobileNumberEditText.getText().toString(), this.passwordEditText.getText().toString()), null, this, LoginResponse.class);
    }

    private void signInSuccess(LoginResponse loginResponse) {
        this.manager.setIsLogin(true);
        this.manager.setSession(loginResponse.getToken());
        this.manager.SetChannel(loginResponse.getChn());
        this.manager.storecoustomerEmail(loginResponse.getEmail());
        this.manager.setProfilePic("https://s3.amazonaws.com/service-app-production/ProfileImages/" + loginResponse.getEmail() + ".png");
        this.manager.setCustomerId(loginResponse.getCustId());
        this.manager.setCoupon(loginResponse.getCoupon());
        this.manager.setCustomerFnme(loginResponse.getFname());
        this.manager.setCustomerLnme(loginResponse.getLname());
        this.manager.setProfilePic(loginResponse.getProfilePic());
        // The typed password is kept so ForgotpassNewPassActivity can check the old password in
        // profile mode.
        this.manager.setOldpassword(this.passwordEditText.getText().toString());
        this.manager.setStripeKey(loginResponse.getStripe_pub_key());
        this.manager.setBalance(loginResponse.getBalance());
        // Credentials are saved only when the box is checked at login time; otherwise any
        // previously saved ones are cleared.
        if (this.rememberMeCheckBox.isChecked()) {
            this.loginDataManager.setRemembered(true);
            this.loginDataManager.setUsername(this.mobileNumberEditText.getText().toString());
            this.loginDataManager.setPassword(this.passwordEditText.getText().toString());
        } else {
            this.loginDataManager.clearData();
        }
        startActivity(new Intent(this, MenuActivity.class));
        // finishAffinity closes this activity and every one beneath it in the task, so back from
        // the menu does not return to the login screens.
        finishAffinity();
    }

    /**
     * Returns true only for a non-blank number whose first character is a digit and which
     * Validator.contac_Status accepts after trimming; each failure sets its own error on the
     * field. The digit test reads the untrimmed text, so " 5551234" fails with mobile_invalid even
     * though its trimmed form is non-blank.
     */
    private boolean validateMobileNumber() {
        boolean isValid = false;
        if (!this.mobileNumberEditText.getText().toString().trim().equals("")) {
            char digit = this.mobileNumberEditText.getText().toString().charAt(0);
            if (Character.isDigit(digit)) {
                if (!this.validator.contac_Status(this.mobileNumberEditText.getText().toString().trim())) {
                    this.mobileNumberEditText.setError(getResources().getString(R.string.mobile_invalid));
                } else {
                    this.mobileNumberEditText.setError(null);
                    isValid = true;
                }
            } else {
                this.mobileNumberEditText.setError(getResources().getString(R.string.mobile_invalid));
            }
        } else {
            this.mobileNumberEditText.setError(getResources().getString(R.string.entermobilenumber));
        }
        return isValid;
    }

    @Override
    public void onApiResponse(String url, GenericResponse genericResponse) {
        int urlIndex;
        // Requests are told apart by exact URL string, so these strings must match the ones passed
        // to performPOSTRequest.
        if (url.equals("https://api.service-app.example/api/public/slaveLogin")) {
            urlIndex = 1;
        } else if (url.equals("https://api.service-app.example/api/public/forgotPassword")) {
            urlIndex = 0;
        } else {
            urlIndex = -1;
        }
        switch (urlIndex) {
            case 0: {
                Intent intent = new Intent(this, ForgotPassOtpActivity.class);
                intent.putExtra("EMAIL", this.forgotEmail.getText().toString());
                startActivity(intent);
            }
            case 1:
                this.loginResponse = (LoginResponse) genericResponse;
                signInSuccess(this.loginResponse);
                // The currency is stored during this same call, before the MenuActivity started in
                // signInSuccess gets to run.
                this.manager.setCurrency(this.loginResponse.getCurrency());
                break;
            default:
                break;
        }
    }

    @Override
    public void onApiError(String url, GenericResponse genericResponse) {
        int urlIndex;
        if (url.equals("https://api.service-app.example/api/public/slaveLogin")) {
            urlIndex = 1;
        } else if (url.equals("https://api.service-app.example/api/public/forgotPassword")) {
            urlIndex = 0;
        } else {
            urlIndex = -1;
        }
        switch (urlIndex) {
            case 0:
                if (genericResponse.getErrorNumber().equals("66")) {
                    this.forgotEmail.setError(genericResponse.getErrorMessage());
                } else {
                    this.forgotEmail.setError(null);
                }
            case 1:
                // For a login failure, error numbers "162" and "91" clear the password field so it
                // must be retyped; any other number leaves both fields as they are.
                if (genericResponse.getErrorNumber().equals("162") || genericResponse.getErrorNumber().equals("91")) {
                    this.passwordEditText.setText("");
                    return;
                }
                return;
            default:
                return;
        }
    }
}
