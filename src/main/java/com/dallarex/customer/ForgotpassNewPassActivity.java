/*
 * Sets a new password in one of two modes, chosen by the "ProfileData" extra: "Profile" means a
 * logged-in user changing it, and any other value completes a forgot-password flow using the user
 * ID and verification code passed as extras. intialize reads the extras, styles the fields and
 * attaches one of two submit listeners. Each listener validates the inputs, then calls submitPass
 * or changePasswordForLoggedInUser, which post through RequestManager with this activity as the
 * listener. onApiResponse reports success and closes the screen; after a change it also stores the
 * new password in SessionManager as the one later changes are checked against.
 */
package com.dallarex.customer;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veltenia.connection.GenericResponse;
import com.veltenia.connection.RequestManager;
import com.veltenia.connection.UIOnResponseListener;
import com.dallarex.customer.base.BaseActivity;
import com.dallarex.customer.connection.RequestHandler;
import com.dallarex.customer.utility.Alerts;
import com.dallarex.customer.utility.SessionManager;
import com.dallarex.customer.utility.Utility;

public class ForgotpassNewPassActivity extends BaseActivity implements UIOnResponseListener {
    private TextInputLayout oldPassword, newPassword, confirmPassword;
    Button submit;
    /**
     * Read from the launching intent's extras: comingFrom selects the mode, and userID and
     * verificationCode are sent only in forgot-password mode.
     */
    private String userID, comingFrom, verificationCode;
    EditText etConfirmPass, etPassword,etoldpass;
    Alerts alerts;
    SessionManager manager;

    protected void onCreate(Bundle bundle) {
        // The no-title window feature must be requested before any content is set, so it comes
        // ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(bundle);
        overridePendingTransition(R.anim.side_slide_out, R.anim.side_slide_in);
        setContentView(R.layout.set_new_password);
        // Both helpers are created before intialize, because the click listeners it attaches use
        // them.
        alerts=new Alerts(this);
        manager=new SessionManager(this);
        intialize();
    }

