/*
 * After a server reset and a sign-in at a set location, one test taps every drawer entry and
 * checks the fragment each one shows, then opens Contact us. It then checks that back first closes
 * the drawer, next warns, and finally finishes the screen. The other test feeds a granted location
 * answer after Contact us was opened and expects the home fragment. Both tests poll current(),
 * which reads whatever fragment sits in the frame container.
 */
package com.dallarex.customer;

import static android.os.Looper.getMainLooper;
import static com.dallarex.customer.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallarex.customer.activity.ContactUsActivity;
import com.dallarex.customer.addresses.views.ManageAddressesFragment;
import com.dallarex.customer.fragment.BookingHistoryFragment;
import com.dallarex.customer.fragment.BookingHomeFragment;
import com.dallarex.customer.fragment.NotificationsFragment;
import com.dallarex.customer.fragment.WalletFragment;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The main screen's drawer: entries, header, back. */
@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest extends AppTest {

    @Before
    public void reset() throws Exception {
        control("reset", "");
    }

    @Test
    public void drawerEntriesHeaderAndBack() throws Exception {
        MenuActivity menu = signIn(LAT, LNG);
        DrawerLayout drawer = menu.findViewById(R.id.drawer_layout);
        ListView entries = menu.findViewById(R.id.navdrawer);
        assertEquals("Demo Customer", ((TextView) menu.findViewById(R.id.drawer_name)).getText().toString());
        ImageView picture = menu.findViewById(R.id.drawer_profile_image);
        // The profile picture arrives after the screen is up, so the test waits up to ten seconds
        // for it.
        assertTrue(idleUntil(() -> picture.getDrawable() != null, 10_000));

        // Indexed by drawer position. Position 0 has no screen and stays null; the loop never taps
        // it.
        Class<?>[] screens = {null, BookingHomeFragment.class, BookingHistoryFragment.class, WalletFragment.class,
                ManageAddressesFragment.class, NotificationsFragment.class, ProfileFragment.class, SupportFragment.class,
                ShareFragment.class};
        // Home (1) comes last, so the loop ends back home, which the title check after it relies
        // on.
        for (int position : new int[] {2, 3, 4, 5, 6, 7, 8, 1}) {
            drawer.openDrawer(GravityCompat.START);
            entries.performItemClick(null, position, 0);
            Class<?> screen = screens[position];
            assertTrue(screen.getSimpleName(), idleUntil(() -> screen.isInstance(current(menu)), 5_000));
            // Waits for the email on the profile screen (position 6) before the next tap replaces
            // it.
            if (position == 6) // the person reads the profile before moving on
                assertTrue(idleUntil(() -> "demo@example.com".contentEquals(((TextView) menu.findViewById(R.id.tv_email)).getText()), 10_000));
        }
        assertEquals(View.GONE, menu.findViewById(R.id.toolbarhometxv).getVisibility()); // back home after Refer and earn: no other title
        entries.performItemClick(null, 9, 0);
        // Position 9 starts Contact us as a separate activity rather than swapping a fragment.
        asked(menu, ContactUsActivity.class);

        // a popup the home's replies left open (a reply for the point before its fix) is closed first, as a person would
        shadowOf(getMainLooper()).idle();
        // Clears every back-stack entry, so the back presses below act on the main screen itself.
        menu.getSupportFragmentManager().popBackStackImmediate(null, android.support.v4.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // Opens the drawer without animation, so the first back press only has to close it.
        drawer.openDrawer(GravityCompat.START, false);
        menu.onBackPressed();
        // Up to 300 frames of 16 ms each, about 4.8 seconds. Each frame, computeScroll is called
        // by hand to move the slide on, since nothing draws here.
        for (int frame = 0; frame < 300 && drawer.isDrawerOpen(GravityCompat.START); frame++) { // the frames a phone draws while the drawer slides shut
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // With the drawer shut, the first back press only shows the double-press warning and keeps
        // the screen open.
        menu.onBackPressed();
        assertFalse(menu.isFinishing());
        assertEquals(menu.getString(R.string.double_press_exit), ShadowToast.getTextOfLatestToast());
        menu.onBackPressed();
        assertTrue(menu.isFinishing());
    }

    /** A permission answer (the location prompt) that comes after Contact us was opened: the main screen goes home. */
    @Test
    public void permissionAnswerAfterContactUsGoesHome() throws Exception {
        MenuActivity menu = signIn(LAT, LNG);
        drawer(menu, 3);
        drawer(menu, 9);
        // Request code 100, answered with fine location granted.
        menu.onRequestPermissionsResult(100, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(idleUntil(() -> current(menu) instanceof BookingHomeFragment, 5_000));
    }

    /**
     * Returns the fragment that fills the frame container, or null if there is none.
     */
    private static Fragment current(MenuActivity menu) {
        return menu.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }
}
