/*
 * Drives the bookings list on the main screen and checks which screen each booking opens. The
 * three pager tabs are tapped by booking id, and the started activity's intent is inspected. Two
 * tests run in landscape, where the past tab's first page overflows the screen, so scrolling to
 * its end asks for the next page, including after that page fails. A status pushed through the
 * server's control channel must raise the invoice dialog.
 */
package com.dallarex.customer;

import static android.os.Looper.getMainLooper;
import static com.dallarex.customer.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.dallarex.customer.activity.BookingStatusActivity;
import com.dallarex.customer.activity.InvoiceActivity;
import com.veltenia.connection.GenericResponse;
import com.veltenia.connection.RequestManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The bookings list's three tabs, paging, and the screen each status opens. */
@RunWith(RobolectricTestRunner.class)
public class BookingHistoryFragmentTest extends PhoneTest {

    /**
     * getNextStartedActivity removes the intent it returns, so each call yields the screen that
     * this tap started.
     */
    private Intent tap(MenuActivity menu, int tab, String bid) throws Exception {
        row(menu, tab, bid).findViewById(R.id.cnst_item).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void tabsListTheBookingsAndEachStatusOpensItsScreen() throws Exception {
        MenuActivity menu = bookings();
        // Booking 1003 in tab 0 is on its way: it opens the status screen with status code "5".
        Intent onTheWay = tap(menu, 0, "1003");
        assertEquals(BookingStatusActivity.class.getName(), onTheWay.getComponent().getClassName());
        assertEquals("1003", onTheWay.getStringExtra("appointment_id"));
        assertEquals("5", onTheWay.getStringExtra("appointment_status_code"));
        assertEquals("1002", tap(menu, 1, "1002").getStringExtra("appointment_id"));
        // A booking in the past tab opens its invoice rather than the status screen.
        assertEquals(InvoiceActivity.class.getName(), tap(menu, 2, "1004").getComponent().getClassName());
    }

    /** The seed pages two past bookings at a time (the saved one first); on a phone held sideways they overflow the screen. */
    @Test
    @Config(qualifiers = "+land")
    public void pastTabPagesOnWhenScrolledToItsEnd() throws Exception {
        // The row's parent is the past tab's list.
        RecyclerView list = (RecyclerView) row(bookings(), 2, "1001").getParent();
        assertEquals(2, list.getAdapter().getItemCount());
        // Scrolling far past the end triggers the request for the next page.
        list.scrollBy(0, 10_000);
        // The second page of two bookings brings the count from 2 to 4.
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == 4, 20_000));
    }

    /** A page the server answers with an error (its dialog shown) is asked for again; a row tapped before the list is laid out again is passed over. */
    @Test
    @Config(qualifiers = "+land")
    public void pastTabAsksAgainForAFailedPage() throws Exception {
        String pages = "https://api.bookings.example/api/public/getSlaveAppts";
        MenuActivity menu = bookings();
        RecyclerView list = (RecyclerView) row(menu, 2, "1001").getParent();
        // The pager adapter's getItem returns the fragment that handles this tab's API replies.
        BookingFragment past = (BookingFragment) ((FragmentStatePagerAdapter) ((ViewPager) menu.findViewById(R.id.vp_history)).getAdapter()).getItem(2);
        list.scrollBy(0, 10_000);
        // The page request already sent is cancelled and its progress dialog hidden, so only the
        // error delivered next reaches the fragment.
        RequestManager.getInstance(menu).cancelAllRequestsByUrl(pages);
        RequestManager.hideProgressDialog();
        past.onApiError(pages, new GenericResponse());
        // Scrolling up, then back to the end again, is what must trigger asking again for the page
        // that failed.
        list.scrollBy(0, -50);
        list.scrollBy(0, 10_000);
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == 4, 20_000));
        list.getAdapter().notifyDataSetChanged(); // as each page's reply does: a tap may come before the next layout pass
        list.getChildAt(0).findViewById(R.id.cnst_item).performClick();
        // No screen is started: the tap on a row not yet laid out is ignored.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void completedJobOnTheSocketOffersItsInvoice() throws Exception {
        MenuActivity menu = bookings();
        row(menu, 0, "1003");
        // Three statuses are pushed for 1003 in order, ending at 7.
        for (String st : new String[] {"21", "6", "7"}) control("status", "bid=1003&st=" + st);
        assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "Booking completed,have a look at the invoice"
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 20_000));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's click posts its work, so the looper is idled before the started screen is
        // read.
        shadowOf(getMainLooper()).idle();
        Intent status = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("1003", status.getStringExtra("appointment_id"));
        // The screen opened from the dialog gets the booking and its final status "7".
        assertEquals("7", status.getStringExtra("appointment_status_code"));
    }
}
