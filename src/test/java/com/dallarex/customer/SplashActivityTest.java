/*
 * Checks where SplashActivity routes and what its version dialog offers. The server's version
 * figures are set through control before start, which builds the splash and then gives another
 * location fix. Signed-out starts must reach IntroActivity, and signed-in ones MenuActivity.
 */
package com.dallarex.customer;

import static com.dallarex.customer.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.dallarex.customer.activity.IntroActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start, its version check and its routing. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends AppTest {

    @Before
    public void phone() throws Exception {
        control("reset", "");
        freshProcess();
        grantAll();
        fix(LAT, LNG);
    }

    private SplashActivity start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // This fix comes after the activity exists, so a location request the splash makes during
        // setup has a fix to receive.
        fix(LAT, LNG);
        return splash;
    }

    @Test
    public void signedOutGoesToIntro() throws Exception {
        start();
        Activity next = next(20_000);
        assertTrue(next instanceof IntroActivity);
    }

    @Test
    public void oldVersionOffersUpdateAndRemindLaterGoesOn() throws Exception {
        // The two version tests differ only in the minimum. With 0.1.0 the expected update offer
        // can be put off; with 1.0.0 it can't.
        control("version", "current=9.0.0&minimum=0.1.0");
        start();
        assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20_000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The negative button puts the update off, and the start goes on to IntroActivity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(next(20_000) instanceof IntroActivity);
    }

    @Test
    public void signedInGoesToMainScreen() throws Exception {
        signIn(MOBILE, PASSWORD);
        start();
        assertTrue(next(20_000) instanceof MenuActivity);
    }

    @Test
    public void unsupportedVersionOnlyOffersUpdate() throws Exception {
        control("version", "current=9.0.0&minimum=1.0.0");
        SplashActivity splash = start();
        assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20_000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Only updating remains: the dialog can't be cancelled and its negative and neutral
        // buttons are hidden. Pressing update finishes the splash and starts a market URI.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(idleUntil(splash::isFinishing, 5_000));
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market", store.getData().getScheme());
    }
}
