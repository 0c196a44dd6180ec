/*
 * Waits for a service provider to take up a booking by offering it over the socket and reacting to
 * the answers. Intent extras give the booking, an optional fixed partner and a type id. With a
 * partner, the booking is offered once inside a 32-second countdown. Without one, it is offered
 * one by one to providers taken from UpdateCustomer messages, in 30-tick windows of a 150-second
 * countdown. The countdown's onTick, the CustomerStatus and LiveBooking handlers and the broadcast
 * receiver share counter, index and the dispatch flags, and report results through
 * callAlertDialog. Socket listeners and timers are set up in onStart and onResume and torn down in
 * onPause and onDestroy.
 */
package com.dallarex.customer.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.google.gson.Gson;
import com.veltenia.connection.GenericResponse;
import com.veltenia.connection.RequestManager;
import com.veltenia.connection.UIOnResponseListener;
import com.veltenia.connection.UISocketDataListener;
import com.dallarex.customer.MenuActivity;
import com.dallarex.customer.R;
import com.dallarex.customer.base.BaseActivity;
import com.dallarex.customer.connection.RequestHandler;
import com.dallarex.customer.connection.SocketDataHandler;
import com.dallarex.customer.connection.SocketManager;
import com.dallarex.customer.connection.SocketTimerManager;
import com.dallarex.customer.model.CancellationResponse;
import com.dallarex.customer.model.CustomerUpdates;
import com.dallarex.customer.utility.SessionManager;
import com.dallarex.customer.utility.Utility;

