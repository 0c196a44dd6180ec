/*
 * Each test starts from a server reset and a fresh login screen, and fills the mobile and password
 * fields through the private signIn. One test checks a good sign-in: the main screen opens, the
 * session and password are stored, and with remember ticked a new login screen refills both
 * fields. The others check the server's wrong-password alert, and check that empty or malformed
 * fields are refused on the screen with neither an alert nor a new screen.
 */
package com.dallarex.customer;

import static com.dallarex.customer.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.EditText;

import com.dallarex.customer.model.LoginResponse;
import com.dallarex.customer.utility.SessionManager;
import com.veltenia.connection.ResponseHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Sign in with mobile and password. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTest {
    /**
     * Set anew by screen() before every test, so each test types into its own login screen.
     */
    private LoginActivity login;
    private EditText mobile, password;

    @Before
    public void screen() throws Exception {
        control("reset", "");
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        mobile = login.findViewById(R.id.username_edittext);
        password = login.findViewById(R.id.etPassword);
    }

    /**
     * Within this class, calls to signIn reach this method. It types into the current screen's
     * fields and taps login without waiting for a reply.
     */
    private void signIn(String number, String pass) {
        mobile.setText(number);
        password.setText(pass);
        login.findViewById(R.id.btnLogin).performClick();
    }

    @Test
    public void signsInStoresSessionAndRemembersTheForm() throws Exception {
        ((CheckBox) login.findViewById(R.id.ivCheckbox)).setChecked(true);
        signIn(MOBILE, PASSWORD);
        assertTrue(next(20_000) instanceof MenuActivity);
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        assertTrue(session.isLogin());
        assertFalse(session.getSession().isEmpty());
        // The typed password is kept in the session as the old password.
        assertEquals(PASSWORD, session.getOldpassword());
        // A second login screen, opened with no extras, has to take both values from what was
        // remembered.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MOBILE, ((EditText) again.findViewById(R.id.username_edittext)).getText().toString());
        assertEquals(PASSWORD, ((EditText) again.findViewById(R.id.etPassword)).getText().toString());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        signIn(MOBILE, "wrong-one");
        assertEquals("The password is not correct", alert(20_000));
        // After the refusal, the password field is cleared while the mobile field keeps its text.
        assertEquals("", password.getText().toString());
        assertFalse(new SessionManager(login).isLogin());
        // An empty reply body is dropped as malformed, with no callback.
        new ResponseHandler(login).parseApiResponseWithErrorHandling("https://api.service-app.example/api/public/slaveLogin", "", login, LoginResponse.class);
        assertFalse(new SessionManager(login).isLogin());
    }

    @Test
    public void emptyOrMalformedFieldsAreRefusedOnTheScreen() throws Exception {
        signIn("", PASSWORD);
        assertEquals(login.getString(R.string.entermobilenumber), mobile.getError());
        // A ten-digit number is refused just like the one with a letter below it, while MOBILE
        // passes the same check.
        signIn("1001234567", PASSWORD);
        assertEquals(login.getString(R.string.mobile_invalid), mobile.getError());
        signIn("0100123456a", PASSWORD);
        assertEquals(login.getString(R.string.mobile_invalid), mobile.getError());
        signIn(MOBILE, "");
        assertEquals(login.getString(R.string.password_mandatory), password.getError());
        // The condition never holds, so this runs the looper for a full second and lets any late
        // alert or screen start show up in the checks below.
        idleUntil(() -> false, 1000);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
