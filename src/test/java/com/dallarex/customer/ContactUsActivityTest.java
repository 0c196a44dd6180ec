/*
 * Signs in, opens drawer entry 9, and checks that the contact screen shows the phone and email
 * strings.
 */
package com.dallarex.customer;

import static com.dallarex.customer.AppDriver.*;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.dallarex.customer.activity.ContactUsActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Contact us opens from the drawer and shows the contact details. */
@RunWith(RobolectricTestRunner.class)
public class ContactUsActivityTest extends PhoneTest {

    @Test
    public void opensFromTheDrawerWithPhoneAndEmail() throws Exception {
        MenuActivity menu = signIn();
        drawer(menu, 9);
        ContactUsActivity contact = next(ContactUsActivity.class, 5_000);
        ArrayList<View> shown = new ArrayList<>();
        View root = contact.findViewById(android.R.id.content);
        root.findViewsWithText(shown, contact.getString(R.string.contact_phone), View.FIND_VIEWS_WITH_TEXT);
        root.findViewsWithText(shown, contact.getString(R.string.contact_email), View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText appends to one list, so 2 is the total number of views found for both
        // texts.
        assertEquals(2, shown.size());
    }
}
