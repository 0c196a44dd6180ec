/*
 * Runs the booking home screen as one retained, shared fragment that puts CategoriesFragment into
 * its holder and keeps the job location in SessionManager. Job coordinates come from device fixes
 * while current-location mode is on, from the address picker result, or from the partners map
 * through onJobLocationChanged. Once coordinates are known and not "0.0", a repeating
 * UpdateCustomer socket timer starts. The replies either raise the not-covered popup or store the
 * first type's prices. API, socket and address events are passed on to whichever child fills the
 * holder. onStart/onStop pair the location client and provider receiver, and onResume/onPause pair
 * the socket, its listener and the timers.
 */
package com.dallarex.customer.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.location.LocationListener;
import com.google.gson.Gson;
import com.veltenia.connection.GenericResponse;
import com.veltenia.connection.RequestManager;
import com.veltenia.connection.UIOnResponseListener;
import com.veltenia.connection.UISocketDataListener;
import com.dallarex.customer.MenuActivity;
import com.dallarex.customer.R;
import com.dallarex.customer.activity.AddressSelectActivity;
import com.dallarex.customer.activity.InvoicePopupActivity;
import com.dallarex.customer.base.BaseActivity;
import com.dallarex.customer.connection.RequestHandler;
import com.dallarex.customer.connection.SocketDataHandler;
import com.dallarex.customer.connection.SocketManager;
import com.dallarex.customer.connection.SocketTimerManager;
import com.dallarex.customer.interfaces.OnJobLocationChangedListener;
import com.dallarex.customer.interfaces.OnUpdateAddressListener;
import com.dallarex.customer.model.Address;
import com.dallarex.customer.model.BookingStatusResponse;
import com.dallarex.customer.model.CustomerUpdates;
import com.dallarex.customer.model.HomeResponse;
import com.dallarex.customer.model.PubNubType;
import com.dallarex.customer.utility.GeoCoderTask;
import com.dallarex.customer.utility.LocationUtil;
import com.dallarex.customer.utility.SessionManager;

import java.util.TimerTask;

import org.json.JSONObject;

public class BookingHomeFragment extends Fragment implements View.OnClickListener, LocationListener, UIOnResponseListener, UISocketDataListener, OnJobLocationChangedListener, OnUpdateAddressListener {

    /**
     * Serves as the POST URL, and onApiResponse matches this same constant as the tag to pick the
     * home handler.
     */
    private static final String API_CUSTOMER_HOME = "https://api.homeservices.example/api/public/customerHome";

    /**
     * Created lazily by getInstance and then reused for the life of the process.
     */
    private static BookingHomeFragment bookingHomeFragment;
    Address address;
    /**
     * The not-covered-area popup most recently created; setUserVisibleHint and onStop dismiss it,
     * and showNotCoveredAreaPopup checks it before creating another.
     */
    DialogFragment dialogFragment;
    private ImageView toolBarHomeLogo;
    private TextView toolBarHomeTitle;
    private RelativeLayout toolBarRelativeLayout;
    private SessionManager sessionManager;
    private LocationUtil locationUtil;
    /**
     * Non-null once an UpdateCustomer timer has been started; onPause clears it, so the next valid
     * location or address event may start a fresh timer.
     */
    private TimerTask socketTimer;
    private TextView tvJobLocation, tvAddress;

