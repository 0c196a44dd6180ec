package com.dallarex.customer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dallarex.customer.connection.SocketManager;
import com.dallarex.customer.fragment.BookingHomeFragment;
import com.dallarex.customer.fragment.CategoriesFragment;
import com.dallarex.customer.utility.LocationUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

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

    /** The phone's geocoder (Robolectric's answers nothing): a point's address is its coordinates. Given by @Config(shadows). */
    @Implements(Geocoder.class)
    public static class PhoneGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, String.format(Locale.US, "%.4f, %.4f", lat, lng));
            return Collections.singletonList(address);
        }
    }

    /**
     * A new app process on a phone at (lat, lng) (the app's singletons start empty): the app starts,
     * the demo customer signs in from the intro; returns the main screen it opens.
     */
    public static MenuActivity signIn(double lat, double lng) throws Exception {
        for (Class<?> c : new Class<?>[] {LocationUtil.class, BookingHomeFragment.class, CategoriesFragment.class, SocketManager.class})
            for (Field f : c.getDeclaredFields())
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
        grantAll();
        Robolectric.buildActivity(SplashActivity.class).setup();
        fix(lat, lng);
        Activity intro = next(20_000);
        intro.findViewById(R.id.iserve_splash_logintv).performClick();
        Activity login = next(5_000);
        ((EditText) login.findViewById(R.id.username_edittext)).setText("01001234567");
        ((EditText) login.findViewById(R.id.etPassword)).setText("demo1234");
        login.findViewById(R.id.btnLogin).performClick();
        return next(20_000);
    }

    /** The tappable view (a list row) showing the text, once it is shown. */
    public static View row(View root, String text) throws InterruptedException {
        View[] found = new View[1];
        idleUntil(() -> (found[0] = find(root, text)) != null, 20_000);
        assertNotNull("no row " + text, found[0]);
        return found[0];
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            View row = v;
            while (!row.hasOnClickListeners() && row.getParent() instanceof View && !(row.getParent() instanceof RecyclerView))
                row = (View) row.getParent();
            if (row.hasOnClickListeners())
                return row;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    /** Hands the result a finished screen set back to the screen that started it. */
    public static void back(Activity child, Activity parent) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(getMainLooper()).idle();
    }

    /** Waits for the app to open that screen, passing over any other it opens meanwhile (the review popup of home). */
    public static <T extends Activity> T open(Class<T> screen) throws Exception {
        return Robolectric.buildActivity(screen, opened(screen.getName())).setup().get();
    }

    /** The app's request to open that screen (class name) or to act (an action). */
    public static Intent opened(String screen) throws Exception {
        Intent[] found = new Intent[1];
        assertTrue(screen, idleUntil(() -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (i != null && (screen.equals(i.getAction()) || i.getComponent() != null && screen.equals(i.getComponent().getClassName()))) found[0] = i;
            return found[0] != null;
        }, 20_000));
        return found[0];
    }
}
