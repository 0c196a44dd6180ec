/*
 * Confirms the phone number with a four-digit code, then finishes the signup whose details arrived
 * as intent extras. Each digit field keeps one digit and moves focus forward, and filling the
 * fourth sends verifyPhone. A successful verifyPhone starts slaveSignup, whose reply is stored in
 * SessionManager before MenuActivity opens. A 120-second countdown keeps the "not received" link
 * disabled; when it ends, that link can request a new code, and that reply restarts the countdown.
 * Every request reports back through onApiResponse or onApiError, which match on the exact URL
 * strings used to send them.
 */
package com.dallarex.customer;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.veltenia.connection.GenericResponse;
import com.veltenia.connection.RequestManager;
import com.veltenia.connection.UIOnResponseListener;
import com.dallarex.customer.connection.RequestHandler;
import com.dallarex.customer.model.SignupResponse;
import com.dallarex.customer.utility.Alerts;
import com.dallarex.customer.utility.SessionManager;
import com.dallarex.customer.utility.UploadAmazonS3;
import com.dallarex.customer.utility.Utility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class ConfirmNumber extends AppCompatActivity implements View.OnClickListener, UIOnResponseListener {
    /********** Variable ***********/
    Toolbar myToolBar;
    UploadAmazonS3 upload;
    EditText etFirstDigit, etSecondDigit, etThirdDigit, etFourthDigit;
    TextView tvRegisteredNo, tvCounter, tvNotReceive, confirmtoolbar;
    /**
     * There is only one timer: startCounter cancels the old one before starting a new one, and
     * onDestroy cancels it.
     */
    private CountDownTimer countDownTimer;
    FrameLayout fframelayt;
    Resources resources;
    Button btnRegister;
    SessionManager manager;
    Alerts alerts;
    /********** Data Items **********/
    String ent_first_name, ent_last_name, ent_email, country_code, ent_mobile, ent_password, ent_push_token, ent_dev_id, appversion, referalcode;
    /********** Utility ************/
    Gson gson;
    JSONObject jsonObject;
    SignupResponse signupResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_number);
        jsonObject = new JSONObject();
        gson = new Gson();
        upload = UploadAmazonS3.getInstance(this, "YOUR_COGNITO_IDENTITY_POOL_ID");
        overridePendingTransition(R.anim.side_slide_out, R.anim.side_slide_in);
        IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        intentFilter.setPriority(1000);
        // Without extras the fields stay null, and the number label shows "nullnull" through
        // string concatenation.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            ent_first_name = bundle.getString("ent_first_name");
            ent_last_name = bundle.getString("ent_last_name");
            ent_email = bundle.getString("ent_email");
            country_code = bundle.getString("country_code");
            ent_mobile = bundle.getString("ent_mobile");
            ent_password = bundle.getString("ent_password");
            appversion = bundle.getString("ent_app_version");
            referalcode = bundle.getString("ent_referal_code");
            ent_push_token = bundle.getString("ent_push_token");
            ent_dev_id = bundle.getString("ent_dev_id");
        }
        // initialization must run first because the counter writes to tvCounter.
        initialization();
        startCounter();
    }

    /********** Custom Functions ************/
    void initialization() {
        /********** Utility ************/
        resources = getResources();
        manager = new SessionManager(this);
        alerts = new Alerts(this);
        /********** ToolBar ************/
        myToolBar = (Toolbar) findViewById(R.id.myToolBar);
        setSupportActionBar(myToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        fframelayt = (FrameLayout) findViewById(R.id.fframelayt);
        confirmtoolbar = (TextView) findViewById(R.id.toolbarhometxv);
        etFirstDigit = (EditText) findViewById(R.id.et_first_digit);
        etSecondDigit = (EditText) findViewById(R.id.et_second_digit);
        etThirdDigit = (EditText) findViewById(R.id.et_third_digit);
        etFourthDigit = (EditText) findViewById(R.id.et_fourth_digit);
        tvRegisteredNo = (TextView) findViewById(R.id.tv_registered_no);
        // This is the same combined country-code-plus-mobile string that is sent when a code is
        // requested.
        tvRegisteredNo.setText(country_code + ent_mobile);
        tvCounter = (TextView) findViewById(R.id.tv_counter);
        btnRegister = (Button) findViewById(R.id.resend_button);
        // The button stays disabled until setButtonStatus(isFullCode()) finds all four digits
        // filled.
        btnRegister.setEnabled(false);
        btnRegister.setBackgroundColor(getResources().getColor(R.color.gray));

        fframelayt.setVisibility(View.VISIBLE);
        confirmtoolbar.setVisibility(View.VISIBLE);
        confirmtoolbar.setText(R.string.verify_opt);

        tvNotReceive = (TextView) findViewById(R.id.notRecive_Tv);
        tvNotReceive.setOnClickListener(this);
        // The link is enabled only when the countdown finishes.
        tvNotReceive.setEnabled(false);
        btnRegister.setOnClickListener(this);

        etFirstDigit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only input that is not empty is trimmed and moves focus forward; clearing a
                // field leaves focus where it is. Editing inside this callback fires it again, but
                // by then the text has length 1, so it does nothing more.
                if (!s.toString().isEmpty()) {
                    overwriteOTPCodeDigit(s, etFirstDigit);
                    etSecondDigit.requestFocus();
                }
                // Runs after every edit, including the clears in onApiError, so the button follows
                // the current fields.
                setButtonStatus(isFullCode());
            }
        });

        etSecondDigit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().isEmpty()) {
                    overwriteOTPCodeDigit(s, etSecondDigit);
                    etThirdDigit.requestFocus();
                }
                setButtonStatus(isFullCode());
            }
        });

        etThirdDigit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().isEmpty()) {
                    overwriteOTPCodeDigit(s, etThirdDigit);
                    etFourthDigit.requestFocus();
                }
                setButtonStatus(isFullCode());
            }
        });

        etFourthDigit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The fourth field sends the code directly instead of moving focus on.
                setButtonStatus(isFullCode());
                if (!s.toString().isEmpty()) {
                    callmethodtoVerifiy();
                }
            }
        });
    }

    private void callmethodtoVerifiy() {
        // Nothing is sent unless all four fields hold text; for example "1", "2", "", "4" sends
        // nothing.
        if (!TextUtils.isEmpty(etFirstDigit.getText().toString()) && !TextUtils.isEmpty(etSecondDigit.getText()
                .toString()) && !TextUtils.isEmpty(etThirdDigit.getText().toString()) && !TextUtils.isEmpty(etFourthDigit
                .getText().toString())) {
            if (Utility.isNetworkAvailable(this)) {
                verifyOTPCode();
            } else {
                alerts.showNetworkAlert(this);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
        overridePendingTransition(R.anim.side_slide_out, R.anim.side_slide_in);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // timer is never null here because onCreate always starts it.
        countDownTimer.cancel();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // resend_button is btnRegister. Its reply takes the getVerificationCode branch and
            // restarts the countdown, the same as the link, but this path shows no progress
            // dialog.
            case R.id.resend_button:
                if (Utility.isNetworkAvailable(this)) {
                    getVerificationCode();
                } else {
                    alerts.showNetworkAlert(this);
                }
                break;
            case R.id.notRecive_Tv:
                otpVerificationCode();
                break;

        }

    }

    /**************************** Api Calling ****************************/

    void getVerificationCode() {
        RequestManager
                .getInstance(this)
                .performPOSTRequest("https://api.service-app.example/api/public/getVerificationCode",
                        new RequestHandler(this).prepareGetVerificationCodeParams(country_code + ent_mobile),
                        null, this, GenericResponse.class);
    }

    void verifyOTPCode() {
        // The button is disabled while verifying; it becomes enabled again only when the digits
        // are edited.
        setButtonStatus(false);
        // Digits are joined in field order, so 4, 7, 0, 2 gives "4702".
        String code = etFirstDigit.getText().toString() + etSecondDigit.getText().toString() +
                etThirdDigit.getText().toString() + etFourthDigit.getText().toString();
        RequestManager.getInstance(this).performPOSTRequest(
                "https://api.service-app.example/api/public/verifyPhone",
                new RequestHandler(this).prepareGetVerifyCodeParams(country_code, country_code + ent_mobile, code),
                null, this, GenericResponse.class);
    }

    /****************** Signup Service *************************/
    void Signupservice() {
        RequestManager requestManager = RequestManager.getInstance(this);
        RequestManager.showCustomProgressDialog(getString(R.string.singingup), true);
        requestManager.performPOSTRequest("https://api.service-app.example/api/public/slaveSignup",
                new RequestHandler(this).prepareSignUpServiceParams(ent_first_name, ent_last_name, ent_email, country_code,
                        ent_password, ent_mobile, ent_push_token, appversion, referalcode
                ), null, this,
                SignupResponse.class);
    }

    private void singupSuccess(SignupResponse signupResponse) {
        // startActivity only queues the launch, so the session values below are saved before
        // MenuActivity's onCreate runs.
        startActivity(new Intent(this, MenuActivity.class));
        manager.setIsLogin(true);
        manager.setSession(signupResponse.getToken());
        manager.SetChannel(signupResponse.getChn());
        manager.setCustomerFnme(ent_first_name);
        manager.setCustomerLnme(ent_last_name);
        manager.storecoustomerEmail(signupResponse.getEmail());
        manager.setCoupon(signupResponse.getCoupon());
        manager.setCustomerId(signupResponse.getCustId());
        manager.setOldpassword(ent_password);
        manager.setStripeKey(signupResponse.getStripe_pub_key());
        finish();
    }

    @Override
    public void onApiResponse(String url, GenericResponse response) {
        // The verifyPhone success body is not inspected: any successful reply goes straight on to
        // signup.
        switch (url) {
            case "https://api.service-app.example/api/public/verifyPhone":
                Signupservice();
                break;
            case "https://api.service-app.example/api/public/getVerificationCode":
                otpVerificationResponse();
                break;
            case "https://api.service-app.example/api/public/slaveSignup":
                signupResponse = (SignupResponse) response;
                singupSuccess(signupResponse);
                // This runs after singupSuccess has called finish; finish does not stop the
                // current method, so the currency is still stored.
                manager.setCurrency(signupResponse.getCurrency());
                break;
        }
    }

    @Override
    public void onApiError(String url, GenericResponse response) {
        // Only verifyPhone errors are handled. Clearing each field fires its watcher, which turns
        // the button grey, and focus returns to the first digit.
        switch (url) {
            case "https://api.service-app.example/api/public/verifyPhone":
                etFirstDigit.setText(null);
                etSecondDigit.setText(null);
                etThirdDigit.setText(null);
                etFourthDigit.setText(null);
                etFirstDigit.requestFocus();
                break;
        }
    }

    /***************************** keeps only the latest entered digit ************************/
    private void overwriteOTPCodeDigit(Editable editable, EditText editText) {
        // The cursor position shows where the second character went. Field "3" with the cursor
        // after it, typing "8", gives "38" with the cursor at 2, and delete(0,1) leaves "8". With
        // the cursor before it, the text is "83" with the cursor at 1, and delete(1,2) leaves "8".
        int currentCursorPosition = editText.getSelectionStart();
        if (currentCursorPosition == 2) {
            if (editable.length() > 1) {
                editable.delete(0, 1);
                Selection.setSelection(editable, editable.length());
            }
        } else if (currentCursorPosition == 1) {
            if (editable.length() > 1) {
                editable.delete(1, 2);
                Selection.setSelection(editable, editable.length());
            }
        }
    }

    /**************************** OTP Code Verification **************************/

    private void otpVerificationCode() {
        RequestManager requestManager = RequestManager.getInstance(this);
        RequestManager.showCustomProgressDialog(getString(R.string.generatingotp), false);
        requestManager.performPOSTRequest("https://api.service-app.example/api/public/getVerificationCode",
                new RequestHandler(this).prepareGetVerificationCodeParams(country_code + ent_mobile),
                null, this,
                GenericResponse.class);
    }

    private void otpVerificationResponse() {
        // The link stays disabled until the new countdown ends.
        tvNotReceive.setEnabled(false);
        tvNotReceive.setTextColor(getResources().getColor(R.color.gray));
        startCounter();
    }

    private void startCounter() {
        if (countDownTimer != null)
            countDownTimer.cancel();
        // It runs 120 seconds in total and updates the label once a second.
        countDownTimer = new CountDownTimer(120 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvCounter.setText(formatTime(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                tvCounter.setText(formatTime(0));
                // When time runs out, the link is enabled and recolored to show it can be tapped.
                tvNotReceive.setEnabled(true);
                tvNotReceive.setTextColor(getResources().getColor(R.color.actionbar_color));
            }
        }.start();
    }

    private String formatTime(long millis) {
        //Not grouping with hour or days because the maximum is 2 minutes
        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss", Locale.getDefault());
        // Using GMT makes the milliseconds format as a duration with no local offset: 90000 ms
        // becomes "01:30".
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        return sdf.format(new Date(millis));
    }

    private void setButtonStatus(boolean shouldEnable) {
        if (shouldEnable) {
            btnRegister.setEnabled(true);
            btnRegister.setBackground(getResources().getDrawable(R.drawable.sign_up_button));
        } else {
            btnRegister.setEnabled(false);
            btnRegister.setBackgroundColor(getResources().getColor(R.color.gray));
        }
    }

    /**
     * Returns true only when all four fields are non-empty, so clearing any one field disables the
     * button.
     */
    private boolean isFullCode() {
        return !etFirstDigit.getText().toString().isEmpty()
                && !etSecondDigit.getText().toString().isEmpty()
                && !etThirdDigit.getText().toString().isEmpty()
                && !etFourthDigit.getText().toString().isEmpty();
    }
}
