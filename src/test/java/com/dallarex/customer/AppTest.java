package com.dallarex.customer;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A test of the app against the server replacement, which Maven starts in the background: its ports are waited for. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @BeforeClass
    public static void server() throws Exception {
        AppDriver.waitForServer();
    }
}
