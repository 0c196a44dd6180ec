/*
 * Runs a search from the main screen's search bar through SearchActivity and back. A picked result
 * finishes the search with a result, which the menu turns into a BookingCycleActivity start. Later
 * SearchActivity instances, built without an intent, list the recent searches stored in Room.
 * Clearing them must also leave a newer instance's list empty.
 */
package com.dallarex.customer;

import static com.dallarex.customer.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.dallarex.customer.activity.BookingCycleActivity;
import com.dallarex.customer.activity.SearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Search services, recent searches kept in Room, clear, a picked result starts the booking. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest extends AppTest {

    @Before
    public void reset() throws Exception {
        control("reset", "");
    }

    /**
     * Idles the main looper so the recycler lays out its latest adapter data before its children
     * are counted.
     */
    private static RecyclerView rows(SearchActivity search) {
        RecyclerView rows = search.findViewById(R.id.search_result_recycler);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return rows;
    }

    @Test
    public void searchPickKeepRecentAcrossRestartsAndClear() throws Exception {
        MenuActivity menu = signIn(LAT, LNG);
        fix(LAT, LNG); // the job location
        RecyclerView categories = menu.findViewById(R.id.categories_recycler);
        // Five categories in the recycler show that the main screen has loaded.
        assertTrue(idleUntil(() -> categories.getAdapter().getItemCount() == 5, 20_000));
        menu.findViewById(R.id.rltv_search).performClick();
        ShadowActivity.IntentForResult asked = asked(menu, SearchActivity.class);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, asked.intent).setup().get();
        EditText field = search.findViewById(R.id.search_edit_text);
        field.setText("tap");
        // The Enter key submits the query.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        RecyclerView results = rows(search);
        assertTrue(idleUntil(() -> results.getChildCount() == 1, 20_000));
        assertEquals("Fix a leaking tap", ((TextView) results.getChildAt(0)).getText().toString());
        results.getChildAt(0).performClick();
        assertTrue(search.isFinishing());
        // The search's result code and intent go to the menu as the answer to its request. The
        // menu must then start the booking with booking_type "1".
        shadowOf(menu).receiveResult(asked.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertEquals("1", asked(menu, BookingCycleActivity.class).intent.getStringExtra("booking_type"));

        // A new instance, built without the search intent, must show the single recent search,
        // which shows it was stored.
        SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
        RecyclerView recent = rows(again);
        assertEquals(1, recent.getChildCount());
        assertEquals("Fix a leaking tap", ((TextView) recent.getChildAt(0)).getText().toString());
        again.findViewById(R.id.clear_btn).performClick();
        assertEquals(0, rows(again).getChildCount());
        // A third instance after the clear shows no rows, so the clear reached the store.
        assertEquals(0, rows(Robolectric.buildActivity(SearchActivity.class).setup().get()).getChildCount());
    }
}
