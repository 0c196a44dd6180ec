/*
 * Booking history screen with three tabs, ongoing, upcoming and history, each a BookingFragment
 * inside a ViewPager. Once the view exists it posts for appointments at offset 0. The response
 * marks the first booking of each date as a header and rebuilds the three tabs with a new pager
 * adapter; it may also switch to a tab requested by the activity intent. While started it listens
 * on the socket for CustomerStatus messages: listed state codes trigger a refetch, and code 7
 * shows a popup leading to BookingStatusActivity. Returning from the background also triggers one
 * refetch when ongoing or upcoming bookings were listed.
 */
package com.dallarex.customer.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltenia.connection.GenericResponse;
import com.veltenia.connection.RequestManager;
import com.veltenia.connection.UIOnResponseListener;
import com.veltenia.connection.UISocketDataListener;
import com.dallarex.customer.BookingFragment;
import com.dallarex.customer.NotificationHandlerActivity;
import com.dallarex.customer.R;
import com.dallarex.customer.activity.BookingStatusActivity;
import com.dallarex.customer.adapter.ProvidersPagerAdapter;
import com.dallarex.customer.connection.RequestHandler;
import com.dallarex.customer.connection.SocketDataHandler;
import com.dallarex.customer.connection.SocketManager;
import com.dallarex.customer.model.BookingHistoryResponse;
import com.dallarex.customer.model.PastBooking;
import com.dallarex.customer.utility.NotificationUtils;
import com.dallarex.customer.utility.SessionManager;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class BookingHistoryFragment extends Fragment implements UIOnResponseListener, UISocketDataListener{

    /**
     * Endpoint for the POST request. It is also the key matched in onApiResponse and the URL used
     * to cancel pending requests in onPause.
     */
    private static final String PAST_BOOKING_LIST = "https://api.booking-service.example/api/public/getSlaveAppts";

    private TabLayout bookingTabs;
    private ViewPager historyViewPager;
    private ArrayList<Fragment> fragmentArrayList;
    private ArrayList<CharSequence> titleArrayList;

    ProvidersPagerAdapter providersPagerAdapter;

    private RelativeLayout imageframelayout;

    /**
     * Starts as an empty response so the tabs can be built before any data arrives; each API
     * response replaces it.
     */
    private BookingHistoryResponse bookingHistoryResponse;
    private SessionManager sessionManager;
    /**
     * Date of the previous booking seen while marking headers in historyResponse.
     */
    private String latestDate = "";

    /**
     * Last parsed CustomerStatus message, from which the st and bid fields below are read.
     */
    JSONObject jsonObject;
    private String statecode,bookid;
    /**
     * Copies of the last response's ongoing and upcoming lists, checked in onStart to decide
     * whether to refetch.
     */
    ArrayList<PastBooking> onGoingList;
    ArrayList<PastBooking> upComingList;

    ImageView tolbarhomelogo;
    TextView toolbarhometxv;


    /**
     * Set in onStop when the app is reported to be in the background. onStart uses it to refetch
     * once on return.
     */
    private boolean isInBackground = false;

    public BookingHistoryFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_booking_history, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initialize(view);
           // The first load asks for offset 0.
           getAppointmentDetails(0);
    }

    /**
     * Hides the image frame and the logo in the host activity's toolbar and shows the history
     * title, so the host layout must contain those views. The three tabs are first built from an
     * empty response so the pager has pages before data arrives. Titles must keep the same order
     * as fragmentArrayList.
     */
    private void initialize(View view) {
        onGoingList = new ArrayList<>();
        upComingList = new ArrayList<>();
        sessionManager=new SessionManager(getActivity());
        bookingTabs = view.findViewById(R.id.tbl_bookings);
        historyViewPager = view.findViewById(R.id.vp_history);
        bookingTabs.setTabGravity(TabLayout.GRAVITY_FILL);
        jsonObject =new JSONObject();

        tolbarhomelogo= getActivity().findViewById(R.id.tolbarhomelogo);
        toolbarhometxv= getActivity().findViewById(R.id.toolbarhometxv);

        imageframelayout=getActivity().findViewById(R.id.imageframelayout);
        imageframelayout.setVisibility(View.GONE);

        toolbarhometxv.setText(getResources().getString(R.string.bookingistory));
        toolbarhometxv.setVisibility(View.VISIBLE);
        tolbarhomelogo.setVisibility(View.GONE);

        fragmentArrayList = new ArrayList<>();
        titleArrayList = new ArrayList<>();
        titleArrayList.add(getString(R.string.ongoing));
        titleArrayList.add(getString(R.string.upcoming));
        titleArrayList.add(getString(R.string.history));
        bookingHistoryResponse = new BookingHistoryResponse();

        BookingFragment fragment = BookingFragment.newInstance(bookingHistoryResponse.getOnGoingAppts(), BookingFragment.TYPE_ONGOING_BOOKING);
        fragmentArrayList.add(fragment);
        BookingFragment fragment1 = BookingFragment.newInstance(bookingHistoryResponse.getUpComingAppts(), BookingFragment.TYPE_UPCOMING_BOOKING);
        fragmentArrayList.add(fragment1);
        BookingFragment fragment2 = BookingFragment.newInstance(bookingHistoryResponse.getPast_appts(), BookingFragment.TYPE_HISTORY_BOOKING);
        fragmentArrayList.add(fragment2);


        providersPagerAdapter = new ProvidersPagerAdapter(getFragmentManager(), fragmentArrayList, titleArrayList);
        historyViewPager.setAdapter(providersPagerAdapter);
        // setupWithViewPager builds the tabs from the pager's adapter.
        bookingTabs.setupWithViewPager(historyViewPager);
    }


    /**
     * The offset is sent as a string. The typed response returns to onApiResponse through this
     * fragment as listener, and errors go to the empty onApiError.
     */
    public void getAppointmentDetails(int ofset){
        String url = PAST_BOOKING_LIST;
        RequestHandler requestHandler = new RequestHandler(getActivity());
        Map<String, String> params = requestHandler.prepareGetAppointmentDetailsParams(ofset+"");
        RequestManager requestManager = RequestManager.getInstance(getActivity());
        requestManager.performPOSTRequest(url, params, null, this, BookingHistoryResponse.class);
    }

    private void historyResponse(BookingHistoryResponse response){
        // mark the first booking of each date as a header
        if(response.getPast_appts().size()>0){
            for(int i =0; i<response.getPast_appts().size();i++){
                PastBooking pastBooking = response.getPast_appts().get(i);
                // A booking whose date differs from the one before it starts a group. For example,
                // dates A, A, B give headers true, false, true. Grouping therefore assumes equal
                // dates sit next to each other.
                if(!pastBooking.getApntDate().equals(latestDate)){
                    latestDate = pastBooking.getApntDate();
                    pastBooking.setHeader(true);
                }
                else {
                    pastBooking.setHeader(false);
                }
            }

        }
        // Reset so the ongoing list's grouping does not carry over the last history date.
        latestDate = "";
        if(response.getOnGoingAppts().size()>0){
            for(int i =0; i<response.getOnGoingAppts().size();i++){
                PastBooking pastBooking = response.getOnGoingAppts().get(i);
                if(!pastBooking.getApntDate().equals(latestDate)){
                    latestDate = pastBooking.getApntDate();
                    pastBooking.setHeader(true);
                }
                else {
                    pastBooking.setHeader(false);
                }
            }

        }

        // Reset so the upcoming list's grouping does not carry over the last ongoing date.
        latestDate = "";
        if(response.getUpComingAppts().size()>0){
            for(int i =0; i<response.getUpComingAppts().size();i++){
                PastBooking pastBooking = response.getUpComingAppts().get(i);
                if(!pastBooking.getApntDate().equals(latestDate)){
                   latestDate = pastBooking.getApntDate();
                    pastBooking.setHeader(true);
                }
                else {
                    pastBooking.setHeader(false);
                }
            }

        }
        // A fresh list, so the new adapter below gets its own pages.
        fragmentArrayList = new ArrayList<>();
        onGoingList.clear();
        upComingList.clear();

        if(response.getOnGoingAppts().size()>0){
            onGoingList.addAll(response.getOnGoingAppts());
        }
        if(response.getUpComingAppts().size()>0){
            upComingList.addAll(response.getUpComingAppts());
        }

        // A completion message saved in the session opens NotificationHandlerActivity once, with
        // status code 7 and the saved booking id. Both session values are then cleared so the
        // message is not shown again.
        if(!sessionManager.getJobCompeted().equals("")){
            Intent intent = new Intent(getActivity(), NotificationHandlerActivity.class);
            intent.putExtra("message", sessionManager.getJobCompeted());
            intent.putExtra("appointment_status_code", "7");
            intent.putExtra("appointment_id", sessionManager.getBookingId());
            startActivity(intent);
            sessionManager.setJobCompeted("");
            sessionManager.setBookingId("");

        }

        BookingFragment fragment = BookingFragment.newInstance(response.getOnGoingAppts(), BookingFragment.TYPE_ONGOING_BOOKING);
        fragmentArrayList.add(fragment);
        BookingFragment fragment1 = BookingFragment.newInstance(response.getUpComingAppts(), BookingFragment.TYPE_UPCOMING_BOOKING);
        fragmentArrayList.add(fragment1);
        BookingFragment fragment2 = BookingFragment.newInstance(response.getPast_appts(), BookingFragment.TYPE_HISTORY_BOOKING);
        fragmentArrayList.add(fragment2);


        // A new adapter replaces the old one, so the pager shows the fragments built from this
        // response.
        providersPagerAdapter = new ProvidersPagerAdapter(getFragmentManager(), fragmentArrayList, titleArrayList);
        historyViewPager.setAdapter(providersPagerAdapter);


        if(getActivity()!=null){
            if(getActivity().getIntent()!=null&&getActivity().getIntent().getExtras()!=null){
                // load_history_tab 1 selects the upcoming tab and 2 selects the history tab; other
                // values make no change. The extra is then reset to 0 so later responses do not
                // switch tabs again.
                if(getActivity().getIntent().getIntExtra("load_history_tab", 0)==1){
                    historyViewPager.setCurrentItem(1);
                }
                else if(getActivity().getIntent().getIntExtra("load_history_tab", 0) == 2) {
                    historyViewPager.setCurrentItem(2);
                }
                getActivity().getIntent().putExtra("load_history_tab", 0);

            }}
    }

    @Override
    public void onPause() {
        // Cancels any pending history request, stops listening for CustomerStatus and disconnects
        // the socket.
        RequestManager.getInstance(getActivity()).cancelAllRequestsByUrl(PAST_BOOKING_LIST);
        SocketManager.getInstance().removeListener(this);
        SocketManager.getInstance().disconnectSocket();
        super.onPause();

    }

    @Override
    public void onStart() {
        // Connects and registers before sending the heartbeat, so a CustomerStatus reply finds a
        // listener.
        SocketManager.getInstance().connectSocket(getActivity());
        SocketManager.getInstance().addListener("CustomerStatus", this);
        emitHeartbeat("1");
        // The refetch happens at most once: the first check that passes clears isInBackground, so
        // the second check fails. If both lists are empty, the flag stays set.
        if(isInBackground && onGoingList != null && onGoingList.size()>0){
            getAppointmentDetails(0);
            isInBackground = false;
        }

        if(isInBackground && upComingList != null && upComingList.size()>0){
            getAppointmentDetails(0);
            isInBackground = false;
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        // The flag is set only when NotificationUtils.isAppIsInBackground reports true at stop.
        if(NotificationUtils.isAppIsInBackground(getActivity())){
            isInBackground = true;
        }
        super.onStop();
    }

    /**
     * Sends a CustomerStatus message built from the given state code; onStart sends "1".
     */
    public void emitHeartbeat(String state_code) {
        SocketDataHandler socketDataHandler = new SocketDataHandler(getActivity());
        SocketManager.getInstance().send("CustomerStatus", socketDataHandler.prepareCustomerStatusData(state_code));
    }

    @Override
    public void onApiResponse(String url, GenericResponse response) {
        // Matches on the request URL, and only the history endpoint is handled. The balance is
        // saved before the lists are processed.
        switch (url) {
            case PAST_BOOKING_LIST:
                bookingHistoryResponse = (BookingHistoryResponse) response;
                sessionManager.setBalance(bookingHistoryResponse.getBalance());
                historyResponse(bookingHistoryResponse);
                break;
            default: {
                break;
            }
        }
    }

    @Override
    public void onApiError(String url, GenericResponse response) {

    }

    @Override
    public void onSocketDataReceived(String eventType, Object data) {
        switch (eventType) {
            case "CustomerStatus":
                try { jsonObject = new JSONObject(data.toString()); } catch (JSONException e) { e.printStackTrace(); }
                // optString returns an empty string for a missing key, so messages without st or
                // bid are ignored.
                statecode=jsonObject.optString("st");

                bookid=jsonObject.optString("bid");

                if(!statecode.equals("") && !bookid.equals("")){
                    handleCustomerStatus(statecode,bookid);

                }
                break;
        }
    }

    /**
     * Codes 5, 6, 10, 15, 16, 21 and 22 each refetch the list from offset 0 on the UI thread. Code
     * 7 shows the popup for the booking id, and any other code is ignored.
     */
    private void handleCustomerStatus(String st,String bid){

        switch(st) {
            case "5":
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getAppointmentDetails(0);
                    }
                });


                break;
            case "6":
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getAppointmentDetails(0);

                    }
                });
                break;
            case "15":
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getAppointmentDetails(0);

                    }
                });
                break;
            case "16":
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getAppointmentDetails(0);

                    }
                });
                break;
            case "10":
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getAppointmentDetails(0);
                    }
                });
                break;

            case "21":
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getAppointmentDetails(0);
                    }
                });
                break;

            case "22":
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getAppointmentDetails(0);
                    }
                });
                break;

            case "7":
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        calpopupDetails(bid,st);
                    }
                });

                break;

            default:
                break;
        }
    }


    /**
     * The dialog cannot be cancelled, so only its positive button closes it. That button opens
     * BookingStatusActivity with the booking id, the received state code and an Invoice Raised
     * status.
     */
    private void calpopupDetails(String bookingID, String stateCode){
        new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage("Booking completed,have a look at the invoice")
                .setCancelable(false)

                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                {   public void onClick(DialogInterface dialog, int whichButton)
                {

                    Intent intent=new Intent(getActivity(),BookingStatusActivity.class);
                    intent.putExtra("appointment_id",bookingID);
                    intent.putExtra("appointment_status_code",stateCode);
                    intent.putExtra("status","Invoice Raised");




                    startActivity(intent);
                    dialog.dismiss();
                }
                })

                .setIcon(R.drawable.ic_launcher_dallarex)
                .show();

    }
}
