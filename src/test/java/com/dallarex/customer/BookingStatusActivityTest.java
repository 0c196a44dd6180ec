/*
 * Drives the booking status screen for bookings 1002 and 1003. Control calls push statuses and
 * provider positions, and the tests check the fragment shown, the timeline's progress, the cancel
 * control, the map's markers and lines, the provider card and cancelling. Every view helper reads
 * the status field, so open, screen or a test's own setup must set it first. until advances the
 * main looper 200 ms before each check, for at most 20 s, so the screen's timers and animations
 * move between checks. Some tests mark the server's log length and inspect only later lines, and
 * socket feeds messages straight into the screen from a separate thread.
 */
package com.dallarex.customer;

import static android.os.Looper.getMainLooper;
import static com.dallarex.customer.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dallarex.customer.activity.BookingStatusActivity;
import com.dallarex.customer.activity.InvoicePopupActivity;
import com.dallarex.customer.fragment.BookingMapFragment;
import com.dallarex.customer.fragment.TimeLineFragment;
import com.dallarex.customer.model.BookingStatusResponse;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.veltenia.connection.RequestManager;
import com.veltenia.connection.UIOnResponseListener;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Live status (details, timeline, map, card) with its status branches, and cancelling. */
@RunWith(RobolectricTestRunner.class)
public class BookingStatusActivityTest extends PhoneTest {
    /**
     * Details URL: one test cancels its pending requests to lose the details, and another feeds a
     * reply for it to the card by hand.
     */
    private static final String DETAILS = "https://api.homejobs.example/api/public/getAppointmentDetails";
    /**
     * Screen under test. It is set by open, screen or a test before any helper reads views from
     * it.
     */
    private BookingStatusActivity status;

    /** Opens a booking from the bookings list and waits for its details on the provider card. */
    private void open(int tab, String bid) throws Exception {
        // The card's provider name stays blank until the details arrive, so a non-blank name shows
        // they did.
        status = AppDriver.open(bookings(), tab, bid);
        assertTrue(until(() -> text(R.id.tv_provider_name).trim().length() > 0));
    }