    /**
     * Synchronized so that concurrent callers cannot build two instances; setRetainInstance keeps
     * the same object across activity recreation.
     */
    public static synchronized BookingHomeFragment getInstance() {
        if (bookingHomeFragment == null) {
            bookingHomeFragment = new BookingHomeFragment();
            bookingHomeFragment.setRetainInstance(true);
        }
        return bookingHomeFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must extend BaseActivity, because the fragment shares that activity's
        // location helper instead of building its own.
        locationUtil = ((BaseActivity) getActivity()).locationUtil;
        sessionManager = new SessionManager(getActivity());
        // A new screen assumes the device position is the job location until the user picks an
        // address or moves the map.
        sessionManager.setJobLocationIsCurrentLocation(true);
        // Runs before any view exists, using the last saved coordinates; the reply arrives in
        // onApiResponse.
        callHomeApi(sessionManager.getLastLatitude(), sessionManager.getLastLongitude());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            // Each step of this chain guards a case where no popup was made or its Dialog was
            // never created.
            if (dialogFragment != null && dialogFragment.getDialog() != null && dialogFragment.getDialog().isShowing()) {
                dialogFragment.getDialog().dismiss();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_booking_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initialize(view);
    }

    private void initialize(View view) {
        // These toolbar views live in the activity layout, not in this fragment's inflated view,
        // so the host must contain these ids.
        toolBarRelativeLayout = getActivity().findViewById(R.id.imageframelayout);
        toolBarHomeTitle = getActivity().findViewById(R.id.toolBarHomeTitle);
        toolBarHomeLogo = getActivity().findViewById(R.id.tolbarhomelogo);
        tvJobLocation = getActivity().findViewById(R.id.yourlocation);
        tvAddress = getActivity().findViewById(R.id.youraddress);
        toolBarHomeLogo.setVisibility(View.GONE);
        getActivity().findViewById(R.id.toolbarhometxv).setVisibility(View.GONE);
        // Both listeners are handed to the categories child before it is committed, so its
        // location and address buttons call back into this fragment.
        CategoriesFragment.getInstance().setOnMyLocationClickListener(onCurrentLocationClickListener);
        CategoriesFragment.getInstance().setOnSelectAddressClickListener(onChangeAddressClickListener);
        changeFragment(CategoriesFragment.getInstance());
        sessionManager.setSelectedCategory(null);
        tvJobLocation.setOnClickListener(this);
        tvAddress.setOnClickListener(this);
        // This is a fallback: with current-location mode off and no saved address, the fragment
        // would have no job location, so it re-enters current-location mode.
        if (!sessionManager.isJobLocationIsCurrentLocation() && sessionManager.getSavedAddress().equals("")) {
            onCurrentLocationClickListener.onClick(null);
        }
    }

    /**
     * Clears the category and provider picks; if the arguments carry "selected_address", that
     * address becomes both the job location and the last saved coordinates.
     */
    public void resetViews() {
        sessionManager.setSelectedCategory(null);
        sessionManager.setServiceProvdr(null);
        Bundle bundle = getArguments();
        if (bundle != null) {
            address = bundle.getParcelable("selected_address");
            if (address != null) {
                onAddressUpdated(address);
                sessionManager.setLastLatitude(address.getLati());
                sessionManager.setLastLongitude(address.getLongi());
            }
        }
        // The child back stack is emptied only while the partners map is not attached, and then
        // the categories child is put back.
        if (!PartnersMapFragment.getInstance().isAdded()) {
            getChildFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        changeFragment(CategoriesFragment.getInstance());
    }

    public void setToolBarSubTitle(String jobLocation, String location) {
        toolBarRelativeLayout.setVisibility(View.VISIBLE);
        toolBarHomeTitle.setVisibility(View.GONE);
        tvJobLocation.setVisibility(View.VISIBLE);
        tvAddress.setVisibility(View.VISIBLE);
        // Any icon left by setToolBarSubTitleWithIcon is removed here; that method calls this one
        // first and then adds its own icon.
        tvAddress.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        tvJobLocation.setText(jobLocation);
        tvAddress.setText(location);
        tvAddress.setTextColor(getResources().getColor(R.color.whitee));
    }

    public void setToolBarSubTitleWithIcon(String jobLocation, String location, Drawable drawable) {
        setToolBarSubTitle(jobLocation, location);
        // For "ar" the icon goes on the left side; for every other language it goes on the right.
        if (sessionManager.getAppLanguage().equals("ar"))
            tvAddress.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        else
            tvAddress.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        tvAddress.invalidate();
    }

    private void changeFragment(Fragment fragment) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_holder, fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // commitNow applies the replace at once, so findFragmentById on the holder sees the new
        // child right after; such a commit is never added to the back stack.
        transaction.commitNow();
    }

    @Override
    public void onStart() {
        // Registered here and undone in onStop; unregisterReceiver there relies on this
        // registration having happened.
        locationUtil.connectGoogleApiClient();
        locationUtil.addLocationListener(this);
        getActivity().registerReceiver(locationProvidersReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
        super.onStart();
    }

    @Override
    public void onResume() {
        SocketManager.getInstance().connectSocket(getActivity());
        SocketManager.getInstance().addListener("UpdateCustomer", this);
        // A null, empty or "0.0" latitude counts as no job location yet, so no timer is started
        // for it.
        if (sessionManager.getJobLatitude() != null && !sessionManager.getJobLatitude().isEmpty() && !sessionManager.getJobLatitude().equals("0.0")) {
            startEmittingCustomerUpdatesData();
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        locationUtil.disconnectGoogleApiClient();
        locationUtil.removeLocationListener(this);
        getActivity().unregisterReceiver(locationProvidersReceiver);
        if (dialogFragment != null && dialogFragment.getDialog() != null && dialogFragment.getDialog().isShowing()) {
            dialogFragment.getDialog().dismiss();
        }
        super.onStop();
    }

    @Override
    public void onPause() {
        // Clearing the marker before cancelling lets onLocationChanged or onAddressUpdated start a
        // new timer after the next resume.
        socketTimer = null;
        SocketTimerManager.getInstance().cancelAllTimers();
        SocketManager.getInstance().removeListener(this);
        SocketManager.getInstance().disconnectSocket();
        super.onPause();
    }

    //Location provider change listener
    BroadcastReceiver locationProvidersReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            boolean isLocationEnabled = false;
            if (locationManager != null) {
                isLocationEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) | locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                isLocationEnabled |= locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);
            }

            if (isLocationEnabled) {
                if (!locationUtil.isGoogleAPIConnected()) {
                    locationUtil.connectGoogleApiClient();
                }
                // Copies the last fix into the job location only in current-location mode and only
                // when a fix exists; a last latitude of "0.0" means no fix was ever saved.
                if (locationUtil.isLocationUpdated() && sessionManager.isJobLocationIsCurrentLocation() && !sessionManager.getLastLatitude().equals("0.0")) {
                    sessionManager.setJobLatitude(sessionManager.getLastLatitude());
                    sessionManager.setJobLongitude(sessionManager.getLastLongitude());
                    GeoCoderTask.getAddress(getActivity(), BookingHomeFragment.this, sessionManager.getJobLatitude(), sessionManager.getJobLongitude());
                }
            }
        }
    };
    private View.OnClickListener onCurrentLocationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            sessionManager.setJobLocationIsCurrentLocation(true);
            // The job coordinates start as the last saved coordinates; the connected client's fix
            // replaces them. Reverse geocoding is skipped while the longitude is still "0.0".
            sessionManager.setJobLatitude(sessionManager.getLastLatitude());
            sessionManager.setJobLongitude(sessionManager.getLastLongitude());
            if (!locationUtil.isGoogleAPIConnected()) {
                locationUtil.connectGoogleApiClient();
            } else if (locationUtil.getLastLocation() != null) {
                // String concatenation gives, for example, 24.7136 → "24.7136" and 0.0 → "0.0",
                // which is the form the "0.0" checks in this class compare against.
                sessionManager.setJobLatitude(locationUtil.getLastLocation().getLatitude() + "");
                sessionManager.setJobLongitude(locationUtil.getLastLocation().getLongitude() + "");
            }
            if (!sessionManager.getJobLongitude().equals("0.0"))
                GeoCoderTask.getAddress(getActivity(), BookingHomeFragment.this, sessionManager.getJobLatitude(), sessionManager.getJobLongitude());
        }
    };
    private View.OnClickListener onChangeAddressClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            openAutocompleteActivity();
        }
    };

    @Override
    public void onClick(View view) {
        // Tapping either toolbar line opens the address picker.
        switch (view.getId()) {
            case R.id.yourlocation:
            case R.id.youraddress:
                onChangeAddressClickListener.onClick(view);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 99 is the request code used by openAutocompleteActivity; a picked address turns off
        // current-location mode, so later device fixes do not overwrite it.
        if (requestCode == 99) {
            if (resultCode == Activity.RESULT_OK) {
                Address selectedAddress = data.getParcelableExtra("result");
                sessionManager.setJobLocationIsCurrentLocation(false);
                onAddressUpdated(selectedAddress);
            }
        } else if (requestCode == 66 && resultCode == Activity.RESULT_OK) {
            // After an OK result for code 66, the partners map reports pin moves to this fragment
            // through onJobLocationChanged.
            PartnersMapFragment.getInstance().setOnJobLocationChangedListener(this);
        }
        // Every result, including those handled above, is also passed to the child currently in
        // the holder.
        getChildFragmentManager().findFragmentById(R.id.fragment_holder).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Stores balance, currency and credit-card flag; the badge refresh needs a MenuActivity host.
     * Only the first unreviewed appointment is opened for rating.
     */
    private void handleHomeResponse(HomeResponse customerHomeResponse) {
        sessionManager.setBalance(customerHomeResponse.getBalance());
        sessionManager.setCurrency(customerHomeResponse.getCurrency());
        sessionManager.setEnableCredit(customerHomeResponse.isEnableCreditCard());
        if (getActivity() != null)
            ((MenuActivity) getActivity()).refreshNotificationBadge();
        // "31" signals appointments that still await a rating
        if (customerHomeResponse.getErrorNumber().equals("31")
                && customerHomeResponse.getNotReviewedAppts().size() > 0 && getActivity() != null)
            showInvoiceRatingDialog(customerHomeResponse.getNotReviewedAppts().get(0));

    }

    /**
     * The child gets the response only if it implements UIOnResponseListener; the flag chooses
     * between its error and success callbacks.
     */
    private void notifyChildFragmentWithApiUpdates(String apiTag, GenericResponse response, boolean errorResponse) {
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.fragment_holder);
        if (fragment instanceof UIOnResponseListener) {
            if (errorResponse)
                ((UIOnResponseListener) fragment).onApiError(apiTag, response);
            else
                ((UIOnResponseListener) fragment).onApiResponse(apiTag, response);
        }
    }

    private void showInvoiceRatingDialog(BookingStatusResponse bookingInvoice) {
        Bundle bundle = new Bundle();
        // The invoice travels as a Serializable extra, and because the fragment starts the
        // activity, the result reaches this fragment's onActivityResult.
        bundle.putSerializable(InvoicePopupActivity.KEY_BOOKING_INVOICE, bookingInvoice);
        startActivityForResult(new Intent(getActivity(), InvoicePopupActivity.class).putExtras(bundle), InvoicePopupActivity.REQUEST_CODE_FINISH_ACTIVITY);
    }

    private void openAutocompleteActivity() {
        Intent intent = new Intent(getActivity(), AddressSelectActivity.class);
        intent.putExtra("is_confirmation", false);
        // Started from the host activity with code 99, the same code onActivityResult checks;
        // is_confirmation is set to false.
        getActivity().startActivityForResult(intent, 99);
    }

    private void startEmittingCustomerUpdatesData() {
        // Updates are emitted only while this home is attached and the categories screen is not
        // visible. The returned task is kept so later calls can tell a timer is running.
        if (isAdded() && !CategoriesFragment.getInstance().isVisible()) {
            SocketDataHandler dataHandler = new SocketDataHandler(getActivity());
            JSONObject jsonObject = dataHandler.prepareUpdateCustomerRequestData();
            socketTimer = SocketTimerManager.getInstance().setTimer("UpdateCustomer", jsonObject, 3000L, 0);
        }
    }

    private void showNotCoveredAreaPopup() {

        // Any earlier popup with this tag is removed in the same transaction, and the add is
        // recorded on the activity back stack.
        Fragment previous = getActivity().getSupportFragmentManager().findFragmentByTag("not_covered_area");

        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        if (previous != null) {
            ft.remove(previous);
        }
        ft.addToBackStack("not_covered_area");

        // Create and show the dialog.
        if (dialogFragment == null || dialogFragment.getDialog() == null
                || dialogFragment.getDialog() != null && !dialogFragment.getDialog().isShowing()) {
            dialogFragment = new NotCoveredAreaFragment();
            ft.add(dialogFragment, "not_covered_area");
            // Allowing state loss lets the popup be committed even when a socket reply arrives
            // after the activity saved its state.
            ft.commitAllowingStateLoss();
            // Running the pending add now is what may make getDialog non-null, so the popup can be
            // sized full-screen, made transparent and made non-cancelable.
            getActivity().getSupportFragmentManager().executePendingTransactions();
            if (dialogFragment.getDialog() != null) {
                Dialog dialog = dialogFragment.getDialog();
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCancelable(false);
            }
        }
    }

    private void notifyChildFragmentWithSocketUpdates(String event, Object socketData) {
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.fragment_holder);
        // Socket data is passed on only if the current child implements UISocketDataListener.
        if (fragment instanceof UISocketDataListener)
            ((UISocketDataListener) fragment).onSocketDataReceived(event, socketData);
    }

    private void notifyChildFragmentWithAddressUpdates(Address address) {
        // Skipped while detached, since the child fragment manager is not usable then.
        if (isAdded()) {
            Fragment fragment = getChildFragmentManager().findFragmentById(R.id.fragment_holder);
            if (fragment instanceof OnUpdateAddressListener)
                ((OnUpdateAddressListener) fragment).onAddressUpdated(address);
        }
    }

    //APIs
    private void callHomeApi(String latitude, String longitude) {
        // The POST parses into HomeResponse and reports to this fragment; a progress dialog with
        // the wait text is shown first.
        RequestManager requestManager = RequestManager.getInstance(getActivity());
        RequestHandler requestHandler = new RequestHandler(getActivity());
        RequestManager.showCustomProgressDialog(getString(R.string.wait), true);
        requestManager.performPOSTRequest(API_CUSTOMER_HOME, requestHandler.prepareHomeParams(latitude, longitude), null, this, HomeResponse.class);
    }


    //implemented interfaces
    @Override
    public void onApiResponse(String apiTag, GenericResponse response) {
        // The home response is handled here before the child sees it, and the child is skipped
        // when the fragment has no activity.
        switch (apiTag) {
            case API_CUSTOMER_HOME:
                handleHomeResponse((HomeResponse) response);
                break;
        }
        if (getActivity() != null) {
            notifyChildFragmentWithApiUpdates(apiTag, response, false);
        }
    }

    @Override
    public void onApiError(String apiTag, GenericResponse response) {

    }

    @Override
    public void onSocketDataReceived(String event, Object socketData) {
        switch (event) {
            case "UpdateCustomer":
                Gson gson = new Gson();
                socketData = gson.fromJson(socketData.toString(), CustomerUpdates.class);
                CustomerUpdates customerUpdates = (CustomerUpdates) socketData;
                // An empty types list means the job location is not served; the popup is posted to
                // the UI thread and skipped while the categories screen is visible.
                if (customerUpdates != null && customerUpdates.getMsg() != null && customerUpdates.getMsg().getTypes() != null && customerUpdates.getMsg().getTypes().size() == 0) {
                    if (!CategoriesFragment.getInstance().isVisible())
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showNotCoveredAreaPopup();
                            }
                        });
                }
                // A non-empty list stores the first type's minimum price and cancellation fees; a
                // null list neither shows the popup nor stores prices.
                if (customerUpdates != null && customerUpdates.getMsg() != null && customerUpdates.getMsg().getTypes() != null
                        && !customerUpdates.getMsg().getTypes().isEmpty()) {
                    sessionManager.setCategoryPrice(customerUpdates.getMsg().getTypes().get(0).getPrice_min());
                    sessionManager.setCancellationFees(customerUpdates.getMsg().getTypes().get(0).getCancellationFees());
                }
                break;
        }
        notifyChildFragmentWithSocketUpdates(event, socketData);
    }

    @Override
    public void onLocationChanged(Location location) {
        if (sessionManager.isJobLocationIsCurrentLocation()) {
            sessionManager.setJobLatitude(location.getLatitude() + "");
            sessionManager.setJobLongitude(location.getLongitude() + "");
            GeoCoderTask.getAddress(getActivity(), this, sessionManager.getJobLatitude(), sessionManager.getJobLongitude());
            // The timer starts only once: the null check on socketTimer stops each later fix from
            // adding another timer.
            if (socketTimer == null && sessionManager.getJobLatitude() != null && !sessionManager.getJobLatitude().isEmpty() && !sessionManager.getJobLatitude().equals("0.0")) {
                startEmittingCustomerUpdatesData();
            }
        }
    }

    @Override
    public void onAddressUpdated(Address address) {
        sessionManager.setJobLatitude(address.getLati());
        sessionManager.setJobLongitude(address.getLongi());
        sessionManager.setSavedAddress(address.getAddress1());
        sessionManager.setLandmark(address.getAddress2());
        notifyChildFragmentWithAddressUpdates(address);
        // With no timer and valid coordinates a timer is started; otherwise one UpdateCustomer
        // message is sent at once. For example, when a timer is already running, the new location
        // goes out immediately rather than on the next tick.
        if (socketTimer == null && sessionManager.getJobLatitude() != null && !sessionManager.getJobLatitude().isEmpty() && !sessionManager.getJobLatitude().equals("0.0")) {
            startEmittingCustomerUpdatesData();
        } else {
            if (isAdded()) {
                if (!CategoriesFragment.getInstance().isVisible()) {
                    SocketDataHandler dataHandler = new SocketDataHandler(getContext());
                    JSONObject jsonObject = dataHandler.prepareUpdateCustomerRequestData();
                    SocketManager.getInstance().send("UpdateCustomer", jsonObject);
                }
            }
        }
    }

    @Override
    public void onJobLocationChanged() {
        sessionManager.setJobLocationIsCurrentLocation(false);
        GeoCoderTask.getAddress(getActivity(), this, sessionManager.getJobLatitude(), sessionManager.getJobLongitude());
        // The same rule as onAddressUpdated applies: start the timer if none is running and the
        // coordinates are valid, else send a single update now.
        if (socketTimer == null && sessionManager.getJobLatitude() != null && !sessionManager.getJobLatitude().isEmpty() && !sessionManager.getJobLatitude().equals("0.0")) {
            startEmittingCustomerUpdatesData();
        } else {
            if (isAdded()) {
                if (!CategoriesFragment.getInstance().isVisible()) {
                    SocketDataHandler dataHandler = new SocketDataHandler(getContext());
                    JSONObject jsonObject = dataHandler.prepareUpdateCustomerRequestData();
                    SocketManager.getInstance().send("UpdateCustomer", jsonObject);
                }
            }
        }
    }
}
