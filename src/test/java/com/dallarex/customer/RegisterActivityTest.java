/*
 * Covers sign-up. RegisterActivity's form, the terms box and a number-confirmation dialog lead to
 * ConfirmNumber, where the code the server sent by SMS is typed. codeScreen fills the form for a
 * new mobile and returns that screen. The tests then type the right code or a wrong one, or offer
 * the seed customer's mobile and email and expect a refusal. Success is read from a new
 * SessionManager and from a fresh sign-in with the new credentials.
 */
package com.dallarex.customer;

import static com.dallarex.customer.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.design.widget.TextInputLayout;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dallarex.customer.utility.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Register with the code sent to the phone. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest extends AppTest {
    private static final String NEW_MOBILE = "01112223334";
    private RegisterActivity register;

    @Before
    public void screen() throws Exception {
        control("reset", "");
        grantAll();
        register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
    }

    private EditText field(int id) {
        return register.findViewById(id);
    }

    /** Fills the form, accepts the terms and confirms the number: the code screen opens. */
    private ConfirmNumber codeScreen() throws Exception {
        field(R.id.name_editText).setText("Mona Adel");
        field(R.id.email_editText).setText("mona@example.com");
        field(R.id.mobile_editText).setText(NEW_MOBILE);
        field(R.id.pasword_editText).setText("secret12");
        ((CheckBox) register.findViewById(R.id.terms_condition_checkBox)).setChecked(true);
        register.findViewById(R.id.register_btn).performClick();
        // The confirmation dialog's positive button moves on to the code screen, which is awaited
        // for up to 20 s.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return next(20_000);
    }

    @Test
    public void registersWithTheSmsCodeAndIsSignedIn() throws Exception {
        ConfirmNumber confirm = codeScreen();
        // The number is shown with the country prefix: "01112223334" drops its leading 0 and gains
        // +20, giving "+201112223334".
        assertEquals("+20" + NEW_MOBILE.substring(1), ((TextView) confirm.findViewById(R.id.tv_registered_no)).getText().toString());
        typeCode(confirm, smsCode(NEW_MOBILE));
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        assertTrue(idleUntil(session::isLogin, 20_000));
        // At this point the latest dialog is the progress dialog showing the signing-up message.
        assertEquals(confirm.getString(R.string.singingup), shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
        assertTrue(next(20_000) instanceof MenuActivity);
        assertFalse(session.getSession().isEmpty());
        // A fresh sign-in with the new mobile and password must reach MenuActivity, so the account
        // exists on the server and not only in the session.
        assertEquals(MenuActivity.class.getName(), signIn(NEW_MOBILE, "secret12").getComponent().getClassName());
    }

    @Test
    public void wrongCodeIsRefusedAndTheDigitsCleared() throws Exception {
        ConfirmNumber confirm = codeScreen();
        String code = smsCode(NEW_MOBILE);
        // Adds one to the first digit, wrapping 9 to 0, so the code is always wrong: "4821"
        // becomes "5821" and "9043" becomes "0043".
        typeCode(confirm, (char) ('0' + (code.charAt(0) - '0' + 1) % 10) + code.substring(1));
        assertEquals("The verification code is not correct", alert(20_000));
        // After the refusal, the first digit field is emptied and no session is stored.
        assertEquals("", ((EditText) confirm.findViewById(R.id.et_first_digit)).getText().toString());
        assertFalse(new SessionManager(confirm).isLogin());
    }

    @Test
    public void takenMobileAndEmailAreRefused() throws Exception {
        TextInputLayout mobileLayout = register.findViewById(R.id.mobile_layout), emailLayout = register.findViewById(R.id.email_layout);
        // Taken values are checked when focus leaves the field. The mobile is typed and focus
        // moves to email; then the email is typed and focus moves to password. Each refused field
        // is cleared, and the error appears on its layout.
        field(R.id.mobile_editText).requestFocus();
        field(R.id.mobile_editText).setText(MOBILE);
        field(R.id.email_editText).requestFocus();
        assertTrue(idleUntil(() -> field(R.id.mobile_editText).getText().length() == 0, 20_000));
        assertEquals("This mobile number is already registered", String.valueOf(mobileLayout.getError()));
        field(R.id.email_editText).requestFocus();
        field(R.id.email_editText).setText("demo@example.com");
        field(R.id.pasword_editText).requestFocus();
        assertTrue(idleUntil(() -> field(R.id.email_editText).getText().length() == 0, 20_000));
        assertEquals("This email is already registered", String.valueOf(emailLayout.getError()));
    }
}
