/*
 * Shows one kind of booking (ongoing, upcoming or history, chosen by the "type" argument) in a
 * RecyclerView, starting from the list passed to newInstance. For history only, scrolling to the
 * bottom requests the next page, one request at a time. The loading flag and currentPage guard
 * this, and onApiError rolls both back. Each page is appended after marking which bookings start a
 * new date group, by comparing each date with latestDate. itemclickedmethod routes a tapped
 * booking by status code to a live-status screen, an invoice screen, a resend dialog or a toast.
 * An appointment-details reply with error number "21" opens an invoice popup.
 */
package com.dallarex.customer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.veltenia.connection.GenericResponse;
import com.veltenia.connection.RequestManager;
import com.veltenia.connection.UIOnResponseListener;
import com.dallarex.customer.activity.BookingRequestActivity;
import com.dallarex.customer.activity.BookingStatusActivity;
import com.dallarex.customer.activity.InvoiceActivity;
import com.dallarex.customer.activity.InvoicePopupActivity;
import com.dallarex.customer.adapter.BookingsRecyclerAdapter;
import com.dallarex.customer.connection.RequestHandler;
import com.dallarex.customer.model.BookingHistoryResponse;
import com.dallarex.customer.model.BookingStatusResponse;
import com.dallarex.customer.model.PastBooking;
import com.dallarex.customer.utility.Scaler;
import com.dallarex.customer.utility.SessionManager;
import com.dallarex.customer.utility.Variableconstant;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class BookingFragment extends Fragment implements UIOnResponseListener {

    public static String KEY_BOOKING_LIST = "booking_list";
    /**
     * The type is stored with putSerializable but read back with getString, which works because
     * the value is a String.
     */
    public static String KEY_TYPE = "type";
    public static String TYPE_ONGOING_BOOKING = "1";
    public static String TYPE_UPCOMING_BOOKING = "2";
    public static String TYPE_HISTORY_BOOKING = "3";
    public String type;
    ArrayList<PastBooking> rowItems;
    double[] size;
    SessionManager manager;
    LinearLayoutManager mLayoutManager;
    TextView nobooking, yourlocation, youraddress, tveditbarhometxv;
    RecyclerView historylist;
    BookingsRecyclerAdapter adapter;
    DecimalFormat formatter;
    String currencySybmol = "";
    int totalItemCount;
    int pastVisiblesItems;
    int visibleItemCount;
    BookingHistoryResponse bookingHistoryResponse;
    BookingStatusResponse invoiceResponse;
    String TAG = "BookingFragment";
    /**
     * Holds the page of the last request. The list passed in counts as page 0, so the first bottom
     * scroll asks for page 1.
     */
    private int currentPage = 0;
    /**
     * True means another page may be requested. It is false only while a page request is
     * outstanding.
     */
    private boolean loading = true;
    private String disputeded, dispute_msg, pro_reason;
    /**
     * Holds the date of the last booking added so far. A new booking gets a header only when its
     * date differs from this one.
     */
    private String latestDate = "";

    /**
     * list may be null, in which case the fragment starts with no rows.
     */
    public static BookingFragment newInstance(ArrayList<PastBooking> list, String type) {
        Bundle pageBundle = new Bundle();
        pageBundle.putSerializable(KEY_BOOKING_LIST, list);
        pageBundle.putSerializable(KEY_TYPE, type);
        BookingFragment fragment = new BookingFragment();
        fragment.setArguments(pageBundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.bookingfragment, container, false);
        manager = new SessionManager(getActivity());
        intilizeVariable(rootView);
        Variableconstant.comingFromConfirmScreen = false;
        return rootView;
    }

    private void intilizeVariable(View view) {
        // "##.##" allows at most two decimals and drops trailing zeros, so 3.0 formats as "3" and
        // 7.5 as "7.5".
        formatter = (DecimalFormat) NumberFormat
                .getNumberInstance(new Locale("en", "UK"));
        formatter.applyPattern("##.##");
        currencySybmol = manager.getCurrency();
        size = Scaler.getScalingFactor(getActivity());
        yourlocation = (TextView) getActivity().findViewById(
                R.id.yourlocation);
        youraddress = (TextView) getActivity().findViewById(R.id.youraddress);


        nobooking = (TextView) view.findViewById(R.id.nobooking);

        tveditbarhometxv = (TextView) getActivity().findViewById(R.id.tveditbarhometxv);
        tveditbarhometxv.setVisibility(View.GONE);

        youraddress.setVisibility(View.GONE);
        yourlocation.setVisibility(View.GONE);
        historylist = (RecyclerView) view.findViewById(R.id.historylist);

        Bundle bundle = getArguments();
        // This needs the argument bundle set by newInstance; without it, getArguments() is null
        // and this line throws.
        type = bundle.getString(KEY_TYPE);
        rowItems = new ArrayList<>();
        if (bundle.getSerializable(KEY_BOOKING_LIST) != null)
            rowItems.addAll((ArrayList<PastBooking>) bundle.getSerializable(KEY_BOOKING_LIST));

        // An empty starting list always shows the schedule message, whatever the type. The
        // per-type messages appear only after a fetch.
        if (rowItems.size() == 0) {
            nobooking.setVisibility(View.VISIBLE);
            nobooking.setText(getString(R.string.nobookingschedule));
        } else {
            // Seeding latestDate from the last row means a next page that starts on the same date
            // doesn't repeat that date's header.
            latestDate = rowItems.get(rowItems.size() - 1).getApntDate();
            nobooking.setVisibility(View.GONE);
        }


        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        historylist.setLayoutManager(mLayoutManager);
        historylist.setItemAnimator(new DefaultItemAnimator());
        adapter = new BookingsRecyclerAdapter(getActivity(), rowItems, this);
        currentPage = 0;
        historylist.setAdapter(adapter);


        // Only the history tab pages; the other types show just what was passed in.
        if (bundle.getString(KEY_TYPE).equals(TYPE_HISTORY_BOOKING)) {
            historylist.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (dy > 0) //check for scroll down
                    {
                        visibleItemCount = mLayoutManager.getChildCount();
                        totalItemCount = mLayoutManager.getItemCount();
                        pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                        if (loading) {
                            // This fires once the last item is on screen. For example, with 10
                            // items, the first visible at position 6 and 4 visible, 6 + 4 = 10 ≥
                            // 10, so the next page is requested.
                            if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                                Log.v("...", "Last Item Wow !" + currentPage);
                                // Setting loading to false blocks further fetches until a
                                // getSlaveAppts response or error sets it back to true.
                                loading = false;
                                // The page is advanced before the request; onApiError steps it
                                // back, so a failed page is asked for again.
                                currentPage++;
                                getAppointmentDetails(currentPage);
                            }
                        }
                    }
                }
            });


        }

    }


    /**
     * The page number is sent as text, so page 2 becomes "2".
     */
    public void getAppointmentDetails(int currentPages) {
        RequestManager.getInstance(getActivity()).performPOSTRequest("https://api.bookings.example/api/public/getSlaveAppts",
                new RequestHandler(getActivity()).prepareGetAppointmentDetailsParams(currentPages + ""), null, this, BookingHistoryResponse.class);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    private void apptDetailsInvoiceResponse(BookingStatusResponse response, String disputed, String dispute_msg, String pro_reason) {
        // Only error number "21" opens the popup; other replies are dropped silently.
        if (response.getErrorNumber().equals("21")) {
            Bundle bundle = new Bundle();
            bundle.putSerializable(InvoicePopupActivity.KEY_BOOKING_INVOICE, response);
            Intent invoiceIntent = new Intent(getActivity(),
                    InvoicePopupActivity.class);
            invoiceIntent.putExtras(bundle);
            startActivityForResult(invoiceIntent, InvoicePopupActivity.REQUEST_CODE_FINISH_ACTIVITY);
        }
    }

    public void itemclickedmethod(PastBooking booking) {

        // getStatCode must not be null, or the switch throws. Codes 2, 5, 6, 21 and 22 open the
        // live status screen with the coordinates, id and code. Codes 7, 4, 9 and 10 open the
        // invoice with the whole booking. Code 11 offers to resend, and anything else shows the
        // status text.
        switch (booking.getStatCode()) {
            case "2":
            case "5":
            case "6":
            case "21":
            case "22":
                // Picture and name are saved in SessionManager before the status screen starts, so
                // they are in place when it opens.
                manager.setProprofilePic(booking.getpPic());
                manager.setPartnerName(booking.getFname());
                Intent bookingStatusIntent = new Intent(getActivity(), BookingStatusActivity.class);
                bookingStatusIntent.putExtra("appointment_latitude", booking.getApptLat());
                bookingStatusIntent.putExtra("appointment_longitude", booking.getApptLong());
                bookingStatusIntent.putExtra("appointment_id", booking.getBid());
                bookingStatusIntent.putExtra("appointment_status_code", booking.getStatCode());
                startActivity(bookingStatusIntent);
                break;
            case "7":
            case "4":
            case "9":
            case "10":
                manager.setProprofilePic(booking.getpPic());
                Intent expandIntent;
                Bundle bundle = new Bundle();
                expandIntent = new Intent(getActivity(), InvoiceActivity.class);
                bundle.putSerializable("appointment", booking);
                expandIntent.putExtras(bundle);
                startActivity(expandIntent);
                break;
            case "11":
                createAlertDialogSavedBooking(booking);
                break;
            default:
                // Prefixing "" turns a null status into the text "null" instead of failing.
                Toast.makeText(getActivity(), "" + booking.getStatus(), Toast.LENGTH_SHORT).show();
        }
    }


    private void createAlertDialogSavedBooking(final PastBooking booking) {

        new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(getString(R.string.resend_again))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The booking's coordinates become the session's last position before the
                        // request screen opens with the booking and category ids.
                        manager.setLastLongitude(booking.getApptLong());
                        manager.setLastLatitude(booking.getApptLat());
                        Intent saveBookingIntent = new Intent(getActivity(), BookingRequestActivity.class);
                        saveBookingIntent.putExtra(BookingRequestActivity.BOOKING_ID, booking.getBid());
                        saveBookingIntent.putExtra(BookingRequestActivity.SELECTED_ID, booking.getCategoryId());
                        startActivity(saveBookingIntent);
                        dialog.dismiss();
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setIcon(R.drawable.ic_launcher_dallarex).show();
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onApiResponse(String url, GenericResponse response) {

        switch (url) {
            case "https://api.bookings.example/api/public/getSlaveAppts":
                // Re-enabled first, so even an empty page allows later fetches. After an empty
                // page 3, currentPage stays 3, and the next bottom scroll asks for page 4.
                loading = true;
                bookingHistoryResponse = (BookingHistoryResponse) response;
                // For example, with latestDate "D1" and page dates D1, D1, D2, the headers become
                // false, false, true, and latestDate ends as D2. getPast_appts must not be null
                // here or at the addAll below.
                if (bookingHistoryResponse.getPast_appts().size() > 0) {
                    int size = bookingHistoryResponse.getPast_appts().size();
                    for (int i = 0; i < size; i++) {
                        PastBooking booking = bookingHistoryResponse.getPast_appts().get(i);
                        if (!booking.getApntDate().equals(latestDate)) {
                            latestDate = booking.getApntDate();
                            booking.setHeader(true);
                        } else
                            booking.setHeader(false);
                        Log.i(TAG, "OnGoningpast " + rowItems.size());
                    }
                }

                rowItems.addAll(bookingHistoryResponse.getPast_appts());
                adapter.notifyDataSetChanged();
                // The empty-state text follows the type: history, ongoing, or the schedule text
                // for anything else.
                if (rowItems.size() > 0) {
                    nobooking.setVisibility(View.GONE);
                } else {
                    nobooking.setVisibility(View.VISIBLE);
                    if (type.equals(TYPE_HISTORY_BOOKING))
                        nobooking.setText(getString(R.string.nobookinghistory));
                    else if (type.equals(TYPE_ONGOING_BOOKING))
                        nobooking.setText(getString(R.string.nobooking));
                    else
                        nobooking.setText(getString(R.string.nobookingschedule));
                }

                break;

            case "https://api.bookings.example/api/public/getAppointmentDetails":
                invoiceResponse = (BookingStatusResponse) response;
                apptDetailsInvoiceResponse(invoiceResponse, disputeded, dispute_msg, pro_reason);

                break;

        }
    }

    @Override
    public void onApiError(String url, GenericResponse error) {
        // ResponseHandler has shown the error; the next scroll to the bottom asks for the page again.
        if (url.equals("https://api.bookings.example/api/public/getSlaveAppts")) {
            loading = true;
            currentPage--;
        }
    }

}
