/*
 * Checks the wallet voucher flow reached from the drawer. A fresh voucher shows a charged screen
 * with the added amount, and the drawer balance goes from 250 to 350 EGP. Applying the same
 * voucher again leaves its dialog open with the voucher error, and the balance stays the same.
 * applyVoucher opens the wallet and fills and submits the voucher dialog; balance() reads the
 * drawer's wallet row.
 */
package com.dallarex.customer;

import static com.dallarex.customer.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dallarex.customer.activity.WalletChargedActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The wallet's balance and voucher. */
@RunWith(RobolectricTestRunner.class)
public class WalletFragmentTest extends PhoneTest {

    /** The wallet row of the drawer shows the balance. */
    static String balance(MenuActivity menu) {
        ListView list = menu.findViewById(R.id.navdrawer);
        // Builds row 3 afresh from the adapter rather than reading a view already on screen, so
        // the text follows the balance at the moment of the call; row 3 is the same index that
        // applyVoucher passes to drawer().
        return ((TextView) list.getAdapter().getView(3, null, list).findViewById(R.id.credit_balance)).getText().toString();
    }

    /** Opens the wallet and applies a voucher; returns the voucher dialog. */
    private AlertDialog applyVoucher(MenuActivity menu, String code) throws Exception {
        drawer(menu, 3);
        menu.findViewById(R.id.txt_voucher).performClick();
        // Takes the most recently shown dialog, so the click above must have opened the voucher
        // dialog before this line runs.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_voucher_num)).setText(code);
        dialog.findViewById(R.id.btn_apply).performClick();
        return dialog;
    }

    @Test
    public void voucherRaisesBalanceAndShowsCharged() throws Exception {
        MenuActivity menu = signIn();
        assertEquals("250 EGP", balance(menu));
        applyVoucher(menu, "VOUCH100");
        WalletChargedActivity charged = next(20_000);
        assertEquals("100 EGP have been added to your wallet",
                ((TextView) charged.findViewById(R.id.txt_charged_amount)).getText().toString());
        charged.findViewById(R.id.img_close).performClick();
        MenuActivity back = next(5_000);
        assertEquals("350 EGP", balance(back));
    }

    @Test
    public void usedVoucherShowsErrorAndKeepsBalance() throws Exception {
        MenuActivity menu = signIn();
        applyVoucher(menu, "VOUCH100");
        next(20_000);
        AlertDialog dialog = applyVoucher(menu, "VOUCH100");
        TextView error = dialog.findViewById(R.id.txt_error_msg);
        assertTrue(idleUntil(() -> error.getText().length() > 0, 20_000));
        assertEquals(menu.getString(R.string.voucher_error), error.getText().toString());
        assertTrue(dialog.isShowing());
        // 350 is the 250 start plus the first, accepted 100; the refused second use adds nothing.
        assertEquals("350 EGP", balance(menu));
    }
}
