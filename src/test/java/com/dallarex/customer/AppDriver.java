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

    /** Signs in the seed's demo customer through the login screen; returns the main screen it opens. */
    public static MenuActivity signIn() throws Exception {
        // A new app process: the home screen's shared fragments of an earlier test's screens are not carried over.
        for (Class<?> shared : new Class<?>[] {com.dallarex.customer.fragment.BookingHomeFragment.class,
                com.dallarex.customer.fragment.CategoriesFragment.class, com.dallarex.customer.fragment.PartnersMapFragment.class}) {
            java.lang.reflect.Field f = shared.getDeclaredField(Character.toLowerCase(shared.getSimpleName().charAt(0)) + shared.getSimpleName().substring(1));
            f.setAccessible(true);
            f.set(null, null);
        }
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((android.widget.EditText) login.findViewById(R.id.username_edittext)).setText("01001234567");
        ((android.widget.EditText) login.findViewById(R.id.etPassword)).setText("demo1234");
        login.findViewById(R.id.btnLogin).performClick();
        return next(20_000);
    }

    /** Taps drawer entry 1-9 of the main screen (the header is row 0). */
    public static void drawer(MenuActivity menu, int position) {
        android.widget.ListView list = menu.findViewById(R.id.navdrawer);
        list.performItemClick(null, position, 0);
        shadowOf(getMainLooper()).idle();
    }

    /** The next screen of this type the app starts; others started meanwhile (the home's rating popup) are passed over. */
    public static <T extends Activity> T next(Class<T> type, long millis) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] started = new Intent[1];
        if (!idleUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null && started[0].getComponent() != null
                && started[0].getComponent().getClassName().equals(type.getName()), millis))
            throw new AssertionError("no " + type.getSimpleName() + " started");
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /** The next intent the app starts that is wanted; others started meanwhile (the home's rating popup) are passed over. */
    public static Intent started(java.util.function.Predicate<Intent> wanted) {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
            if (wanted.test(i))
                return i;
        throw new AssertionError("not started");
    }
}
