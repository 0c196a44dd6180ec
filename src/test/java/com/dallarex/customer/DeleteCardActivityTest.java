package com.dallarex.customer;

import static com.dallarex.customer.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.content.Intent;
import android.widget.TextView;

import com.dallarex.customer.payment.DeleteCardActivity;
import com.dallarex.customer.payment.PaymentListFragment;
import com.dallarex.customer.utility.SessionManager;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** J29: the card details screen deletes that card on the server. */
@RunWith(RobolectricTestRunner.class)
public class DeleteCardActivityTest extends PhoneTest {

    @Test
    public void confirmDeletesCardOnServer() throws Exception {
        MenuActivity menu = signIn();
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 25, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, image);
        Intent intent = new Intent(menu, DeleteCardActivity.class).putExtra("NUM", "**** **** **** 4242").putExtra("ID", "1")
                .putExtra("IMG", image.toByteArray());
        DeleteCardActivity details = Robolectric.buildActivity(DeleteCardActivity.class, intent).setup().get();
        assertEquals("**** **** **** 4242", ((TextView) details.findViewById(R.id.card_numb_delete)).getText().toString());
        details.findViewById(R.id.delete_card_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(idleUntil(details::isFinishing, 20_000));
        assertTrue(PaymentListFragment.shouldRefresh);
        assertEquals(0, CreditCardsActivityTest.serverCards(new SessionManager(details)));
    }
}
