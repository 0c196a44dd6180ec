/*
 * Each test signs in, opens wallet then charge, and waits for the package list. Paying goes
 * through the card dialog found by tag "dialog": tick the first saved card, tap pay, then read the
 * charged screen and check the wallet balance. The balance starts at 250, so 550 gives 800 and 75
 * gives 325. The other tests cover a tap before the list arrives, paying with no saved card (which
 * opens card entry with a billing place), and a ticked box that must stay with its card when the
 * dialog's rows are reused.
 */
package com.dallarex.customer;

import static com.dallarex.customer.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dallarex.customer.activity.ChargeAmountActivity;
import com.dallarex.customer.activity.PaymentPackagesActivity;
import com.dallarex.customer.activity.WalletChargedActivity;
import com.dallarex.customer.utility.SessionManager;
import com.paymob.acceptsdk.PayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Charging the wallet by a package or a typed amount with a saved card. */
@RunWith(RobolectricTestRunner.class)
public class PaymentPackagesActivityTest extends PhoneTest {

    /** From the main screen: wallet, charge; the packages screen with its list in. */
    private PaymentPackagesActivity open(MenuActivity menu) throws Exception {
        // Drawer position 3 is the wallet, which holds the charge entry.
        drawer(menu, 3);
        menu.findViewById(R.id.txt_charge).performClick();
        PaymentPackagesActivity packages = next(5_000);
        RecyclerView list = packages.findViewById(R.id.recyclerView);
        // Tapping a row is only possible once the list has an adapter, so this waits for it.
        assertTrue(idleUntil(() -> list.getAdapter() != null, 20_000));
        return packages;
    }

    /** Pays the chosen package with the first saved card; returns the charged screen's text. */
    private String payWithCard(PaymentPackagesActivity packages) throws Exception {
        packages.findViewById(R.id.action_textView).performClick();
        // The card dialog is found by its tag; its view holds both the card list and the pay
        // button.
        View dialog = ((DialogFragment) packages.getSupportFragmentManager().findFragmentByTag("dialog")).getView();
        // Pay needs a chosen card, so the first saved card is ticked.
        row(dialog.findViewById(R.id.rv_cards), 0).findViewById(R.id.checkBox).performClick();
        dialog.findViewById(R.id.btn_pay).performClick();
        WalletChargedActivity charged = next(20_000);
        return ((TextView) charged.findViewById(R.id.txt_charged_amount)).getText().toString();
    }

    @Test
    public void packageChargedToSavedCard() throws Exception {
        MenuActivity menu = signIn();
        PaymentPackagesActivity packages = open(menu);
        row(packages.findViewById(R.id.recyclerView), 0).performClick();
        // The first package is 550: 250 + 550 = 800.
        assertEquals("550 EGP have been added to your wallet", payWithCard(packages));
        assertEquals("800 EGP", WalletFragmentTest.balance(menu));
    }

    @Test
    public void noPackageSaysSoThenTypedAmountCharged() throws Exception {
        MenuActivity menu = signIn();
        PaymentPackagesActivity packages = open(menu);
        // With no package chosen, the action tap only shows a toast and starts nothing.
        packages.findViewById(R.id.action_textView).performClick();
        assertEquals(packages.getString(R.string.choose_package), ShadowToast.getTextOfLatestToast());

        row(packages.findViewById(R.id.recyclerView), 2).performClick(); // "other amount"
        ChargeAmountActivity amount = next(5_000);
        ((EditText) amount.findViewById(R.id.et_amount)).setText("75");
        amount.findViewById(R.id.btn_confirm).performClick();
        // Hands the amount screen's result code and intent back to the packages screen, as the
        // system would when that screen finishes.
        shadowOf(packages).receiveResult(amount.getIntent(), shadowOf(amount).getResultCode(), shadowOf(amount).getResultIntent());
        // 250 + 75 = 325.
        assertEquals("75 EGP have been added to your wallet", payWithCard(packages));
        assertEquals("325 EGP", WalletFragmentTest.balance(menu));
    }

