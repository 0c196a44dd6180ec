/*
 * Walks the help topics after sign-in. It waits until the topic list holds two entries, then
 * clicks the first to reach a ChildSupport screen with one child, whose click loads the wallet
 * help page. It then clicks the second topic, which loads the terms page straight away. Each page
 * is checked through the URL its WebViewActivity last loaded.
 */
package com.dallarex.customer;

import static com.dallarex.customer.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Help topics from the server; a topic with children opens them, a link opens in the web view. */
@RunWith(RobolectricTestRunner.class)
public class SupportFragmentTest extends PhoneTest {

    /**
     * Takes the first child of the activity's content frame as the web view; nothing renders here,
     * so the shadow's last loaded URL is what gets compared.
     */
    private static String page(WebViewActivity web) {
        WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        return shadowOf(view).getLastLoadedUrl();
    }

    @Test
    public void topicsOpenChildrenAndLinks() throws Exception {
        MenuActivity menu = signIn();
        drawer(menu, 7);
        ListView topics = menu.findViewById(R.id.supportValues_list);
        assertTrue(idleUntil(() -> topics.getAdapter().getCount() == 2, 10_000));

        topics.performItemClick(null, 0, 0);
        ChildSupport payments = next(ChildSupport.class, 5_000);
        ListView children = payments.findViewById(R.id.supportchild_list);
        assertEquals(1, children.getAdapter().getCount());
        children.performItemClick(null, 0, 0);
        assertEquals("https://api.app.example/api/public/help_wallet.html", page(next(WebViewActivity.class, 5_000)));

        topics.performItemClick(null, 1, 0);
        assertEquals("https://api.app.example/api/public/termcondition_en.html", page(next(WebViewActivity.class, 5_000)));
    }
}
