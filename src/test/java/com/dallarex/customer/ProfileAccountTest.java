/*
 * Drives the account actions of a signed-in MenuActivity opened straight at the profile: changing
 * the password in ForgotpassNewPassActivity, signing out, and being signed out when the server
 * ends the session. Every test starts from a reset server, a fresh process, granted permissions
 * and a location fix. Outcomes are read from toasts, alerts, the next started activity and a new
 * SessionManager over the application context.
 */
package com.dallarex.customer;

import static com.dallarex.customer.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.dallarex.customer.activity.IntroActivity;
import com.dallarex.customer.connection.SocketDataHandler;
import com.dallarex.customer.utility.SessionManager;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Change password and sign out, from the profile; the forced sign-out of a stale session. */
@RunWith(RobolectricTestRunner.class)
public class ProfileAccountTest extends AppTest {
    private MenuActivity menu;

    /**
     * The reset and fresh process come before the sign-in, so it runs with the seed credentials
     * against clean state. The extra load_fragment_position 6 opens the menu on the profile.
     */
    @Before
    public void signedInAtTheProfile() throws Exception {
        control("reset", "");
        freshProcess();
        grantAll();
        fix(LAT, LNG);
        menu = Robolectric.buildActivity(MenuActivity.class, signIn(MOBILE, PASSWORD).putExtra("load_fragment_position", 6)).setup().get();
    }

    /**
     * Waits up to 20 s for the change screen. It types the old password and the new one twice, so
     * the confirmation always matches, then submits. It returns without waiting for the server,
     * and each caller checks the outcome.
     */
    private ForgotpassNewPassActivity changePassword(String old, String fresh) throws Exception {
        menu.findViewById(R.id.tv_change_password).performClick();
        ForgotpassNewPassActivity change = next(20_000);
        ((EditText) change.findViewById(R.id.etoldpass)).setText(old);
        ((EditText) change.findViewById(R.id.etPassword)).setText(fresh);
        ((EditText) change.findViewById(R.id.etConfirmPass)).setText(fresh);
        change.findViewById(R.id.submit).performClick();
        return change;
    }

    private static SessionManager session() {
        return new SessionManager(RuntimeEnvironment.getApplication());
    }

    @Test
    public void changesThePasswordAgainAndAgain() throws Exception {
        ForgotpassNewPassActivity change = changePassword(PASSWORD, "fresh123");
        assertTrue(idleUntil(change::isFinishing, 20_000));
        assertEquals(change.getString(R.string.passwordreset), ShadowToast.getTextOfLatestToast());
        // The second change gives the first new password as the old one, so it passes only if the
        // first change reached the server. Signing in with the last password must then reach
        // MenuActivity.
        ForgotpassNewPassActivity again = changePassword("fresh123", "fresh456");
        assertTrue(idleUntil(again::isFinishing, 20_000));
        assertEquals(MenuActivity.class.getName(), signIn(MOBILE, "fresh456").getComponent().getClassName());
    }

    @Test
    public void wrongOldPasswordIsRefused() throws Exception {
        ForgotpassNewPassActivity change = changePassword("not-mine", "fresh123");
        // The refusal comes as an alert, and the change screen must stay open for another try.
        assertEquals(change.getString(R.string.pas_not_match_old), alert(5_000));
        assertFalse(change.isFinishing());
    }

    @Test
    public void signsOutToTheSplashAndIntroWithTheSessionCleared() throws Exception {
        SocketDataHandler socketData = new SocketDataHandler(RuntimeEnvironment.getApplication());
        // Before sign-out, the socket payload carries the session's customer id under cid, which
        // gives the later check that cid is gone its meaning.
        assertEquals(session().getCustomerId(), socketData.prepareUpdateCustomerRequestData().getString("cid"));
        menu.findViewById(R.id.tv_sign_out).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(next(20_000) instanceof SplashActivity);
        assertFalse(session().isLogin());
        assertEquals("", session().getSession());
        session().setJobLatitude("");
        JSONObject payload = socketData.prepareUpdateCustomerRequestData();
        assertFalse(payload.has("cid"));
        assertEquals("", payload.getString("email"));
        fix(LAT, LNG);
        assertTrue(next(20_000) instanceof IntroActivity);
    }

    @Test
    public void staleSessionIsSignedOutAfterTheServersMessage() throws Exception {
        // Signs the same customer in directly over HTTP, outside the app, with the seed mobile and
        // password form-encoded in the body.
        HttpURLConnection elsewhere = (HttpURLConnection) new URL("https://api.service-app.example/api/public/slaveLogin").openConnection();
        elsewhere.setDoOutput(true);
        try (OutputStream out = elsewhere.getOutputStream()) {
            out.write(("ent_email=" + MOBILE + "&ent_password=" + PASSWORD).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, elsewhere.getResponseCode());
        // The password change only serves to send an authenticated request that draws the server's
        // message. The resulting dialog can't be cancelled, only confirmed.
        changePassword(PASSWORD, "fresh123");
        assertEquals("Your session has ended, please sign in again", alert(20_000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(next(20_000) instanceof SplashActivity);
        assertFalse(session().isLogin());
    }
}
