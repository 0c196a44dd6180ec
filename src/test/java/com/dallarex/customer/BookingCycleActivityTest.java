/*
 * Runs the app under Robolectric through its booking screens against a stub server, checking both
 * what each screen shows and what the server logged. Each test starts from a reset server: it
 * signs in at a point and walks the main screen, the group and service screens, then the booking
 * screen. The @Before step records how many log lines already exist, so sent() only matches calls
 * made during the current test. It also replaces the calendar provider with an in-memory one whose
 * rows the tests read back. The helpers chooseServices, partner and confirm must run in that
 * order, because each starts on the screen the previous one left.
 */
package com.dallarex.customer;

import static android.os.Looper.getMainLooper;
import static com.dallarex.customer.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallarex.customer.activity.BookingCycleActivity;
import com.dallarex.customer.activity.FAQActivity;
import com.dallarex.customer.activity.GroupActivity;
import com.dallarex.customer.activity.ServicesActivity;
import com.dallarex.customer.adapter.PartnersListAdapter;
import com.dallarex.customer.adapter.ReviewAdapter;
import com.dallarex.customer.adapter.SubServiceAdapter;
import com.dallarex.customer.fragment.BookLaterFragment;
import com.dallarex.customer.interfaces.OnServiceSelectedListener;
import com.dallarex.customer.model.CategoryDescriptionResponse;
import com.dallarex.customer.model.CategoryGroup;
import com.dallarex.customer.model.MasterReview;
import com.dallarex.customer.model.Provider;
import com.dallarex.customer.model.SubService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dallarex.customer.payment.CardsActivity;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** From a category or company on the main screen to a booking made on the server. */
@RunWith(RobolectricTestRunner.class)
public class BookingCycleActivityTest extends AppTest {

    /** The phone's calendar: one calendar of the phone's account; events and reminders are kept. */
    public static class PhoneCalendar extends ContentProvider {
        /**
         * Each insert from the app is appended here in call order. The list is static so the test
         * can read what the app wrote, which is why phone() clears it before every test.
         */
        static final List<ContentValues> rows = new ArrayList<>();
        @Override public boolean onCreate() { return true; }
        /**
         * Whatever the query asks, it returns a single row: calendar id 1 with an account name. An
         * app looking up a calendar therefore always finds exactly one.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[] {CalendarContract.Calendars._ID, CalendarContract.Calendars.ACCOUNT_NAME});
            c.addRow(new Object[] {1, "demo@example.com"});
            return c;
        }
        /**
         * The returned id is the row count after the add: the first insert answers uri/1 and the
         * second uri/2. Any id the app reads back follows that numbering.
         */
        @Override public Uri insert(Uri uri, ContentValues v) { rows.add(v); return ContentUris.withAppendedId(uri, rows.size()); }
        @Override public String getType(Uri uri) { return null; }
        /**
         * Deletes and updates change nothing and report zero rows affected, so only inserts leave
         * a trace.
         */
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * The server log's length when the test began; sent() skips that many lines.
     */
    private int logged;

    @Before
    public void phone() throws Exception {
        // The reset runs before the log is counted, so anything it writes falls before logged and
        // sent() never matches it.
        control("reset", "");
        logged = log().size();
        PhoneCalendar.rows.clear();
        // Registered under the calendar authority, so the app's calendar queries and inserts reach
        // the fake rather than the platform provider.
        Robolectric.setupContentProvider(PhoneCalendar.class, CalendarContract.AUTHORITY);
    }

