/*
 * Robolectric tests of the address screen against the server replacement, each starting from the
 * server's reset state. pick drives a screen from the intent the app sent: it waits for the map,
 * moves its camera, waits for the geocoded address text and taps confirm. pickAndSave carries on
 * through the details sheet to the saved result. One test runs a covered point back into the main
 * screen, one an uncovered point that ends in an alert, and one the plain map screen built without
 * signing in.
 */
package com.dallarex.customer;

import static com.dallarex.customer.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.dallarex.customer.activity.AddressSelectActivity;
import com.dallarex.customer.model.Address;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Change the job address: pick on the map, coverage, details, save; the coverage branch. */
@RunWith(RobolectricTestRunner.class)
public class AddressSelectActivityTest extends AppTest {
    /** The centre of the seed's Maadi service area; north of Nasr City, outside every service area. */
    static final double MAADI_LAT = 29.9602, MAADI_LNG = 31.2569, OUT_LAT = 30.15, OUT_LNG = 31.33;

    @Before
    public void reset() throws Exception {
        // "" is a non-null form, so control posts an empty body; this resets the server before
        // every test.
        control("reset", "");
    }

    /** Opens the address screen the app asked for and moves its map to (lat, lng); returns it once it shows that point's address. */
    static AddressSelectActivity pick(ShadowActivity.IntentForResult asked, double lat, double lng, String expected) throws Exception {
        // The screen is built from the intent the main screen sent, so its extras reach it.
        AddressSelectActivity screen = Robolectric.buildActivity(AddressSelectActivity.class, asked.intent).setup().get();
        // A one-slot array lets the lambda store the map, which arrives asynchronously on the main
        // looper.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.googleMap)).getMapAsync(m -> map[0] = m);
        assertTrue(idleUntil(() -> map[0] != null, 5_000));
        map[0].moveCamera(CameraUpdateFactory.newLatLng(new LatLng(lat, lng)));
        TextView address = screen.findViewById(R.id.addresstxt);
        // Moving the camera triggers geocoding; the text must match exactly, for example "Maadi,
        // Cairo" for Maadi's centre.
        assertTrue(idleUntil(() -> address.getText().toString().equals(expected), 20_000));
        // Confirm starts the coverage check; pick returns without waiting, and callers wait for
        // the sheet or the alert.
        screen.findViewById(R.id.butnconfirm).performClick();
        return screen;
    }

    /** Picks Maadi's centre, types its details and saves it: returns the screen's result. */
    static Intent pickAndSave(ShadowActivity.IntentForResult asked, String houseNo, String landmark) throws Exception {
        AddressSelectActivity screen = pick(asked, MAADI_LAT, MAADI_LNG, "Maadi, Cairo");
        // A covered point brings a bottom sheet; it must be both that type and showing before its
        // fields are filled.
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog && ShadowDialog.getLatestDialog().isShowing(), 20_000));
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.houseno)).setText(houseNo);
        ((EditText) sheet.findViewById(R.id.landmark)).setText(landmark);
        sheet.findViewById(R.id.submit).performClick();
        // The screen finishing is the sign that the save went through.
        assertTrue(idleUntil(screen::isFinishing, 20_000));
        // The result code is checked before the result intent is handed back.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return shadowOf(screen).getResultIntent();
    }

    @Test
    public void pickedCoveredPointIsSavedReturnedAndHomeReloadsForIt() throws Exception {
        MenuActivity menu = signIn(LAT, LNG);
        RecyclerView categories = menu.findViewById(R.id.categories_recycler);
        TextView toolbarAddress = menu.findViewById(R.id.youraddress);
        // Five categories are what the home lists for Nasr City.
        assertTrue(idleUntil(() -> categories.getAdapter().getItemCount() == 5, 20_000));
        fix(LAT, LNG); // the phone's next fix makes it the job location, whose address the home shows
        assertTrue(idleUntil(() -> toolbarAddress.getText().toString().equals("Nasr City, Cairo"), 20_000));
        toolbarAddress.performClick();
        // Drains the main screen's for-result requests until the address screen's; it fails if
        // none was made.
        ShadowActivity.IntentForResult asked = asked(menu, AddressSelectActivity.class);
        Intent result = pickAndSave(asked, "9", "Near the metro");
        // The saved Address travels as the "result" parcel extra.
        Address saved = result.getParcelableExtra("result");
        assertEquals("Maadi, Cairo", saved.getAddress1());
        // Robolectric routes no result by itself, so the saved address is handed back to the main
        // screen here.
        shadowOf(menu).receiveResult(asked.intent, Activity.RESULT_OK, result);
        assertTrue(idleUntil(() -> categories.getAdapter().getItemCount() == 4, 20_000)); // Maadi's blocks
        // The toolbar now follows the picked address rather than the phone's fix.
        assertEquals("Maadi, Cairo", toolbarAddress.getText().toString());
    }

    @Test
    public void uncoveredPointIsRefused() throws Exception {
        MenuActivity menu = signIn(LAT, LNG);
        menu.findViewById(R.id.youraddress).performClick();
        ShadowActivity.IntentForResult asked = asked(menu, AddressSelectActivity.class);
        // the address screen comes over the main screen, which pauses (and stops asking for its own point) as on a phone
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(menu);
        // The point outside every area geocodes to "Near Nasr City", and no details sheet follows.
        pick(asked, OUT_LAT, OUT_LNG, "Near Nasr City, Cairo");
        // This is the support AlertDialog, which ShadowAlertDialog in AppDriver.alert does not
        // track, hence ShadowDialog.
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 20_000));
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // Only the message's start is compared with the not-available text.
        assertTrue(message.getText().toString().startsWith(menu.getString(R.string.wearenotavailable)));
    }

    @Test
    public void mapScreenWithoutLocationPermissionStillGeocodesThePointMovedTo() throws Exception {
        // This is SelectAddressActivity, a different screen from AddressSelectActivity, and
        // grantAll is not called first.
        SelectAddressActivity screen = Robolectric.buildActivity(SelectAddressActivity.class).setup().get(); // no permission granted
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.googleMap)).getMapAsync(m -> map[0] = m);
        assertTrue(idleUntil(() -> map[0] != null, 5_000));
        map[0].moveCamera(CameraUpdateFactory.newLatLng(new LatLng(LAT, LNG)));
        TextView address = screen.findViewById(R.id.addresstxt);
        // The point the camera moved to is still geocoded without a location permission.
        assertTrue(idleUntil(() -> address.getText().toString().equals("Nasr City, Cairo"), 20_000));
    }
}
