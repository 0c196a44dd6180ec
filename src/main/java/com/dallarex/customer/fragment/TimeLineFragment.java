/*
 * Shows a booking's progress on a TimeLineCustomView, set from two sources: getAppointmentDetails
 * API responses and JSON messages on the CustomerStatus socket channel. The view is found and
 * cleared in onViewCreated, and both paths call its setStatusCode with an integer status. The
 * socket path posts that call to the UI thread, while the API path also starts the view's timer
 * from the full response.
 */
package com.dallarex.customer.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veltenia.connection.GenericResponse;
import com.veltenia.connection.UIOnResponseListener;
import com.veltenia.connection.UISocketDataListener;
import com.dallarex.customer.R;
import com.dallarex.customer.model.BookingStatusResponse;
import com.dallarex.customer.view.TimeLineCustomView;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeLineFragment extends Fragment implements View.OnClickListener, UIOnResponseListener, UISocketDataListener {


    /**
     * Bound in initViews; both update paths use it, so they expect the view to exist by then.
     */
    TimeLineCustomView timeLineCustomView;
    /**
     * Holds the last appointment-details response received.
     */
    BookingStatusResponse bookingStatusResponse;
    /**
     * The latest "st" value from the socket, rewritten on each message.
     */
    private String statusCode;


    public TimeLineFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
// Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_time_line, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    private void initViews(View view) {
        timeLineCustomView = view.findViewById(R.id.tl_custom);
        timeLineCustomView.clearProgress();
    }

    /**
     * Only a response with errorNumber "21" updates the view. Its status must be a numeric string,
     * so "4" sets code 4, or parseInt throws.
     */
    private void appointmentDetailsResponse(BookingStatusResponse response) {
        if (response.getErrorNumber().equals("21")) {
            timeLineCustomView.setStatusCode(Integer.parseInt(response.getStatus()));
            timeLineCustomView.setTimer(response, getActivity());
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onApiResponse(String url, GenericResponse response) {
        switch (url) {
            case "https://api.homejobs.example/api/public/getAppointmentDetails":
                // Other response types arriving for this URL are ignored.
                if (response instanceof BookingStatusResponse) {
                    bookingStatusResponse = (BookingStatusResponse) response;
                    appointmentDetailsResponse(bookingStatusResponse);
                }
                break;
        }

    }

    @Override
    public void onApiError(String url, GenericResponse response) {

    }

    @Override
    public void onSocketDataReceived(String channel, Object data) {
        // Only CustomerStatus messages are handled; messages on other channels are dropped.
        switch (channel) {
            case "CustomerStatus":
                handleCustomerStatusChannelMessages(data);
                break;
        }
    }

    /**
     * Parses the message text as JSON and reads "st"; a message without "st" throws JSONException,
     * which is printed and leaves the view unchanged.
     */
    private void handleCustomerStatusChannelMessages(Object data) {
        try {
            JSONObject jsonObject = new JSONObject(data.toString());
            // The Runnable reads its own copy of the status checked here, as a later message can
            // replace the field before it runs.
            statusCode = jsonObject.getString("st");
            final String checkedStatusCode = statusCode;
            // Skips a null or empty status, which parseInt could not read; for example, {"st":"3"}
            // sets status 3.
            if (statusCode != null && !statusCode.equals("")) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        timeLineCustomView.setStatusCode(Integer.parseInt(checkedStatusCode));
                    }
                });
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
