/*
 * Verifies a four-digit password reset code sent to a phone number or email that the previous
 * screen passes in. Four one-character fields share a watcher pattern: each keeps only the newest
 * digit, moves focus forward and refreshes the Next button. Filling the fourth field posts the
 * code once, guarded by isResponded. A two-minute countdown enables the "not received" link, which
 * resends through the phone or email endpoint and restarts the countdown on success. A verified
 * code opens the new password screen, while failures clear the fields or re-enable the link.
 */
package com.dallarex.customer;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.veltenia.connection.GenericResponse;
import com.veltenia.connection.RequestManager;
import com.veltenia.connection.UIOnResponseListener;
import com.dallarex.customer.base.BaseActivity;
import com.dallarex.customer.connection.RequestHandler;
import com.dallarex.customer.utility.Alerts;
import com.dallarex.customer.utility.SessionManager;
import com.dallarex.customer.utility.Utility;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Screen that verifies the password reset code sent to the registered phone number or email.
 */
public class ForgotPassOtpActivity extends BaseActivity implements View.OnClickListener, UIOnResponseListener {

    private TextView tvDescription;
    private TextView tvRegisteredNo;
    private TextView tvCounter;
    private TextView tvNotReceive;
    private TextView tvCounterTitle;
    Button btnNext;
    /**
     * The four digits joined on the last verify attempt; it is also forwarded to the new password
     * screen on success.
     */
    String verificationCode;
    Alerts alert;
    SessionManager manager;
    /**
     * Set only when the starting intent carries an EMAIL extra; in that case email mode wins over
     * MOBILE_NUMBER for the shown address, resends and userID.
     */
    String registeredEmail;
    boolean usingEmail = false;

    private EditText etFirstDigit;
    private EditText etSecondDigit;
    private EditText etThirdDigit;
    private EditText etFourthDigit;
    /**
     * Stays empty unless the intent has a MOBILE_NUMBER extra; the getString default keeps it
     * non-null even when the extra is absent.
     */
    private String mobileNumber = "";
    /**
     * Identifier posted with the code and forwarded on success; it holds registeredEmail in email
     * mode and mobileNumber otherwise.
     */
    private String userID;

