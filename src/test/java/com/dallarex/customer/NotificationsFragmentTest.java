/*
 * Opens notifications from the drawer after sign-in and waits for three listed items. One test
 * opens the second item's details and copies its coupon to the clipboard. The other pauses and
 * resumes the main screen without stopping it, then pushes a notification through a local
 * broadcast and expects one more item, not two.
 */
package com.dallarex.customer;

import static android.os.Looper.getMainLooper;
import static com.dallarex.customer.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dallarex.customer.activity.NotificationDetailsActivity;
import com.dallarex.customer.model.Notification;
import com.google.gson.Gson;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The customer's notifications, page by page; a notification's details and its coupon copy. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsFragmentTest extends PhoneTest {

    @Test
    public void listsPagesAndCopiesACoupon() throws Exception {
        MenuActivity menu = signIn();
        drawer(menu, 5);
        RecyclerView list = menu.findViewById(R.id.recyclerView);
        // The list has to reach three items, the server's first page for this customer.
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == 3, 10_000));

        // getChildAt(1) is the second laid-out row, the Welcome notification as the title check
        // shows.
        list.getChildAt(1).findViewById(R.id.more_textView).performClick();
        NotificationDetailsActivity details = next(NotificationDetailsActivity.class, 5_000);
        assertEquals("Welcome", ((TextView) details.findViewById(R.id.title_textView)).getText().toString());
        details.findViewById(R.id.ll_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) details.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying must put the Welcome coupon, SAVE10, as the first item of the clip.
        assertEquals("SAVE10", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(details.getString(R.string.copied), ShadowToast.getTextOfLatestToast());
    }

    /** A pushed notification goes on top of the list once, also after an overlay paused the screen without stopping it. */
    @Test
    public void pushedNotificationIsListedOnce() throws Exception {
        MenuActivity menu = signIn();
        drawer(menu, 5);
        RecyclerView list = menu.findViewById(R.id.recyclerView);
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == 3, 10_000));
        // Pauses and resumes without a stop. If the receiver ended up registered twice, the push
        // below would add two items and the count would be 5, not 4.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(menu);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(menu);
        shadowOf(getMainLooper()).idle();
        // Only the title is set; every other field keeps the value Gson leaves when it is absent.
        Notification pushed = new Gson().fromJson("{\"title\":\"Flash sale\"}", Notification.class);
        // Action "1" is the one the list reacts to. sendBroadcastSync delivers before it returns,
        // so the count can be read with no idling.
        LocalBroadcastManager.getInstance(menu).sendBroadcastSync(new Intent("1").putExtra("notification_item", pushed));
        assertEquals(4, list.getAdapter().getItemCount());
    }
}
