/*
 * Opens drawer position 8 of a signed-in MenuActivity, after PhoneTest's reset, permissions and
 * location fix. It checks that the customer's referral code is shown, shared through a chooser,
 * and copied to the clipboard.
 */
package com.dallarex.customer;

import static com.dallarex.customer.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Refer and earn shares and copies the customer's referral code. */
@RunWith(RobolectricTestRunner.class)
public class ShareFragmentTest extends PhoneTest {

    @Test
    public void sharesAndCopiesTheReferralCode() throws Exception {
        MenuActivity menu = signIn();
        drawer(menu, 8);
        assertEquals("DEMO777", ((TextView) menu.findViewById(R.id.tv_code)).getText().toString());

        menu.findViewById(R.id.cl_invite_friends).performClick();
        // The share goes through a chooser. The ACTION_SEND intent wrapped in its EXTRA_INTENT
        // must carry text containing the code.
        Intent chooser = started(i -> Intent.ACTION_CHOOSER.equals(i.getAction()));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("DEMO777"));

        menu.findViewById(R.id.ll_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying must put exactly the code in the clip's first item and show the copied toast.
        assertEquals("DEMO777", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(menu.getString(R.string.copied), ShadowToast.getTextOfLatestToast());
    }
}