    private void intialize() {
        // Each extra falls back to an empty string when its key is absent.
        if (getIntent().getExtras() != null) {
            this.userID = getIntent().getExtras().getString("USER_ID", "");
            this.comingFrom = getIntent().getExtras().getString("ProfileData", "");
            this.verificationCode = getIntent().getExtras().getString("VERIFICATION_CODE", "");
        }
        this.oldPassword = findViewById(R.id.old_pass);
        this.newPassword = findViewById(R.id.new_pass);
        this.confirmPassword = findViewById(R.id.confirm_pass);
        this.oldPassword.setTypeface(ResourcesCompat.getFont(this,R.font.font_droid));
        this.newPassword.setTypeface(ResourcesCompat.getFont(this,R.font.font_droid));
        this.confirmPassword.setTypeface(ResourcesCompat.getFont(this,R.font.font_droid));
        this.etConfirmPass = (EditText) findViewById(R.id.etConfirmPass);
        this.etPassword = (EditText) findViewById(R.id.etPassword);
        this.etoldpass= (EditText) findViewById(R.id.etoldpass);
        this.submit = (Button) findViewById(R.id.submit);
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.fframelayt);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.login_back_icon_off);
            getSupportActionBar().setTitle("");
            // Hides the soft keyboard before leaving, then goes through onBackPressed so the exit
            // animation matches a hardware back press.
            toolbar.setNavigationOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    Utility.hideSoftKeyboard(ForgotpassNewPassActivity.this);
                    ForgotpassNewPassActivity.this.onBackPressed();
                }
            });

        }
        frameLayout.setVisibility(View.VISIBLE);
        TextView textViewToolbar = (TextView) findViewById(R.id.toolbarhometxv);
        // Only profile mode shows the old-password field; both modes show the new-password field.
        if (this.comingFrom.equals("Profile")) {
            textViewToolbar.setText(getResources().getString(R.string.changepassword));
            etPassword.setVisibility(View.VISIBLE);
            etoldpass.setVisibility(View.VISIBLE);
        } else {
            textViewToolbar.setText(getResources().getString(R.string.forgotpassword));
            etPassword.setVisibility(View.VISIBLE);
            etoldpass.setVisibility(View.GONE);
        }
        textViewToolbar.setVisibility(View.VISIBLE);
        if (this.comingFrom.equals("Profile")) {
            // Profile-mode checks run in order, and each failure shows its own alert and stops.
            // The checks are: old password present; old password equal to the one SessionManager
            // holds from the last login or change; new password present and at least 6 characters;
            // confirmation present; confirmation equal to the new password. For example, a new
            // password of "abc12" (5 characters) stops at the length alert.
            this.submit.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {

                    if (!etoldpass.getText().toString().isEmpty()){
                        if (etoldpass.getText().toString().equals(manager.getOldpassword())){
                            if (!etPassword.getText().toString().isEmpty()) {
                                if (etPassword.getText().toString().length() < 6) {
                                    alerts.problemLoadingAlert(ForgotpassNewPassActivity.this, getString(R.string.passwordcontain));
                                } else if (!etConfirmPass.getText().toString().trim().isEmpty()) {
                                    if (etPassword.getText().toString().equals(etConfirmPass.getText().toString())) {
                                        changePasswordForLoggedInUser();
                                    } else {
                                        alerts.problemLoadingAlert(ForgotpassNewPassActivity.this, getResources().getString(R.string.pas_no_match));
                                    }
                                } else {
                                    alerts.problemLoadingAlert(ForgotpassNewPassActivity.this, getResources().getString(R.string.reEnteredpass));
                                }
                            }else {
                                alerts.problemLoadingAlert(ForgotpassNewPassActivity.this, getResources().getString(R.string.password_sould_not_empty));
                            }
                        }else {
                            alerts.problemLoadingAlert(ForgotpassNewPassActivity.this, getResources().getString(R.string.pas_not_match_old));
                        }

                    }else {
                        alerts.problemLoadingAlert(ForgotpassNewPassActivity.this, getResources().getString(R.string.password_sould_not_empty));
                    }
                }

            });
            // Returning here keeps the forgot-password listener below from replacing the profile
            // one.
            return;
        }
        // Forgot-password mode runs the same checks as profile mode, minus the two old-password
        // checks.
        this.submit.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if(!etPassword.getText().toString().isEmpty()){
                    if (etPassword.getText().toString().length()<6){
                        alerts.problemLoadingAlert(ForgotpassNewPassActivity.this, getString(R.string.passwordcontain));
                    }else{
                        if(!etConfirmPass.getText().toString().trim().isEmpty()){
                            if (etPassword.getText().toString().equals(etConfirmPass.getText().toString())){
                                submitPass();
                            }else{
                                alerts.problemLoadingAlert(ForgotpassNewPassActivity.this, getResources().getString(R.string.pas_no_match));
                            }
                        }else {
                            alerts.problemLoadingAlert(ForgotpassNewPassActivity.this, getResources().getString(R.string.reEnteredpass));
                        }
                    }

                }else{
                    alerts.problemLoadingAlert(ForgotpassNewPassActivity.this, getResources().getString(R.string.password_sould_not_empty));
                }

            }

        });
    }


    /**
     * Sends the user ID, the confirmation text (equal to the new password once validation passes)
     * and the verification code. The reply arrives in onApiResponse or onApiError under this URL.
     */
    private void submitPass() {
        RequestManager.getInstance(this).performPOSTRequest("https://api.service-app.example/api/public/updatePasswordForUser", new RequestHandler(this).prepareSubmitPassParams(this.userID, this.etConfirmPass.getText().toString(), this.verificationCode), null, this, GenericResponse.class);
    }

    /**
     * Sends the typed old password together with the new one; on success, onApiResponse stores the
     * new one locally.
     */
    private void changePasswordForLoggedInUser() {
        RequestManager.getInstance(this).performPOSTRequest("https://api.service-app.example/api/public/changePassword", new RequestHandler(this).prepareChangePasswordParams(etoldpass.getText().toString(), this.etConfirmPass.getText().toString()), null, this, GenericResponse.class);
    }

    /**
     * Finishes directly instead of calling super, so the exit animation set right after it
     * applies.
     */
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.anim_three, R.anim.anim_four);
    }

    /**
     * Matches the request by exact URL string, so these strings must stay identical to the ones
     * used in submitPass and changePasswordForLoggedInUser. Both successes show the same toast and
     * close the screen; any other URL is ignored.
     */
    public void onApiResponse(String url, GenericResponse genericResponse) {
        int urlIndex = -1;
        if (url.equals("https://api.service-app.example/api/public/updatePasswordForUser")) {
            urlIndex = 0;
        } else if (url.equals("https://api.service-app.example/api/public/changePassword")) {
            urlIndex = 1;
            // Saving the confirmation as the old password lets the next profile-mode change
            // validate against it.
            manager.setOldpassword(etConfirmPass.getText().toString());
        }
        switch (urlIndex) {
            case 0:
            case 1:
                Toast.makeText(this, getResources().getString(R.string.passwordreset), Toast.LENGTH_SHORT).show();
                finish();
                overridePendingTransition(R.anim.anim_three, R.anim.anim_four);
                return;
            default:
                return;
        }
    }

    /**
     * Nothing is done on failure, so the screen stays open with its inputs as typed.
     */
    public void onApiError(String url, GenericResponse genericResponse) {
    }
}
