/*
 * Signs in at a set location and opens the addresses entry from the drawer. It checks the seed's
 * one address, adds a second through the address-picking screen's result, then deletes the first
 * and checks that the added address moves to the top. The server is reset before the test so the
 * list starts from the seed.
 */
package com.dallarex.customer;

import static com.dallarex.customer.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallarex.customer.activity.AddressSelectActivity;
import com.dallarex.customer.addresses.views.ManageAddressesFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The drawer's addresses screen: list, add, delete on the server. */
@RunWith(RobolectricTestRunner.class)
public class ManageAddressesFragmentTest extends AppTest {

    @Before
    public void reset() throws Exception {
        control("reset", "");
    }

    @Test
    public void listsAddsAndDeletesSavedAddresses() throws Exception {
        MenuActivity menu = signIn(LAT, LNG);
        ((ListView) menu.findViewById(R.id.navdrawer)).performItemClick(null, 4, 0);
        assertTrue(idleUntil(() -> menu.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof ManageAddressesFragment, 5_000));
        RecyclerView list = menu.findViewById(R.id.rv_addresses);
        // getChildCount counts laid-out rows, so waiting for one row also waits for the server's
        // reply.
        assertTrue(idleUntil(() -> list.getChildCount() == 1, 20_000)); // the seed's home address
        assertEquals("12 Abbas El Akkad St, Nasr City", title(list, 0));

        menu.findViewById(R.id.addaddress).performClick();
        // Takes the request that the add button started for AddressSelectActivity, so its result
        // can be fed back without running that screen.
        ShadowActivity.IntentForResult asked = asked(menu, AddressSelectActivity.class);
        // Hands the menu the result built from the two values shown, as the picker would on
        // saving.
        shadowOf(menu).receiveResult(asked.intent, Activity.RESULT_OK,
                AddressSelectActivityTest.pickAndSave(asked, "9", "Near the metro"));
        assertTrue(idleUntil(() -> list.getChildCount() == 2, 20_000));
        // The new address is listed after the seed's, at row 1.
        assertEquals("Maadi, Cairo", title(list, 1));

        // Deleting row 0 removes the seed's address, so the added address must move up to row 0.
        list.getChildAt(0).findViewById(R.id.iv_delete_address).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(idleUntil(() -> list.getChildCount() == 1, 20_000));
        assertEquals("Maadi, Cairo", title(list, 0));
    }

    /**
     * Reads a laid-out row, so i must be below the list's child count.
     */
    private static String title(RecyclerView list, int i) {
        return ((TextView) list.getChildAt(i).findViewById(R.id.tv_address_title)).getText().toString();
    }
}
