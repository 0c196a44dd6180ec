/*
 * Drives the request screen that resends saved booking 1001, with the provider's accept or reject
 * given through control calls. Each test starts from a reset server and a phone signed in at a
 * fixed place. request() opens the menu on its history tab, taps the booking's row and confirms,
 * and resend() then retries the answer until it succeeds and returns the dialog the screen shows
 * for it. Some tests mark the length of the server's log first, then read only the later lines to
 * check which socket messages the screen sent.
 */
package com.dallarex.customer;

import static android.os.Looper.getMainLooper;
import static com.dallarex.customer.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.dallarex.customer.activity.BookingRequestActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A saved booking sent again is offered to the providers near it, who accept or reject it. */
@RunWith(RobolectricTestRunner.class)
public class BookingRequestActivityTest extends AppTest {

    @Before
    public void phone() throws Exception {
        // Resetting first keeps one test's accepts, rejects or saves from carrying into the next.
        control("reset", "");
        signIn(LAT, LNG);
    }

    /** Resends the saved booking from the past bookings: the request screen. */
    private static BookingRequestActivity request() throws Exception {
        // Both extras put the menu at position 2 and history tab 2, where row "1001" is looked up
        // below.
        Intent bookings = new Intent(RuntimeEnvironment.getApplication(), MenuActivity.class)
                .putExtra("load_fragment_position", 2).putExtra("load_history_tab", 2);
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, bookings).setup().get();
        row(menu, 2, "1001").findViewById(R.id.cnst_item).performClick();
        // Confirming this dialog is what leads to the request screen that open returns.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return open(BookingRequestActivity.class);
    }

    /** Resends the saved booking; once it is offered, the provider answers. */
    private static AlertDialog resend(String answer) throws Exception {
        request();
        // Cleared so that the confirmation dialog from the resend cannot be mistaken for the
        // dialog that follows the provider's answer.
        ShadowAlertDialog.reset();
        // The condition never holds, so this only lets 2 s of the screen's time pass before the
        // answers start.
        idleUntil(() -> false, 2_000);
        boolean answered = false;
        // Up to 25 tries, each advancing the main looper by 1 s of clock and waiting 200 ms of
        // real time. An errFlag other than "0" means the booking is not yet offered, so the loop
        // tries again.
        for (int second = 0; second < 25 && !answered; second++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(200);
            answered = control(answer, "bid=1001").contains("\"errFlag\":\"0\"");
        }
        assertTrue("never offered", answered);
        // The answer reaches the screen asynchronously, so this waits up to 10 s for the dialog it
        // causes.
        assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10_000));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void resentBookingAcceptedLeadsToTheBookings() throws Exception {
        AlertDialog accepted = resend("accept");
        assertTrue(shadowOf(accepted).getMessage().toString().startsWith("Hey \"Demo\""));
        accepted.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button opens the menu at fragment position 2. A missing extra would read as
        // 0 and fail.
        assertEquals(2, opened(MenuActivity.class.getName()).getIntExtra("load_fragment_position", 0));
    }

    @Test
    public void allRejectingOffersToSaveItOrCancelIt() throws Exception {
        AlertDialog busy = resend("reject");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.all_partners_busy), shadowOf(busy).getMessage().toString());
        // The negative button keeps the booking: the menu opens on history tab 2 and a toast
        // confirms the save.
        busy.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(2, opened(MenuActivity.class.getName()).getIntExtra("load_history_tab", 0));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Your booking was saved"));

        // A second resend after the save: this time the positive button cancels, and the cancelled
        // message must show within 20 s.
        resend("reject").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(idleUntil(() -> RuntimeEnvironment.getApplication().getString(R.string.bookingcanceld).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()), 20_000));
    }

    /** The server's log lines from the given one on. */
    private static List<String> log(int from) throws Exception {
        List<String> log = Files.readAllLines(Paths.get("target/stub-server.log"));
        // Math.min keeps a mark past the end in range: with 10 lines and from 12, this returns an
        // empty list instead of throwing.
        return log.subList(Math.min(from, log.size()), log.size());
    }

    @Test
    public void saveFailingOffersTheChoiceAgain() throws Exception {
        AlertDialog busy = resend("reject");
        control("accept", "bid=1001&pid=1"); // the provider takes it late, while the choice shows
        // Two seconds let the late accept settle before the save is tried. The test expects that
        // save to fail, so the same dialog must be showing again.
        idleUntil(() -> false, 2_000);
        busy.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(idleUntil(busy::isShowing, 20_000));
    }

    @Test
    public void nextBookingIsOfferedOnlyToProvidersOfItsType() throws Exception {
        // Saving the first request and waiting for its toast ends it before the second request
        // starts.
        resend("reject").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 20_000));
        // Only lines written after this mark are checked below.
        int mark = log(0).size();
        // Booking 1001 again with selected id 2. No LiveBooking socket line after the mark may
        // name proid=1.
        Intent cleaning = new Intent(RuntimeEnvironment.getApplication(), BookingRequestActivity.class)
                .putExtra(BookingRequestActivity.BOOKING_ID, "1001").putExtra(BookingRequestActivity.SELECTED_ID, "2");
        Robolectric.buildActivity(BookingRequestActivity.class, cleaning).setup();
        idleUntil(() -> false, 3_000);
        for (String line : log(mark))
            assertFalse(line, line.startsWith("socket LiveBooking") && line.contains("proid=1,"));
    }

    @Test
    public void pausedAndResumedRequestKeepsAskingForProviders() throws Exception {
        BookingRequestActivity request = request();
        // Pause then resume, as when another screen briefly covers it. The request must keep
        // sending afterwards.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(request);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(request);
        int mark = log(0).size();
        assertTrue(idleUntil(() -> {
            try {
                // Any UpdateCustomer socket line written after the resume counts.
                return log(mark).stream().anyMatch(l -> l.startsWith("socket UpdateCustomer"));
            } catch (Exception e) {
                // A failed log read becomes an assertion error because the supplier cannot throw
                // checked exceptions.
                throw new AssertionError(e);
            }
        }, 8_000));
    }
}
