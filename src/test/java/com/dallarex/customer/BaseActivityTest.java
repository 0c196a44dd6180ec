/*
 * Robolectric tests of the no-connection dialog of screens built on BaseActivity. They fake
 * ConnectivityManager's wifi and mobile entries and broadcast the connectivity change. The first
 * test toggles networks on the sign-in screen and watches the dialog tagged "dialog" open and
 * close. The second takes the splash offline, taps try again after the proxy is lifted, and counts
 * how many times the intro screen is started.
 */
package com.dallarex.customer;

import static android.os.Looper.getMainLooper;
import static com.dallarex.customer.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.DialogFragment;

import com.dallarex.customer.activity.IntroActivity;
import com.dallarex.customer.base.BaseActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The no-connection dialog of every screen. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    /**
     * The test under way must set this before calling networks, which reads it.
     */
    private BaseActivity screen;

    private static NetworkInfo info(int type, boolean up) {
        // Builds a NetworkInfo with subtype 0 that is always available; state and detailed state
        // are both connected or both disconnected.
        return ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    /** mobile null: a device with no mobile radio, such as a wifi-only tablet. */
    private void networks(boolean wifi, Boolean mobile) throws InterruptedException {
        ConnectivityManager cm = screen.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info(ConnectivityManager.TYPE_WIFI, wifi));
        // null removes the mobile entry altogether instead of marking it down.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile == null ? null : info(ConnectivityManager.TYPE_MOBILE, mobile));
        // The broadcast makes the screen's receiver recheck the networks just set.
        screen.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The condition is never true, so this just idles the main looper for about 200 ms.
        idleUntil(() -> false, 200);
    }

    @Test
    public void noConnectionDialogWhileBothNetworksAreDownClosesWhenOneIsBack() throws Exception {
        screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        networks(false, false);
        Dialog dialog = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        assertTrue(dialog.isShowing());
        // The dialog must carry the try-again button the second test taps.
        assertFalse(dialog.findViewById(R.id.txt_tryagain) == null);
        networks(false, true);
        // One network up, here mobile, is enough to close it.
        assertFalse(dialog.isShowing());
        networks(false, null);
        // Looked up again by tag rather than reusing the first dialog, since it was dismissed.
        Dialog wifiOnly = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        assertTrue(wifiOnly.isShowing());
        networks(true, null);
        assertFalse(wifiOnly.isShowing());
    }

    @Test
    public void tryAgainOnTheSplashWithTheNetworkBackRoutesOnce() throws Exception {
        // This class does not extend AppTest, so it waits for the server itself.
        waitForServer();
        freshProcess();
        grantAll();
        ShadowBuild.setFingerprint("generic"); // an emulator: the app takes its connection as real without pinging out
        System.setProperty("https.proxyHost", "127.0.0.1"); // offline: the start's version check cannot connect
        System.setProperty("https.proxyPort", "9");
        try {
            screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
            fix(LAT, LNG);
            // Gives the splash two seconds to get as far as it can before both networks go down.
            idleUntil(() -> false, 2_000);
            networks(false, false);
        } finally {
            // The proxy is lifted before try again is tapped, so the requests after the tap reach
            // the server.
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
        Dialog dialog = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        dialog.findViewById(R.id.txt_tryagain).performClick();
        int intros = 0;
        // Started screens are drained every 100 ms for five seconds, so a late second start is
        // counted too.
        for (long end = System.currentTimeMillis() + 5_000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100)); // the dialog's half second, then the replies
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
                intros += i.getComponent().getClassName().equals(IntroActivity.class.getName()) ? 1 : 0;
        }
        // Exactly one intro start: the splash must route once after try again, not once per reply.
        assertEquals(1, intros);
    }
}