    /** Signs in, taps the item on the main screen, then the group and the service, and goes Next. */
    private BookingCycleActivity chooseServices(String item, String group, String service) throws Exception {
        Activity menu = signIn(LAT, LNG);
        fix(LAT, LNG);
        // The row is matched by its visible text, so the item name must be exactly as the server's
        // seed lists it.
        row(menu.getWindow().getDecorView(), item).performClick();
        Activity groups = open(GroupActivity.class);
        row(groups.getWindow().getDecorView(), group).performClick();
        Activity services = open(ServicesActivity.class);
        View choice = row(services.getWindow().getDecorView(), service);
        // A service row shows either a check box or a radio button. The check box is clicked when
        // visible, otherwise the radio button, so this helper serves both kinds of group.
        View box = choice.findViewById(R.id.checkBox);
        (box.getVisibility() == View.VISIBLE ? box : choice.findViewById(R.id.radioButton)).performClick();
        services.findViewById(R.id.next_button).performClick();
        // The group and service screens are unwound back to the main screen before the booking
        // flow's intent is read.
        back(services, groups);
        back(groups, menu);
        // the booking flow comes over the main screen, which pauses (and stops taking the socket's replies) as on a phone
        Intent flow = opened(BookingCycleActivity.class.getName());
        // Without this pause, the main screen would keep handling socket replies meant for the
        // booking screen built next.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(menu);
        // The booking screen is built from the exact intent the app sent, so extras such as
        // booking_type are the ones the service screen set.
        return Robolectric.buildActivity(BookingCycleActivity.class, flow).setup().get();
    }

    /** Tomorrow in book later, then the partner free that day: their profile. */
    private static void partner(BookingCycleActivity cycle) throws Exception {
        RecyclerView days = cycle.findViewById(R.id.rv_date);
        // Position 1 of the day strip is tomorrow. The strip is filled after setup, so this waits
        // up to 5 s for that cell to be bound before clicking it.
        assertTrue(idleUntil(() -> days.findViewHolderForAdapterPosition(1) != null, 5_000));
        days.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The partner's row is found by name inside the booking holder, which by now lists that
        // day's free partners.
        row(cycle.findViewById(R.id.fl_booking), "Omar Hassan").performClick();
        // The profile loads from the server; this waits up to 20 s until the name field exists and
        // shows that partner.
        assertTrue(idleUntil(() -> cycle.findViewById(R.id.doctorname) != null && "Omar Hassan".equals(text(cycle, R.id.doctorname)), 20_000));
        // The seed gives this partner exactly one review.
        assertEquals(1, ((RecyclerView) cycle.findViewById(R.id.recycler_review)).getAdapter().getItemCount());
    }

    /** Books the partner's chosen slot: the confirmation screen. */
    private static void confirm(BookingCycleActivity cycle) throws InterruptedException {
        // On the profile, the book button takes the chosen slot, or the one preselected when none
        // was tapped.
        cycle.findViewById(R.id.btn_book).performClick();
        // The confirmation screen is recognised by its job details field.
        assertTrue(idleUntil(() -> cycle.findViewById(R.id.et_jobdetails) != null, 5_000));
    }

    /** The server's log, one line a call (of an endpoint, a socket channel, an upload). */
    private static List<String> log() {
        try {
            // The path is relative to the test's working directory, where the stub server writes
            // its log.
            return Files.readAllLines(Paths.get("target/stub-server.log"));
        } catch (java.io.IOException e) {
            // An unreadable log fails the test rather than reading as empty, which would make
            // every sent() call return "".
            throw new AssertionError(e);
        }
    }

    /** The last line the server logged in this test holding that text. */
    private String sent(String endpoint) {
        // Stays "" when nothing matches, so callers test contains() or length() > 0 rather than
        // null.
        String line = "";
        List<String> log = log(); // read once: the server may write between two reads
        for (String l : log.subList(logged, log.size()))
            if (l.contains(endpoint)) line = l;
        return line;
    }

    /** The confirmation's book button, then the app's answer: a toast or, once booked, the dialog. */
    private static void book(Activity cycle) {
        // Recorded dialogs are cleared first, so booked() cannot pick up an older dialog such as
        // the photo chooser.
        ShadowAlertDialog.reset();
        cycle.findViewById(R.id.btn_book).performClick();
    }