    @Test
    public void tapBeforeListIgnoredThenAddCardGetsBillingPlace() throws Exception {
        MenuActivity menu = signIn();
        // Removes card 1, the seed's only saved card, so the later action tap has no card to pay
        // with.
        post("https://api.provider.example/api/public/removeCard", "ent_sess_token=" + new SessionManager(menu).getSession() + "&ent_cc_id=1");
        drawer(menu, 3);
        menu.findViewById(R.id.txt_charge).performClick();
        // Only created from the intent the charge tap started, so a tap can land before the list's
        // reply comes in and before resume.
        ActivityController<PaymentPackagesActivity> screen = Robolectric.buildActivity(PaymentPackagesActivity.class,
                started(i -> i.getComponent() != null && i.getComponent().getClassName().equals(PaymentPackagesActivity.class.getName()))).create();
        screen.get().findViewById(R.id.action_textView).performClick(); // the list's reply is not in yet
        // Runs the rest of the lifecycle that setup() would have run.
        PaymentPackagesActivity packages = screen.start().postCreate(null).resume().visible().get();
        RecyclerView list = packages.findViewById(R.id.recyclerView);
        assertTrue(idleUntil(() -> list.getAdapter() != null, 20_000));
        packages.findViewById(R.id.action_textView).performClick(); // no card: add one
        PayActivity pay = next(20_000);
        // Card entry must receive the customer's billing city and country.
        assertEquals("Cairo", pay.getIntent().getStringExtra("city"));
        assertEquals("EG", pay.getIntent().getStringExtra("country"));
    }

    /** Lays the list out in the given height, as a small dialog shows it. */
    private static void lay(RecyclerView list, int height) {
        // Measures the list 1080 wide and exactly height tall, then lays it out, so rows are
        // placed without a window.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, height);
    }

    /**
     * With five cards and room for one row, scrolling down and back reuses rows for other cards: the
     * first card is checked, then the last one, on a reused row.
     */
    @Test
    public void checkedBoxStaysWithItsCardWhenRowsAreReused() throws Exception {
        MenuActivity menu = signIn();
        // Four added cards plus the seed's one make five cards.
        for (String last4 : new String[] {"1111", "2222", "3333", "4444"})
            post("https://api.provider.example/api/public/addCard", "ent_sess_token=" + new SessionManager(menu).getSession()
                    + "&token=tok" + last4 + "&card_number=" + last4 + "&card_type=visa");
        PaymentPackagesActivity packages = open(menu);
        row(packages.findViewById(R.id.recyclerView), 0).performClick();
        packages.findViewById(R.id.action_textView).performClick();
        RecyclerView cards = ((DialogFragment) packages.getSupportFragmentManager().findFragmentByTag("dialog")).getView().findViewById(R.id.rv_cards);
        // A 1-pixel layout is only there to get a first row whose height can be measured.
        lay(cards, 1);
        View first = cards.findViewHolderForAdapterPosition(0).itemView;
        int height = first.getHeight();
        // Exactly one row now fits, so each scroll by height shows a different card on a reused
        // row.
        lay(cards, height);
        first.findViewById(R.id.checkBox).performClick();
        int checked = 0;
        // Steps 0 to 3 scroll down to cards 1, 2, 3 and 4; steps 4 to 7 scroll back to 3, 2, 1 and
        // 0. Only card 0 is checked until step 3, and after it only card 4.
        for (int step = 0; step < 8; step++) {
            cards.scrollBy(0, step < 4 ? height : -height);
            RecyclerView.ViewHolder shown = cards.getChildViewHolder(cards.getChildAt(0));
            CheckBox box = shown.itemView.findViewById(R.id.checkBox);
            // A box showing the wrong state for the card it now holds fails here, including card 4
            // just before it is ticked.
            assertEquals(shown.getAdapterPosition() == checked, box.isChecked());
            if (step == 3) {
                box.performClick();
                // Ticking card 4 must untick card 0, so on the way back every row, card 0
                // included, must show unchecked.
                checked = shown.getAdapterPosition();
                assertTrue(box.isChecked());
            }
        }
    }
}
