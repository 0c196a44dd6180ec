/*
 * Collects an email or phone number to start a password reset. Submit treats digits-only input as
 * a phone number, strips one leading zero and posts it to the OTP endpoint; any other input must
 * pass email validation and is posted to the email endpoint behind a progress dialog. A successful
 * response opens the code screen with a MOBILE_NUMBER or EMAIL extra and closes this screen.
 * Submit is disabled on tap and re-enabled on each path that sends nothing, and again by the
 * response and error handlers.
 */
package com.dallarex.customer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltenia.connection.GenericResponse;
import com.veltenia.connection.RequestManager;
import com.veltenia.connection.UIOnResponseListener;
import com.dallarex.customer.base.BaseActivity;
import com.dallarex.customer.connection.RequestHandler;
import com.dallarex.customer.utility.SessionManager;
import com.dallarex.customer.utility.Utility;
import com.dallarex.customer.utility.Validator;

/**
 * Screen to request a password reset code by email or phone number
 */
public class ForgotPwdActivity extends BaseActivity implements View.OnClickListener, UIOnResponseListener {
    private EditText etEmailOrPhone;
    private Validator validator;
    private Button btnSubmit;
    FrameLayout fframelayt;
    SessionManager manager;
    /**
     * Phone number with one leading zero removed; it is sent to the OTP endpoint and forwarded as
     * MOBILE_NUMBER on success.
     */
    String mobileNumberWithoutZero;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.side_slide_out, R.anim.side_slide_in);
        setContentView(R.layout.forgot_password);
        manager = new SessionManager(ForgotPwdActivity.this);
        intialize();
    }

    private void intialize() {
        validator = new Validator();
        etEmailOrPhone = (EditText) findViewById(R.id.etPass);
        btnSubmit = (Button) findViewById(R.id.submit);
        btnSubmit.setEnabled(true);
        TextView tvHeader1 = (TextView) findViewById(R.id.tvHeader1);
        TextView tvDescription = (TextView) findViewById(R.id.tvDescription);
        RelativeLayout countryPicker = (RelativeLayout) findViewById(R.id.countryPicker);
        fframelayt=(FrameLayout) findViewById(R.id.fframelayt);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if(toolbar !=null){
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
        TextView toolbarhomtv=(TextView)findViewById(R.id.toolbarhometxv);
        toolbarhomtv.setText(getResources().getString(R.string.forgotpassword));
        toolbarhomtv.setVisibility(View.VISIBLE);
        // Derived from whatever text the field holds at setup; onClick recomputes it before any
        // phone request.
        if(etEmailOrPhone.getText().toString().length()>0)
        {
            if(etEmailOrPhone.getText().toString().charAt(0)=='0'){
                mobileNumberWithoutZero=etEmailOrPhone.getText().toString().substring(1); }
            else{ mobileNumberWithoutZero=etEmailOrPhone.getText().toString();}
        }
        btnSubmit.setOnClickListener(this);
        countryPicker.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                // Submit is disabled at once so further taps are ignored while the input is
                // checked and sent.
                btnSubmit.setEnabled(false);
                if (!etEmailOrPhone.getText().toString().isEmpty()) {
                    if (Utility.isNetworkAvailable(ForgotPwdActivity.this)) {
                        // Input made only of digits is treated as a phone number, and any other
                        // character, such as + or @, routes to email validation. For example
                        // "0712" is sent as "712", while "712" is sent unchanged.
                        if(TextUtils.isDigitsOnly(etEmailOrPhone.getText()))
                        {
                            if(etEmailOrPhone.getText().toString().charAt(0)=='0'){
                                mobileNumberWithoutZero=etEmailOrPhone.getText().toString().substring(1); }
                            else{ mobileNumberWithoutZero=etEmailOrPhone.getText().toString();}
                            forgotPasswordWithPhone();
                        }else{
                            validateEmail();
                        }
                    } else {
                        btnSubmit.setEnabled(true);
                        Utility.ShowAlert(getResources().getString(R.string.network_alert_message), ForgotPwdActivity.this);
                    }
                }else {
                    btnSubmit.setEnabled(true);
                    Utility.ShowAlert(getResources().getString(R.string.enteremailorphone), ForgotPwdActivity.this);
                }
                break;
        }
    }

    private void forgotPasswordWithPhone() {
        RequestManager.getInstance(this).performPOSTRequest("https://api.homeservices.example/api/public/ForgotPasswordWithOtp",
                new RequestHandler(this).prepareForgotPasswordWithOTPParams(mobileNumberWithoutZero), null, ForgotPwdActivity.this,
                GenericResponse.class);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.anim_three, R.anim.anim_four);
    }
    /**
     * Method Email validation
     */
    private void validateEmail() {
        boolean isValid = true;
        // An invalid email shows an inline error and re-enables Submit without sending anything.
        if (!validator.emailId_status(etEmailOrPhone.getText().toString())) {
            etEmailOrPhone.setError(getResources().getString(R.string.email_invalid));
            isValid = false;
            btnSubmit.setEnabled(true);
        }
        if (isValid) {
            forgotPasswordWithEmail(etEmailOrPhone.getText().toString());

        }
    }
    private void forgotPasswordWithEmail(String email) {
        RequestManager instance = RequestManager.getInstance(this);
        RequestHandler handler = new RequestHandler(this);
        // A progress dialog is shown only for the email request.
        RequestManager.showCustomProgressDialog(getString(R.string.sending), true);
        instance.performPOSTRequest("https://api.homeservices.example/api/public/forgotPassword",
                handler.prepareForgotPassServiceParams(email), null, ForgotPwdActivity.this,
                GenericResponse.class);

    }
    /**
     * Method to handle the response
     */
    @Override
    public void onApiResponse(String url, GenericResponse response) {
        // Responses are routed by URL. The email extra is read from the field here, before the
        // field is cleared below.
        switch (url) {
            case "https://api.homeservices.example/api/public/ForgotPasswordWithOtp":
                Intent intent = new Intent(ForgotPwdActivity.this, ForgotPassOtpActivity.class);
                intent.putExtra("MOBILE_NUMBER", mobileNumberWithoutZero);
                startActivity(intent);
                finish();
                break;
            case "https://api.homeservices.example/api/public/forgotPassword":
                Intent forgotIntent = new Intent(ForgotPwdActivity.this, ForgotPassOtpActivity.class);
                forgotIntent.putExtra("EMAIL", etEmailOrPhone.getText().toString());
                startActivity(forgotIntent);
                finish();
                break;

        }
        // This reset runs after either branch, so the field is emptied only once its value is
        // already in the intent.
        etEmailOrPhone.setText("");
        btnSubmit.setEnabled(true);
    }

    /**
     * Method to handle the error response
     */
    @Override
    public void onApiError(String url, GenericResponse response) {
        // Either request failing clears the inline error and allows another submit.
        switch (url) {
            case "https://api.homeservices.example/api/public/forgotPassword":
            case "https://api.homeservices.example/api/public/ForgotPasswordWithOtp":
                etEmailOrPhone.setError(null);
                btnSubmit.setEnabled(true);
                break;
        }
    }

}