    /** The dialog telling the booking was made, once the server has made it. */
    private static AlertDialog booked(Activity cycle) throws InterruptedException {
        String sent = cycle.getString(R.string.appointment_sent_to_provider);
        // The assertion's message is the latest toast, so a booking the app refused shows why. It
        // waits up to 20 s for a dialog whose message is the booked text.
        assertTrue(ShadowToast.getTextOfLatestToast(), idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && sent.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 20_000));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * The view must be a TextView; any other view ends the test with a ClassCastException.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void categoryOpensItsGroupsAndServicesThenBookLater() throws Exception {
        BookingCycleActivity cycle = chooseServices("Plumbing", "Repairs", "Fix a leaking tap");
        // A category's book-later path marks the intent with booking_type "1".
        assertEquals("1", cycle.getIntent().getStringExtra("booking_type"));
        // The booking screen's holder starts on the book-later step for this type.
        assertTrue(cycle.getSupportFragmentManager().findFragmentById(R.id.fragment_holder) instanceof BookLaterFragment);
    }

    @Test
    public void categoryWithoutGroupsShowsItsFaqsThenBooks() throws Exception {
        Activity menu = signIn(LAT, LNG);
        fix(LAT, LNG);
        // This category has no groups, so tapping it opens the FAQ screen instead of
        // GroupActivity.
        row(menu.getWindow().getDecorView(), "Pest control").performClick();
        Activity faq = open(FAQActivity.class);
        // Finding the row serves as the check that the FAQ list holds this question.
        row(faq.findViewById(R.id.faq_recycler), "Is the spray safe for pets?");
        faq.findViewById(R.id.next_button).performClick();
        back(faq, menu);
        // After the FAQs, Next leads into the same booking flow with type "1".
        assertEquals("1", open(BookingCycleActivity.class).getIntent().getStringExtra("booking_type"));
    }

