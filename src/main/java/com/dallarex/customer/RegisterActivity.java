/*
 * Runs the sign-up screen: it collects name, email, mobile, password and an optional referral
 * code, checks each field locally when focus leaves it, and asks the server to check the email,
 * the mobile number and the referral code. The register button, the focus handler and the API
 * callbacks share three flags: whether the mobile field has focus, whether the referral field has
 * had focus, and whether register was pressed. The server reply to the mobile or referral check
 * then decides whether the whole form is validated and the confirm-number dialog shown. Confirming
 * requests a verification code, and on success the fields travel in a Bundle to the
 * number-confirmation screen.
 */
package com.dallarex.customer;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.veltenia.connection.GenericResponse;
import com.veltenia.connection.RequestManager;
import com.veltenia.connection.UIOnResponseListener;
import com.hbb20.CountryCodePicker;
import com.dallarex.customer.base.BaseActivity;
import com.dallarex.customer.connection.RequestHandler;
import com.dallarex.customer.model.ValidatorResponse;
import com.dallarex.customer.utility.SessionManager;
import com.dallarex.customer.utility.Validator;

/**
 * Acts as its own click, focus and network listener, so every server reply lands in onApiResponse
 * or onApiError and is told apart only by the request URL.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener, UIOnResponseListener {

    private EditText fullNameEditText, passwordEditText, emailEditText, referralEditText;
    private EditText mobileEditText;
    private Toolbar mToolbar;
    private TextView termsAndCondition;
    private Button registerButton;
    private SessionManager manager;
    private CheckBox termsAndConditionCheckBox;
    private CountryCodePicker countryCodePicker;

    private TextInputLayout fullNameLayout, referralLayout;
    private TextInputLayout emailLayout;
    private TextInputLayout mobileLayout;
    private TextInputLayout passwordLayout;
    private Validator validator;
    /**
     * True while the mobile field holds focus: set on every focus change of that field and cleared
     * after the blur-time check. Register then routes through the server mobile check, and the
     * checkMobile reply only goes on to the dialog while this is true.
     */
    private boolean isRegisteredMobileFocused;
    /**
     * Set once the referral field gains focus and never cleared here. It makes register try the
     * server referral check first, and it gates the verifyCode reply.
     */
    private boolean isReferralCodeFocused;
    /**
     * Read by onFocusChange when the mobile field regains focus, so a re-focus caused by register
     * re-runs the mobile check.
     */
    private boolean isRegisterButtonClicked;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.side_slide_out, R.anim.side_slide_in);
        // Keeps the soft keyboard closed when the screen first opens, even though the form is full
        // of text fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.register);
        initialize();
    }

    /**
     * Looks up every view and wires the listeners; it must run after setContentView, because
     * findViewById searches the inflated layout.
     */
    private void initialize() {
        manager = new SessionManager(this);
        mToolbar = findViewById(R.id.mToolbar);
        setSupportActionBar(mToolbar);
        // The action bar exists here because setSupportActionBar was called just above with the
        // toolbar.
        getSupportActionBar().setTitle(getString(R.string.sign_up));
        mToolbar.setTitleTextColor(getResources().getColor(R.color.whitee));
        mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.close_ico));
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        fullNameEditText = (EditText) findViewById(R.id.name_editText);
        if (fullNameEditText != null) {
            fullNameEditText.setOnFocusChangeListener(this);
        }

        passwordEditText = (EditText) findViewById(R.id.pasword_editText);
        if (passwordEditText != null) {
            passwordEditText.setOnFocusChangeListener(this);
        }
        mobileEditText = (EditText) findViewById(R.id.mobile_editText);
        if (mobileEditText != null) {
            mobileEditText.setOnFocusChangeListener(this);
        }

        emailEditText = (EditText) findViewById(R.id.email_editText);
        if (emailEditText != null) {
            emailEditText.setOnFocusChangeListener(this);
        }

        termsAndCondition = findViewById(R.id.terms_condition_txt);

        referralEditText = findViewById(R.id.referral_editText);
        referralEditText.setOnFocusChangeListener(this);

        countryCodePicker = findViewById(R.id.cc_picker);
        // The user cannot open the picker, so the country code always stays at the fixed default
        // set on the next line.
        countryCodePicker.setCcpClickable(false);
        countryCodePicker.setCountryForNameCode("EG");
        // The picker's display language follows the app language kept in the session: "ar" gives
        // Arabic, anything else English.
        if (manager.getAppLanguage().equals("ar")) {
            countryCodePicker.changeDefaultLanguage(CountryCodePicker.Language.ARABIC);
        } else {
            countryCodePicker.changeDefaultLanguage(CountryCodePicker.Language.ENGLISH);
        }

        registerButton = findViewById(R.id.register_btn);

        termsAndConditionCheckBox = findViewById(R.id.terms_condition_checkBox);
        fullNameLayout = findViewById(R.id.name_layout);
        referralLayout = findViewById(R.id.referral_layout);
        emailLayout = findViewById(R.id.email_layout);
        mobileLayout = findViewById(R.id.mobile_layout);
        passwordLayout = findViewById(R.id.password_layout);
        validator = new Validator();

        termsAndConditionCheckBox.setOnClickListener(this);
        registerButton.setOnClickListener(this);

        // Keyboard Go or Done on the referral field hides the keyboard and, for non-empty text,
        // sends the server referral check. Returning true consumes those actions; any other action
        // returns false and keeps its default handling.
        referralEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(referralEditText.getWindowToken(), 0);
                    if (referralEditText.getText().toString().length() > 0) {
                        referralCodeCheck();
                    }
                    return true;
                }
                return false;
            }
        });

        // Opens the terms page in the in-app web view, choosing the Arabic or English page by app
        // language, and passes the screen title as an extra.
        termsAndCondition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterActivity.this, WebViewActivity.class);
                if (manager.getAppLanguage().equals("ar")) {
                    intent.putExtra("Link", "https://api.provider.example/api/public/termcondition.html");
                } else {
                    intent.putExtra("Link", "https://api.provider.example/api/public/termcondition_en.html");
                }
                intent.putExtra("Title", getResources().getString(R.string.terms_and_conditions));
                startActivity(intent);
                overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
            }
        });

        // One watcher serves all five fields; it tells them apart by the Editable it receives.
        fullNameEditText.addTextChangedListener(generalTextWatcher);
        mobileEditText.addTextChangedListener(generalTextWatcher);
        emailEditText.addTextChangedListener(generalTextWatcher);
        passwordEditText.addTextChangedListener(generalTextWatcher);
        referralEditText.addTextChangedListener(generalTextWatcher);

    }


    /**
     * Register takes one of three routes. With the mobile field focused, the number is checked
     * locally and then on the server, and the dialog waits for that reply; for example "01234567"
     * is stripped to "1234567" (7 digits), passes, and sends checkMobile. With the referral field
     * focused and exactly 7 characters entered, the server referral check runs first. Otherwise
     * the whole form is validated and the dialog shown at once.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_btn:
                if (isRegisteredMobileFocused) {
                    isRegisterButtonClicked = true;
                    if (mobileEditText.getText().toString().equals("0")) {
                        mobileLayout.setErrorEnabled(true);
                        mobileLayout.setError(getResources().getString(R.string.invalid_mobile_number));
                    } else if (mobileEditText.getText().toString().equals("")) {
                        mobileLayout.setErrorEnabled(true);
                        mobileLayout.setError(getResources().getString(R.string.contact_mandatory));

                    } else {
                        if (checkLocalcValidation()) {
                            phNoValidationRequest(mobileEditText.getText().toString());

                        }
                    }

                } else if (isReferralCodeFocused) {

                    if (referralEditText.getText().toString().length() == 7) {
                        referralCodeCheck();

                    } else if (validateFields()) {
                        isRegisterButtonClicked = true;
                        confirmNumberAlert();

                    }
                } else if (validateFields()) {
                    isRegisterButtonClicked = true;
                    confirmNumberAlert();
                }
                // Runs whatever branch was taken, so the flag is always false once onClick
                // returns; only calls made inside this method can see it true.
                isRegisterButtonClicked = false;
                break;
        }
    }

    /**
     * Asks the user to confirm the full number, built from the picker's code with a plus and the
     * raw field text. For example, "+44" and "7911123456" show as "+447911123456". Yes requests
     * the verification code; Cancel only closes the dialog.
     */
    private void confirmNumberAlert() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.create().getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
        dialog.setTitle(getResources().getString(R.string.confirm_number_alert_title));
        dialog.setMessage(getResources().getString(R.string.confirm_number_alert_message) + "\n" + countryCodePicker.getSelectedCountryCodeWithPlus() + mobileEditText.getText().toString())
                .setPositiveButton(getResources().getString(R.string.yes), ((positiveDialog, which) -> {
                    otpVerificationCode();
                    positiveDialog.dismiss();
                    positiveDialog.cancel();
                }))
                .setNegativeButton(getResources().getString(R.string.cancel), (negativeDialog, which) -> {
                    negativeDialog.dismiss();
                    negativeDialog.cancel();
                })
                .show();
    }


    /**
     * Sends the full international number to get a verification code. The text is trimmed and one
     * leading zero is dropped, so "0123456" sends as the code followed by "123456". An empty field
     * leaves contactNo empty, so only the country code is sent. The reply comes back through
     * onApiResponse, which then calls optVerificationResponse.
     */
    private void otpVerificationCode() {
        String contactNo = "";
        if (mobileEditText.getText().toString().length() > 0) {
            if (mobileEditText.getText().toString().trim().charAt(0) == '0') {
                contactNo = mobileEditText.getText().toString().substring(1);
            } else {
                contactNo = mobileEditText.getText().toString().trim();
            }
        }
        RequestManager requestManager = RequestManager.getInstance(this);
        RequestHandler requestHandler = new RequestHandler(this);
        // The progress dialog is raised through the request manager's static helper before the
        // request is started.
        RequestManager.showCustomProgressDialog(getString(R.string.generatingotp), false);
        requestManager.performPOSTRequest("https://api.provider.example/api/public/getVerificationCode", requestHandler.prepareGetVerificationCodeParams(countryCodePicker.getSelectedCountryCodeWithPlus() + contactNo), null, this, GenericResponse.class);
    }

    /**
     * Runs after the verification code request succeeds. It packs the form into a Bundle for the
     * number-confirmation screen, and the key names are what that screen reads.
     */
    private void optVerificationResponse() {
        // When no push token is stored yet, it fetches the current Firebase token, so the Bundle
        // gets a token wherever one is available.
        if (manager.getRegistrationId().equals("")) {
            manager.setRegistrationId(FirebaseInstanceId.getInstance().getToken());
        }
        Bundle bundle = new Bundle();
        bundle.putString("ent_first_name", fullNameEditText.getText().toString());
        bundle.putString("ent_referal_code", referralEditText.getText().toString().trim());
        bundle.putString("country_code", countryCodePicker.getSelectedCountryCodeWithPlus());
        bundle.putString("ent_email", emailEditText.getText().toString());
        // Drops one leading zero, matching the number the verification code was requested for;
        // unlike otpVerificationCode, it does not trim.
        if (mobileEditText.getText().toString().charAt(0) == '0') {
            bundle.putString("ent_mobile", mobileEditText.getText().toString().substring(1));
        } else {
            bundle.putString("ent_mobile", mobileEditText.getText().toString());
        }
        bundle.putString("ent_password", passwordEditText.getText().toString());
        bundle.putString("ent_push_token", manager.getRegistrationId());
        bundle.putString("ent_dev_id", manager.getDevice_Id());
        // The app version is a fixed string, not read from the package.
        bundle.putString("ent_app_version", "0.1.13");

        Intent intent = new Intent(this, ConfirmNumber.class);
        intent.putExtras(bundle);
        startActivity(intent);
        // Mobile and password are cleared after the next screen starts, so coming back shows them
        // empty.
        mobileEditText.setText("");
        passwordEditText.setText("");

    }

    /**
     * Plays the same slide animation as on entry and finishes the activity after the default back
     * handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.side_slide_out, R.anim.side_slide_in);
        finish();
    }

    /**
     * Runs the field checks as focus leaves each field. Only the mobile and referral cases also
     * act when focus is gained.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {

            case R.id.name_editText:
                if (!hasFocus) {
                    if (fullNameEditText.getText().toString().length() < 1) {
                        fullNameLayout.setError(getString(R.string.fullname_is_required));
                        fullNameLayout.setErrorEnabled(true);
                    } else {
                        fullNameLayout.setErrorEnabled(false);
                    }
                }
                break;

            // On blur, one leading zero is stripped and written back, then the local check runs;
            // if it passes, the error is cleared and the server check sent. On gain, the check is
            // only repeated when register was pressed.
            case R.id.mobile_editText:
                isRegisteredMobileFocused = true;
                if (!hasFocus) {
                    if (mobileEditText.getText().toString().startsWith("0")) {
                        String mobileNumber = mobileEditText.getText().toString().substring(1);
                        mobileEditText.setText(mobileNumber);
                    }
                    if (checkLocalcValidation()) {
                        mobileLayout.setError(null);
                        mobileLayout.setErrorEnabled(false);
                        phNoValidationRequest(mobileEditText.getText().toString());
                    }
                    isRegisteredMobileFocused = false;
                } else {
                    if (isRegisterButtonClicked) {
                        if (checkLocalcValidation()) {
                            phNoValidationRequest(mobileEditText.getText().toString());
                        }
                        isRegisteredMobileFocused = false;
                    }
                }
                break;


            // Email goes through the steps in order: an empty field shows the mandatory error, a
            // failed local format check shows the invalid error, and only a well-formed address is
            // sent to the server check.
            case R.id.email_editText:
                if (!hasFocus) {
                    if (emailLayout.getEditText().getText().toString().length() < 1) {
                        emailLayout.setError(getResources().getString(R.string.email_mandatory));
                        emailLayout.setErrorEnabled(true);
                    } else {
                        boolean status = validator.emailValidation(emailLayout.getEditText().getText().toString());
                        if (!status) {
                            emailLayout.setError(getResources().getString(R.string.email_invalid));
                            emailLayout.setErrorEnabled(true);
                        } else {
                            emailLayout.setError(null);
                            emailLayout.setErrorEnabled(false);
                            emailValidationRequest(emailEditText.getText().toString());
                        }
                    }
                }
                break;
            // The password must be non-empty and, once trimmed, must pass Validator.passStatus;
            // otherwise the matching error is shown.
            case R.id.pasword_editText:
                if (!hasFocus) {
                    if (passwordEditText.getText().toString().equals("")) {
                        passwordLayout.setError(getResources().getString(R.string.password_mandatory));
                        passwordLayout.setErrorEnabled(true);
                    } else {
                        boolean status = validator.passStatus(passwordEditText.getText().toString().trim());
                        if (!status) {
                            passwordLayout.setError(getResources().getString(R.string.passwordcontain));
                            passwordLayout.setErrorEnabled(true);
                        } else {
                            passwordLayout.setError(null);
                            passwordLayout.setErrorEnabled(false);
                        }
                    }
                }

                break;

            // Blurring the referral field always sends the server check, even when the field is
            // empty. Gaining focus sets the flag that the register button and the verifyCode reply
            // read.
            case R.id.referral_editText:
                if (!hasFocus) {
                    referralCodeCheck();
                } else {
                    isReferralCodeFocused = true;
                }
                break;

        }
    }

    /**
     * Sends the trimmed referral code. The reply is told apart from the others by this URL in
     * onApiResponse and onApiError, so both places must use the same string.
     */
    private void referralCodeCheck() {
        RequestManager requestManager = RequestManager.getInstance(this);
        RequestHandler requestHandler = new RequestHandler(this);
        requestManager.performPOSTRequest("https://api.provider.example/api/public/verifyCode", requestHandler.prepareReferralCodeCheckParams(referralEditText.getText().toString().trim()), null, this, ValidatorResponse.class);
    }

    /**
     * Asks the server whether the email can be used. Only a failure is handled, in onApiError; a
     * success has no case there.
     */
    private void emailValidationRequest(String emailString) {
        RequestManager requestManager = RequestManager.getInstance(this);
        RequestHandler requestHandler = new RequestHandler(this);
        requestManager.performPOSTRequest("https://api.provider.example/api/public/validateEmailZip", requestHandler.prepareEmailValidationRequestParams(emailString), null, this, ValidatorResponse.class);
    }

    /**
     * Asks the server whether the mobile number can be used. A success continues to the dialog
     * only while the mobile-focus flag is true.
     */
    private void phNoValidationRequest(String phNo) {
        RequestManager requestManager = RequestManager.getInstance(this);
        RequestHandler requestHandler = new RequestHandler(this);
        requestManager.performPOSTRequest("https://api.provider.example/api/public/checkMobile", requestHandler.preparePhoneNoValidationRequestParams(phNo), null, this, ValidatorResponse.class);
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, setting only that field's
     * error, so each call shows at most one new error. Returns true only when all pass.
     */
    private boolean validateFields() {
        if (fullNameEditText.getText().toString().isEmpty() || fullNameEditText.getText().toString().equals("")) {
            fullNameLayout.setError(getResources().getString(R.string.fullname_is_required));
            fullNameLayout.setErrorEnabled(true);
            return false;

        } else if (!Validator.validateStringByRegex("^[a-zA-Z\\u0621-\\u064A\\s]+$", fullNameEditText.getText().toString().trim())) {

            fullNameLayout.setError(getResources().getString(R.string.name_only_letter));
            fullNameLayout.setErrorEnabled(true);
            return false;

        } else if (emailEditText.getText().toString().isEmpty()) {
            emailLayout.setError(getResources().getString(R.string.email_mandatory));
            emailLayout.setErrorEnabled(true);
            return false;
        } else if (!validator.emailId_status(emailEditText.getText().toString())) {
            emailLayout.setError(getResources().getString(R.string.email_invalid));
            emailLayout.setErrorEnabled(true);
            return false;

        } else if (mobileEditText.getText().toString().isEmpty()) {
            mobileLayout.setError(getResources().getString(R.string.contact_mandatory));
            mobileLayout.setErrorEnabled(true);
            return false;
        } else if (mobileEditText.getText().length() < 6 || !Validator.validateStringByRegex("^[0-9]\\d+$", mobileEditText.getText().toString().trim())) {
            mobileLayout.setError(getResources().getString(R.string.invalid_mobile_number));
            mobileLayout.setErrorEnabled(true);
            return false;
        } else if (passwordEditText.getText().toString().isEmpty()) {
            passwordLayout.setError(getResources().getString(R.string.password_mandatory));
            passwordLayout.setErrorEnabled(true);
            return false;
        } else if (!validator.passStatus(passwordEditText.getText().toString().trim())) {
            passwordLayout.setError(getResources().getString(R.string.passwordcontain));
            passwordLayout.setErrorEnabled(true);
            return false;
        } else if (referralEditText.getText().toString().trim().length() > 0 && referralEditText.getText().toString().trim().length() != 7) {
            referralLayout.setError(getResources().getString(R.string.invalid_referral_code));
            return false;
        } else if (!termsAndConditionCheckBox.isChecked()) {
            Toast.makeText(RegisterActivity.this, getResources().getString(R.string.accept_tnc), Toast.LENGTH_LONG).show();
            return false;
        } else {
            referralEditText.setError(null);
            return true;
        }
    }

    /**
     * Successful replies are matched by the exact request URL. verifyCode and checkMobile go on to
     * full validation and the dialog only while their focus flag is set; getVerificationCode opens
     * the confirmation screen.
     */
    @Override
    public void onApiResponse(String urlType, GenericResponse genericResponse) {

        switch (urlType) {


            case "https://api.provider.example/api/public/verifyCode":

                if (isReferralCodeFocused) {
                    if (validateFields()) {
                        confirmNumberAlert();
                    }
                    isRegisterButtonClicked = false;

                }
                break;

            case "https://api.provider.example/api/public/checkMobile":
                if (isRegisteredMobileFocused) {
                    if (validateFields()) {
                        confirmNumberAlert();
                    }
                    isRegisterButtonClicked = false;
                }
                break;

            case "https://api.provider.example/api/public/getVerificationCode":
                optVerificationResponse();
                break;
        }
    }

    /**
     * Failed replies are matched by URL. The email and mobile cases cast the payload to
     * ValidatorResponse, the type those requests asked for, and show the server's message.
     */
    @Override
    public void onApiError(String urlType, GenericResponse genericResponse) {
        switch (urlType) {

            case "https://api.provider.example/api/public/validateEmailZip":
                // The bad email is wiped and the field refocused; the mobile error is also
                // cleared, so only the email message shows.
                ValidatorResponse validatorResponse = (ValidatorResponse) genericResponse;
                emailEditText.setText("");
                String emailError = validatorResponse.getErrorMessage();
                emailLayout.setError(emailError);
                emailEditText.requestFocus();

                mobileEditText.setError(null);
                mobileLayout.setError(null);
                mobileLayout.setErrorEnabled(false);
                break;

            case "https://api.provider.example/api/public/checkMobile":
                ValidatorResponse res = (ValidatorResponse) genericResponse;
                String error = res.getErrorMessage();
                // Clearing the text and refocusing sends the user back to re-enter the number; the
                // clicked flag is reset so the refocus does not re-run the check.
                mobileEditText.setText("");
                mobileLayout.setError(error);
                mobileEditText.requestFocus();
                isRegisterButtonClicked = false;

                break;

            case "https://api.provider.example/api/public/verifyCode":
                // The rejected code is wiped and a fixed local message is shown instead of the
                // server's.
                referralEditText.setText("");
                referralLayout.setError(getResources().getString(R.string.invalid_referral_code));
                break;
        }


    }

    /**
     * Rewrites the mobile field before checking it: one leading zero is stripped per call, and
     * setText fires generalTextWatcher, which clears the mobile error before any new one is set.
     * For example, "0" becomes "" and gets the mandatory error; "00" becomes "0" and is invalid;
     * "012345" becomes "12345", which fails the 6-character minimum.
     */
    private boolean checkLocalcValidation() {
        if (mobileEditText.getText().toString().startsWith("0")) {
            String mobileNumber = mobileEditText.getText().toString().substring(1);
            mobileEditText.setText(mobileNumber);
        }

        if (mobileEditText.getText().toString().equals("0")) {
            mobileLayout.setErrorEnabled(true);
            mobileLayout.setError(getResources().getString(R.string.invalid_mobile_number));
            return false;

        } else if (mobileEditText.getText().toString().equals("")) {
            mobileLayout.setErrorEnabled(true);
            mobileLayout.setError(getResources().getString(R.string.contact_mandatory));
            return false;
        } else if (mobileEditText.getText().toString().equals("")) {

            mobileLayout.setError(getResources().getString(R.string.contact_mandatory));
            return false;
        } else if (mobileEditText.getText().length() < 6 || !Validator.validateStringByRegex("^[0-9]\\d+$", mobileEditText.getText().toString().trim())) {
            mobileLayout.setError(getResources().getString(R.string.invalid_mobile_number));
            return false;
        } else {
            return true;
        }
    }

    /**
     * Built as a field initializer, so it exists from construction, before initialize attaches it
     * to the fields.
     */
    private TextWatcher generalTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // Clears the error of the field whose text is being edited
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The changed text is matched to its field by identity, since each field hands its
            // own Editable here. Only the matching field has its error cleared.
            if (fullNameEditText.getText() == s) {

                fullNameLayout.setError(null);
                fullNameLayout.setErrorEnabled(false);
            } else if (emailEditText.getText() == s) {

                emailLayout.setError(null);
                emailLayout.setErrorEnabled(false);
            } else if (mobileEditText.getText() == s) {

                mobileLayout.setError(null);
                mobileLayout.setErrorEnabled(false);
            } else if (passwordEditText.getText() == s) {

                passwordLayout.setError(null);
                passwordLayout.setErrorEnabled(false);
            } else if (referralEditText.getText() == s) {

                referralLayout.setError(null);
                referralLayout.setErrorEnabled(false);
            }


        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}
