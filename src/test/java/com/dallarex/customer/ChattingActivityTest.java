/*
 * Drives the chat screen for booking 1002: loading history, sending text, a place and a cropped
 * picture, receiving the provider's messages from the server and by local broadcast, and reading a
 * picture from a document provider. Each screen the chat starts for a result is driven in the
 * test, and answer then hands its result back. rows waits for an exact message count, so each step
 * must add exactly one row.
 */
package com.dallarex.customer;

import static android.os.Looper.getMainLooper;
import static com.dallarex.customer.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallarex.customer.activity.ChattingAddressActivity;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Chat with the provider of a booking. */
@RunWith(RobolectricTestRunner.class)
public class ChattingActivityTest extends AppTest {
    /**
     * Shared by setup and the tests for broadcasts, the cache and shadow lookups.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void phone() throws Exception {
        control("reset", "");
        grantAll();
        fix(LAT, LNG);
        // A sticky broadcast also reaches receivers registered later, so the chat sees
        // connectivity when it starts.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION); // a phone's notification sound
        // The media player shadow needs media info for a data source before it can prepare it.
        // This one has a 500 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound), new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    /** The chat as the provider card opens it. */
    private ActivityController<ChattingActivity> chat() {
        // An empty proimg, as for a provider with no picture.
        Intent card = new Intent(app, ChattingActivity.class).putExtra("bid", "1002").putExtra("proimg", "").putExtra("providername", "Omar Hassan");
        return Robolectric.buildActivity(ChattingActivity.class, card).setup();
    }

    private static boolean rows(ChattingActivity chat, int count) throws Exception {
        RecyclerView list = chat.findViewById(R.id.rcvChatMsg);
        // Equality, not at-least: a duplicated row fails the wait just as a missing one does.
        return idleUntil(() -> list.getAdapter().getItemCount() == count, 20_000);
    }

    /** Answers the screen the chat started for a result with what that screen sends back. */
    private static void answer(ChattingActivity chat, Activity screen) {
        // Idling first lets the screen finish and set its result before that result is read.
        shadowOf(getMainLooper()).idle();
        shadowOf(chat).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void chatShowsHistorySendsTextImageAndPlaceAndTheProvidersMessages() throws Exception {
        signedIn();
        // One provider message before opening, so the history shows one row.
        control("message", "bid=1002&text=Hello");
        ActivityController<ChattingActivity> opened = chat();
        ChattingActivity chat = opened.get();
        assertTrue(rows(chat, 1));
        ((TextView) chat.findViewById(R.id.etMsg)).setText("See you at ten");
        chat.findViewById(R.id.btnSend).performClick();
        assertTrue(rows(chat, 2));

        // The location is fixed again so the place picker confirms a known position.
        fix(LAT, LNG);
        chat.findViewById(R.id.img_add_location).performClick();
        ChattingAddressActivity place = next(5_000);
        place.findViewById(R.id.butnconfirm).performClick();
        answer(chat, place);
        assertTrue(rows(chat, 3));

        chat.findViewById(R.id.addImage).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent pick = shadowOf(app).getNextStartedActivity();
        File photo = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Writes a 40 by 30 PNG to the cache, and its file URI is returned as the pick.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        CropImage crop = next(5_000);
        // The crop screen's confirm control is found by position: the second child of the root's
        // second child.
        LinearLayout screen = (LinearLayout) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) screen.getChildAt(1)).getChildAt(1).performClick();
        answer(chat, crop);
        assertTrue(rows(chat, 4));

        opened.pause().resume(); // as under a translucent screen: the system's app chooser, a permission prompt
        control("message", "bid=1002&text=On+my+way");
        assertTrue(rows(chat, 5));
        // A local broadcast with message type "0" adds one row.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(ChattingActivity.KEY_CHAT_NOTIFICATION)
                .putExtra(ChattingActivity.KEY_MESSAGE, "Almost there").putExtra(ChattingActivity.KEY_MESSAGE_TYPE, "0"));
        assertTrue(rows(chat, 6)); // one row for one in-app notification
        chat.finish();
        // Reopening after finish shows 5 rows: hello, the text, the place, the picture and "On my
        // way". The in-app notification row is not among them.
        assertTrue(rows(chat().get(), 5));
    }

    @Test
    public void pictureFromADocumentProviderGoesToTheCrop() throws Exception {
        signedIn();
        ChattingActivity chat = chat().get();
        // A provider's picture whose rows name the file but give no path to it.
        ProfileFragmentTest.PhotosApp.photo = new File(chat.getFilesDir(), "photo.png");
        // Registered under com.example.documents, the authority of the content URI the pick
        // returns below.
        Robolectric.setupContentProvider(ProfileFragmentTest.PhotosApp.class, "com.example.documents");
        chat.findViewById(R.id.addImage).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent pick = shadowOf(app).getNextStartedActivity();
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.example.documents/document/image%3A7")));
        // Even without a file path, the picture must go to the crop screen.
        assertEquals(CropImage.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
