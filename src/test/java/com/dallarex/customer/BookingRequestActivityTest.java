package com.dallarex.customer;

import static android.os.Looper.getMainLooper;
import static com.dallarex.customer.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.dallarex.customer.activity.BookingRequestActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J17: a saved booking sent again is offered to the providers near it, who accept or reject it. */
@RunWith(RobolectricTestRunner.class)
public class BookingRequestActivityTest extends AppTest {

    @Before
    public void phone() throws Exception {
        control("reset", "");
        signIn(LAT, LNG);
    }

    /** Resends the saved booking from the past bookings; once it is offered, the provider answers. */
    private static AlertDialog resend(String answer) throws Exception {
        Intent bookings = new Intent(RuntimeEnvironment.getApplication(), MenuActivity.class)
                .putExtra("load_fragment_position", 2).putExtra("load_history_tab", 2);
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, bookings).setup().get();
        row(menu, 2, "1001").findViewById(R.id.cnst_item).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        open(BookingRequestActivity.class);
        ShadowAlertDialog.reset();
        idleUntil(() -> false, 2_000);
        boolean answered = false;
        for (int second = 0; second < 25 && !answered; second++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(200);
            answered = control(answer, "bid=1001").contains("\"errFlag\":\"0\"");
        }
        assertTrue("never offered", answered);
        assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10_000));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void resentBookingAcceptedLeadsToTheBookings() throws Exception {
        AlertDialog accepted = resend("accept");
        assertTrue(shadowOf(accepted).getMessage().toString().startsWith("Hey \"Demo\""));
        accepted.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(2, opened(MenuActivity.class.getName()).getIntExtra("load_fragment_position", 0));
    }

    @Test
    public void allRejectingOffersToSaveItOrCancelIt() throws Exception {
        AlertDialog busy = resend("reject");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.all_partners_busy), shadowOf(busy).getMessage().toString());
        busy.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(2, opened(MenuActivity.class.getName()).getIntExtra("load_history_tab", 0));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Your booking was saved"));

        resend("reject").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(idleUntil(() -> RuntimeEnvironment.getApplication().getString(R.string.bookingcanceld).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()), 20_000));
    }
}
