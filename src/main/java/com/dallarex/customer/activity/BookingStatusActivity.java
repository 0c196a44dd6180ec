/*
 * Shows the live state of one appointment and lets the customer cancel it. The booking id and
 * status come from the launching intent. onStart fetches appointment details over POST and joins
 * two socket channels. onApiResponse then picks the map fragment for status "5" or the timeline
 * otherwise, and starts a 5 s heartbeat timer. For "5" it also starts a 3 s location update timer,
 * while status "7" stops them and may open the invoice popup. Cancelling runs in order: fetch
 * reasons, pick one in a dialog, send the cancel, confirm. API and socket data are also passed on
 * to the hosted fragments.
 */
package com.dallarex.customer.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.veltenia.connection.GenericResponse;
import com.veltenia.connection.RequestManager;
import com.veltenia.connection.UIOnResponseListener;
import com.veltenia.connection.UISocketDataListener;
import com.dallarex.customer.MenuActivity;
import com.dallarex.customer.R;
import com.dallarex.customer.adapter.CancelAdapter;
import com.dallarex.customer.base.BaseActivity;
import com.dallarex.customer.connection.RequestHandler;
import com.dallarex.customer.connection.SocketDataHandler;
import com.dallarex.customer.connection.SocketManager;
import com.dallarex.customer.fragment.BookingMapFragment;
import com.dallarex.customer.fragment.TimeLineFragment;
import com.dallarex.customer.model.BookingStatusResponse;
import com.dallarex.customer.model.CancelDataResponse;
import com.dallarex.customer.model.CancellationReason;
import com.dallarex.customer.model.CancellationResponse;
import com.dallarex.customer.utility.NotificationUtils;
import com.dallarex.customer.utility.SessionManager;
import com.dallarex.customer.utility.Utility;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class BookingStatusActivity extends BaseActivity implements View.OnClickListener, UIOnResponseListener, UISocketDataListener {

    /**
     * Session store; its booking id is the value incoming CustomerStatus messages are matched
     * against.
     */
    SessionManager manager;
    /**
     * Latest appointment details response; null until the first one arrives, and read by the
     * cancel dialog for status and fee.
     */
    BookingStatusResponse data;
    String TAG = BookingStatusActivity.class.getSimpleName();
    private BookingMapFragment mapFragment;
    private TimeLineFragment timeLineFragment;
    private String message = "";
    /**
     * Status code and coordinates start from the intent extras and are overwritten by each details
     * response and CustomerStatus message.
     */
    private String appointmentId, bookingStatusCode, appointmentLatitude, appointmentLongitude;
    /**
     * Heartbeat timer and location update timer; a null heartbeat timer is what lets the next
     * details response start a new one.
     */
    private Timer timer, updatesTimer;
    /**
     * Reason code kept between sending the cancel request and handling its response.
     */
    private String reason;
    private Dialog indialog;
    /**
     * Row index picked in the cancellation reasons list; -1 means nothing picked yet.
     */
    public int selectedPosition;
    /**
     * Toolbar text that starts the cancel flow; shown or hidden by status.
     */
    private TextView tveditbarhometxv;

    /**
     * Picks the first fragment from the intent before any server data: the map for status "5", the
     * timeline for any other code. With no extras or no status code, the holder stays empty until
     * the first details response loads one.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_status);
        Toolbar toolbar;
        manager = new SessionManager(this);

        if (getIntent().getExtras() != null) {
            appointmentId = getIntent().getStringExtra("appointment_id");
            bookingStatusCode = getIntent().getStringExtra("appointment_status_code");
            if (bookingStatusCode != null) {
                // For "5" the job coordinates are also saved to the session before the map
                // fragment is loaded.
                if (bookingStatusCode.equals("5")) {
                    appointmentLatitude = getIntent().getStringExtra("appointment_latitude");
                    appointmentLongitude = getIntent().getStringExtra("appointment_longitude");
                    manager.setJobLatitude(appointmentLatitude);
                    manager.setJobLongitude(appointmentLongitude);
                    loadMapFragment();
                } else {
                    loadTimeLineFragment();
                }
            }
        }
        toolbar = findViewById(R.id.toolbar);
        tveditbarhometxv = findViewById(R.id.tveditbarhometxv);
        findViewById(R.id.fframelayt).setVisibility(View.VISIBLE);
        TextView toolBarTitle = findViewById(R.id.toolbarhometxv);
        tveditbarhometxv.setText(getResources().getString(R.string.cancel));
        toolbar.setNavigationIcon(R.drawable.login_back_icon_off);
        toolBarTitle.setText(getResources().getString(R.string.bookingid) + " " + appointmentId);
        toolBarTitle.setVisibility(View.VISIBLE);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tveditbarhometxv.setOnClickListener(this);

        // Saved under both setters; the booking id is what onSocketDataReceived compares against
        // and what onPause clears.
        manager.setBookingId(appointmentId);

        manager.setBID(appointmentId);
    }

    /**
     * Puts the booking id back because onPause cleared it, then refreshes details and rejoins the
     * sockets each time the screen becomes visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (appointmentId != null && !appointmentId.equals("")) {
            manager.setBookingId(appointmentId);
        }
        callGetAppointmentDetailsApi();
        addSocketListeners();
    }

    /**
     * Cancels and nulls both timers so that the first details response after the next onStart
     * starts a fresh heartbeat, then drops the socket listeners.
     */
    @Override
    protected void onStop() {
        if (timer != null) {
            timer.purge();
            timer.cancel();
            timer = null;
        }
        if (updatesTimer != null) {
            updatesTimer.cancel();
            updatesTimer = null;
        }
        removeSocketListeners();
        super.onStop();
    }

    /**
     * Clearing the booking id makes every CustomerStatus message fail the id check while paused.
     * Pending details requests are cancelled by the same URL that onApiResponse switches on.
     */
    @Override
    protected void onPause() {
        manager.setBookingId(null);
        RequestManager.getInstance(BookingStatusActivity.this).cancelAllRequestsByUrl("https://api.homejobs.example/api/public/getAppointmentDetails");
        super.onPause();
    }

    /**
     * Any RESULT_OK, whatever the request code, resets the saved times and returns to the menu in
     * a cleared task; the invoice popup is the only activity started for a result here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "onActivityResult: ");
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Log.e(TAG, "onActivityResult: " + resultCode);
            Intent i = new Intent(BookingStatusActivity.this, MenuActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            manager.setSavedTime(0);
            manager.setSavedSystemTime(0);
            startActivity(i);
            finish();
        }
    }

    /**
     * After the default back handling, reopens the menu at fragment position 2 in a cleared task.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(BookingStatusActivity.this, MenuActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("load_fragment_position", 2);
        startActivity(intent);
        finish();

    }

    /**
     * Reuses one fragment instance. commitNowAllowingStateLoss runs the swap at once, so the
     * findFragmentById checks in onApiResponse see it, and it does not throw after state is saved.
     */
    private void loadMapFragment() {
        if (mapFragment == null) {
            mapFragment = new BookingMapFragment();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, mapFragment).commitNowAllowingStateLoss();
    }

    private void loadTimeLineFragment() {
        if (timeLineFragment == null) {
            timeLineFragment = new TimeLineFragment();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, timeLineFragment).commitNowAllowingStateLoss();
    }

    /**
     * Connects first, then registers for both channels; messages arrive in onSocketDataReceived.
     */
    private void addSocketListeners() {
        SocketManager.getInstance().connectSocket(this);

        SocketManager.getInstance().addListener("UpdateCustomer", this);
        SocketManager.getInstance().addListener("CustomerStatus", this);

    }

    private void removeSocketListeners() {
        SocketManager.getInstance().disconnectSocket();
        SocketManager.getInstance().removeListener(this);
    }

    /**
     * Stores the "st" value as the current status; the switch takes no action for any value. Every
     * parsed message then posts a details refresh to the UI thread, and that refresh decides
     * fragment, timers and cancel visibility. Data without "st" throws, is caught, and causes no
     * refresh.
     */
    private void handleCustomerStatusChannelMessages(Object data) {
        try {
            JSONObject object = new JSONObject(data.toString());
            bookingStatusCode = object.getString("st");

            switch (bookingStatusCode) {
                case "22":
                    break;
                default:
                    break;
            }

            // Any status change refreshes the appointment details
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callGetAppointmentDetailsApi();
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * First heartbeat at once, then every 5000 ms on the Timer's own thread; onApiResponse only
     * calls this while timer is null.
     */
    private void startHeartBeatTimer() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                emitHeartBeat();
            }
        }, 0, 5000L);
    }

    /**
     * Sends an update at once and then every 3000 ms, in place of the updates started before. The
     * coordinates are parsed on each run; a null or non-numeric value throws, is caught, and only
     * that run is skipped.
     */
    private void startCustomerUpdatesTimer(final String appointmentLatitude, final String appointmentLongitude, final String partnerId) {
        if (updatesTimer != null) {
            updatesTimer.cancel();
        }
        updatesTimer = new Timer();
        updatesTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    requestCustomerUpdates(Double.parseDouble(appointmentLatitude), Double.parseDouble(appointmentLongitude), partnerId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 0, 3000L);
    }

    /**
     * With a partner id it sends live booking update data tagged "3"; with a null id it sends the
     * plain customer request data with 3. Both go on the UpdateCustomer channel.
     */
    private void requestCustomerUpdates(double latitude, double longitude, String partnerId) {
        if (partnerId != null) {
            SocketDataHandler socketDataHandler = new SocketDataHandler(this);
            SocketManager.getInstance().send("UpdateCustomer", socketDataHandler.prepareLiveBookingUpdateData(latitude, longitude, "3", partnerId));
        } else {
            SocketDataHandler socketDataHandler = new SocketDataHandler(this);
            SocketManager.getInstance().send("UpdateCustomer",
                    socketDataHandler.prepareUpdateCustomerRequestData(latitude, longitude, 3));
        }
    }

    /**
     * Runs on the heartbeat timer's thread and sends a CustomerStatus message built from "1".
     */
    private void emitHeartBeat() {
        SocketDataHandler socketDataHandler = new SocketDataHandler(this);
        SocketManager.getInstance().send("CustomerStatus", socketDataHandler.prepareCustomerStatusData("1"));
    }

    /**
     * The reply comes back to onApiResponse, which matches it by this exact URL, as does the
     * cancel in onPause.
     */
    private void callGetAppointmentDetailsApi() {
        RequestManager.getInstance(BookingStatusActivity.this).performPOSTRequest(
                "https://api.homejobs.example/api/public/getAppointmentDetails",
                new RequestHandler(BookingStatusActivity.this).prepareCallGetAppointmentDetailsParams(appointmentId),
                null,
                BookingStatusActivity.this,
                BookingStatusResponse.class
        );
    }

    /**
     * The reply opens showCancellationReasonsPopup.
     */
    private void callCancelBookingReasonApi() {
        RequestManager.getInstance(this).performPOSTRequest(
                "https://api.homejobs.example/api/public/getCancellationReson",
                new RequestHandler(this).prepareCallCancelBookingReasonParams(),
                null,
                this,
                CancelDataResponse.class
        );
    }

    /**
     * The response callback carries only the URL and body, so the reason code is kept in a field
     * for handleCancelResponse.
     */
    private void callCancelAppointmentApi(String reasonCode) {
        reason = reasonCode;
        RequestManager.getInstance(this).performPOSTRequest(
                "https://api.homejobs.example/api/public/cancelAppointment",
                new RequestHandler(this).prepareCancelAppointmentServiceParams(appointmentId, reasonCode),
                null,
                this,
                CancellationResponse.class
        );
    }

    /**
     * Runs after the server answers the cancel request. It clears notifications and sends
     * cancelBooking over the socket with the booking id, current time and reason. It then shows a
     * non-dismissable dialog with the server's message. OK clears the provider flags in the
     * session and returns to the menu.
     */
    private void handleCancelResponse(CancellationResponse cancelResponse, String reason) {
        // Clearing all notifications as booking is cancelled
        NotificationUtils.clearNotifications(getApplicationContext());
        SocketDataHandler handler = new SocketDataHandler(this);
        SocketManager.getInstance().send("cancelBooking",
                handler.prepareCancelBookingRequestData(appointmentId, Utility.dateintwtfour(), reason), true);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.cancel));
        builder.setCancelable(false);
        builder.setMessage(cancelResponse.getErrorMessage());
        builder.setPositiveButton(getResources().getString(R.string.action_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(BookingStatusActivity.this, MenuActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                manager.setProAccept(false);
                manager.setProOntheWay(false);
                startActivity(intent);
                finish();
                dialog.dismiss();
            }
        });
        builder.show();
    }


    /**
     * Resets the choice to -1 each time it opens. The fee warning reads the details response
     * field, not the reasons passed in, so it needs a details response already loaded. It is shown
     * for any status other than "2".
     */
    private void showCancellationReasonsPopup(final CancelDataResponse data) {
        selectedPosition = -1;
        indialog = new Dialog(BookingStatusActivity.this);
        indialog.setCanceledOnTouchOutside(true);
        indialog.setCancelable(true);
        indialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        indialog.setContentView(R.layout.cancel_dialog);
        indialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        indialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ListView lstcancel = indialog.findViewById(R.id.listcancel);
        TextView reasontv = indialog.findViewById(R.id.tvreason);
        TextView tvWarn = indialog.findViewById(R.id.tv_warn);
        TextView tvletusknw = indialog.findViewById(R.id.tvletusknw);
        TextView submitcancel = indialog.findViewById(R.id.submitcancel);
        TextView cancel = indialog.findViewById(R.id.cancel);
        if (!this.data.getStatus().equals("2")) {
            tvWarn.setText(getString(R.string.msg_cancellation_warn, this.data.getCancellationFees(), manager.getCurrency()));
            tvWarn.setVisibility(View.VISIBLE);
        }
        final CancelAdapter lstadpter = new CancelAdapter(this, data.getReasons());
        lstcancel.setAdapter(lstadpter);
        lstcancel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Records the tapped row and redraws the list after the change.
                selectedPosition = position;
                lstadpter.notifyDataSetChanged();
            }
        });

        submitcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submitting with no row picked only shows a toast and keeps the dialog open.
                if (selectedPosition != -1) {
                    CancellationReason cancellationReason = data.getReasons().get(selectedPosition);
                    callCancelAppointmentApi(cancellationReason.getId());
                    indialog.dismiss();
                } else {
                    Toast.makeText(BookingStatusActivity.this, R.string.provide_valid_reason_for_dispute, Toast.LENGTH_SHORT).show();
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                indialog.dismiss();
            }
        });
        indialog.show();
    }

    /**
     * Acts only when the error number is "21". It checks the name of the top activity in the first
     * running task, so a repeat details response does not stack a second popup. Its RESULT_OK
     * result is handled in onActivityResult.
     */
    private void handleInvoiceResponse(BookingStatusResponse response) {
        if (response.getErrorNumber().equals("21")) {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(10);
            if (!(taskInfo.get(0).topActivity.getClassName().contains(InvoicePopupActivity.class.getSimpleName()))) {
                Bundle bundle = new Bundle();
                bundle.putSerializable(InvoicePopupActivity.KEY_BOOKING_INVOICE, response);
                startActivityForResult(new Intent(this, InvoicePopupActivity.class).putExtras(bundle), InvoicePopupActivity.REQUEST_CODE_FINISH_ACTIVITY);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tveditbarhometxv:
                callCancelBookingReasonApi();
                break;
        }
    }

    /**
     * For the details URL, e.g. status "5" with no heartbeat yet: the heartbeat starts and the
     * update timer restarts with the server's coordinates and partner id. The map fragment loads
     * if not already shown, and cancel is shown. Status "6" swaps to the timeline and hides
     * cancel, while a status in neither list leaves cancel visibility as it was. Every response is
     * then passed on to both fragment containers.
     */
    @Override
    public void onApiResponse(String requestUrl, GenericResponse apiResponse) {
        switch (requestUrl) {
            case "https://api.homejobs.example/api/public/getAppointmentDetails":
                data = (BookingStatusResponse) apiResponse;

                // Status "7" stops the timers and goes to the invoice. Any other status copies
                // status and coordinates from the server into the fields.
                if (!data.getStatus().equals("7")) {
                    bookingStatusCode = data.getStatus();
                    appointmentLatitude = data.getApptLat();
                    appointmentLongitude = data.getApptLong();

                    if (timer == null) {
                        startHeartBeatTimer();
                    }

                    if ("5".equals(bookingStatusCode)) {
                        startCustomerUpdatesTimer(appointmentLatitude, appointmentLongitude, data.getPid());
                        if (!(getSupportFragmentManager().findFragmentById(R.id.fragment_holder) instanceof BookingMapFragment)) {
                            loadMapFragment();
                        }
                    } else {
                        if (!(getSupportFragmentManager().findFragmentById(R.id.fragment_holder) instanceof TimeLineFragment)) {
                            loadTimeLineFragment();
                        }
                    }

                    if ("2".equals(bookingStatusCode) ||
                            "5".equals(bookingStatusCode) ||
                            "21".equals(bookingStatusCode)) {
                        tveditbarhometxv.setVisibility(View.VISIBLE);
                    } else if (bookingStatusCode.equals("22") ||
                            bookingStatusCode.equals("6") ||
                            bookingStatusCode.equals("7")) {
                        tveditbarhometxv.setVisibility(View.GONE);
                    }
                } else {
                    // Timers are cancelled here but not nulled, so a later non-"7" response does
                    // not restart the heartbeat until onStop and onStart run again.
                    if (timer != null) {
                        timer.cancel();
                    }
                    if (updatesTimer != null) {
                        updatesTimer.cancel();
                    }
                    handleInvoiceResponse((BookingStatusResponse) apiResponse);
                }
                break;

            case "https://api.homejobs.example/api/public/getCancellationReson":
                showCancellationReasonsPopup((CancelDataResponse) apiResponse);
                break;

            case "https://api.homejobs.example/api/public/cancelAppointment":
                handleCancelResponse((CancellationResponse) apiResponse, reason);
                break;
        }
        // Forwarding happens for every URL, including the cancellation ones, after the activity's
        // own handling.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
        if (fragment instanceof UIOnResponseListener) {
            ((UIOnResponseListener) fragment).onApiResponse(requestUrl, apiResponse);
        }

        fragment = getSupportFragmentManager().findFragmentById(R.id.profile_fragment);
        if (fragment instanceof UIOnResponseListener) {
            ((UIOnResponseListener) fragment).onApiResponse(requestUrl, apiResponse);
        }
    }

    /**
     * Errors get no handling in the activity itself; they only go to fragments in the two
     * containers that listen for API responses.
     */
    @Override
    public void onApiError(String requestUrl, GenericResponse apiResponse) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
        if (fragment instanceof UIOnResponseListener) {
            ((UIOnResponseListener) fragment).onApiError(requestUrl, apiResponse);
        }

        fragment = getSupportFragmentManager().findFragmentById(R.id.profile_fragment);
        if (fragment instanceof UIOnResponseListener) {
            ((UIOnResponseListener) fragment).onApiError(requestUrl, apiResponse);
        }
    }

    /**
     * CustomerStatus is acted on only when its "bid" equals the session booking id, which is null
     * while paused, so no message matches then. Matching messages refresh details and go to the
     * fragment. UpdateCustomer data is forwarded to the fragment without any id check.
     */
    @Override
    public void onSocketDataReceived(String channel, Object data) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
        switch (channel) {
            case "CustomerStatus":
                try {
                    JSONObject object = new JSONObject(data.toString());
                    String bookingId = object.getString("bid");
                    if (bookingId.equals(manager.getBookingId())) {
                        handleCustomerStatusChannelMessages(data);
                        if (fragment instanceof UISocketDataListener) {
                            ((UISocketDataListener) fragment).onSocketDataReceived(channel, data);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "UpdateCustomer":
                if (fragment instanceof UISocketDataListener) {
                    ((UISocketDataListener) fragment).onSocketDataReceived(channel, data);
                }
        }
    }
}
