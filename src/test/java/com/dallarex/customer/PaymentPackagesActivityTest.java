package com.dallarex.customer;

import static com.dallarex.customer.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dallarex.customer.activity.ChargeAmountActivity;
import com.dallarex.customer.activity.PaymentPackagesActivity;
import com.dallarex.customer.activity.WalletChargedActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J26: charging the wallet by a package or a typed amount with a saved card. */
@RunWith(RobolectricTestRunner.class)
public class PaymentPackagesActivityTest extends PhoneTest {

    /** From the main screen: wallet, charge; the packages screen with its list in. */
    private PaymentPackagesActivity open(MenuActivity menu) throws Exception {
        drawer(menu, 3);
        menu.findViewById(R.id.txt_charge).performClick();
        PaymentPackagesActivity packages = next(5_000);
        RecyclerView list = packages.findViewById(R.id.recyclerView);
        assertTrue(idleUntil(() -> list.getAdapter() != null, 20_000));
        return packages;
    }

    /** Pays the chosen package with the first saved card; returns the charged screen's text. */
    private String payWithCard(PaymentPackagesActivity packages) throws Exception {
        packages.findViewById(R.id.action_textView).performClick();
        View dialog = ((DialogFragment) packages.getSupportFragmentManager().findFragmentByTag("dialog")).getView();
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
        assertEquals("550 EGP have been added to your wallet", payWithCard(packages));
        assertEquals("800 EGP", WalletFragmentTest.balance(menu));
    }

    @Test
    public void noPackageSaysSoThenTypedAmountCharged() throws Exception {
        MenuActivity menu = signIn();
        PaymentPackagesActivity packages = open(menu);
        packages.findViewById(R.id.action_textView).performClick();
        assertEquals(packages.getString(R.string.choose_package), ShadowToast.getTextOfLatestToast());

        row(packages.findViewById(R.id.recyclerView), 2).performClick(); // "other amount"
        ChargeAmountActivity amount = next(5_000);
        ((EditText) amount.findViewById(R.id.et_amount)).setText("75");
        amount.findViewById(R.id.btn_confirm).performClick();
        shadowOf(packages).receiveResult(amount.getIntent(), shadowOf(amount).getResultCode(), shadowOf(amount).getResultIntent());
        assertEquals("75 EGP have been added to your wallet", payWithCard(packages));
        assertEquals("325 EGP", WalletFragmentTest.balance(menu));
    }
}
