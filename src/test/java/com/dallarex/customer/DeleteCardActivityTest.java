/*
 * Drives a signed-in customer from the wallet's card entry to the saved cards list, opens the
 * first card's details, confirms the delete, then checks that the server holds no cards and that
 * the list keeps only its add row. The list screen is built by hand from the intent the wallet tap
 * started. It is paused while the details are in front, and its count is checked only after it
 * resumes.
 */
package com.dallarex.customer;

import static com.dallarex.customer.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallarex.customer.activity.CreditCardsActivity;
import com.dallarex.customer.payment.DeleteCardActivity;
import com.dallarex.customer.utility.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** A tap on a card in the cards screen opens its details, where delete removes it on the server and from the list. */
@RunWith(RobolectricTestRunner.class)
public class DeleteCardActivityTest extends PhoneTest {

    @Test
    public void tappedCardDetailsDeleteIt() throws Exception {
        MenuActivity menu = signIn();
        drawer(menu, 3);
        menu.findViewById(R.id.txt_credit_card).performClick();
        // Builds the cards screen from the intent that the tap on the wallet's card entry started,
        // not from a fresh one, so it gets that intent's contents.
        ActivityController<CreditCardsActivity> screen = Robolectric.buildActivity(CreditCardsActivity.class, opened(CreditCardsActivity.class.getName())).setup();
        CreditCardsActivity cards = screen.get();
        RecyclerView list = cards.findViewById(R.id.cards_list_view);
        // Row 0 can only be looked up once the list has an adapter, so this waits up to 20 seconds
        // for it.
        assertTrue(idleUntil(() -> list.getAdapter() != null, 20_000));
        row(list, 0).findViewById(R.id.view_foreground).performClick();
        // The list goes to the background as the details open, which the resume further down
        // undoes.
        screen.pause();
        DeleteCardActivity details = next(5_000);
        // The first saved card shows only its last four digits, 4242, behind masked groups.
        assertEquals("**** **** **** 4242", ((TextView) details.findViewById(R.id.card_numb_delete)).getText().toString());
        assertNotNull(((ImageView) details.findViewById(R.id.card_img_delete)).getDrawable());
        details.findViewById(R.id.delete_card_btn).performClick();
        // The delete is confirmed on the dialog's negative button, as the finishing screen and the
        // empty server list below bear out.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(idleUntil(details::isFinishing, 20_000));
        // Counts the cards on the server, using the session the details screen ran with.
        assertEquals(0, CreditCardsActivityTest.serverCards(new SessionManager(details)));
        screen.resume(); // back on the list
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == 1, 20_000)); // only the "add card" row left
    }
}
