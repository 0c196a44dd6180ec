/*
 * Screen for booking a provider on a later day: it shows a ten-day date strip and requests
 * partners for the chosen day over the socket. It shows them in a ProvidersListFragment placed in
 * fl_booking. On resume it connects, registers for UpdateCustomer, stores the job date and
 * publishes a request behind a progress dialog. On pause it restores the socket settings and
 * disconnects. Replies go to the child fragment and are then matched to the selected category
 * before onPartnersUpdated forwards the providers. Tapping a date republishes for that day, and
 * choosing a partner opens PartnerDetailsFragment with slotDate saved.
 */
package com.dallarex.customer.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.veltenia.connection.UISocketDataListener;
import com.dallarex.customer.ProvidersListFragment;
import com.dallarex.customer.R;
import com.dallarex.customer.activity.BookingCycleActivity;
import com.dallarex.customer.adapter.BookLaterDateAdapter;
import com.dallarex.customer.connection.SocketDataHandler;
import com.dallarex.customer.connection.SocketManager;
import com.dallarex.customer.connection.SocketTimerManager;
import com.dallarex.customer.interfaces.OnPartnerSelectedListener;
import com.dallarex.customer.interfaces.OnPartnersUpdatedListener;
import com.dallarex.customer.model.CustomerUpdates;
import com.dallarex.customer.model.Provider;
import com.dallarex.customer.model.PubNubType;
import com.dallarex.customer.utility.SessionManager;
import com.dallarex.customer.utility.Utility;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * A simple {@link Fragment} subclass.
 */
public class BookLaterFragment extends Fragment implements View.OnClickListener, UISocketDataListener, OnPartnerSelectedListener, OnPartnersUpdatedListener {

    /**
     * Formats every day as midnight of that day, as year-month-day followed by 00:00:00. This way
     * slotDate values and dateArrayList entries compare equal as plain strings.
     */
    SimpleDateFormat slotDateFormatter = new SimpleDateFormat("yyyy-MM-dd 00:00:00", Locale.US);
    /**
     * Only read in handleIncomingSocketMessages, where its dialog is dismissed if it is showing
     * when a usable update arrives.
     */
    DialogFragment dialogFragment;
    /**
     * Holds the 30000 ms timeout that hides the progress dialog. It is replaced on each publish
     * and cleared in hideProgressDialog.
     */
    Handler handler;
    /**
     * Currently chosen day, in slotDateFormatter form. It defaults to today in onCreate and is
     * changed by date taps.
     */
    private String slotDate;
    private TextView tvMonth;
    private RecyclerView rvDate;
    private TabLayout categoriesTabs;
    private SessionManager sessionManager;
    private SimpleDateFormat monthOfDate, displayDateFormatter;
    private Gson gson;
    private ProgressDialog progressDialog;
    /**
     * Ten consecutive day strings starting today. They feed the date adapter and are used to find
     * selected_position.
     */
    private ArrayList<String> dateArrayList;
    BookLaterDateAdapter adapter;
    /**
     * Index of the chosen day within dateArrayList, passed to the adapter when it is built.
     */
    int selected_position = 0;

    public BookLaterFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        monthOfDate = new SimpleDateFormat("MMM", Locale.getDefault());
        gson = new Gson();
        sessionManager = new SessionManager(getContext());

        // Keeps a day already held in the field; otherwise starts from today.
        if (slotDate == null) {
            slotDate = slotDateFormatter.format(Calendar.getInstance().getTime());
        }
        // today plus the next nine days
        Calendar calendar = Calendar.getInstance();
        dateArrayList = new ArrayList<>();
        dateArrayList.add(slotDateFormatter.format(calendar.getTime()));
        // Nine additions after today give ten entries: index 0 is today and index 9 is nine days
        // ahead. Calendar rolls DAY_OF_YEAR over into the next month or year.
        for (int i = 0; i < 9; i++) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            dateArrayList.add(slotDateFormatter.format(calendar.getTime()));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        return inflater.inflate(R.layout.fragment_book_later, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initializeView(view);

    }

