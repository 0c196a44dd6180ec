package com.dallarex.customer;

import static com.dallarex.customer.AppDriver.*;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.dallarex.customer.activity.InvoiceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A past booking shows its invoice, or why it was cancelled. */
@RunWith(RobolectricTestRunner.class)
public class InvoiceActivityTest extends PhoneTest {

    private static boolean shows(InvoiceActivity screen, int id, String text) throws Exception {
        return idleUntil(() -> ((TextView) screen.findViewById(id)).getText().toString().contains(text), 20_000);
    }

    /** The past tab's first page (the saved booking and 1004) overflows a phone held sideways, so scrolling pages on to 1005. */
    @Test
    @Config(qualifiers = "+land")
    public void pastBookingShowsItsInvoiceOrItsCancellation() throws Exception {
        MenuActivity menu = bookings();
        InvoiceActivity invoice = open(menu, 2, "1004");
        assertTrue(shows(invoice, R.id.tvTotal, "396 EGP"));
        InvoiceActivity cancelled = open(menu, 2, "1005");
        assertTrue(shows(cancelled, R.id.tv_cancellation_reason, "I booked by mistake"));
    }
}
