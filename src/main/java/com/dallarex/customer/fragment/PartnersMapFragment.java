/*
 * Shows a map centred on the job location, stores the pinned map centre as the job coordinates in
 * SessionManager, and draws partner markers for the selected category from "UpdateCustomer" socket
 * pushes. Socket data is posted to the UI thread and filtered by category in
 * updateMapWithPartners. The result becomes a MapStatus, which handleMapOverViewsStatus turns into
 * overlay visibility. lastMapStatus is the shared state that lets a drag gesture hold off other
 * statuses until the camera settles. googleMap is null until onMapReady runs, so marker drawing
 * and the buttons check it first. When no partners are found, a full-screen dialog is offered;
 * once its close button is tapped it stays suppressed until the view is created again.
 */
package com.dallarex.customer.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.veltenia.connection.UISocketDataListener;
import com.dallarex.customer.R;
import com.dallarex.customer.activity.BookingCycleActivity;
import com.dallarex.customer.interfaces.OnJobLocationChangedListener;
import com.dallarex.customer.interfaces.OnUpdateAddressListener;
import com.dallarex.customer.model.Address;
import com.dallarex.customer.model.CustomerUpdates;
import com.dallarex.customer.model.Provider;
import com.dallarex.customer.model.ProvidersCategory;
import com.dallarex.customer.utility.CircleTransform;
import com.dallarex.customer.utility.SessionManager;
import com.dallarex.customer.utility.Utility;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class PartnersMapFragment extends Fragment implements View.OnClickListener,
        GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveStartedListener, OnMapReadyCallback, UISocketDataListener, OnUpdateAddressListener {

    /**
     * Single shared instance handed out by getInstance.
     */
    private static PartnersMapFragment partnersMapFragment;
    /**
     * Static, so every instance shares it. The popup's close button sets it to true and
     * onViewCreated resets it to false; while true, no caller opens the no-partners popup.
     */
    public static boolean isDialogDestroyed = false;
    DialogFragment newFragment;
    /**
     * Request code the popup's book-later action uses to start BookingCycleActivity; a RESULT_OK
     * coming back with it re-shows the popup.
     */
    public static int ShowCloseButton = 100;
    ConstraintLayout clContainer;
    private View myLocationView;
    private View satelliteView;
    private View bookNowView;
    private View bookLaterView;
    private GoogleMap googleMap;
    private View locationMarkerView;
    /**
     * Null until the first status is applied; only STATUS_CAMERA_IS_MOVING changes how the next
     * status is handled.
     */
    private MapStatus lastMapStatus;
    private TextView etaTextView;
    private SessionManager sessionManager;
    private View serviceLocationHolderView;
    private View showCategoriesView;
    private View noPartnersView;
    private View mapControllersHolderView;
    private View.OnClickListener onMyLocationClickListener;
    private OnJobLocationChangedListener onJobLocationChangedListener;
    /**
     * Scratch flag for one pass of updateMapWithPartners: set when the selected category appears
     * in the update, and reset to false after the pass.
     */
    private boolean isTypeAvailable = false;
    MarkerOptions markerOptions;

    /**
     * Lazily creates one retained instance; synchronized so two callers cannot both see null and
     * build two. setRetainInstance keeps this object, and its fields, across activity re-creation.
     */
    public static synchronized PartnersMapFragment getInstance() {
        if (partnersMapFragment == null) {
            partnersMapFragment = new PartnersMapFragment();
            partnersMapFragment.setRetainInstance(true);
        }
        return partnersMapFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionManager = new SessionManager(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_partners_map, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Lets the no-partners popup appear again for a newly created view.
        isDialogDestroyed = false;
        etaTextView = view.findViewById(R.id.tveta);
        serviceLocationHolderView = view.findViewById(R.id.balloon_marker_layout);
        locationMarkerView = view.findViewById(R.id.midpointmarker);
        noPartnersView = view.findViewById(R.id.no_partners_view);
        myLocationView = view.findViewById(R.id.ib_current_location);
        satelliteView = view.findViewById(R.id.ib_switch_type);
        mapControllersHolderView = view.findViewById(R.id.rl_switch_view_container);
        bookNowView = view.findViewById(R.id.homeboknw);
        bookLaterView = view.findViewById(R.id.homebokltr);
        showCategoriesView = view.findViewById(R.id.categories_button);
        // The map loads asynchronously; googleMap stays null until onMapReady calls back.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.googleMap);
        mapFragment.getMapAsync(this);
        myLocationView.setOnClickListener(this);
        satelliteView.setOnClickListener(this);
        bookNowView.setOnClickListener(this);
        bookLaterView.setOnClickListener(this);
        showCategoriesView.setOnClickListener(this);
        clContainer = view.findViewById(R.id.container_view);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Request 99 returns a chosen Address in the "result" extra, whose latitude and
            // longitude strings are parsed and animated to at zoom 17. Being an animation rather
            // than a gesture, it does not by itself put the fragment into the moving state that
            // onCameraIdle needs before saving a job location.
            if (requestCode == 99) {
                Address currentAddress = data.getParcelableExtra("result");
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(currentAddress.getLati()), Double.parseDouble(currentAddress.getLongi())), 17));
            } else if (requestCode == ShowCloseButton && !isDialogDestroyed)
                showNoPartnersAvailablePopup();
        }
    }

    /**
     * Applies one status to the overlays. While the last status is STATUS_CAMERA_IS_MOVING, every
     * status except STATUS_CAMERA_IDLE is dropped and not stored, so a socket update arriving
     * mid-drag cannot bring the buttons back over a moving map. For example, MOVING followed by
     * NO_PARTNERS leaves the overlays and lastMapStatus unchanged.
     */
    private void handleMapOverViewsStatus(MapStatus mapStatus) {
        if (lastMapStatus == MapStatus.STATUS_CAMERA_IS_MOVING && mapStatus != MapStatus.STATUS_CAMERA_IDLE)
            return;
        switch (mapStatus) {
            case STATUS_PARTNERS_AVAILABLE:
                serviceLocationHolderView.setVisibility(View.VISIBLE);
                locationMarkerView.setVisibility(View.GONE);
                noPartnersView.setVisibility(View.GONE);
                mapControllersHolderView.setVisibility(View.VISIBLE);
                bookNowView.setVisibility(View.VISIBLE);
                bookLaterView.setVisibility(View.VISIBLE);
                showCategoriesView.setVisibility(View.VISIBLE);
                break;
            case STATUS_NO_PARTNERS_AVAILABLE:
                serviceLocationHolderView.setVisibility(View.GONE);
                locationMarkerView.setVisibility(View.GONE);
                mapControllersHolderView.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE, so book-now still occupies its layout space while
                // hidden.
                bookNowView.setVisibility(View.INVISIBLE);
                bookLaterView.setVisibility(View.VISIBLE);
                showCategoriesView.setVisibility(View.VISIBLE);
                noPartnersView.setVisibility(View.VISIBLE);
                // Removes partner markers left by an earlier update.
                if (googleMap != null)
                    googleMap.clear();
                if (!isDialogDestroyed)
                    showNoPartnersAvailablePopup();
                break;
            case STATUS_CAMERA_IS_MOVING:
                serviceLocationHolderView.setVisibility(View.GONE);
                locationMarkerView.setVisibility(View.VISIBLE);
                noPartnersView.setVisibility(View.GONE);
                mapControllersHolderView.setVisibility(View.GONE);
                bookNowView.setVisibility(View.GONE);
                bookLaterView.setVisibility(View.GONE);
                showCategoriesView.setVisibility(View.GONE);
                break;
            // Restores the controls but leaves serviceLocationHolderView and noPartnersView
            // hidden, as the moving state left them; the next socket update decides which of them
            // returns.
            case STATUS_CAMERA_IDLE:
                locationMarkerView.setVisibility(View.GONE);
                mapControllersHolderView.setVisibility(View.VISIBLE);
                bookNowView.setVisibility(View.VISIBLE);
                bookLaterView.setVisibility(View.VISIBLE);
                showCategoriesView.setVisibility(View.VISIBLE);
                break;
        }
        lastMapStatus = mapStatus;
    }

    /**
     * Shows NoPartnersAvailableDialogFragment under the tag "dialog". If the previous fragment's
     * dialog is still showing, it returns early so only one is visible. Otherwise it builds a new
     * fragment, adds it, and commits allowing state loss, so the commit does not throw after the
     * activity has saved its state.
     */
    private void showNoPartnersAvailablePopup() {
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        if (newFragment != null && newFragment.getDialog() != null) {
            if (newFragment.getDialog() != null && !newFragment.getDialog().isShowing()) {
                newFragment = new NoPartnersAvailableDialogFragment();
            } else {
                return;
            }
        } else {
            newFragment = new NoPartnersAvailableDialogFragment();
        }
        ft.add(newFragment, "dialog");
        ft.commitAllowingStateLoss();
        // Runs the add right away so the dialog already exists when its window and buttons are set
        // up below.
        getActivity().getSupportFragmentManager().executePendingTransactions();
        if (newFragment.getDialog() != null) {
            Dialog dialog = newFragment.getDialog();
            // Full-screen window over a transparent background. Not cancelable, so back presses
            // and outside touches do not dismiss it; only its two buttons do.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(false);

            TextView bookLater = dialog.findViewById(R.id.tv_book_later);
            ImageButton close = dialog.findViewById(R.id.ib_close);
            // Dismisses the popup and starts BookingCycleActivity with booking_type "1" for result
            // under ShowCloseButton. Returning with RESULT_OK reopens the popup through
            // onActivityResult unless it was closed meanwhile.
            bookLater.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    newFragment.getDialog().dismiss();
                    Intent intent = new Intent(getActivity(), BookingCycleActivity.class);
                    intent.putExtra("booking_type", "1");
                    startActivityForResult(intent, ShowCloseButton);
                }
            });
            // Dismisses the popup and sets the static flag, so no path reopens it until
            // onViewCreated runs again.
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    newFragment.getDialog().dismiss();
                    isDialogDestroyed = true;
                }
            });
        }
    }

    /**
     * Handles one update. Nothing happens if no category is selected or the types list is empty.
     * Each masArr entry whose tid equals the selected category either draws its providers or sets
     * the no-partners status. If no entry matches, the no-partners status is set once after the
     * loop. Example: selected "7" and tids ["3","7"], with "7" holding no providers, gives
     * NO_PARTNERS from inside the loop; the flag is true, so there is no second call.
     */
    private void updateMapWithPartners(CustomerUpdates customerUpdates) {
        if (sessionManager.getSelectedCategory() == null) {
            return;
        }
        if (customerUpdates.getMsg().getTypes().size() > 0) {
            ArrayList<ProvidersCategory> masArr = customerUpdates.getMsg().getMasArr();
            for (int i = 0; i < masArr.size(); i++) {
                ProvidersCategory providersCategory = masArr.get(i);
                if (sessionManager.getSelectedCategory().equals(providersCategory.getTid())) {
                    isTypeAvailable = true;
                    ArrayList<Provider> providers = providersCategory.getMas();
                    if (providers.size() > 0) {
                        handleMapOverViewsStatus(MapStatus.STATUS_PARTNERS_AVAILABLE);
                        // Clears the previous update's markers before redrawing; an exception is
                        // only logged, so drawing still proceeds.
                        try {
                            googleMap.clear();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Shows the first provider's d divided by 1000 with at most one decimal.
                        // For example, "12340" becomes 12.34, shown as "12.3". Only the first
                        // entry is read, and its order is not checked here.
                        etaTextView.setText(new DecimalFormat("##.#").format((Double.parseDouble(providers.get(0).getD()) / 1000)));
                        for (int j = 0; j < providersCategory.getMas().size(); j++) {
                            addMapMarker(providers.get(j));
                        }
                    } else {
                        handleMapOverViewsStatus(MapStatus.STATUS_NO_PARTNERS_AVAILABLE);
                    }
                }
            }
            // Reset after use so the next update starts from false.
            if (!isTypeAvailable)
                handleMapOverViewsStatus(MapStatus.STATUS_NO_PARTNERS_AVAILABLE);
            else
                isTypeAvailable = false;
        }
    }

    /**
     * Draws one partner marker whose icon is a bitmap built from an inflated custom_marker_layout.
     * With a non-empty image URL, Picasso first loads a circle-cropped image, sized by
     * map_marker_image_dimens, into that layout. The marker is added in both onSuccess and
     * onError, so a failed image still gives a marker showing the layout's own image. In that case
     * the marker appears asynchronously, after this method returns. Without a URL, the marker is
     * added at once.
     */
    private void addMapMarker(final Provider provider) {
        // Without the map yet, it is asked for again and this partner is drawn by a later update.
        if (googleMap == null) {
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.googleMap);
            mapFragment.getMapAsync(this);
            return;
        }

        final View markerView = getActivity().getLayoutInflater().inflate(R.layout.custom_marker_layout, null, false);
        ImageView imageView = markerView.findViewById(R.id.image);
        // lt and lg are numeric strings; a non-numeric value makes parseDouble throw
        // NumberFormatException.
        final LatLng latLng = new LatLng(Double.parseDouble(provider.getLt()), Double.parseDouble(provider.getLg()));

        if (provider.getI() != null && !provider.getI().equals("")) {
            Picasso.with(getActivity()).load(provider.getI())
                    .resize(getResources().getDimensionPixelSize(R.dimen.map_marker_image_dimens), getResources().getDimensionPixelSize(R.dimen.map_marker_image_dimens))
                    .centerInside().transform(new CircleTransform()).into(imageView, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    try {
                        markerOptions = new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(Utility.createDrawableFromView(getActivity(), markerView)))
                                .position(latLng);
                        // The Provider tag is how the click listener learns which partner was
                        // tapped.
                        googleMap.addMarker(markerOptions).setTag(provider);
                    } catch (IllegalArgumentException illegalArgumentException) {
                        illegalArgumentException.printStackTrace();
                    }

                }

                @Override
                public void onError() {
                    try {
                        markerOptions = new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(Utility.createDrawableFromView(getActivity(), markerView)))
                                .position(latLng);
                        googleMap.addMarker(markerOptions).setTag(provider);
                    } catch (IllegalArgumentException illegalArgumentException) {
                        illegalArgumentException.printStackTrace();
                    }
                }
            });
        } else {
            markerOptions = new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(Utility.createDrawableFromView(getActivity(), markerView)))
                    .position(latLng);
            googleMap.addMarker(markerOptions).setTag(provider);
        }

        // The map keeps one marker click listener, so each call reinstalls the same behaviour. It
        // reads the partner from the tapped marker's tag, saves booking type "1" in the session,
        // and opens BookingCycleActivity with booking_type "3". Returning false also lets the map
        // run its default marker click handling.
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(final Marker marker) {
                Provider tag = (Provider) marker.getTag();
                sessionManager.setBookingType("1");
                Intent intent = new Intent(getActivity(), BookingCycleActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("partner", tag);
                intent.putExtras(bundle);
                intent.putExtra("booking_type", "3");
                startActivity(intent);
                return false;
            }
        });
    }

    /**
     * The listener is told after a drag ends and the new centre has been stored as the job
     * location.
     */
    public void setOnJobLocationChangedListener(OnJobLocationChangedListener onJobLocationChangedListener) {
        this.onJobLocationChangedListener = onJobLocationChangedListener;
    }

    /**
     * Dispatches on the clicked view's id.
     */
    @Override
    public void onClick(View v) {
        if (myLocationView.getId() == v.getId()) {
            if (googleMap != null) {
                if (onMyLocationClickListener != null)
                    onMyLocationClickListener.onClick(v);
                // Animates to the last known location saved in SessionManager at zoom 17. This is
                // not a gesture, so it does not change the stored job location.
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(sessionManager.getLastLatitude()),
                        Double.parseDouble(sessionManager.getLastLongitude())), 17));
            }
        } else if (satelliteView.getId() == v.getId()) {
            // Toggles only between normal and satellite; any other map type is left as it is.
            if (googleMap == null) {
                return;
            } else if (googleMap.getMapType() == GoogleMap.MAP_TYPE_SATELLITE) {
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            } else if (googleMap.getMapType() == GoogleMap.MAP_TYPE_NORMAL) {
                googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            }
        } else if (bookNowView.getId() == v.getId()) {
            // With no partners, book-now shows the popup, unless it was closed, instead of
            // starting a booking.
            if (lastMapStatus == MapStatus.STATUS_NO_PARTNERS_AVAILABLE) {
                if (!isDialogDestroyed)
                    showNoPartnersAvailablePopup();
            } else {
                // Otherwise saves booking type "3" and opens BookingCycleActivity with
                // booking_type "2" and is_partner_available "0".
                sessionManager.setBookingType("3");
                Intent intent = new Intent(getActivity(), BookingCycleActivity.class);
                intent.putExtra("booking_type", "2");
                intent.putExtra("is_partner_available", "0");
                startActivity(intent);

            }
        } else if (bookLaterView.getId() == v.getId()) {
            Intent intent = new Intent(getActivity(), BookingCycleActivity.class);
            intent.putExtra("booking_type", "1");
            startActivity(intent);
        } else if (showCategoriesView.getId() == v.getId()) {
            // Replaces the content of fragment_holder with the shared CategoriesFragment; the
            // commit runs asynchronously.
            getFragmentManager().beginTransaction().replace(R.id.fragment_holder, CategoriesFragment.getInstance()).commit();
        }
    }

    /**
     * Stores the map. If both fine and coarse location are granted, it enables the my-location dot
     * and hides the built-in location button, compass and toolbar. It then moves to the saved job
     * location and sets the parent's subtitle; the parent must be a BookingHomeFragment, or the
     * cast throws ClassCastException.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(true);
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            googleMap.getUiSettings().setCompassEnabled(false);
            googleMap.getUiSettings().setMapToolbarEnabled(false);
        }
        LatLng latLng = new LatLng(Double.parseDouble(sessionManager.getJobLatitude()),
                Double.parseDouble(sessionManager.getJobLongitude()));
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
        ((BookingHomeFragment) getParentFragment()).setToolBarSubTitleWithIcon(getActivity().getResources().getString(R.string.set_service_location), sessionManager.getSavedAddress(),
                getResources().getDrawable(R.drawable.ic_arrow_down_white, getActivity().getTheme()));
        // The camera listeners are attached only here, so their callbacks never run before
        // googleMap is set.
        googleMap.setOnCameraIdleListener(this);
        googleMap.setOnCameraMoveStartedListener(this);
    }

    /**
     * Acts only on an idle that ends a gesture. It restores the controls, converts the screen
     * centre to coordinates, saves them as the job location, then notifies the listener.
     */
    @Override
    public void onCameraIdle() {
        if (lastMapStatus == MapStatus.STATUS_CAMERA_IS_MOVING) {
            handleMapOverViewsStatus(MapStatus.STATUS_CAMERA_IDLE);
            VisibleRegion vr = googleMap.getProjection().getVisibleRegion();
            Point top_right = googleMap.getProjection().toScreenLocation(vr.farRight);
            Point left_bottom = googleMap.getProjection().toScreenLocation(vr.nearLeft);
            // Takes half of the far-right x and half of the near-left y. For example, farRight at
            // x 1080 and nearLeft at y 1920 give the point (540, 960), which is then converted
            // back to a LatLng.
            Point center_of_map = new Point(top_right.x / 2, left_bottom.y / 2);
            LatLng center_latlng_of_map = googleMap.getProjection().fromScreenLocation(center_of_map);

            // Stored as strings, by concatenating with the empty string.
            sessionManager.setJobLatitude(center_latlng_of_map.latitude + "");
            sessionManager.setJobLongitude(center_latlng_of_map.longitude + "");
            if (onJobLocationChangedListener != null) {
                onJobLocationChangedListener.onJobLocationChanged();
            }
        }
    }

    @Override
    public void onCameraMoveStarted(int reason) {
        // Only user gestures enter the moving state, so animations and programmatic moves leave
        // the overlays as they are.
        if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
            handleMapOverViewsStatus(MapStatus.STATUS_CAMERA_IS_MOVING);
        }
    }

    @Override
    public void onAddressUpdated(Address address) {
        ((BookingHomeFragment) getParentFragment()).setToolBarSubTitleWithIcon(getActivity().getResources().getString(R.string.set_service_location), address.getAddress1(),
                getResources().getDrawable(R.drawable.ic_arrow_down_white, getActivity().getTheme()));
    }

    /**
     * Only "UpdateCustomer" is handled, with its body cast to CustomerUpdates; other emitter names
     * are ignored. The work is posted with runOnUiThread because it touches views and the map.
     */
    @Override
    public void onSocketDataReceived(String emitterName, Object body) {
        switch (emitterName) {
            case "UpdateCustomer":
                final CustomerUpdates customerUpdates = (CustomerUpdates) body;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateMapWithPartners(customerUpdates);
                    }
                });
                break;
        }
    }

    /**
     * The overlay states applied by handleMapOverViewsStatus; CAMERA_IS_MOVING holds off every
     * other state until CAMERA_IDLE arrives.
     */
    enum MapStatus {
        STATUS_PARTNERS_AVAILABLE,
        STATUS_NO_PARTNERS_AVAILABLE,
        STATUS_CAMERA_IS_MOVING,
        STATUS_CAMERA_IDLE
    }
}