    @Override
    public void onStart() {
        // The booking type is saved to the session on every start, before the toolbar shows the
        // saved address with a dropdown icon. The cast requires the host to be a
        // BookingCycleActivity.
        sessionManager.setBookingType("2");
        ((BookingCycleActivity) getActivity()).setToolBarSubTitleWithIcon(getString(R.string.joblocation), sessionManager.getSavedAddress(), getResources().getDrawable(R.drawable.ic_arrow_down_white, getActivity().getTheme()));
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set again on every resume, as onPause undoes them.
        // Connects, then registers the listener, then publishes, so the UpdateCustomer reply has a
        // receiver when it arrives.
        SocketManager.getInstance().connectSocket(getActivity());
        SocketManager.getInstance().addListener("UpdateCustomer", this);
        // Socket booking type is 4 while this screen is resumed; onPause sets it back to 3.
        SocketDataHandler.setBookingType(4);
        // The adapter exists only after onViewCreated; on a later resume it is refreshed to reflect
        // selected_position.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // The job date is set to the chosen day before publishing, the same order onClick uses.
        SocketDataHandler.setJobDate(slotDate);
        publishSocketUpdates();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes the onResume settings: booking type 3, a job date from Utility.dateintwtfour(),
        // listener removed, socket timers cancelled and the socket closed.
        SocketDataHandler.setBookingType(3);
        SocketDataHandler.setJobDate(Utility.dateintwtfour());
        SocketManager.getInstance().removeListener(this);
        SocketTimerManager.getInstance().cancelAllTimers();
        SocketManager.getInstance().disconnectSocket();
    }

