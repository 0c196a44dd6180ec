/*
 * Opens the main screen signed in and waits for the rating popup that it starts. It gives a low
 * star rating with a touch at 30% of the bar's width, and checks that the done button stays
 * disabled until a review is typed. After sending, it asks the server for the provider's details
 * with the same session and looks for the review text in the reply.
 */
package com.dallarex.customer;

import static com.dallarex.customer.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dallarex.customer.activity.InvoicePopupActivity;
import com.dallarex.customer.utility.SessionManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/** A completed, unreviewed booking asks for a rating on the main screen; a low one needs a review. */
@RunWith(RobolectricTestRunner.class)
public class InvoicePopupActivityTest extends PhoneTest {

    @Test
    public void lowRatingNeedsAReviewAndTheReviewIsStored() throws Exception {
        Robolectric.buildActivity(MenuActivity.class, signedIn()).setup();
        InvoicePopupActivity popup = next(20_000);
        View stars = popup.findViewById(R.id.invoice_rating);
        // The touch point is worked out from the bar's width, which is zero until it is laid out.
        assertTrue(idleUntil(() -> stars.getWidth() > 0, 5_000));
        // A single ACTION_UP at 30% of the width (x = 300 on a 1000-pixel bar, y = 1) sets a low
        // rating, and a low rating is what makes a review required.
        stars.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, stars.getWidth() * 0.3f, 1, 0));
        // The done button is looked up again after the rating, because it may not be in the popup
        // before one is given.
        assertTrue(idleUntil(() -> popup.findViewById(R.id.btn_done) != null, 5_000));
        View button = popup.findViewById(R.id.btn_done);
        // A low rating with no review must leave the button disabled.
        assertFalse(button.isEnabled());
        ((TextView) popup.findViewById(R.id.et_review)).setText("Came an hour late");
        assertTrue(button.isEnabled());
        // Before sending, the screen pings the network, which a phone can and Robolectric can't; an emulator is let through.
        ShadowBuild.setFingerprint("generic/sdk_phone_x86");
        button.performClick();
        assertTrue(idleUntil(popup::isFinishing, 20_000));
        // Sending succeeded only if the popup finishes with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(popup).getResultCode());
        String session = new SessionManager(popup).getSession();
        // Posts the details request by hand to read what the server stored, independent of the
        // app.
        HttpURLConnection partner = (HttpURLConnection) new URL("https://api.booking.example/api/public/getMasterDetails").openConnection();
        partner.setDoOutput(true);
        // Sends a form-encoded body carrying the customer's session token from the popup.
        partner.getOutputStream().write(("ent_pro_id=1&ent_sess_token=" + session).getBytes(StandardCharsets.UTF_8));
        assertTrue(new String(partner.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("Came an hour late"));
    }
}
