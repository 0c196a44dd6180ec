/*
 * Walks a password reset from the request screen through the code screen to the new-password
 * screen, once for a mobile number and once for an email, then signs in with the new password. A
 * third test checks that the code screen's resend link stays usable when there is no network. The
 * server is reset before each test, so a password changed by one test does not carry into the
 * next.
 */
package com.dallarex.customer;

import static com.dallarex.customer.AppDriver.*;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** A forgotten password is reset by mobile or by email, and signing in takes the new one. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPwdActivityTest extends AppTest {

    @Before
    public void reset() throws Exception {
        // Puts the server back to its seed state, since a reset test changes the stored password.
        control("reset", "");
    }

    private void resetThrough(String login) throws Exception {
        ForgotPwdActivity forgot = Robolectric.buildActivity(ForgotPwdActivity.class).setup().get();
        ((EditText) forgot.findViewById(R.id.etPass)).setText(login);
        forgot.findViewById(R.id.submit).performClick();
        ForgotPassOtpActivity otp = next(20_000);
        // Reads back the code sent for this login and types it in; the tap on resend_button then
        // has to move on to the new-password screen.
        typeCode(otp, smsCode(login));
        otp.findViewById(R.id.resend_button).performClick();
        ForgotpassNewPassActivity newPass = next(20_000);
        // The condition never holds, so this just lets queued work run for the full second, and a
        // late second start would be caught below.
        idleUntil(() -> false, 1_000);
        // next() has taken the new-password screen, so any further start here means that screen
        // was opened again.
        assertNull("the new password screen opened twice", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ((EditText) newPass.findViewById(R.id.etPassword)).setText("fresh123");
        ((EditText) newPass.findViewById(R.id.etConfirmPass)).setText("fresh123");
        newPass.findViewById(R.id.submit).performClick();
        assertTrue(idleUntil(newPass::isFinishing, 20_000));
        assertEquals(newPass.getString(R.string.passwordreset), ShadowToast.getTextOfLatestToast());
        // The new password has to work: signing in with it must land on the main screen.
        assertEquals(MenuActivity.class.getName(), signIn(MOBILE, "fresh123").getComponent().getClassName());
    }

    @Test
    public void resetsByMobile() throws Exception {
        resetThrough(MOBILE);
    }

    @Test
    public void resetsByEmail() throws Exception {
        // An email typed into the same field has to take the same path as a mobile number.
        resetThrough("demo@example.com");
    }

    @Test
    public void resendWithoutANetworkLeavesTheLinkForAnotherTry() throws Exception {
        ForgotPwdActivity forgot = Robolectric.buildActivity(ForgotPwdActivity.class).setup().get();
        ((EditText) forgot.findViewById(R.id.etPass)).setText(MOBILE);
        forgot.findViewById(R.id.submit).performClick();
        ForgotPassOtpActivity otp = next(20_000);
        // Runs two minutes of main-thread time, after which the link is expected to be enabled.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(2));
        TextView link = otp.findViewById(R.id.notRecive_Tv);
        assertTrue(link.isEnabled());
        ConnectivityManager cm = otp.getSystemService(ConnectivityManager.class);
        // Both Wi-Fi and mobile are reported disconnected, so the screen sees no network of either
        // kind.
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE})
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        link.performClick();
        // With no network, the tap must leave the link enabled, so the person can tap it again
        // later.
        assertTrue(link.isEnabled());
    }
}
