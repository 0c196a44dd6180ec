package com.dallarex.customer;

import static com.dallarex.customer.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J4: a forgotten password is reset by mobile or by email, and signing in takes the new one. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPwdActivityTest extends AppTest {

    @Before
    public void reset() throws Exception {
        control("reset", "");
    }

    private void resetThrough(String login) throws Exception {
        ForgotPwdActivity forgot = Robolectric.buildActivity(ForgotPwdActivity.class).setup().get();
        ((EditText) forgot.findViewById(R.id.etPass)).setText(login);
        forgot.findViewById(R.id.submit).performClick();
        ForgotPassOtpActivity otp = next(20_000);
        typeCode(otp, smsCode(login));
        ForgotpassNewPassActivity newPass = next(20_000);
        ((EditText) newPass.findViewById(R.id.etPassword)).setText("fresh123");
        ((EditText) newPass.findViewById(R.id.etConfirmPass)).setText("fresh123");
        newPass.findViewById(R.id.submit).performClick();
        assertTrue(idleUntil(newPass::isFinishing, 20_000));
        assertEquals(newPass.getString(R.string.passwordreset), ShadowToast.getTextOfLatestToast());
        assertEquals(MenuActivity.class.getName(), signIn(MOBILE, "fresh123").getComponent().getClassName());
    }

    @Test
    public void resetsByMobile() throws Exception {
        resetThrough(MOBILE);
    }

    @Test
    public void resetsByEmail() throws Exception {
        resetThrough("demo@example.com");
    }
}
