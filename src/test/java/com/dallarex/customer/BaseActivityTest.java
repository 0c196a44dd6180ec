package com.dallarex.customer;

import static com.dallarex.customer.AppDriver.idleUntil;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/** J7: the no-connection dialog of every screen. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    private LoginActivity screen;

    private static NetworkInfo info(int type, boolean up) {
        return ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    private void networks(boolean wifi, boolean mobile) throws InterruptedException {
        ConnectivityManager cm = screen.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info(ConnectivityManager.TYPE_WIFI, wifi));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info(ConnectivityManager.TYPE_MOBILE, mobile));
        screen.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleUntil(() -> false, 200);
    }

    @Test
    public void noConnectionDialogWhileBothNetworksAreDownClosesWhenOneIsBack() throws Exception {
        screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        networks(false, false);
        Dialog dialog = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        assertTrue(dialog.isShowing());
        assertFalse(dialog.findViewById(R.id.txt_tryagain) == null);
        networks(false, true);
        assertFalse(dialog.isShowing());
    }
}
