/*
 * Drives the saved-cards screen. Setup resets the server, signs in, opens the screen from drawer
 * entry 3, and waits for its list. Deleting swipes the first card open, confirms, and checks the
 * toast, the list and the server's count. Adding taps the footer row, checks the billing screen's
 * extras, and hands its result back. serverCards asks the server directly, so each test checks the
 * server's count as well as the list. The paid test sets PayActivity.answer first and then expects
 * the new card in the list and on the server.
 */
package com.dallarex.customer;

import static com.dallarex.customer.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.dallarex.customer.activity.CreditCardsActivity;
import com.dallarex.customer.utility.SessionManager;
import com.paymob.acceptsdk.PayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The customer's cards: list, delete, add through the billing screen. */
@RunWith(RobolectricTestRunner.class)
public class CreditCardsActivityTest extends AppTest {
    /**
     * Set in phone() and used by every test.
     */
    private CreditCardsActivity cards;
    private RecyclerView list;

    @Before
    public void phone() throws Exception {
        control("reset", "");
        grantAll();
        fix(LAT, LNG);
        MenuActivity menu = signIn();
        drawer(menu, 3);
        menu.findViewById(R.id.txt_credit_card).performClick();
        cards = next(5_000);
        list = cards.findViewById(R.id.cards_list_view);
        assertTrue(idleUntil(() -> list.getAdapter() != null, 20_000));
    }

    /** How many cards the server holds for the signed-in customer. */
    static int serverCards(SessionManager session) throws Exception {
        String reply = post("https://api.customer-app.example/api/public/getCards", "ent_sess_token=" + session.getSession());
        // Counts occurrences of the key: a reply with two "last4" keys splits into three pieces,
        // giving 2, and a reply with none gives one piece and 0.
        return reply.split("\"last4\"").length - 1;
    }

    @Test
    public void listsCardsAndSwipeConfirmDeletes() throws Exception {
        assertEquals(2, list.getAdapter().getItemCount()); // the seed's card and the "add card" row
        assertEquals("**** **** **** 4242", ((TextView) row(list, 0).findViewById(R.id.card_numb_row_change)).getText().toString());
        ((SwipeLayout) row(list, 0).findViewById(R.id.swip_upcoming)).open(false);
        row(list, 0).findViewById(R.id.view_background).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(idleUntil(() -> cards.getString(R.string.card_removed).equals(ShadowToast.getTextOfLatestToast()), 20_000));
        assertEquals(1, list.getAdapter().getItemCount());
        // The server must have dropped the card as well.
        assertEquals(0, serverCards(new SessionManager(cards)));
    }

    /** Taps "add card"; the billing screen opens with the server's payment key and billing place, and answers. */
    private void addCard() throws Exception {
        row(list, 1).findViewById(R.id.add_card_rel_fotter).performClick();
        PayActivity pay = next(20_000);
        // A payment key from the server must be present.
        assertTrue(pay.getIntent().getStringExtra("payment_key").length() > 0);
        assertEquals("Cairo", pay.getIntent().getStringExtra("city"));
        assertEquals("EG", pay.getIntent().getStringExtra("country"));
        // The billing screen's result is passed back to the cards screen by hand.
        shadowOf(cards).receiveResult(pay.getIntent(), shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
    }

    @Test
    public void unpaidAnswerSavesNothing() throws Exception {
        addCard();
        idleUntil(() -> false, 1_000); // no save may follow
        // Still the seeded card plus the "add card" row, and still one card on the server.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(1, serverCards(new SessionManager(cards)));
    }

    @Test
    public void paidAnswerSavesAndListsCard() throws Exception {
        // The masked "xxxx-xxxx-xxxx-1111" must show as "**** **** **** 1111" in row 1, after the
        // seeded card in row 0.
        PayActivity.answer = new Intent().putExtra("token", "tok_test").putExtra("masked_pan", "xxxx-xxxx-xxxx-1111")
                .putExtra("card_subtype", "MasterCard");
        addCard();
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == 3, 20_000));
        assertEquals("**** **** **** 1111", ((TextView) row(list, 1).findViewById(R.id.card_numb_row_change)).getText().toString());
        // The server must now hold the seeded card and the new one.
        assertEquals(2, serverCards(new SessionManager(cards)));
    }
}
