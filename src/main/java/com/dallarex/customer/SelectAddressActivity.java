/*
 * Lets the user pick a location by panning a Google map or choosing a place from autocomplete,
 * then returns it to the caller as an Address extra. Each time the camera stops, the map center is
 * stored in location, reverse-geocoded (the result arrives in onAddressUpdated) and sent as an
 * "UpdateCustomer" socket request whose reply replaces availableServiceTypes. Starting a camera
 * move clears fullAddress, so confirm waits for the next geocode. Confirm returns a result only
 * when service types have arrived and fullAddress is set; otherwise it shows a toast or an alert.
 * The socket is connected in onCreate and disconnected in onDestroy.
 */
package com.dallarex.customer;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.gson.Gson;
import com.veltenia.connection.UISocketDataListener;
import com.dallarex.customer.base.BaseActivity;
import com.dallarex.customer.connection.SocketDataHandler;
import com.dallarex.customer.connection.SocketManager;
import com.dallarex.customer.interfaces.OnUpdateAddressListener;
import com.dallarex.customer.model.Address;
import com.dallarex.customer.model.CustomerUpdates;
import com.dallarex.customer.model.PubNubType;
import com.dallarex.customer.utility.GeoCoderTask;
import com.dallarex.customer.utility.SessionManager;
import com.dallarex.customer.utility.Utility;
import com.dallarex.customer.utility.Variableconstant;

import java.util.ArrayList;