    private void initializeView(View view) {
        tvMonth = view.findViewById(R.id.txt_month);
        rvDate = view.findViewById(R.id.rv_date);
        rvDate.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        categoriesTabs = view.findViewById(R.id.tbl_categories);
        Bundle myBundle = new Bundle();
        myBundle.putString("booking_type", "1");
        // The child list starts empty; partners reach it later through onPartnersUpdated.
        ProvidersListFragment providersListFragment = ProvidersListFragment.newInstance(new ArrayList<>(), "", "", "1");
        // Partner taps in the child list come back to onPartnerSelected here.
        providersListFragment.setPartnerClickListener(this);

        // Placed with the activity's fragment manager, which is the same manager that
        // onSocketDataReceived and onPartnersUpdated search for fl_booking.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl_booking, providersListFragment).commit();

        // Arabic puts the year first (yyyy/MM/dd); every other language puts the day first
        // (dd/MM/yyyy).
        if (sessionManager.getAppLanguage().equals("ar")) {
            displayDateFormatter = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        } else {
            displayDateFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        }

        String date = null, month = null;

        // If slotDate fails to parse, month stays null and the label is set to null.
        try {
            date = displayDateFormatter.format(slotDateFormatter.parse(slotDate));
            month = monthOfDate.format(slotDateFormatter.parse(slotDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        tvMonth.setText(month);

        // The adapter receives selected_position as its starting index, so a day chosen earlier is
        // passed on when the view is rebuilt.
        adapter = new BookLaterDateAdapter(getActivity(), dateArrayList, selected_position);
        rvDate.setAdapter(adapter);
    }

    /**
     * Sends UpdateCustomer with the third argument true, then shows a Loading dialog. The dialog
     * closes on the first socket reply or after 30000 ms, whichever comes first. Each call creates
     * a new dialog and a new handler, replacing the fields' earlier references.
     */
    private void publishSocketUpdates() {
        SocketDataHandler socketDataHandler = new SocketDataHandler(getActivity());
        SocketManager.getInstance().send("UpdateCustomer", socketDataHandler.prepareUpdateCustomerRequestData(), true);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.Loading));
        progressDialog.show();
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideProgressDialog();
            }
        }, 30000);
    }

    @Override
    public void onClick(View view) {
        // Only cnst_slot views are handled. Their tag carries a day string in slotDateFormatter
        // form.
        switch (view.getId()) {
            case R.id.cnst_slot:
                slotDate = (String) view.getTag();
                String month = null;
                try {
                    month = monthOfDate.format(slotDateFormatter.parse(slotDate));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                tvMonth.setText(month);

                // A tagged day outside the ten-day list still becomes slotDate but leaves
                // selected_position unchanged.
                if (dateArrayList.contains(slotDate)) {
                    selected_position = dateArrayList.indexOf(slotDate);
                }
                SocketDataHandler.setJobDate(slotDate);
                publishSocketUpdates();
                break;
        }
    }

    /**
     * Removes the pending timeout so it cannot fire later. The dismissal then goes through
     * runOnUiThread, so callers on other threads can use this method. The Thread object only
     * serves as a Runnable and is never started.
     */
    private void hideProgressDialog() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (getActivity() != null)
            getActivity().runOnUiThread(new Thread(() -> {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }));
    }

    @Override
    public void onSocketDataReceived(String eventType, Object data) {
        // Any reply closes the loading dialog first. The JSON is then parsed into CustomerUpdates
        // and passed to the child in fl_booking if it listens for socket data.
        hideProgressDialog();
        final CustomerUpdates customerUpdates = gson.fromJson(data.toString(), CustomerUpdates.class);
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.fl_booking);
        if (getActivity() != null)
            if (fragment instanceof UISocketDataListener)
                ((UISocketDataListener) fragment).onSocketDataReceived(eventType, customerUpdates);
        // For UpdateCustomer, the category handling is posted to the UI thread because it ends by
        // updating the child fragment's list.
        switch (eventType) {
            case "UpdateCustomer":
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleIncomingSocketMessages(customerUpdates);
                    }
                });
                break;
        }
    }

    /**
     * Continues only when the message has a types list and is either unfiltered or has at least
     * one type. A filtered message with zero types returns early. An unfiltered one with zero
     * types continues, but the steps below then do nothing.
     */
    private void handleIncomingSocketMessages(CustomerUpdates updates) {
        // skip updates that are filtered and carry no categories
        if (getActivity() != null && updates != null && updates.getMsg() != null && updates.getMsg().getTypes() != null
                && (!updates.getMsg().isFiltered() || updates.getMsg().getTypes().size() != 0)) {

            if (dialogFragment != null && dialogFragment.getDialog() != null && dialogFragment.getDialog().isShowing()) {
                dialogFragment.getDialog().dismiss();
            }
        } else {
            return;
        }
        ArrayList<PubNubType> types = updates.getMsg().getTypes();
        if (types.size() > 0) {
            // The minimum price and cancellation fees of the first type are stored whichever
            // category is selected.
            sessionManager.setCategoryPrice(types.get(0).getPrice_min());
            sessionManager.setCancellationFees(types.get(0).getCancellationFees());
        }
        // Looks for the selected category. masArr is indexed in step with types, so entry i holds
        // that category's providers and tab id. An empty masArr sends an empty list instead, and
        // only the first match is used.
        for (int i = 0; i < types.size(); i++) {
            if (types.get(i).getType_id().equals(sessionManager.getSelectedCategory())) {
                if (updates.getMsg().getMasArr().size() != 0) {
                    onPartnersUpdated(updates.getMsg().getMasArr().get(i).getMas(), updates.getMsg().getMasArr().get(i).getTid(), types.get(i).getFtype(), "1", this);
                } else {
                    onPartnersUpdated(new ArrayList<>(), "", types.get(i).getFtype(), "1", this);
                }
                break;
            }
        }
    }

    /**
     * Hides the loading dialog and forwards the list to the child in fl_booking when that child
     * implements OnPartnersUpdatedListener; otherwise nothing happens.
     */
    @Override
    public void onPartnersUpdated(ArrayList<Provider> list, String tabId, String bookingStatus, String callFrom, OnPartnerSelectedListener listener) {
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.fl_booking);
        if (fragment instanceof OnPartnersUpdatedListener) {
            progressDialog.hide();
            if (list.size() >= 0)
                ((OnPartnersUpdatedListener) fragment).onPartnersUpdated(list, tabId, bookingStatus, callFrom, listener);
        }
    }

    /**
     * Stores the category, and stores slotDate both in SocketDataHandler and in the session. It
     * then replaces fragment_holder with PartnerDetailsFragment carrying the provider and
     * booking_type 1, and adds the change to the back stack so Back returns here.
     */
    @Override
    public void onPartnerSelected(Provider provider, String categoryId, int position) {
        NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.US);
        numberFormat.setMaximumFractionDigits(2);
        numberFormat.setGroupingUsed(false);
        sessionManager.setSelectedCategory(categoryId);
        PartnerDetailsFragment fragment = new PartnerDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("partner", provider);
        SocketDataHandler.setJobDate(slotDate);
        sessionManager.setJobDate(slotDate);
        bundle.putString("booking_type", "1");
        fragment.setArguments(bundle);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_holder, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }
}
