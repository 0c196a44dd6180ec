/*
 * Builds the notification screen from a push intent carrying a message, a status code and booking
 * 1003. It taps OK on the dialog the screen shows and reads the next activity that was started.
 * Codes 5 and 7 open the booking status screen with the booking's data, 10 and 300 open the main
 * screen on the history tab, and 23 signs the customer out and opens the splash screen. The class
 * uses no server state, so it needs no reset.
 */
package com.dallarex.customer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import com.dallarex.customer.activity.BookingStatusActivity;
import com.dallarex.customer.utility.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** A tapped notification shows its message, and OK opens the screen its code names. */
@RunWith(RobolectricTestRunner.class)
public class NotificationHandlerActivityTest {

    /**
     * Adds extra with value only when extra is non-null; otherwise the intent carries just the
     * three fixed extras.
     */
    private Intent tap(String code, String extra, String value) {
        Intent push = new Intent(RuntimeEnvironment.getApplication(), NotificationHandlerActivity.class)
                .putExtra("message", "Booking news").putExtra("appointment_status_code", code)
                .putExtra("appointment_id", "1003");
        if (extra != null) push.putExtra(extra, value);
        Robolectric.buildActivity(NotificationHandlerActivity.class, push).setup();
        // Each call builds a new screen, so the latest dialog is the one that screen just showed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so that the start made by the OK tap is recorded before it is read.
        shadowOf(getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void eachCodeOpensItsScreen() {
        // prolat holds "lat,lng"; the status screen must get the part after the comma, 31.33 here,
        // as the longitude.
        Intent status = tap("5", "prolat", "30.05,31.33");
        assertEquals(BookingStatusActivity.class.getName(), status.getComponent().getClassName());
        assertEquals("1003", status.getStringExtra("appointment_id"));
        assertEquals("5", status.getStringExtra("appointment_status_code"));
        assertEquals("31.33", status.getStringExtra("appointment_longitude"));
        assertEquals("7", tap("7", null, null).getStringExtra("appointment_status_code"));
        for (String code : new String[] {"10", "300"}) {
            Intent history = tap(code, null, null);
            assertEquals(MenuActivity.class.getName(), history.getComponent().getClassName());
            // Both extras must be 2: the history position and its tab. A missing extra would read
            // as the default 0 and fail.
            assertEquals(2, history.getIntExtra("load_fragment_position", 0));
            assertEquals(2, history.getIntExtra("load_history_tab", 0));
        }
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        // Marks the customer as signed in first, so that the sign-out caused by code 23 can be
        // seen.
        session.setIsLogin(true);
        assertEquals(SplashActivity.class.getName(), tap("23", null, null).getComponent().getClassName());
        assertFalse(session.isLogin());
    }
}
