/*
 * Sends the version check through RequestManager.performPOSTRequest from a bare activity and
 * checks which listener callback runs and with what reply. A current version gives onApiResponse
 * with error number 161. An older one gives onApiError with 183 and release notes, but no dialog.
 * A null app_version gives onApiError with a dialog showing the reply's error message. post()
 * blocks until either callback has stored its result.
 */
package com.veltenia.connection;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import com.dallarex.customer.AppTest;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The request path (RequestManager, DefaultRequest, ResponseHandler) against the server replacement's version check. */
@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest extends AppTest {
    private static final String VERSION = "https://api.homeservices.example/api/public/version";

    /**
     * Passed as the reply type, so Gson also fills release_notes, which the 183 case reads.
     */
    public static class VersionResponse extends GenericResponse {
        @SerializedName("release_notes")
        String releaseNotes;
    }

    /** Posts the version check as SplashActivity does and returns {method, reply} once a callback ran. */
    private Object[] post(String appVersion) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String, String> params = new HashMap<>();
        params.put("ent_dev_id", null); // as RequestHandler.prepareCommonParams does before a device id exists
        params.put("platform", "android");
        params.put("app_version", appVersion);
        // Slot 0 holds which callback ran, together with the URL, and slot 1 the reply; a final
        // array lets the anonymous listener write back to this method.
        Object[] got = new Object[2];
        RequestManager.getInstance(activity).performPOSTRequest(VERSION, params, null, new UIOnResponseListener() {
            @Override
            public void onApiResponse(String apiUrl, GenericResponse response) {
                got[0] = "onApiResponse " + apiUrl;
                got[1] = response;
            }

            @Override
            public void onApiError(String apiUrl, GenericResponse response) {
                got[0] = "onApiError " + apiUrl;
                got[1] = response;
            }
        }, VersionResponse.class, false);
        // Runs the main looper's queued tasks every 20 ms until a callback has filled slot 0 or 20
        // s have passed, so a callback posted to the main thread gets its turn.
        for (long end = System.currentTimeMillis() + 20_000; got[0] == null && System.currentTimeMillis() < end; Thread.sleep(20))
            shadowOf(getMainLooper()).idle();
        assertNotNull("no reply within 20 s", got[0]);
        return got;
    }

    @Test
    public void currentVersionGoesOn() throws Exception {
        Object[] got = post("0.1.13");
        assertEquals("onApiResponse " + VERSION, got[0]);
        assertEquals("161", ((VersionResponse) got[1]).getErrorNumber());
    }

    @Test
    public void oldVersionIsOfferedAnUpdate() throws Exception {
        Object[] got = post("0.1.11");
        VersionResponse r = (VersionResponse) got[1];
        assertEquals("onApiError " + VERSION, got[0]);
        assertEquals("183", r.getErrorNumber());
        assertFalse(r.releaseNotes.isEmpty());
        // Error 183 still reaches onApiError, yet no alert appears; showing the update offer is
        // left to the calling screen.
        assertNull("183 is left to the screen", ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void nullValueIsLeftOutAndTheErrorShown() throws Exception {
        Object[] got = post(null);
        assertEquals("onApiError " + VERSION, got[0]);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(((GenericResponse) got[1]).getErrorMessage(), shadowOf(dialog).getMessage().toString());
    }
}