    /** A question expanded, then scrolled away: each row that comes in shows its question collapsed. */
    @Test
    public void faqRowsComeInCollapsed() throws Exception {
        // Sixty questions are enough that scrolling makes the list recycle rows.
        StringBuilder faqs = new StringBuilder();
        // Every entry but the first is preceded by a comma: i = 1 appends {...} and i = 2 appends
        // ,{...}, giving a valid JSON array.
        for (int i = 1; i <= 60; i++)
            faqs.append(i > 1 ? "," : "").append("{\"question\":\"Question ").append(i).append("\",\"answer\":\"Answer ").append(i).append("\"}");
        // The cast picks putExtra's Parcelable overload, so the activity reads the model back as a
        // parcel.
        Intent intent = new Intent().putExtra("category_description_response", (android.os.Parcelable) new Gson().fromJson("{\"name\":\"Pest control\",\"faqs\":[" + faqs + "]}", CategoryDescriptionResponse.class));
        FAQActivity faq = Robolectric.buildActivity(FAQActivity.class, intent).setup().get();
        RecyclerView list = faq.findViewById(R.id.faq_recycler);
        row(list, "Question 1").performClick();
        // One second of main-looper time lets the expansion run before its visibility is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, row(list, "Question 1").findViewById(R.id.answer_txt).getVisibility());
        // Forty steps of 40 px scroll 1600 px, bringing new rows in a few at a time while each
        // step is checked.
        for (int step = 0; step < 40; step++) {
            list.scrollBy(0, 40);
            // Every row on screen except Question 1's must show its answer hidden. A recycled row
            // that kept the expanded state would fail here.
            for (int i = 0; i < list.getChildCount(); i++)
                if (!"Question 1".contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.question_txt)).getText()))
                    assertEquals(View.GONE, list.getChildAt(i).findViewById(R.id.answer_txt).getVisibility());
        }
    }

    @Test
    public void bookLaterTakesTheChosenSlotOfThePartnerFreeThatDay() throws Exception {
        BookingCycleActivity cycle = chooseServices("Plumbing", "Repairs", "Fix a leaking tap");
        partner(cycle);
        RecyclerView slots = cycle.findViewById(R.id.recycler_slots);
        // The seed gives this partner two free slots tomorrow; the second one is tapped.
        assertEquals(2, slots.getAdapter().getItemCount());
        slots.findViewHolderForAdapterPosition(1).itemView.performClick();
        confirm(cycle);
        ((TextView) cycle.findViewById(R.id.et_jobdetails)).setText("The kitchen tap drips");
        book(cycle);
        // Accepting the booked dialog leads to the main screen's bookings.
        booked(cycle).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent bookings = opened(MenuActivity.class.getName());
        // Booking writes two calendar rows, the event first.
        assertEquals(2, PhoneCalendar.rows.size()); // the event and its reminder
        LocalDate tomorrow = LocalDate.now().plusDays(1); // the slot taken: 01:00 pm - 03:00 pm
        // The event's start is tomorrow at 13:00 local time in epoch milliseconds, and its end at
        // 15:00. Both are computed in the system zone, as the app uses it.
        assertEquals(tomorrow.atTime(13, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), (long) PhoneCalendar.rows.get(0).getAsLong(CalendarContract.Events.DTSTART));
        assertEquals(tomorrow.atTime(15, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), (long) PhoneCalendar.rows.get(0).getAsLong(CalendarContract.Events.DTEND));
        String later = sent("socket LaterBooking");
        assertTrue(later, later.contains("bid=") && !later.contains("company_id=1")); // a category's booking names no company
        // Tab 1 of the bookings list is the one that shows this new request.
        assertEquals(1, bookings.getIntExtra("load_history_tab", 0));
        row(Robolectric.buildActivity(MenuActivity.class, bookings).setup().get().getWindow().getDecorView(), "Requested");

        // A profile opened from a Provider carrying only its pid, as another screen would open it.
        Provider omar = new Provider();
        omar.setPid("1");
        Intent profile = new Intent(RuntimeEnvironment.getApplication(), BookingCycleActivity.class).putExtra("partner", omar).putExtra("cat_name", "Plumbing");
        BookingCycleActivity again = Robolectric.buildActivity(BookingCycleActivity.class, profile).setup().get();
        RecyclerView left = again.findViewById(R.id.recycler_slots);
        // Slots load from the server, so this waits for the adapter to be set.
        assertTrue(idleUntil(() -> left.getAdapter() != null, 20_000));
        // The slot just booked is gone: two slots become one.
        assertEquals(1, left.getAdapter().getItemCount());
    }

    @Test
    public void companyBookingTakesThePreferredDateAndWarranty() throws Exception {
        BookingCycleActivity cycle = chooseServices("CoolAir Services", "AC maintenance", "AC service visit");
        // A company item sets booking_type "5" and shows the company's name as the partner.
        assertEquals("5", cycle.getIntent().getStringExtra("booking_type"));
        assertEquals("CoolAir Services", text(cycle, R.id.txt_partner_name));
        book(cycle);
        // Booking without a preferred date is refused with a toast naming what is missing.
        assertEquals(cycle.getString(R.string.choose_prefered_date), ShadowToast.getTextOfLatestToast());
        cycle.findViewById(R.id.cnst_prefered_date).performClick();
        // Each accepted picker opens the next one, and the date picker comes first.
        for (int picker = 0; picker < 2; picker++) { // the date, then the time
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The condition is always false, so this only idles 200 ms to let the next picker
            // open; its result is ignored.
            idleUntil(() -> false, 200);
        }
        ((CompoundButton) cycle.findViewById(R.id.switch_warranty)).setChecked(true);
        book(cycle);
        booked(cycle).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After a company booking, the main screen opens at fragment position 2.
        assertEquals(2, opened(MenuActivity.class.getName()).getIntExtra("load_fragment_position", 0));
        String booking = sent("/liveBooking ");
        // ent_date_time must be in yyyy-MM-dd HH:mm:ss form, e.g. a value shaped like 2000-01-31
        // 13:00:00.
        assertTrue(booking, booking.contains("ent_btype=5") && booking.contains("ent_warranty_status=1")
                && booking.matches(".*ent_date_time=\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}.*"));
    }

    @Test
    public void promoCodeLowersTheTotalOrShowsWhyNot() throws Exception {
        BookingCycleActivity cycle = chooseServices("Plumbing", "Repairs", "Fix a leaking tap");
        partner(cycle);
        confirm(cycle);
        // The seed prices this service at 200.0, followed by a currency text.
        assertTrue(text(cycle, R.id.txt_total_data).startsWith("200.0 "));
        cycle.findViewById(R.id.cnst_promo_code).performClick();
        AlertDialog promo = ShadowAlertDialog.getLatestAlertDialog();
        TextView code = promo.findViewById(R.id.et_promocode);
        code.setText("COOL50");
        promo.findViewById(R.id.btn_apply).performClick();
        // The expired code keeps the dialog open with the server's error text; the total stays
        // unchanged.
        assertTrue(idleUntil(() -> "The promo code COOL50 has expired".equals(((TextView) promo.findViewById(R.id.txt_error_msg)).getText().toString()), 20_000));
        code.setText("SAVE10");
        promo.findViewById(R.id.btn_apply).performClick();
        // The valid code lowers the total from 200.0 to 180.0 once the server answers.
        assertTrue(idleUntil(() -> text(cycle, R.id.txt_total_data).startsWith("180.0 "), 20_000));
    }

    /** A job photo from a photos app, which hands back its own content URI with no file path: the crop screen opens for it. */
    @Test
    public void jobPhotoFromAPhotosAppIsCropped() throws Exception {
        BookingCycleActivity cycle = chooseServices("Plumbing", "Repairs", "Fix a leaking tap");
        partner(cycle);
        confirm(cycle);
        // The photos app's provider serves whatever file this static field names.
        ProfileFragmentTest.PhotosApp.photo = new File(cycle.getFilesDir(), "tap.jpg");
        try (FileOutputStream out = new FileOutputStream(ProfileFragmentTest.PhotosApp.photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Registered under the same authority as the content URI handed back below.
        Robolectric.setupContentProvider(ProfileFragmentTest.PhotosApp.class, "photos.example");
        RecyclerView photos = cycle.findViewById(R.id.recyclerPhotos);
        // Cell 0 of the photo list is the add cell.
        photos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageview).performClick();
        // The chooser's positive button picks from the gallery, which sends ACTION_PICK.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The pick result carries only a content URI from the photos app, with no file path behind
        // it.
        shadowOf(cycle).receiveResult(opened(Intent.ACTION_PICK), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://photos.example/media/3")));
        open(CropImage.class);
    }

    @Test
    public void confirmationAsksJobDetailsAndSendsCardAndPhotos() throws Exception {
        BookingCycleActivity cycle = chooseServices("Plumbing", "Repairs", "Fix a leaking tap");
        partner(cycle);
        confirm(cycle);
        // the socket's reply for the point tells that this category requires job details
        Object confirmation = cycle.getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
        // The field is private, so it is read by reflection; a rename of the field breaks this
        // test with NoSuchFieldException.
        java.lang.reflect.Field required = confirmation.getClass().getDeclaredField("jobDetailsIsRequired");
        required.setAccessible(true);
        // The flag turns true only once the socket's reply has arrived, so this waits up to 20 s.
        assertTrue(idleUntil(() -> {
            try {
                return required.getBoolean(confirmation);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }, 20_000));
        book(cycle);
        // With details required and the field empty, booking is refused with this toast.
        assertEquals(cycle.getString(R.string.job_details_is_required), ShadowToast.getTextOfLatestToast());
        ((TextView) cycle.findViewById(R.id.et_jobdetails)).setText("The kitchen tap drips");

        cycle.findViewById(R.id.cnst_payment).performClick();
        // Choosing card payment opens the saved cards screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.payment_card).performClick();
        Activity cards = open(CardsActivity.class);
        // Tapping a card's foreground view selects it and returns to the booking.
        row(cards.findViewById(R.id.fragment_holder), "**** **** **** 4242").findViewById(R.id.view_foreground).performClick();
        back(cards, cycle);

        RecyclerView photos = cycle.findViewById(R.id.recyclerPhotos);
        photos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageview).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A real PNG is written so the crop screen can decode it.
        File picture = new File(cycle.getCacheDir(), "tap.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(cycle).receiveResult(opened(Intent.ACTION_PICK), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Activity crop = open(CropImage.class);
        // The crop screen's content holds a layout whose second child is its button bar.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        // The second button finishes the crop and returns the image to the booking screen.
        buttons.getChildAt(1).performClick();
        back(crop, cycle);
        // After the crop the photo list holds two cells.
        assertEquals(2, photos.getAdapter().getItemCount());

        book(cycle);
        booked(cycle);
        String booking = sent("/liveBooking ");
        // The upload may finish after the booked dialog, so it is waited for separately from the
        // booking line read above.
        assertTrue(idleUntil(() -> sent("PUT s3.amazonaws.com/dallarex-production/JobImages/").length() > 0, 20_000));
        // ent_pymt=2 with ent_card_id=1 is the chosen card, and ent_job_imgs=1 counts the one
        // photo.
        assertTrue(booking, booking.contains("ent_pymt=2") && booking.contains("ent_card_id=1") && booking.contains("ent_job_imgs=1"));
    }

    @Test
    public void bookLaterPausedAndResumedStillGetsTheDaysPartners() throws Exception {
        BookingCycleActivity cycle = chooseServices("Plumbing", "Repairs", "Fix a leaking tap");
        // A pause and resume, as a dialog over the screen would cause, must not lose the day's
        // partners request.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(cycle); // a popup over it
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(cycle);
        RecyclerView days = cycle.findViewById(R.id.rv_date);
        assertTrue(idleUntil(() -> days.findViewHolderForAdapterPosition(1) != null, 5_000));
        days.findViewHolderForAdapterPosition(1).itemView.performClick();
        android.app.Dialog loading = ShadowDialog.getLatestDialog();
        // The loading dialog shown for the day closes only once the partners arrive.
        assertTrue(idleUntil(() -> !loading.isShowing(), 10_000)); // the day's partners came
    }

    @Test
    public void jobPhotoFromTheUsersPicturesOrTheCamera() throws Exception {
        BookingCycleActivity cycle = chooseServices("Plumbing", "Repairs", "Fix a leaking tap");
        partner(cycle);
        confirm(cycle);
        View add = ((RecyclerView) cycle.findViewById(R.id.recyclerPhotos)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageview);
        add.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The gallery pick asks the shared images collection.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, opened(Intent.ACTION_PICK).getData());

        ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Camera");
        // A camera activity answering IMAGE_CAPTURE is registered so the capture intent resolves.
        shadowOf(cycle.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(cycle.getPackageManager()).addIntentFilterForActivity(camera, capture);
        File cropped = new File(cycle.getCacheDir(), "cropped_Images"); // the cache cleared in the phone's settings
        // The folder is emptied before it is deleted, because File.delete() fails on a folder that
        // still has files.
        for (File f : cropped.listFiles()) f.delete();
        cropped.delete();
        add.performClick();
        // The chooser's negative button takes a photo with the camera; it must still start after
        // its folder is gone.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        opened(MediaStore.ACTION_IMAGE_CAPTURE);
        // the photo provider keeps this test's folders; a later test's process has its own
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    /** Binds the rows at the given positions one after another into one view holder, as a scrolled list recycles it. */
    private static <H extends RecyclerView.ViewHolder> H recycle(RecyclerView.Adapter<H> adapter, int... positions) {
        // A FrameLayout serves as parent, and view type 0 is used for every row.
        H holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        // Each bind overwrites the previous one. With positions 0, 1 the holder shows row 1 after
        // having shown row 0, so any state not reset on bind shows through.
        for (int position : positions) adapter.onBindViewHolder(holder, position);
        return holder;
    }

    @Test
    public void recycledRowsShowTheirOwnPartnerAndReview() throws Exception {
        Gson gson = new Gson();
        // Gson accepts the unquoted names and single-quoted strings used in these seeds.
        ArrayList<Provider> partners = gson.fromJson("[{n:'Omar',d:'1200',rat:'4',amt:'50',i:''},{n:'Sara',d:'2500',rat:'5',amt:'0',i:''}]",
                new TypeToken<ArrayList<Provider>>() {}.getType());
        // The row is bound to the first partner, then the second.
        View row = recycle(new PartnersListAdapter(RuntimeEnvironment.getApplication(), partners, "1", "", null, "1"), 0, 1).itemView;
        assertEquals(View.VISIBLE, row.findViewById(R.id.masdistance).getVisibility());
        // The second partner's amount is '0', and its price text must be empty, not the first
        // partner's.
        assertEquals("", ((TextView) row.findViewById(R.id.priceperhr)).getText().toString());

        ArrayList<MasterReview> reviews = gson.fromJson("[{by:'Mona',rating:'5',review:'Quick',patPic:'https://images.example/mona.png'},{by:'Ali',rating:'4',review:'Good',patPic:''}]",
                new TypeToken<ArrayList<MasterReview>>() {}.getType());
        // The first review has a picture URL and the second has none. After rebinding, the default
        // avatar resource must show.
        ImageView picture = recycle(new ReviewAdapter(RuntimeEnvironment.getApplication(), reviews), 0, 1).itemView.findViewById(R.id.reviewimage);
        assertEquals(R.drawable.default_avatar, shadowOf(picture.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void recycledServiceRowsKeepOneChoiceAndShowTheirPrice() throws Exception {
        // Only A has no sprice; cmult '0' makes this a one-choice group whose rows show radio
        // buttons.
        CategoryGroup group = new Gson().fromJson("{cmult:'0',services:[{sid:'1',sname:'A',from_price:'0',preview_fees:'0'},"
                + "{sid:'2',sname:'B',sprice:'20',from_price:'0',preview_fees:'0'},{sid:'3',sname:'C',sprice:'30',from_price:'0',preview_fees:'0'}]}", CategoryGroup.class);
        List<String> unselected = new ArrayList<>();
        SubServiceAdapter adapter = new SubServiceAdapter(RuntimeEnvironment.getApplication(), group, "hourly", new OnServiceSelectedListener() {
            @Override public void onServiceSelected(CategoryGroup g, SubService s) { }
            @Override public void onServiceUnSelected(CategoryGroup g, SubService s) { unselected.add(s.getServiceID()); }
        });
        SubServiceAdapter.MyViewHolder first = recycle(adapter, 0);
        first.itemView.findViewById(R.id.radioButton).performClick(); // A chosen
        // The holder is rebound from A to B, as scrolling would; B has a price, so the price must
        // be visible.
        adapter.onBindViewHolder(first, 1); // A scrolled off: its row now shows B
        assertEquals(View.VISIBLE, first.itemView.findViewById(R.id.service_price).getVisibility());
        // C is chosen from a second holder, which deselects A even though A's row is no longer
        // bound.
        recycle(adapter, 2).itemView.findViewById(R.id.radioButton).performClick(); // C chosen
        // Only A is reported unselected, and only once.
        assertEquals(List.of("1"), unselected);
        // After both choices, only C's flag is set.
        assertEquals(List.of(false, false, true), List.of(group.getServices().get(0).isServiceFlag(), group.getServices().get(1).isServiceFlag(), group.getServices().get(2).isServiceFlag()));
    }
}
