/*
 * Opens the card picker the way the booking confirmation does, waits for the cards to load, and
 * taps the first row. The picker must then finish with RESULT_OK and return that card's last four
 * digits and id.
 */
package com.dallarex.customer;

import static com.dallarex.customer.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.dallarex.customer.payment.CardsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The booking confirmation's card choice returns the picked card. */
@RunWith(RobolectricTestRunner.class)
public class CardsActivityTest extends PhoneTest {

    @Test
    public void pickedCardReturned() throws Exception {
        MenuActivity menu = signIn();
        // as the booking confirmation starts it, for a result
        CardsActivity picker = Robolectric.buildActivity(CardsActivity.class, new Intent(menu, CardsActivity.class)).setup().get();
        RecyclerView list = picker.findViewById(R.id.cards_list_view);
        // The list gets its adapter once the cards have loaded, so the wait comes before any row
        // is read.
        assertTrue(idleUntil(() -> list.getAdapter() != null, 20_000));
        row(list, 0).findViewById(R.id.view_foreground).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        // The first row is the seeded card, ending 4242 with id 1.
        assertEquals("4242", result.getStringExtra("cardNo"));
        assertEquals("1", result.getStringExtra("cardID"));
    }
}
