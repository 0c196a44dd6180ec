/*
 * Signs in at a point and checks the home screen: the categories and banners listed there, and the
 * address shown for the job location. A point outside the served area shows the area name prefixed
 * with "Near", and a following location fix raises the not-covered popup. The popup's buttons are
 * then checked in turn: notify me shows a thanks message, and change location asks for the address
 * screen. Each test starts from a reset server.
 */
package com.dallarex.customer;

import static com.dallarex.customer.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dallarex.customer.activity.AddressSelectActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Home for the job location, the not-covered popup. */
@RunWith(RobolectricTestRunner.class)
public class BookingHomeFragmentTest extends AppTest {

    @Before
    public void reset() throws Exception {
        // Each test starts from the server's seed state, so counts like the five categories hold.
        control("reset", "");
    }

    @Test
    public void homeShowsCategoriesBannersAndAddressOfJobLocation() throws Exception {
        MenuActivity menu = signIn(LAT, LNG);
        RecyclerView categories = menu.findViewById(R.id.categories_recycler);
        RecyclerView banners = menu.findViewById(R.id.ad_banner_recyclerView);
        // Up to 20 s is allowed for the five categories; the banners are read only after that.
        assertTrue(idleUntil(() -> categories.getAdapter().getItemCount() == 5, 20_000)); // the blocks offered in Nasr City
        assertEquals(2, banners.getAdapter().getItemCount());
        fix(LAT, LNG); // the phone's next fix makes it the job location
        TextView address = menu.findViewById(R.id.youraddress);
        assertTrue(idleUntil(() -> address.getText().toString().equals("Nasr City, Cairo"), 20_000));
    }

    @Test
    public void uncoveredPointShowsPopupNotifyMeThanksAndChangeLocationOpensAddressScreen() throws Exception {
        // Sign-in and the first fix both use a point outside the served area.
        MenuActivity menu = signIn(AddressSelectActivityTest.OUT_LAT, AddressSelectActivityTest.OUT_LNG);
        fix(AddressSelectActivityTest.OUT_LAT, AddressSelectActivityTest.OUT_LNG);
        TextView address = menu.findViewById(R.id.youraddress);
        assertTrue(idleUntil(() -> address.getText().toString().equals("Near Nasr City, Cairo"), 20_000));
        fix(AddressSelectActivityTest.OUT_LAT, AddressSelectActivityTest.OUT_LNG); // the next fix finds the area not covered
        // The popup is a dialog fragment found by its tag; this waits until it exists and its
        // dialog is showing.
        assertTrue(idleUntil(() -> popup(menu) != null
                && popup(menu).getDialog() != null && popup(menu).getDialog().isShowing(), 20_000));
        View popup = popup(menu).getView();
        popup.findViewById(R.id.notify_me_textView).performClick();
        TextView alert = popup.findViewById(R.id.alert_textView);
        // The thanks text appears only after the server answers the request.
        assertTrue(idleUntil(() -> alert.getVisibility() == View.VISIBLE, 20_000));
        assertEquals(menu.getString(R.string.thank_you), alert.getText().toString());
        popup.findViewById(R.id.well_textView).performClick();
        popup.findViewById(R.id.change_location_textView).performClick();
        // Change location starts the address screen for a result with request code 99.
        assertEquals(99, asked(menu, AddressSelectActivity.class).requestCode);
    }

    private static DialogFragment popup(MenuActivity menu) {
        // Returns null until the popup has been added.
        return (DialogFragment) menu.getSupportFragmentManager().findFragmentByTag("not_covered_area");
    }
}
