/*
 * Exercises the profile screen of a signed-in MenuActivity reached through drawer position 6. It
 * covers editing the name; getting a picture from the gallery, a content provider or the camera,
 * each cropped and uploaded; removing the picture; switching language; and the rate and terms
 * links. Setup waits until the email field shows the seed customer's email, so each test starts
 * after the profile has loaded. The picture tests share two helpers: pick opens the source dialog
 * and returns the intent the app launched, and cropUploadAndSave runs the crop activity, hands its
 * result back to the menu and checks the saved picture on the server.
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
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dallarex.customer.utility.SessionManager;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/** The profile loads from the server; name, picture (camera or gallery, crop, upload), language, rate, terms. */
@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest extends AppTest {
    /**
     * Captured when the test instance is built, before the test runs, so restoreLocale can put
     * back a JVM default that a language switch may have changed.
     */
    private final Locale locale = Locale.getDefault();
    private MenuActivity menu;

    @Before
    public void profile() throws Exception {
        control("reset", "");
        grantAll();
        fix(LAT, LNG);
        menu = signIn();
        drawer(menu, 6);
        // The profile loads asynchronously, so waiting up to 10 s for the email keeps later
        // lookups from reading an empty form.
        assertTrue(idleUntil(() -> "demo@example.com".contentEquals(text(R.id.tv_email)), 10_000));
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    private CharSequence text(int id) {
        return ((TextView) menu.findViewById(id)).getText();
    }

    @Test
    public void editedNameIsSavedAndShownInTheDrawer() throws Exception {
        // The first tap comes before typing, and each later tap submits. "Mona 2" is refused
        // because of its digit, which sets the field's error. "Mona Adel" is accepted and must
        // reach the drawer header.
        View edit = menu.findViewById(R.id.ib_edit_profile);
        EditText name = menu.findViewById(R.id.et_name);
        edit.performClick();
        name.setText("Mona 2");
        edit.performClick();
        assertEquals(menu.getString(R.string.name_only_letter), name.getError());

        name.setText("Mona Adel");
        edit.performClick();
        assertTrue(idleUntil(() -> "Mona Adel".contentEquals(text(R.id.drawer_name)), 10_000));
        // Leaving for position 8 and coming back rebuilds the profile, so tv_name shows what was
        // saved, not what was typed.
        drawer(menu, 8);
        drawer(menu, 6);
        assertTrue(idleUntil(() -> "Mona Adel".contentEquals(text(R.id.tv_name)), 10_000));
    }

    /** Taps the picture's source in the app's dialog; returns what the app asked that source for. */
    private Intent pick(int source, String action) {
        // The source view inside the dialog is clicked, then the launched intent is found by its
        // action: ACTION_PICK for the gallery, ACTION_IMAGE_CAPTURE for the camera.
        menu.findViewById(R.id.ib_edit_profile_pic).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(source).performClick();
        return started(i -> action.equals(i.getAction()));
    }

    private static void writeImage(OutputStream out) throws Exception {
        // Closes the stream itself, including one opened by the caller. A 64 by 48 pixel image
        // compressed as JPEG at quality 90 gives a small real file to crop and upload.
        try (OutputStream o = out) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
    }

    /** The crop screen the app opens crops; its answer goes back to the app; the picture is uploaded and saved. */
    private void cropUploadAndSave() throws Exception {
        // Finds the crop request by its component and runs CropImage on that same intent, so the
        // crop sees the extras the app put there.
        Intent asked = started(i -> i.getComponent() != null && CropImage.class.getName().equals(i.getComponent().getClassName()));
        CropImage crop = Robolectric.buildActivity(CropImage.class, asked).setup().get();
        // Reaches the crop's button by position: the content frame's first child, then its second
        // child (the button row), then that row's second button. A layout change in the crop
        // library would move it.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        buttons.getChildAt(1).performClick();
        // The cropped file's path comes back in the "image" extra, and its name is what the saved
        // picture URL must end with.
        File cropped = new File(shadowOf(crop).getResultIntent().getStringExtra("image"));
        shadowOf(menu).receiveResult(asked, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        SessionManager session = new SessionManager(menu);
        // The saved URL must end in the ProfileImages folder plus the cropped file's name.
        // Fetching it must return 200 with exactly the cropped file's length, which shows the
        // whole file was uploaded.
        assertTrue(idleUntil(() -> session.getProfilePic().endsWith("/ProfileImages/" + cropped.getName()), 20_000));
        HttpURLConnection saved = (HttpURLConnection) new URL(session.getProfilePic()).openConnection();
        assertEquals(200, saved.getResponseCode());
        assertEquals(cropped.length(), saved.getContentLengthLong());
    }

    @Test
    public void galleryPictureIsCroppedUploadedAndSaved() throws Exception {
        Intent gallery = pick(R.id.tv_gallery, Intent.ACTION_PICK);
        File photo = new File(menu.getExternalFilesDir(null), "IMG_0001.jpg");
        writeImage(new FileOutputStream(photo));
        // The gallery answers with a file URI to a picture written in the app's external files
        // folder.
        shadowOf(menu).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        cropUploadAndSave();
    }

    /** A photos app's pictures: a name and a size each, and the bytes, but no file path. */
    public static class PhotosApp extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself, so the test sets the picture
         * before registering it.
         */
        static File photo;
        @Override public boolean onCreate() { return true; }
        /**
         * Returns one row with display name and size whatever the URI, projection or selection.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            c.addRow(new Object[] {photo.getName(), photo.length()});
            return c;
        }
        /**
         * The bytes are reachable only through this read-only descriptor, since no path is given.
         */
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(photo, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The gallery asks the user's photos; a photos app hands back its own content URI: cropped, uploaded, saved. */
    @Test
    public void photosAppPictureIsCroppedUploadedAndSaved() throws Exception {
        PhotosApp.photo = new File(menu.getFilesDir(), "IMG_0002.jpg");
        writeImage(new FileOutputStream(PhotosApp.photo));
        // Registered under the authority of the URI delivered below, so the app's content resolver
        // reaches this provider.
        Robolectric.setupContentProvider(PhotosApp.class, "photos.example");
        Intent gallery = pick(R.id.tv_gallery, Intent.ACTION_PICK);
        // The picker must target the shared images collection.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.getData()); // the user's photos
        shadowOf(menu).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://photos.example/media/2")));
        cropUploadAndSave();
    }

    /** The crop screen answers OK but hands back no picture: nothing is saved and the screen goes on. */
    @Test
    public void cropHandingBackNoPictureSavesNothing() throws Exception {
        Intent gallery = pick(R.id.tv_gallery, Intent.ACTION_PICK);
        shadowOf(menu).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(menu.getExternalFilesDir(null), "IMG_0003.jpg"))));
        Intent asked = started(i -> i.getComponent() != null && CropImage.class.getName().equals(i.getComponent().getClassName()));
        // An OK result with an empty intent carries no image. One main-looper idle runs what that
        // result posted, and the stored picture stays the empty string.
        shadowOf(menu).receiveResult(asked, Activity.RESULT_OK, new Intent());
        shadowOf(getMainLooper()).idle();
        assertEquals("", new SessionManager(menu).getProfilePic());
    }

    /** The demo customer has no picture: nothing spins once the profile is in. Removing the picture saves the default one. */
    @Test
    public void removingThePictureSavesTheDefaultOne() throws Exception {
        // The progress bar lives inside the fragment in frame_container, so it is found through
        // the fragment manager.
        View progress = menu.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView().findViewById(R.id.progressBar);
        assertEquals(View.GONE, progress.getVisibility());
        // no cropped_Images folder in the cache: the app came back without its splash
        menu.findViewById(R.id.ib_edit_profile_pic).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_remove_photo).performClick();
        SessionManager session = new SessionManager(menu);
        // The default picture is saved under a name containing JPEG_, and the bar must be hidden
        // again once saving ends.
        assertTrue(idleUntil(() -> session.getProfilePic().contains("/ProfileImages/JPEG_"), 20_000));
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void cameraPictureIsCroppedUploadedAndSaved() throws Exception {
        // Robolectric's package manager starts with no camera. Registering an activity with an
        // ACTION_IMAGE_CAPTURE filter in the default category lets the app's capture intent
        // resolve.
        ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Camera");
        shadowOf(menu.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(menu.getPackageManager()).addIntentFilterForActivity(camera, capture);
        new File(menu.getCacheDir(), "cropped_Images").mkdirs(); // as SplashActivity leaves it at the app's start
        Intent shot = pick(R.id.tv_camera, MediaStore.ACTION_IMAGE_CAPTURE);
        // The test writes the shot to the URI the app passed in EXTRA_OUTPUT, then answers OK with
        // no data intent.
        writeImage(menu.getContentResolver().openOutputStream(shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
        shadowOf(menu).receiveResult(shot, Activity.RESULT_OK, null);
        cropUploadAndSave();
    }

    /** Chooses a language in the popup; the app restarts its main screen in it. */
    private void switchTo(int language) throws Exception {
        menu.findViewById(R.id.languages_container).performClick();
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        ((RadioButton) choose.findViewById(language)).setChecked(true);
        choose.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The restart creates a new MenuActivity, so menu is replaced and text then reads from the
        // new screen.
        menu = next(MenuActivity.class, 5_000);
    }

    @Test
    public void switchingLanguageRestartsTheScreenInIt() throws Exception {
        switchTo(R.id.rb_arabic);
        // Checks both the configuration locale and strings loaded from resources: the Arabic
        // change-password label, then the English one after switching back.
        assertEquals("ar", menu.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(menu.getString(R.string.arabic), text(R.id.tv_language).toString());
        assertEquals("تغيير كلمة المرور", text(R.id.tv_change_password).toString());
        switchTo(R.id.rb_english);
        assertEquals("Change password", text(R.id.tv_change_password).toString());
    }

    @Test
    public void rateOpensTheStoreAndTermsOpenInTheWebView() throws Exception {
        menu.findViewById(R.id.tv_rate_the_app).performClick();
        // Rate must open a market details URI for the app's package id. Terms must open
        // WebViewActivity, whose only content child is the web view holding the English terms
        // page.
        assertEquals("market://details?id=com.dallarex.customer", started(i -> Intent.ACTION_VIEW.equals(i.getAction())).getDataString());
        menu.findViewById(R.id.tv_terms_condition).performClick();
        WebViewActivity terms = next(WebViewActivity.class, 5_000);
        ShadowWebView page = shadowOf((android.webkit.WebView) ((ViewGroup) terms.findViewById(android.R.id.content)).getChildAt(0));
        assertEquals("https://api.app.example/api/public/termcondition_en.html", page.getLastLoadedUrl());
    }
}
