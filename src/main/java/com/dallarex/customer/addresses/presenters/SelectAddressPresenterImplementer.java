/*
 * Presenter for the select-address screen that links the map, the place search, the address
 * service and a socket channel. The map helpers move the camera and start reverse geocoding, whose
 * result comes back through onAddressUpdated. saveAddress posts a new address, and onApiResponse
 * forwards the results to the view by URL. updateCustomer sends an "UpdateCustomer" socket
 * message. When the reply with the same subject arrives, the list of service types in it is
 * stored, and the view then opens a bottom sheet or a no-service alert.
 */
package com.dallarex.customer.addresses.presenters;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.veltenia.connection.GenericResponse;
import com.veltenia.connection.RequestManager;
import com.veltenia.connection.UIOnResponseListener;
import com.veltenia.connection.UISocketDataListener;
import com.dallarex.customer.addresses.views.SelectAddressView;
import com.dallarex.customer.connection.RequestHandler;
import com.dallarex.customer.connection.SocketDataHandler;
import com.dallarex.customer.connection.SocketManager;
import com.dallarex.customer.interfaces.OnUpdateAddressListener;
import com.dallarex.customer.model.CustomerUpdates;
import com.dallarex.customer.model.PubNubType;
import com.dallarex.customer.model.ValidatorResponse;
import com.dallarex.customer.utility.GeoCoderTask;
import com.dallarex.customer.utility.Utility;

import java.util.ArrayList;

public class SelectAddressPresenterImplementer implements UIOnResponseListener, UISocketDataListener, OnUpdateAddressListener {

    private final SelectAddressView selectAddressView;
    private final Context context;
    private Marker marker;
    private ArrayList<PubNubType> availableServiceTypes;

    public SelectAddressPresenterImplementer(SelectAddressView selectAddressView, Context context) {
        this.selectAddressView = selectAddressView;
        this.context = context;
    }

    /**
     * Unlike the manage screen, the views are initialised before the toolbar content is set.
     */
    public void OnCreate() {
        selectAddressView.initViews();
        selectAddressView.setToolBarContent();
    }

    public void initDialogViews(BottomSheetDialog mBottomSheetDialog, Address selectedAddress) {
        selectAddressView.initDialogViews(mBottomSheetDialog, selectedAddress);
    }

    /**
     * Numbers go to the request as text; for example, a latitude of 12.5 becomes "12.5" and an
     * index of 2 becomes "2". The builder takes city, landmark, locality and then the type, an
     * order that differs from this method's parameters.
     */
    public void saveAddress(String addressType, double latitude, double longitude, String city,
                            String locality, String landmark, int addressTypeIndex) {

        RequestManager.getInstance(context).performPOSTRequest("https://api.service-app.example/api/public/AddCustomerAddress",
                new RequestHandler(context).prepareSaveNewAddress(city, landmark,
                        locality, addressType, String.valueOf(latitude), String.valueOf(longitude),
                        String.valueOf(addressTypeIndex)),
                null, this, ValidatorResponse.class);
    }

    public void initMap(GoogleMap googleMap, FragmentActivity fragmentActivity,
                        LatLng latLng) {
        // Zooms to level 17 and starts a reverse-geocode lookup. It then jumps the camera to the
        // point and animates the zoom. Any current marker is removed and none is added.
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
        GeoCoderTask.getAddress(fragmentActivity, this, latLng.latitude + "", latLng.longitude + "");

        CameraUpdate center = CameraUpdateFactory.newLatLng(latLng);
        CameraUpdate zoom = CameraUpdateFactory.zoomTo(17f);

        googleMap.moveCamera(center);
        googleMap.animateCamera(zoom);

        if (marker != null) {
            marker.remove();
        }
    }

    public void updateCustomer(double mLatitude, double mLongitude) {
        SocketDataHandler handler = new SocketDataHandler(context);
        // The reply comes back through onSocketDataReceived under the same "UpdateCustomer"
        // subject, and it drives the bottom-sheet-or-alert choice in handleIncomingSocketMessages.
        SocketManager.getInstance().send("UpdateCustomer", handler.prepareUpdateCustomerRequestData(mLatitude,
                mLongitude, 3, Utility.dateintwtfour()));

    }

    public void onSearchClicked() {
        try {

            // The autocomplete screen can only be started from an Activity, so any other kind of
            // context does nothing. The chosen place returns to that Activity's onActivityResult
            // with request code 99.
            if (context instanceof Activity) {
                Intent intent = new PlaceAutocomplete
                        .IntentBuilder(PlaceAutocomplete.MODE_OVERLAY)
                        .build((Activity) context);

                ((Activity) context).startActivityForResult(intent, 99);
            }
        } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException
                | ActivityNotFoundException e) {
            // If Play services is unavailable or needs repair, the exception is only printed, and
            // the user sees no change.
            e.printStackTrace();
        }
    }

    @Override
    public void onApiResponse(String url, GenericResponse response) {
        ValidatorResponse validatorResponse = (ValidatorResponse) response;

        switch (url) {
            case "https://api.service-app.example/api/public/GetCustomerAddress":
                selectAddressView.callResponseMethod(validatorResponse);
                break;
            case "https://api.service-app.example/api/public/AddCustomerAddress":
                // An add-address response reaches the view only when its error number is the
                // string "111". Any other result produces no view call.
                if (validatorResponse.getErrorNumber().equals("111")) {
                    selectAddressView.callResponseMethod(validatorResponse);
                }
                break;
            case "https://api.service-app.example/api/public/DeleteCustomerAddress":
                selectAddressView.callResponseMethod(validatorResponse);
                break;
        }
    }

    @Override
    public void onApiError(String url, GenericResponse response) {

    }

    /**
     * Only moves the camera; no marker is placed and no geocoding is started for the chosen place.
     */
    public void showPlaceOnMap(Place place, GoogleMap mGoogleMap) {
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(place.getLatLng(), 17));
    }

    @Override
    public void onSocketDataReceived(String subject, Object objectsData) {
        // Subjects other than "UpdateCustomer" are ignored.
        switch (subject) {
            case "UpdateCustomer":
                handleIncomingSocketMessages(objectsData);
                break;
        }
    }

    @Override
    public void onAddressUpdated(com.dallarex.customer.model.Address address) {
        selectAddressView.updateAddress(address);
    }

    public void handleIncomingSocketMessages(Object objectsData){
        // The socket payload is turned back into text and parsed as JSON into CustomerUpdates. Its
        // list of types replaces the stored field, and the choice below depends only on whether
        // that list has any entries.
        availableServiceTypes = new Gson().fromJson(objectsData.toString(), CustomerUpdates.class).getMsg().getTypes();

        if (availableServiceTypes.size() > 0) {
            selectAddressView.openBottomSheetDialog();
        }else {
            selectAddressView.showNoServiceAlert();
        }
    }
}
