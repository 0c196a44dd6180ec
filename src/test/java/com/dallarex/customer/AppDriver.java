package com.dallarex.customer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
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
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dallarex.customer.connection.SocketManager;
import com.dallarex.customer.fragment.BookingHomeFragment;
import com.dallarex.customer.fragment.CategoriesFragment;
import com.dallarex.customer.fragment.PartnersMapFragment;
import com.dallarex.customer.payment.PaymentListFragment;
import com.dallarex.customer.utility.LocationUtil;
import com.veltenia.connection.RequestManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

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

    /** The seed's demo customer. */
    public static final String MOBILE = "01001234567", PASSWORD = "demo1234";

    /** Signs in through the sign-in screen as a person does; returns the intent of the screen it opens. */
    public static Intent signIn(String mobile, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username_edittext)).setText(mobile);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 20_000);
        return started[0];
    }

    /** Waits for an alert other than the progress dialog to show; returns its message. */
    public static String alert(long millis) throws InterruptedException {
        idleUntil(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && !(d instanceof ProgressDialog) && d.isShowing();
        }, millis);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue("no alert", d != null && !(d instanceof ProgressDialog) && d.isShowing());
        return String.valueOf(shadowOf(d).getMessage());
    }

    /** The last code the server sent to that phone or email, as its inbox shows it. */
    public static String smsCode(String to) throws Exception {
        return control("sms?phone=" + to, null).replaceAll(".*\"code\":\"(\\d+)\".*", "$1");
    }

    /** Types a 4-digit code into a code screen's digit fields, one after the other. */
    public static void typeCode(Activity screen, String code) {
        int[] digits = {R.id.et_first_digit, R.id.et_second_digit, R.id.et_third_digit, R.id.et_fourth_digit};
        for (int i = 0; i < 4; i++)
            ((EditText) screen.findViewById(digits[i])).setText(code.substring(i, i + 1));
    }

    /**
     * Each test is a new start of the app, which on a phone is a new process: the app's singletons
     * (location, the home screens' shared fragments, the socket, the progress dialog) start empty
     * again, the cards list's refresh flag unset.
     */
    public static void freshProcess() throws Exception {
        SocketManager.getInstance().closeSocket();
        PaymentListFragment.shouldRefresh = false;
        Field dialog = RequestManager.class.getDeclaredField("progressDialog");
        dialog.setAccessible(true);
        dialog.set(null, null);
        for (Class<?> c : new Class<?>[] {LocationUtil.class, BookingHomeFragment.class, CategoriesFragment.class, PartnersMapFragment.class, SocketManager.class})
            for (Field f : c.getDeclaredFields())
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
    }

    /** Signs the seed's demo customer in on the sign-in screen; returns the main screen, its home reply in. */
    public static MenuActivity signIn() throws Exception {
        freshProcess();
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, signIn(MOBILE, PASSWORD)).setup().get();
        fix(LAT, LNG);
        // The demo customer has a finished booking to rate: the home's reply opens its rating popup, which the person closes.
        Application app = RuntimeEnvironment.getApplication();
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 20_000);
        Intent popup = shadowOf(app).peekNextStartedActivity();
        if (popup != null && popup.getComponent().getClassName().endsWith("InvoicePopupActivity"))
            shadowOf(app).getNextStartedActivity();
        return menu;
    }

    /** Taps a drawer entry (1 home ... 9 contact us) on the main screen. */
    public static void drawer(MenuActivity menu, int position) {
        ((ListView) menu.findViewById(R.id.navdrawer)).performItemClick(null, position, 0);
        shadowOf(getMainLooper()).idle();
    }

    /** Posts a form to the server as the app does (to see the server's state); returns the reply. */
    public static String post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A row of a list, laid out as on screen. */
    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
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

    /**
     * A new app process on a phone at (lat, lng) (the app's singletons start empty): the app starts,
     * the demo customer signs in from the intro; returns the main screen it opens.
     */
    public static MenuActivity signIn(double lat, double lng) throws Exception {
        freshProcess();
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

    /** The app's next request to open that screen (for a result or not), passing over the others it made. */
    public static ShadowActivity.IntentForResult asked(Activity from, Class<? extends Activity> screen) {
        for (ShadowActivity.IntentForResult i; (i = shadowOf(from).getNextStartedActivityForResult()) != null; )
            if (i.intent.getComponent() != null && i.intent.getComponent().getClassName().equals(screen.getName()))
                return i;
        throw new AssertionError(screen.getSimpleName() + " was not opened");
    }

    /** A new process, where the demo customer signs in; returns the main screen's intent, unbuilt. */
    public static Intent signedIn() throws Exception {
        freshProcess();
        return signIn(MOBILE, PASSWORD);
    }

    /** Signed in, the bookings list as the app opens it (main screen, drawer position 2). */
    public static MenuActivity bookings() throws Exception {
        signedIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MenuActivity.class).putExtra("load_fragment_position", 2);
        return Robolectric.buildActivity(MenuActivity.class, intent).setup().get();
    }

    /** The row of a booking in a tab of the bookings list, once it is listed, scrolling down to it (null if never). */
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
            if (row[0] == null && list != null) list.scrollBy(0, 50);
            return row[0] != null;
        }, 20_000);
        return row[0];
    }

    /** Taps a booking in the bookings list and returns the screen the app starts for it. */
    public static <T extends Activity> T open(Activity menu, int tab, String bid) throws Exception {
        row(menu, tab, bid).findViewById(R.id.cnst_item).performClick();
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