    /**
     * True while no automatic verify request is pending. The fourth field's watcher sends only
     * while it is true and then clears it, and both verify outcomes set it back.
     */
    private boolean isResponded=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The email extra is read before initViews because that method picks userID and the
        // displayed address from usingEmail.
        if (getIntent().getExtras() != null && getIntent().getExtras().getString("EMAIL")!=null){
            registeredEmail = getIntent().getExtras().getString("EMAIL");
            usingEmail=true;
        }
        setContentView(R.layout.activity_confirm_number);
        overridePendingTransition(R.anim.side_slide_out, R.anim.side_slide_in);
        alert = new Alerts(this);
        initViews();
        // The countdown starts after initViews so that tvCounter and tvNotReceive exist when it
        // ticks or finishes.
        startCounter();
    }

    /**
     * Method to initialize the view.
     */
    private void initViews() {
        manager = new SessionManager(this);
        tvCounter = (TextView) findViewById(R.id.tv_counter);
        tvDescription = (TextView) findViewById(R.id.sms_verify_title_tv);
        tvCounterTitle = (TextView) findViewById(R.id.tv_counter_title);
        if (getIntent().getExtras() != null) {
            mobileNumber = getIntent().getExtras().getString("MOBILE_NUMBER", "");
        }
        etFirstDigit = (EditText) findViewById(R.id.et_first_digit);
        etSecondDigit = (EditText) findViewById(R.id.et_second_digit);
        etThirdDigit = (EditText) findViewById(R.id.et_third_digit);
        etFourthDigit = (EditText) findViewById(R.id.et_fourth_digit);
        btnNext = (Button) findViewById(R.id.resend_button);
        btnNext.setText(getResources().getString(R.string.next));
        // Next starts disabled and gray; setButtonStatus enables it once all four fields hold a
        // digit.
        btnNext.setEnabled(false);
        btnNext.setBackgroundColor(getResources().getColor(R.color.gray));
        FrameLayout fframelayt = (FrameLayout) findViewById(R.id.fframelayt);
        Toolbar toolbar = (Toolbar) findViewById(R.id.myToolBar);
        setSupportActionBar(toolbar);
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.login_back_icon_off);
            getSupportActionBar().setTitle("");
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        fframelayt.setVisibility(View.VISIBLE);
        TextView toolbarhomtv = (TextView) findViewById(R.id.toolbarhometxv);
        toolbarhomtv.setText(getResources().getString(R.string.forgotpassword));
        toolbarhomtv.setVisibility(View.VISIBLE);
        tvNotReceive = (TextView) findViewById(R.id.notRecive_Tv);
        tvNotReceive.setOnClickListener(this);
        // The resend link stays disabled until the countdown finishes or a resend fails.
        tvNotReceive.setEnabled(false);
        tvRegisteredNo = (TextView) findViewById(R.id.tv_registered_no);

        etFirstDigit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A deletion leaves the field empty, so focus stays where it is and only the
                // button state is refreshed.
                if (!editable.toString().isEmpty()) {
                    // A second character is trimmed to the newest one before focus moves to the
                    // next field.
                    overwriteOTPCodeDigit(editable, etFirstDigit);
                    etSecondDigit.requestFocus();
                }
                setButtonStatus();

            }
        });
        etSecondDigit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!editable.toString().isEmpty()) {
                    overwriteOTPCodeDigit(editable, etSecondDigit);
                    etThirdDigit.requestFocus();
                }
                setButtonStatus();
            }
        });
        etThirdDigit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!editable.toString().isEmpty()) {
                    overwriteOTPCodeDigit(editable, etThirdDigit);
                    etFourthDigit.requestFocus();
                }
                setButtonStatus();
            }
        });
        etFourthDigit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // This runs even when the field is empty; with zero or one character it changes
                // nothing.
                overwriteOTPCodeDigit(editable, etFourthDigit);
                // Filling the last field sends the code without a tap on Next, and clearing
                // isResponded stops further edits from sending again until a verify answer
                // arrives.
                if (!editable.toString().isEmpty() && isResponded) {
                    callmethodtoVerifiy();
                    isResponded=false;
                }
                setButtonStatus();
            }
        });
        btnNext.setOnClickListener(this);
        // Both modes show the same description text and differ only in the shown address and in
        // which value becomes userID.
        if (usingEmail) {
            tvDescription.setText(getResources().getString(R.string.text_for_otp));
            tvRegisteredNo.setText(registeredEmail);
            userID = registeredEmail;
        }else{
            tvDescription.setText(getResources().getString(R.string.text_for_otp));
            tvRegisteredNo.setText(mobileNumber);
            userID = mobileNumber;
        }
    }

    /**
     * Posts the phone number to the OTP endpoint; the answer comes back through onApiResponse or
     * onApiError, keyed by this URL.
     */
    private void resendVerificationCodeToMobile(String mobileNumber) {
        RequestManager.getInstance(this).performPOSTRequest("https://api.homeservices.example/api/public/ForgotPasswordWithOtp",
                new RequestHandler(this).prepareForgotPasswordWithOTPParams(mobileNumber), null, ForgotPassOtpActivity.this,
                GenericResponse.class);
    }
    private void resendVerificationCodeToEmail(String email_id) {
        RequestManager instance = RequestManager.getInstance(this);
        RequestHandler handler = new RequestHandler(this);
        // Only the email path shows a progress dialog while the request is sent.
        RequestManager.showCustomProgressDialog(getString(R.string.sending), true);
        instance.performPOSTRequest("https://api.homeservices.example/api/public/forgotPassword",
                handler.prepareForgotPassServiceParams(email_id), null, ForgotPassOtpActivity.this,
                GenericResponse.class);
    }

    /**
     * Method to join the entered digits into the verification code and send it for verification
     */
    private void callmethodtoVerifiy() {
        // All four fields must be non-empty, otherwise nothing is sent, for example when the
        // fourth digit is typed while an earlier field is still blank.
        if (!TextUtils.isEmpty(etFirstDigit.getText().toString())
                && !TextUtils.isEmpty(etSecondDigit.getText().toString()) && !TextUtils.isEmpty(etThirdDigit.getText().toString()) && !TextUtils.isEmpty(etFourthDigit.getText().toString())) {
            verificationCode = etFirstDigit.getText().toString() + etSecondDigit.getText().toString() +
                    etThirdDigit.getText().toString() + etFourthDigit.getText().toString();
            VerfyCode();
        }
    }

    private void VerfyCode() {
        // Posts userID together with the joined code, with an empty string as the first parameter.
        RequestManager.getInstance(this).performPOSTRequest("https://api.homeservices.example/api/public/verifyPhone",
                new RequestHandler(this).prepareGetVerifyCodeParams("", userID, verificationCode), null, ForgotPassOtpActivity.this,
                GenericResponse.class);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.anim_three, R.anim.anim_four);
    }

    /**
     * Method to handle the response
     */
    @Override
    public void onApiResponse(String url, GenericResponse response) {
        // Responses are routed by request URL, so each string here must match the one used when
        // posting.
        switch (url) {
            case "https://api.homeservices.example/api/public/verifyPhone":
                // Success hands userID, the code and ProfileData "Forgot" to the new password
                // screen and closes this one.
                Intent intent = new Intent(ForgotPassOtpActivity.this, ForgotpassNewPassActivity.class);
                intent.putExtra("USER_ID", userID);
                intent.putExtra("ProfileData", "Forgot");
                intent.putExtra("VERIFICATION_CODE", verificationCode);
                startActivity(intent);
                finish();
                isResponded=true;
                break;

            case "https://api.homeservices.example/api/public/ForgotPasswordWithOtp":
                // A successful resend starts a fresh two-minute countdown, and the link stays
                // disabled until it ends.
                startCounter();
                break;
            case "https://api.homeservices.example/api/public/forgotPassword":
                startCounter();
                break;
        }
    }

    /**
     * Method to handle the error response
     */
    @Override
    public void onApiError(String url, GenericResponse response) {
        switch (url) {
            // A failed verification clears the fields and resets isResponded so the user can
            // enter a new code.
            case "https://api.homeservices.example/api/public/verifyPhone":
                clearTextFields();
                isResponded=true;
                break;
            // A failed resend enables the link again for another try.
            case "https://api.homeservices.example/api/public/ForgotPasswordWithOtp":
            case "https://api.homeservices.example/api/public/forgotPassword":
                tvNotReceive.setEnabled(true);
                tvNotReceive.setTextColor(getResources().getColor(R.color.actionbar_color));
                break;
        }
    }

    /**
     * Method to take latest entered otp code
     *
     * @param editable  Editable value
     * @param currentET Current EditText
     */
    private void overwriteOTPCodeDigit(Editable editable, EditText currentET) {
        // The cursor position tells where the new character landed in a field that already held
        // one. Typing 7 after an existing 3 gives "37" with the cursor at 2, so the first
        // character is deleted, leaving "7". Typing 7 before it gives "73" with the cursor at 1,
        // so the second character is deleted. The delete re-enters the watcher, but the field then
        // holds one character and nothing more changes.
        int selectionPos = currentET.getSelectionStart();
        switch (selectionPos) {
            case 2:
                if (editable.length() > 1) {
                    editable.delete(0, 1);
                    Selection.setSelection(editable, editable.length());
                }
                break;
            case 1:
                if (editable.length() > 1) {
                    editable.delete(1, 2);
                    Selection.setSelection(editable, editable.length());
                }
                break;
        }
    }

    /**
     * Method to start count down timer
     */
    private void startCounter() {
        // Runs for 120000 ms and ticks every 1000 ms; each tick shows the time left, for example
        // 95000 ms as 01:35.
        CountDownTimer timer = new CountDownTimer(2 * 60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvCounter.setText(formatTime(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                // When the countdown ends it shows 00:00 and turns the resend link on in the
                // accent color.
                tvCounter.setText(formatTime(0));
                tvNotReceive.setEnabled(true);
                tvNotReceive.setTextColor(getResources().getColor(R.color.actionbar_color));
            }
        };
        timer.start();
    }

    /**
     * Method to format count of timer
     *
     * @param timeStamp Time stamp in milliseconds
     */
    private String formatTime(long timeStamp) {
        // The millisecond count is formatted as a date in GMT, so it reads as minutes and seconds
        // with no local time zone shift. Hours are not shown, which covers the two-minute range.
        DateFormat formatter = new SimpleDateFormat("mm:ss", Locale.getDefault());
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date resultdate = new Date(timeStamp);
        return formatter.format(resultdate);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.resend_button:
                // Next acts only on a complete code, checking the fields again even though the
                // button is disabled otherwise.
                if (isFullCode()){
                    // A verify that the fourth digit started and that is still pending is dropped,
                    // so one answer opens the next screen.
                    RequestManager.getInstance(this).cancelAllRequestsByUrl("https://api.homeservices.example/api/public/verifyPhone");
                    callmethodtoVerifiy();
                }
                break;
            case R.id.notRecive_Tv:
                sendVerificationCode();
                // The link is disabled and the fields cleared as soon as it is tapped, before any
                // response; without a network the link stays enabled for another try. Clearing
                // fires the watchers, which only disable Next.
                if (Utility.isNetworkAvailable(ForgotPassOtpActivity.this)) {
                    tvNotReceive.setEnabled(false);
                    tvNotReceive.setTextColor(getResources().getColor(R.color.gray));
                }
                clearTextFields();
                break;
        }
    }

    /*Method to resend the otp to the email or mobile number*/
    public void sendVerificationCode() {
        // Without a network nothing is sent and a network alert is shown instead.
        if (Utility.isNetworkAvailable(ForgotPassOtpActivity.this)) {
            if (usingEmail) {
                resendVerificationCodeToEmail(registeredEmail);
                // userID is set again to the channel just used, so the next verify posts the same
                // address or number that received the new code.
                userID = registeredEmail;
            } else {
                resendVerificationCodeToMobile(mobileNumber);
                userID = mobileNumber;
            }
        } else {
            alert.showNetworkAlert(ForgotPassOtpActivity.this);
        }
    }

    /**
     * Method to set button next status
     */
    private void setButtonStatus() {
        // Every watcher calls this after each edit, so the button follows the fields, including
        // after they are cleared.
        if (isFullCode()) {
            btnNext.setEnabled(true);
            btnNext.setBackground(getResources().getDrawable(R.drawable.sign_up_button));
        } else {
            btnNext.setEnabled(false);
            btnNext.setBackgroundColor(getResources().getColor(R.color.gray));
        }
    }

    /**
     * Method to check all code digits are filled or not
     *
     * @return status of completed code
     */
    private boolean isFullCode() {
        // Only emptiness is checked; the characters in each field are not inspected here.
        return !etFirstDigit.getText().toString().isEmpty()
                && !etSecondDigit.getText().toString().isEmpty()
                && !etThirdDigit.getText().toString().isEmpty()
                && !etFourthDigit.getText().toString().isEmpty();
    }

    /**
     * Method to clear all
     * OTP text fields and make first field into focus
     */
    private void clearTextFields() {
        // Focus is put back on the first field explicitly, because the watchers move focus only
        // forward and only when a field has text.
        etFirstDigit.setText(null);
        etSecondDigit.setText(null);
        etThirdDigit.setText(null);
        etFourthDigit.setText(null);
        etFirstDigit.requestFocus();
    }
}