    /** Lets the screen's clock run (timers, animations) until the condition holds. */
    private static boolean until(BooleanSupplier condition) throws Exception {
        return idleUntil(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
            return condition.getAsBoolean();
        }, 20_000);
    }

    private String text(int id) {
        return ((TextView) status.findViewById(id)).getText().toString();
    }

    private Fragment shown() {
        return status.getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
    }

    private boolean timeline(int progress) {
        // Progress is compared with >=, so a later step still counts: with the bar at 40,
        // timeline(20) holds.
        return shown() instanceof TimeLineFragment && ((ProgressBar) status.findViewById(R.id.pb_vertical)).getProgress() >= progress;
    }

    private boolean cancelShown() {
        // The cancel control's visibility. The tests expect it hidden after status 6 and after
        // completion.
        return status.findViewById(R.id.tveditbarhometxv).getVisibility() == View.VISIBLE;
    }

    /** The markers or polylines on the status screen's map. */
    private List<?> onMap(String what) {
        // A one-element array lets the callback hand the map out of the lambda. The idle below
        // runs that callback before the field is read.
        GoogleMap[] map = new GoogleMap[1];
        ((BookingMapFragment) shown()).getMapAsync(m -> map[0] = m);
        shadowOf(getMainLooper()).idle();
        try {
            // The field named by what, "markers" or "polylines", is read by reflection. A wrong
            // name becomes an AssertionError.
            Field field = GoogleMap.class.getDeclaredField(what);
            field.setAccessible(true);
            return (List<?>) field.get(map[0]);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens a booking from the bookings list as the app does, the screen's lifecycle in hand. */
    private ActivityController<BookingStatusActivity> screen(int tab, String bid) throws Exception {
        // The row's click only records the intent to start the screen. Building the screen from
        // that intent gives the test its lifecycle controller.
        row(bookings(), tab, bid).findViewById(R.id.cnst_item).performClick();
        ActivityController<BookingStatusActivity> screen = Robolectric.buildActivity(BookingStatusActivity.class, opened(BookingStatusActivity.class.getName())).setup();
        status = screen.get();
        assertTrue(until(() -> text(R.id.tv_provider_name).trim().length() > 0));
        return screen;
    }

    /** Messages as the socket hands them on, on its own thread; then the screen takes them in. */
    private void socket(String channel, String... messages) throws InterruptedException {
        // The messages are delivered on another thread and joined before the main looper idles, so
        // anything the screen posts back to the main thread has run by the time this returns.
        Thread socket = new Thread(() -> { for (String m : messages) status.onSocketDataReceived(channel, m); });
        socket.start();
        socket.join();
        shadowOf(getMainLooper()).idle();
    }

    /** The server's log, one line a call or socket message, from that line on. */
    private static List<String> log(int from) {
        try {
            List<String> log = Files.readAllLines(Paths.get("target/stub-server.log"));
            return log.subList(Math.min(from, log.size()), log.size());
        } catch (java.io.IOException e) {
            // IOException is wrapped so this helper can be called inside lambdas.
            throw new AssertionError(e);
        }
    }

    @Test
    public void timelineAndCardFollowEachStatusTheProviderSends() throws Exception {
        open(1, "1002");
        // An accepted booking shows the timeline at 20 or more, "job accepted" on the card, and
        // cancel still offered.
        assertTrue(until(() -> timeline(20)));
        assertEquals(status.getString(R.string.job_accepted), text(R.id.txt_job));
        assertTrue(cancelShown());
        // Status 5 with a position switches to the map, with cancel still shown.
        control("status", "bid=1002&st=5&lat=30.07&lng=31.34");
        assertTrue(until(() -> shown() instanceof BookingMapFragment && cancelShown()));
        control("status", "bid=1002&st=21");
        // Status 21 returns to the timeline at 40 with "partner arrived".
        assertTrue(until(() -> timeline(40) && status.getString(R.string.partner_arrived).equals(text(R.id.txt_job))));
        assertTrue(cancelShown());
        control("status", "bid=1002&st=6");
        // Status 6 reaches 65 and hides cancel.
        assertTrue(until(() -> timeline(65) && !cancelShown()));
        // Lists the status screen as the running top task before status 7, after which the invoice
        // popup must start within 20 s.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(status, BookingStatusActivity.class);
        shadowOf((ActivityManager) status.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
        control("status", "bid=1002&st=7");
        assertTrue(next(20_000) instanceof InvoicePopupActivity);
    }

    @Test
    public void onTheWayShowsTheProviderMovingOnTheMapUntilHeCancels() throws Exception {
        open(0, "1003");
        assertTrue(shown() instanceof BookingMapFragment);
        control("status", "bid=1003&st=5&lat=30.07&lng=31.34");
        // An on-the-way status with a position must leave one marker and one polyline on the map.
        assertTrue(until(() -> onMap("markers").size() == 1 && onMap("polylines").size() == 1));
        control("status", "bid=1003&st=5&lat=30.06&lng=31.335");
        // The second position must move the first marker. The 1e-9 tolerance absorbs
        // floating-point noise.
        assertTrue(until(() -> Math.abs(((Marker) onMap("markers").get(0)).getPosition().latitude - 30.06) < 1e-9));
        // Status 22 goes back to the timeline with "job completed" and no cancel.
        control("status", "bid=1003&st=22");
        assertTrue(until(() -> shown() instanceof TimeLineFragment && !cancelShown()
                && status.getString(R.string.job_completed).equals(text(R.id.txt_job))));
    }

    @Test
    public void providersPlaceBeforeTheBookingsDetailsGoesOnTheMap() throws Exception {
        signedIn();
        Intent onTheWay = new Intent(RuntimeEnvironment.getApplication(), BookingStatusActivity.class).putExtra("appointment_id", "1003")
                .putExtra("appointment_status_code", "5").putExtra("appointment_latitude", "30.0561").putExtra("appointment_longitude", "31.3301");
        // Only create and start run here, so the details request can be cancelled before
        // postCreate and resume.
        ActivityController<BookingStatusActivity> screen = Robolectric.buildActivity(BookingStatusActivity.class, onTheWay).create().start();
        RequestManager.getInstance(screen.get()).cancelAllRequestsByUrl(DETAILS); // its details are lost (the phone went offline)
        status = screen.postCreate(null).resume().visible().get();
        // A track message for pid 2 with a position must still put one marker on the map, even
        // though no details arrived.
        socket("UpdateCustomer", "{\"msg\":{\"track\":{\"lt\":30.06,\"lg\":31.335,\"pid\":\"2\",\"d\":800}}}");
        assertEquals(1, onMap("markers").size());
    }

    @Test
    public void leavingTheMapStopsEveryRequestForTheProvidersPlace() throws Exception {
        // Putting the booking on the way before opening makes the screen open on the map.
        control("status", "bid=1002&st=5&lat=30.07&lng=31.34");
        ActivityController<BookingStatusActivity> screen = screen(0, "1002");
        assertTrue(until(() -> onMap("markers").size() == 1));
        // Mark the log so only requests after the move are searched.
        int moved = log(0).size();
        control("status", "bid=1002&st=5&lat=30.06&lng=31.335"); // its message asks for the details again
        assertTrue(idleUntil(() -> log(moved).stream().anyMatch(l -> l.contains("getAppointmentDetails {ent_bid=1002")), 20_000));
        idleUntil(() -> false, 1_000); // and its reply comes in
        // After pause and stop, the next 3.5 s of log must hold no request for the provider's
        // place.
        screen.pause().stop();
        int left = log(0).size();
        Thread.sleep(3_500); // longer than the 3 s between two requests for the provider's place
        // The pattern needs pid=1 followed by "," or "}", so "pid=1," matches but "pid=12," does
        // not.
        assertTrue(log(left).stream().noneMatch(l -> l.startsWith("socket UpdateCustomer") && l.matches(".*pid=1[,}].*")));
    }

    /** Status 6 comes as a message and then in the details the message asks for, at one moment of the screen's clock. */
    @Test
    public void startedJobStopsAtItsMilestoneAndItsClockStopsWithTheScreen() throws Exception {
        // Statuses 5 then 21, in order, so the screen opens on the timeline at 40.
        for (String st : new String[] {"5", "21"}) control("status", "bid=1002&st=" + st);
        ActivityController<BookingStatusActivity> screen = screen(0, "1002");
        assertTrue(until(() -> timeline(40)));
        control("status", "bid=1002&st=6");
        // Cancel disappearing shows that status 6 has been applied.
        assertTrue(idleUntil(() -> !cancelShown(), 20_000));
        // Three seconds of clock must not carry the bar past 65 or reveal the completed mark.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(65, ((ProgressBar) status.findViewById(R.id.pb_vertical)).getProgress());
        assertEquals(View.GONE, status.findViewById(R.id.tv_completed).getVisibility());
        TextView clock = status.findViewById(R.id.tv_job_timer);
        // After destroy, 1.5 s of real time and an idle looper must leave the job clock's text
        // unchanged.
        screen.pause().stop().destroy();
        String shown = clock.getText().toString();
        Thread.sleep(1_500);
        shadowOf(getMainLooper()).idle();
        assertEquals(shown, clock.getText().toString());
    }

    @Test
    public void cardAndTimelineGoOnPastARatingOrStatusTheyCannotRead() throws Exception {
        open(1, "1002");
        // An empty rating and a ten-digit mobile. The card must still accept this reply, and the
        // dial link below gains a leading 0: "1099998888" becomes "tel:01099998888".
        BookingStatusResponse unrated = new Gson().fromJson("{\"errFlag\":\"0\",\"errNum\":\"21\",\"status\":\"2\",\"rating\":\"\","
                + "\"mobile\":\"1099998888\",\"bid\":\"1002\",\"pid\":\"1\"}", BookingStatusResponse.class); // a provider not rated yet
        ((UIOnResponseListener) status.getSupportFragmentManager().findFragmentById(R.id.profile_fragment)).onApiResponse(DETAILS, unrated);
        status.findViewById(R.id.call_btn).performClick();
        assertEquals("tel:01099998888", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData().toString());
        // A readable status 2 followed by one with an empty st. The timeline must still reach 20
        // afterwards.
        socket("CustomerStatus", "{\"st\":\"2\",\"bid\":\"1002\"}", "{\"st\":\"\",\"bid\":\"1002\"}");
        assertTrue(until(() -> timeline(20)));
    }

    @Test
    public void cardCallsTheProviderAndOpensTheChat() throws Exception {
        open(1, "1002");
        status.findViewById(R.id.call_btn).performClick();
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The call button opens the dialer with the provider's number, without calling it.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:01011112222", dial.getData().toString());
        status.findViewById(R.id.message_btn).performClick();
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
        // The chat opens with the booking id as its bid extra.
        assertEquals("1002", chat.getStringExtra("bid"));
    }

    @Test
    public void cancellingAsksForAReasonThenCancelsOnTheServer() throws Exception {
        open(1, "1002");
        status.findViewById(R.id.tveditbarhometxv).performClick();
        assertTrue(until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.listcancel) != null));
        Dialog reasons = ShadowDialog.getLatestDialog();
        reasons.findViewById(R.id.submitcancel).performClick();
        // Submitting with no reason picked must show the "valid reason" toast.
        assertEquals(status.getString(R.string.provide_valid_reason_for_dispute), ShadowToast.getTextOfLatestToast());
        ((ListView) reasons.findViewById(R.id.listcancel)).performItemClick(null, 0, 0);
        // After the first reason is picked, submitting must bring up the cancelled message.
        reasons.findViewById(R.id.submitcancel).performClick();
        assertTrue(until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Your booking was cancelled".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString())));
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        // Checked before dismissing: the server's reply to a status 5 change must contain "from
        // 4".
        assertTrue(control("status", "bid=1002&st=5").contains("from 4"));
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button must lead to the menu within 5 s.
        assertTrue(next(5_000) instanceof MenuActivity);
    }
}