public class SelectAddressActivity extends BaseActivity implements GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveStartedListener, UISocketDataListener, OnUpdateAddressListener {
    TextView butnconfirm;
    Context mcontext;
    private GoogleMap mMap;
    /**
     * Holds the coordinates that confirm returns; a new Location starts at latitude and longitude
     * 0, so the request sent from onCreate uses those values until the camera first stops.
     */
    Location location = new Location("OLD");
    String TAG = "CurrentLocation";
    /**
     * Null from the start of a camera move until onAddressUpdated delivers the geocode for the new
     * center.
     */
    Address fullAddress = new Address();
    private ImageView search_location;
    FrameLayout fframelayt;
    TextView actionbartext;
    /**
     * Set in onCreate and cleared by initMapandAddress, so the first-fix geocode runs once per
     * activity instance.
     */
    private boolean isFirstTime = false;
    /**
     * Replaced by each "UpdateCustomer" reply; it stays empty until the first reply, so confirm
     * shows the unavailable dialog until then.
     */
    ArrayList<PubNubType> availableServiceTypes = new ArrayList<>();
    TextView addresstxt;
    Gson gson;
    TextView tvplace;
    SessionManager spotasManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.current_location);
        overridePendingTransition(R.anim.side_slide_out, R.anim.side_slide_in);
        gson = new Gson();
        isFirstTime = true;
        spotasManager = new SessionManager(this);
        butnconfirm = (TextView) findViewById(R.id.butnconfirm);
        tvplace = (TextView) findViewById(R.id.tvplace);
        search_location = (ImageView) findViewById(R.id.search_location);
        addresstxt = (TextView) findViewById(R.id.addresstxt);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationIcon(R.drawable.login_back_icon_off);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        fframelayt = (FrameLayout) findViewById(R.id.fframelayt);
        fframelayt.setVisibility(View.VISIBLE);
        actionbartext = (TextView) findViewById(R.id.toolbarhometxv);
        actionbartext.setVisibility(View.VISIBLE);
        actionbartext.setText(getResources().getString(R.string.choose_location));
        mcontext = getApplication();

        SupportMapFragment mapFragment = ((SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.googleMap));
        // Get the map's my-location button view
        View locationButton = ((View) findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("2"));
        // and reposition it
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                locationButton.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 2);
        // Pushes the my-location button down by the integer resource as a top margin and keeps 30
        // px from the right edge.
        layoutParams.setMargins(0, getResources().getInteger(R.integer.maximumheight), 30, 0);
        // The map arrives asynchronously; mMap stays null and no camera listeners exist until this
        // callback runs.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mMap = googleMap;
                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                UiSettings settings = mMap.getUiSettings();
                settings.setMyLocationButtonEnabled(true);
                mMap.setOnCameraIdleListener(SelectAddressActivity.this);
                mMap.setOnCameraMoveStartedListener(SelectAddressActivity.this);
                if (ActivityCompat.checkSelfPermission(SelectAddressActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(SelectAddressActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // Without a location permission the my-location layer and the first camera
                    // move are skipped; panning and searching still update the address.
                    return;
                }
                mMap.setMyLocationEnabled(true);
                // A zero coordinate is treated as "no saved fix", so the map opens at its default
                // view and waits for the user to pan or search.
                if (Variableconstant.lastLatitude != 0 && Variableconstant.lastLongitude != 0) {
                     initMapandAddress(Variableconstant.lastLatitude, Variableconstant.lastLongitude);
                    CameraUpdate center =
                            CameraUpdateFactory.newLatLng(new LatLng(Variableconstant.lastLatitude, Variableconstant.lastLongitude));
                    // Zoom 17 matches the zoom used for the first fix and for autocomplete
                    // results.
                    CameraUpdate zoom = CameraUpdateFactory.zoomTo(17);
                    mMap.moveCamera(center);
                    mMap.animateCamera(zoom);
                }
            }
        });
        butnconfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Service types come from the socket reply for the current location, so an empty
                // list means the chosen spot is not served.
                if (availableServiceTypes.size() > 0) {
                    if (fullAddress != null && !fullAddress.equals("")) {
                        Intent intent = new Intent();
                        // The returned Address takes its coordinates from the map center in
                        // location (as strings) and only address1 from the geocoded fullAddress.
                        Address address = new Address();
                        address.setLng(String.valueOf(location.getLongitude()));
                        address.setLat(String.valueOf(location.getLatitude()));
                        address.setAddress1(fullAddress.getAddress1());
                        intent.putExtra("address", address);
                        setResult(RESULT_OK, intent);
                        // Activity finished ok, return the data
                        finish();
                    } else {
                        Toast.makeText(SelectAddressActivity.this, getResources().getString(R.string.pleasewaitwearegettinguaaddress), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // The dialog cannot be cancelled, and its only button just dismisses it,
                    // leaving the user on the map to pick another spot.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(SelectAddressActivity.this);
                    dialog.setTitle(getResources().getString(R.string.alert));
                    dialog.setMessage(getResources().getString(R.string.wearenotavailable) + " info@example.com");
                    dialog.setCancelable(false);
                    dialog.setPositiveButton(getResources().getString(R.string.select_location), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    });
                    dialog.show();
                }

            }
        });
        search_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    AutocompleteFilter typeFilter = new AutocompleteFilter.Builder().setTypeFilter(5).build();
                    Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_OVERLAY)
                            .build(SelectAddressActivity.this);
                    // Request code 100 is matched in onActivityResult to read the chosen Place.
                    startActivityForResult(intent, 100);
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                }
            }
        });
        // Connects, registers for "UpdateCustomer" replies, then sends a first check so
        // availableServiceTypes can fill before the user confirms.
        SocketManager.getInstance().connectSocket(this);
        SocketManager.getInstance().addListener("UpdateCustomer", this);
        checkAddressValidation();
    }

    @Override
    public void onCameraIdle() {
        // Fires after every pan, zoom or animation, so address and service checks follow the final
        // camera position.
        updateLocationAddress();
    }

    @Override
    public void onCameraMoveStarted(int i) {
        // Marks the address as stale so confirm shows the wait toast until the new geocode
        // arrives.
        fullAddress = null;
    }

    private void initMapandAddress(double latitude, double longitude) {

        // Runs only on the first call; later position changes go through onCameraIdle.
        if (isFirstTime) {
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 17));
            GeoCoderTask.getAddress(SelectAddressActivity.this, SelectAddressActivity.this, latitude + "", longitude + "");
            isFirstTime = false;
        }
    }

    private void updateLocationAddress() {
        // Both corners are projected to screen pixels so the view center can be found.
        VisibleRegion visibleRegion = mMap.getProjection().getVisibleRegion();
        Point x = mMap.getProjection().toScreenLocation(visibleRegion.farRight);
        Point y = mMap.getProjection().toScreenLocation(visibleRegion.nearLeft);
        // With farRight at (1080, 0) and nearLeft at (0, 1920), the center is (540, 960), which is
        // then turned back into a LatLng.
        Point centerPoint = new Point(x.x / 2, y.y / 2);
        LatLng centerLatLng = mMap.getProjection().fromScreenLocation(centerPoint);
        double latitude = centerLatLng.latitude;
        double longitude = centerLatLng.longitude;
        // The address comes back through onAddressUpdated; location is updated right away, before
        // the geocode returns.
        GeoCoderTask.getAddress(SelectAddressActivity.this, SelectAddressActivity.this, latitude + "", longitude + "");

        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Asks the server for the service types at the new center; the reply arrives later in
        // onSocketDataReceived.
        checkAddressValidation();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Sets the text and location directly, then animates the camera; when that animation
            // ends, onCameraIdle recomputes location from the map center and geocodes again.
            if (requestCode == 100) {
                Place place = PlaceAutocomplete.getPlace(this, data);
                addresstxt.setText(place.getAddress());
                location.setLatitude(place.getLatLng().latitude);
                location.setLongitude(place.getLatLng().longitude);
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(place.getLatLng().latitude, place.getLatLng().longitude), 17));
            } else if (requestCode == 200) {
                Intent intent = new Intent();
                intent.putExtra("address", (Address) data.getParcelableExtra("address"));
                setResult(RESULT_OK, intent);
                // Activity finished ok, return the data
                finish();
            }
        } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
            // Autocomplete errors are only logged; the map and address stay as they were.
            Status status = PlaceAutocomplete.getStatus(this, data);

            Log.i(TAG, String.valueOf(status.getStatusMessage()));

        }
    }

    private void checkAddressValidation() {
        SocketDataHandler dataHandler = new SocketDataHandler(this);
        // Sends the current location's coordinates, the constant 3 and the value from
        // Utility.dateintwtfour(); only the reply to this request updates availableServiceTypes.
        SocketManager.getInstance().send("UpdateCustomer", dataHandler.prepareUpdateCustomerRequestData(location.getLatitude(), location.getLongitude(), 3, Utility.dateintwtfour()));
    }

    private void handleIncomingSocketMessages(Object data) {
        // Each reply replaces the whole list, so the latest location's answer wins.
        CustomerUpdates updates = gson.fromJson(data.toString(), CustomerUpdates.class);
        availableServiceTypes = updates.getMsg().getTypes();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the same slide transition used on entry when leaving the screen.
        overridePendingTransition(R.anim.side_slide_out, R.anim.side_slide_in);
    }

    @Override
    public void onAddressUpdated(Address address) {
        // Confirm later reads only address1 from this object.
        fullAddress = address;
        addresstxt.setText(fullAddress.getAddress1());
    }

    @Override
    public void onDestroy() {
        // The listener is removed before the disconnect, so no reply reaches this activity while
        // it is being destroyed.
        SocketManager.getInstance().removeListener(this);
        SocketManager.getInstance().disconnectSocket();
        super.onDestroy();
    }


    @Override
    public void onSocketDataReceived(String event, Object data) {
        // Only "UpdateCustomer" is handled; other events are ignored.
        switch (event) {
            case "UpdateCustomer":
                handleIncomingSocketMessages(data);
                break;
        }
    }
}
