package com.dallarex.customer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dallarex.customer.connection.SocketManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Drives the app as a person and a phone would: permissions, a location fix, the screens it opens, the server's control endpoint. */
public final class AppDriver {
    /** Inside the seed's Nasr City service area. */
    public static final double LAT = 30.0561, LNG = 31.3301;

    private AppDriver() {}

    public static void waitForServer() throws Exception {
        for (int port : new int[] {443, 80, 9889}) {
            for (long end = System.currentTimeMillis() + 30_000; ; Thread.sleep(200)) {
                try (Socket s = new Socket()) {
                    s.connect(new InetSocketAddress("127.0.0.1", port), 500);
                    break;
                } catch (java.io.IOException e) {
                    if (System.currentTimeMillis() > end) throw new AssertionError("server not up on " + port, e);
                }
            }
        }
    }

    /** Grants every permission the manifest asks for, as a person accepting the prompts. */
    public static void grantAll() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String[] wanted = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(wanted);
    }

    /** The device's GPS reports a fix. */
    public static void fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(location);
        shadowOf(getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for at most the given time. */
    public static boolean idleUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
        }
        return false;
    }

    /** Waits for the next screen the app starts and brings it up from the intent the app sent. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(long millis) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null, millis);
        assertNotNull("no screen started", started[0]);
        Class<T> type = (Class<T>) Class.forName(started[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /** Calls the server replacement's control endpoint (a person's or the provider's side). */
    public static String control(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost/control/" + path).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Signs the demo customer in through the login screen; returns the main screen's intent, unbuilt. */
    public static Intent signIn() throws Exception {
        // The socket keeps the token it was made with; a phone signing in anew starts a new process without one.
        SocketManager.getInstance().closeSocket();
        java.lang.reflect.Field socket = SocketManager.class.getDeclaredField("socketManager");
        socket.setAccessible(true);
        socket.set(null, null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.username_edittext)).setText("01001234567");
        ((TextView) login.findViewById(R.id.etPassword)).setText("demo1234");
        login.findViewById(R.id.btnLogin).performClick();
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 20_000);
        assertNotNull("not signed in", started[0]);
        return started[0];
    }

    /** Signed in, the bookings list as the app opens it (main screen, drawer position 2). */
    public static MenuActivity bookings() throws Exception {
        signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MenuActivity.class).putExtra("load_fragment_position", 2);
        return Robolectric.buildActivity(MenuActivity.class, intent).setup().get();
    }

    /** The row of a booking in a tab of the bookings list, once it is listed (null if never). */
    public static View row(Activity menu, int tab, String bid) throws Exception {
        ViewPager pager = menu.findViewById(R.id.vp_history);
        View[] row = new View[1];
        idleUntil(() -> {
            ((TabLayout) menu.findViewById(R.id.tbl_bookings)).getTabAt(tab).select();
            View page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(tab).getView();
            RecyclerView list = page == null ? null : page.findViewById(R.id.historylist);
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                if (((TextView) list.getChildAt(i).findViewById(R.id.txt_job_id)).getText().toString().endsWith(bid)) row[0] = list.getChildAt(i);
            }
            return row[0] != null;
        }, 20_000);
        return row[0];
    }

    /** Taps a booking in the bookings list and returns the screen the app starts for it. */
    public static <T extends Activity> T open(Activity menu, int tab, String bid) throws Exception {
        row(menu, tab, bid).findViewById(R.id.cnst_item).performClick();
        return next(20_000);
    }
}
