package com.dallarex.customer;

import static com.dallarex.customer.AppDriver.*;

import org.junit.Before;

/** A test that starts from the seed's state on a phone with every permission granted and a location fix. */
public abstract class PhoneTest extends AppTest {

    @Before
    public void phone() throws Exception {
        control("reset", "");
        grantAll();
        fix(LAT, LNG);
    }
}