import java.util.ArrayList;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class BookingRequestActivity extends BaseActivity implements View.OnClickListener, UIOnResponseListener, UISocketDataListener {
    /**
     * Keys of the starting intent's extras. KEY_REQUESTING is the action of the local broadcast
     * this screen listens for, and KEY_MESSAGE and KEY_HISTORY_NAVIGATION are read from that
     * broadcast's extras.
     */
    public static String PARTNER_NAME = "partner_name";
    public static String PARTNER_ID = "partner_id";
    public static String BOOKING_ID = "booking_id";
    public static String SELECTED_ID = "selected_id";
    public static String KEY_REQUESTING = "request";
    public static String KEY_HISTORY_NAVIGATION = "navigation";
    public static String KEY_MESSAGE = "message";
    /**
     * Copy of the last provider list that differed from the one before it; each rebuilt queue is
     * compared against it.
     */
    public ArrayList<String> providerqueueBackUp = new ArrayList<>();
    /**
     * Ids already sent a LiveBooking offer in no-partner mode. Nothing in this class removes
     * entries, so the queue logic offers an id at most once per screen.
     */
    public ArrayList<String> offeredProviders = new ArrayList<>();
    /**
     * Handle returned by the CustomerStatus heartbeat timer; onPause drops it along with all
     * socket timers.
     */
    private TimerTask socketTimer;
    LottieAnimationView animationView;
    private Gson gson;
    private Button btnCancelBooking;
    private String partnerName;
    /**
     * Ticks since the last reset. In partner mode it only gates the single LiveBooking send at 0.
     * Without a partner it measures the 30-tick wait for a provider's answer. The handlers that
     * cancel the countdown also reset it to 0.
     */
    private int counter = 0;
    private String bId = "";
    private String pId = "";
    /**
     * Countdown length in ms at one tick per second: 32 ticks with a fixed partner, or 150 ticks
     * (five 30-tick offer windows) without one.
     */
    private int millisInFuture;
    private CountDownTimer countDownTimer;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Newest dialog built by callAlertDialog. The broadcast and acceptance paths skip a new dialog
     * while it is showing, onApiError shows it again, and saveBookingResponse dismisses it.
     */
    private AlertDialog dialog;
    private SessionManager sessionManager;
    private AlertDialog.Builder alertDialog;
    IntentFilter intentFilter = new IntentFilter();

    /**
     * Providers offered for this booking's type, rebuilt only from UpdateCustomer messages.
     */
    private ArrayList<String> providerQueue = new ArrayList<>();
    /**
     * Only UpdateCustomer entries whose tid equals this value feed providerQueue.
     */
    private String typeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_request);
        initialize();

    }

    private void initialize() {
        sessionManager = new SessionManager(this);
        btnCancelBooking = findViewById(R.id.cancel_booking);
        animationView = findViewById(R.id.lottie_view);
        gson = new Gson();

        // Without extras, bId and pId stay empty strings, which selects the no-partner mode below.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            bId = extras.getString(BOOKING_ID);
            pId = extras.getString(PARTNER_ID);
            partnerName = extras.getString(PARTNER_NAME);
            typeId = extras.getString(SELECTED_ID);
        }
        // Partner mode needs a non-empty pId: pId "p7" gives 32000 ms, while null or "" gives
        // 150000 ms and the queue-driven flow.
        if (pId != null && !pId.equals("")) {
            millisInFuture = 32000;
        } else {
            millisInFuture = 150000;
        }
        // The countdown starts here and is not paused with the activity; only its own handlers and
        // onDestroy cancel it.
        countingDownTimer();
        btnCancelBooking.setOnClickListener(this);
        intentFilter = new IntentFilter(KEY_REQUESTING);

        // A KEY_REQUESTING broadcast ends the wait from outside this screen: the countdown stops,
        // and its message is shown with KEY_HISTORY_NAVIGATION deciding whether OK opens the
        // history position.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    counter = 0;
                    countDownTimer.cancel();
                    // The countdown is stopped even when this is skipped; skipping only avoids
                    // stacking a second dialog over one already showing.
                    if (dialog == null || (!dialog.isShowing())) {
                        callAlertDialog(intent.getExtras().getString(KEY_MESSAGE), intent.getExtras().getBoolean(KEY_HISTORY_NAVIGATION), false);
                    }
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_booking:
                // Confirmation only. The booking is cancelled by cancelApptService after Yes, and
                // the outcome returns through onApiResponse.
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                alertBuilder.create().getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
                alertBuilder.setTitle(getResources().getString(R.string.cancel_request));
                alertBuilder.setMessage(getResources().getString(R.string.cancel_request_msg));
                alertBuilder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelApptService();
                        dialog.dismiss();
                        dialog.cancel();
                    }
                });
                alertBuilder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        dialog.cancel();
                    }
                });
                alertBuilder.show();
                break;
        }
    }

    @Override
    protected void onResume() {
        // Registered on each resume and removed in onStop, so broadcasts sent while the activity
        // is stopped are not received.
        LocalBroadcastManager.getInstance(this).registerReceiver((broadcastReceiver), intentFilter);
        super.onResume();
        // Set again on every resume, as onPause clears them.
        if (pId == null || pId.equals("")) {
            startPublishingWithTimer();
        }
        emitHeartbeat("1");
    }

    @Override
    protected void onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver((broadcastReceiver));
        super.onStop();
    }

    private void sendUpdateCustomer(double lat, double lon) {
        SocketDataHandler socketDataHandler = new SocketDataHandler(this);
        // Queued with SocketTimerManager rather than sent once, so cancelAllTimers in onPause and
        // onDestroy stops the location publishing.
        SocketTimerManager.getInstance().setTimer("UpdateCustomer", socketDataHandler.prepareUpdateCustomerRequestData(lat, lon, 3), 5000, 0);
    }

    private void countingDownTimer() {

        // Ticks every 1000 ms. Each tick either sends an offer or waits, and every tick advances
        // counter.
        countDownTimer = new CountDownTimer(millisInFuture, 1000) {
            public void onTick(long millisUntilFinished) {

                // Without a fixed partner, offer the booking to the queued providers one at a time
                if (!isBookingDispatching) {
                    // Partner mode sends one LiveBooking to pId while counter is 0. Later ticks
                    // only count up until the timer runs out or a handler cancels it.
                    if (pId != null && !pId.equals("")) {
                        if (counter == 0) {
                            sendMessageForLiveBooking(bId, pId);
                        }
                    } else if (index < providerQueue.size()) {
                        // offeredProviders holds every id already offered for this booking. If a
                        // refreshed list repeats an id, it is stepped over without being sent
                        // again.
                        if (!offeredProviders.contains(providerQueue.get(index))) {
                            // Marks that the offer going out now is the queue's final entry, so
                            // the end of its window can finish the search.
                            if (index == providerQueue.size() - 1) {
                                islastElement = true;
                            } else {
                                islastElement = false;
                            }
                            // Blocks further offers until the window ends or an answer arrives.
                            // responseReceived arms the CustomerStatus "3" handler for this offer.
                            isBookingDispatching = true;
                            responseReceived = true;
                            sendMessageForLiveBooking(bId, providerQueue.get(index));
                            offeredProviders.add(providerQueue.get(index));
                            index++;

                        } else {
                            index++;
                        }
                    } else {
                        // The queue is empty or used up, so nothing is sent and the next 30-tick
                        // boundary finishes the search, unless a refreshed queue first gives index
                        // a position to offer.
                        islastElement = true;
                    }
                }
                counter++;

                if (pId == null || pId.equals("")) {
                    // Example, no partner, queue [a, b]: tick 1 offers a and index goes to 1. At
                    // counter 30 the window closes and counter returns to 0. The next tick offers
                    // b as the last element, and 30 ticks later islastElement triggers onFinish
                    // and the all-busy dialog.
                    if (counter == 30) {
                        isBookingDispatching = false;
                        if (islastElement) {
                            islastElement = false;
                            // Calling onFinish directly does not stop the CountDownTimer; the
                            // no-partner branch of onFinish cancels it.
                            countDownTimer.onFinish();
                        }
                        counter = 0;
                    }
                }


            }

            public void onFinish() {

                counter = 0;

                // Reached both when the countdown runs out and when the queue logic calls it. Both
                // branches show a busy prompt offering cancel or save.
                if (pId != null && !pId.equals("")) {
                    callAlertDialog(getString(R.string.partner_busy, partnerName), false, true);
                } else {
                    countDownTimer.cancel();
                    callAlertDialog(getString(R.string.all_partners_busy), false, true);
                }

            }
        }.start();
    }

    private void sendMessageForLiveBooking(String bid, String partnerId) {
        SocketDataHandler socketDataHandler = new SocketDataHandler(this);
        // Sent directly through SocketManager, not as a SocketTimerManager timer, so
        // cancelAllTimers does not withdraw it.
        SocketManager.getInstance().send("LiveBooking", socketDataHandler.prepareLiveBookingRequestData(bid, partnerId, 3, Utility.dateintwtfour()));
    }

    private void callAlertDialog(String message, final boolean navigateToHistory, final boolean isBusy) {
        int buttonTitle = android.R.string.yes;
        // A busy result offers two choices: cancel the booking through cancelApptService, or save
        // it through saveBookingService.
        if (isBusy) {
            buttonTitle = android.R.string.cancel;
        }
        // setCancelable(false) means the back key cannot dismiss it; only a button closes it.
        alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getResources().getString(R.string.app_name))
                .setMessage(message + "").setCancelable(false)
                .setPositiveButton(buttonTitle, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        // The busy path returns before any navigation, so the screen stays until
                        // the cancel request answers.
                        if (isBusy) {
                            cancelApptService();
                            return;
                        }
                        // A non-busy OK clears the task and starts MenuActivity fresh.
                        // navigateToHistory adds load_fragment_position 2, which acceptance
                        // messages and LiveBooking errors request.
                        final Intent intent = new Intent(BookingRequestActivity.this, MenuActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        if (navigateToHistory) {
                            intent.putExtra("load_fragment_position", 2);
                        }
                        startActivity(intent);
                        finish();
                        dialog.dismiss();
                    }
                })
                .setIcon(R.drawable.ic_launcher_dallarex);
        if (isBusy) {
            alertDialog.setNegativeButton(R.string.save, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    saveBookingService();
                }
            });
        }
        // The field keeps only this newest dialog; an earlier one still showing is no longer
        // referenced.
        dialog = alertDialog.create();
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // The countdown is stopped first, since its ticks send over the socket that is
        // disconnected next.
        SocketManager.getInstance().removeListener(this);
        SocketManager.getInstance().disconnectSocket();
        SocketTimerManager.getInstance().cancelAllTimers();

        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // LiveBooking and CustomerStatus are heard in both modes. UpdateCustomer is heard only
        // without a fixed partner, the one mode that reads providerQueue.
        SocketManager.getInstance().connectSocket(this);
        SocketManager.getInstance().addListener("CustomerStatus", this);
        SocketManager.getInstance().addListener("LiveBooking", this);
        if (pId == null || pId.equals("")) {
            SocketManager.getInstance().addListener("UpdateCustomer", this);
        }
    }

    @Override
    protected void onPause() {
        socketTimer = null;
        // Clears every socket timer, including the heartbeat and UpdateCustomer publishing. They
        // are set again in onResume.
        SocketTimerManager.getInstance().cancelAllTimers();
        super.onPause();
    }

    public void emitHeartbeat(String status) {
        SocketDataHandler socketDataHandler = new SocketDataHandler(this);
        JSONObject jsonObject = socketDataHandler.prepareCustomerStatusData(status);
        // Status "1" goes on the CustomerStatus channel with the arguments 7000 and 0; the timer
        // lives until the next cancelAllTimers.
        socketTimer = SocketTimerManager.getInstance().addTimer("CustomerStatus", jsonObject, 7000, 0);
    }

    private void startPublishingWithTimer() {
        // Stored coordinates are strings. A null value makes parseDouble throw
        // NullPointerException and a non-numeric one NumberFormatException, either of which ends
        // onResume with an exception.
        sendUpdateCustomer(Double.parseDouble(sessionManager.getLastLatitude()), Double.parseDouble(sessionManager.getLastLongitude()));
    }

    private void handleCustomerStatusChannelMessages(final Object result) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Socket data is handled on the UI thread and ignored once the activity is
                // finishing.
                if (!isFinishing()) {

                    try {
                        JSONObject jsonObject = new JSONObject(result.toString());
                        // optString gives "" when st is missing, so such messages are dropped.
                        String status = jsonObject.optString("st");
                        if (!status.equals("")) {
                            Log.e("is finishing ", status);

                            // "3" = rejected, "2" = accepted
                            if (pId != null && !pId.equals("")) {
                                // A rejection in partner mode shows the busy prompt at once
                                // instead of waiting out the 32 seconds.
                                if (status.equals("3")) {
                                    counter = 0;
                                    countDownTimer.cancel();

                                    callAlertDialog(getString(R.string.provider_reject_booking), false, true);

                                } else if (status.equals("2")) {
                                    counter = 0;
                                    countDownTimer.cancel();

                                    if (dialog == null || (!dialog.isShowing())) {
                                        // Capitalises the first letter, e.g. "anna" becomes
                                        // "Anna". An empty first name would throw
                                        // StringIndexOutOfBoundsException, which the JSONException
                                        // catch does not cover.
                                        String customerName = sessionManager.getCustomerFnme().substring(0, 1).toUpperCase() + sessionManager.getCustomerFnme().substring(1);
                                        String message = getResources().getString(R.string.hey) + " " + "\"" + customerName + "\" " + getResources().getString(R.string.yourjobrequest) + " \"" + partnerName + "\" " + getResources().getString(R.string.hewillbeonthewayshortly);
                                        callAlertDialog(message, true, false);
                                    }
                                }
                            } else if (status.equals("3")) {
                                // Only the first rejection after an offer counts. It reopens
                                // dispatch and resets counter so the next tick offers the next
                                // provider; a repeated "3" for the same offer changes nothing.
                                if (responseReceived) {
                                    responseReceived = false;
                                    isBookingDispatching = false;
                                    counter = 0;
                                    if (islastElement) {
                                        islastElement = false;
                                        // A rejection from the last provider ends the search at
                                        // once instead of after its window.
                                        countDownTimer.onFinish();
                                    }
                                }
                            } else if (status.equals("2")) {

                                // Acceptance in no-partner mode names no provider, so the message
                                // uses the generic provider string instead of partnerName.
                                isBookingDispatching = false;
                                counter = 0;
                                countDownTimer.cancel();

                                if (dialog == null || (!dialog.isShowing())) {
                                    String customerName = sessionManager.getCustomerFnme().substring(0, 1).toUpperCase() + sessionManager.getCustomerFnme().substring(1);
                                    String message = getResources().getString(R.string.hey) + " " + "\"" + customerName + "\" " + getResources().getString(R.string.yourjobrequest) + " \"" + getResources().getString(R.string.provider) + "\" " + getResources().getString(R.string.hewillbeonthewayshortly);
                                    callAlertDialog(message, true, false);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }
        });


    }

    private void cancelApptService() {
        RequestManager manager = RequestManager.getInstance(this);
        RequestHandler requestHandler = new RequestHandler(this);
        // The reply reaches onApiResponse or onApiError, with this activity as listener.
        manager.performPOSTRequest("https://api.booking-service.example/api/public/cancelAppointment", requestHandler.prepareCancelAppointmentServiceParams(bId, ""), null, this, CancellationResponse.class);
    }

    private void saveBookingService() {
        RequestManager manager = RequestManager.getInstance(this);
        RequestHandler requestHandler = new RequestHandler(this);
        manager.performPOSTRequest("https://api.booking-service.example/api/public/saveBooking", requestHandler.prepareSaveBookingParams(bId), null, this, GenericResponse.class);

    }

    private void saveBookingResponse() {
        Intent intent = new Intent(this, MenuActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Both extras are set to 2, unlike the OK path in callAlertDialog, which sets only
        // load_fragment_position.
        intent.putExtra("load_history_tab", 2);
        intent.putExtra("load_fragment_position", 2);
        startActivity(intent);
        finish();
        dialog.dismiss();
    }

    private void cancelResponse() {
        // Stops the countdown again and shows a plain OK dialog whose button returns to
        // MenuActivity without the history position.
        counter = 0;
        countDownTimer.cancel();
        callAlertDialog(getResources().getString(R.string.bookingcanceld), false, false);
    }

    private void handleUpdateCustomerChannelMessages(final Object data) {
        // Called on the UI thread from onSocketDataReceived, the same thread the countdown ticks
        // on, so providerQueue never changes mid-tick.
        customerUpdates = gson.fromJson(data.toString(), CustomerUpdates.class);

        // An empty provider array leaves the queue untouched. Otherwise the queue is rebuilt from
        // scratch, and it ends empty when no entry's tid equals typeId.
        if (customerUpdates.getMsg().getMasArr().size() > 0) {
            providerQueue.clear();
            for (int i = 0; i < customerUpdates.getMsg().getMasArr().size(); i++) {
                if (customerUpdates.getMsg().getMasArr().get(i).getTid().equals(typeId)) {

                    for (int j = 0; j < customerUpdates.getMsg().getMasArr().get(i).getMas().size(); j++) {
                        // Each matching entry appends its pids in order. index is not reset, so it
                        // keeps its numeric position in the rebuilt list.
                        providerQueue.add(customerUpdates.getMsg().getMasArr().get(i).getMas().get(j).getPid());
                    }
                    // Equal sizes are compared position by position, stopping at the first
                    // mismatch. When both lists are empty the loop does not run and isProListSame
                    // keeps its previous value.
                    if (providerqueueBackUp.size() == providerQueue.size()) {
                        for (int x = 0; x < providerQueue.size(); x++) {
                            if (!providerQueue.get(x).equals(providerqueueBackUp.get(x))) {
                                isProListSame = false;
                                break;
                            } else {
                                isProListSame = true;
                            }
                        }
                    } else {
                        isProListSame = false;
                    }
                    // Example: backup [a, b] and new queue [a, c] differ at position 1, so the
                    // backup becomes [a, c]; a new queue [a, b] would leave it as it is.
                    if (!isProListSame) {
                        providerqueueBackUp.clear();
                        providerqueueBackUp.addAll(providerQueue);
                    }
                }
            }
        }
    }

    private CustomerUpdates customerUpdates;
    /**
     * True from sending an offer until its window ends or an answer arrives; while it is true,
     * onTick sends nothing.
     */
    private boolean isBookingDispatching = false;
    private boolean isProListSame = false;
    /**
     * Position in providerQueue of the next provider to consider; it only ever increases.
     */
    private int index = 0;
    boolean islastElement = false;
    /**
     * Starts true and is set true with each offer; the first "3" afterwards clears it.
     */
    private boolean responseReceived = true;

    @Override
    public void onApiError(String Url, GenericResponse response) {
        // The error itself is shown by the response handler; the busy choice is offered again.
        if (dialog != null) {
            dialog.show();
        }
    }

    @Override
    public void onApiResponse(String url, GenericResponse response) {
        // These strings must match the ones posted in cancelApptService and saveBookingService
        // exactly, or the response falls through unhandled.
        switch (url) {
            case "https://api.booking-service.example/api/public/cancelAppointment":
                cancelResponse();
                break;
            case "https://api.booking-service.example/api/public/saveBooking":
                // The server's message is toasted whatever it says, then the screen closes toward
                // history.
                Toast.makeText(this, response.getErrorMessage(), Toast.LENGTH_SHORT).show();
                saveBookingResponse();
                break;
        }
    }

    @Override
    public void onSocketDataReceived(String channel, final Object data) {

        // Each branch moves its work onto the UI thread, either here or inside the handler it
        // calls.
        switch (channel) {
            case "LiveBooking":
                handleLivBookingChannelMessages(data);
                break;

            case "CustomerStatus":
                handleCustomerStatusChannelMessages(data);
                break;

            case "UpdateCustomer":
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleUpdateCustomerChannelMessages(data);
                    }
                });
                break;
        }
    }

    private void handleLivBookingChannelMessages(final Object data) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any LiveBooking reply stops the countdown before parsing, so a reply with
                // another err value, or invalid JSON, still leaves the timer stopped.
                counter = 0;
                countDownTimer.cancel();
                try {
                    JSONObject jsonObject = new JSONObject(data.toString());
                    // getString throws JSONException when err or msg is missing, which is only
                    // logged; err "1" shows msg with the history option.
                    if (jsonObject.getString("err").equals("1")) {

                        callAlertDialog(jsonObject.getString("msg"), true, false);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }
}
