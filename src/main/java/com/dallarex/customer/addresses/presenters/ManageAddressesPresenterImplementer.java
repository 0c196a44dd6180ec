/*
 * Presenter for the manage-addresses screen that turns view events into view calls, network
 * requests and map updates. The saved-address list and deletions go out as POST requests. Their
 * responses come back through onApiResponse, matched by URL, and reach the view as one
 * ValidatorResponse. Map helpers move the camera and start reverse geocoding with this presenter
 * as the listener, and the resulting address comes back through onAddressUpdated. The marker field
 * is shared by the map methods.
 */
package com.dallarex.customer.addresses.presenters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.veltenia.connection.GenericResponse;
import com.veltenia.connection.RequestManager;
import com.veltenia.connection.UIOnResponseListener;
import com.dallarex.customer.R;
import com.dallarex.customer.addresses.views.ManageAddressesView;
import com.dallarex.customer.connection.RequestHandler;
import com.dallarex.customer.interfaces.OnUpdateAddressListener;
import com.dallarex.customer.model.Address;
import com.dallarex.customer.model.ValidatorResponse;
import com.dallarex.customer.utility.GeoCoderTask;

public class ManageAddressesPresenterImplementer implements UIOnResponseListener, OnUpdateAddressListener {

    private ManageAddressesView manageAddressesView;
    private Context context;
    private Marker marker;

    public ManageAddressesPresenterImplementer(ManageAddressesView manageAddressesView, Context context) {
        this.manageAddressesView = manageAddressesView;
        this.context = context;
    }

    /**
     * The toolbar is set before initViews receives the root view.
     */
    public void onCreate(View view) {
        manageAddressesView.setToolBarContent();
        manageAddressesView.initViews(view);
    }

    public void onAddAddressClick() {
        manageAddressesView.onAddButtonClick();
    }

    /**
     * Zooms to level 17 and starts a reverse-geocode lookup. Its result reaches onAddressUpdated,
     * not this method. The previous marker is removed before the new one is added, so this method
     * leaves at most one marker on the map.
     */
    public void showClickedAddressOnMap(GoogleMap googleMap, FragmentActivity fragmentActivity,
                                        LatLng latLng) {

        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
        // Concatenating with an empty string turns each coordinate into text; for example, a
        // latitude of 12.5 becomes "12.5".
        GeoCoderTask.getAddress(fragmentActivity, this, latLng.latitude + "", latLng.longitude + "");

        if (marker != null) {
            marker.remove();
        }

        marker = googleMap.addMarker(new MarkerOptions()
                .position(latLng));
    }

    /**
     * Starts the same zoom and geocode lookup, then jumps the camera to the point and animates the
     * zoom. Any existing marker is removed and none is added.
     */
    public void initMap(GoogleMap googleMap, FragmentActivity fragmentActivity,
                        LatLng latLng) {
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

    public void getSavedAddressesList() {
        // The response goes to onApiResponse on this presenter with this same URL string, which is
        // how the switch there routes it.
        RequestManager.getInstance(context).performPOSTRequest("https://api.service-app.example/api/public/GetCustomerAddress",
                new RequestHandler(context).prepareCallGetAddressParams(), null, this, ValidatorResponse.class);
    }

    /**
     * The positive button hands the position back to the view's deleteSelectedAddress, and the
     * view decides what to delete. The negative button only closes the dialog.
     */
    public void confirmDeleteAddress(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.deleteaddress));
        builder.setMessage(context.getString(R.string.doyouwishtodelete));
        builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                manageAddressesView.deleteSelectedAddress(position);
            }
        });

        builder.setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                dialogInterface.cancel();
            }
        });

        builder.show();
    }

    /**
     * The request is built from the address id alone, and its response takes the same path to the
     * view as the address list.
     */
    public void deleteAddressAPI(String addressId) {
        RequestManager.getInstance(context).performPOSTRequest("https://api.service-app.example/api/public/DeleteCustomerAddress",
                new RequestHandler(context).prepareDeleteAddressParams(addressId), null,
                this, ValidatorResponse.class);
    }

    // 1 opens the address popup, 2 selects the address
    public void onAddressClicked(Address address, int addressClickAction) {
        // Action codes other than 1 and 2 are ignored.
        switch (addressClickAction) {
            case 1:
                manageAddressesView.initAddressPopup(address);
                break;
            case 2:
                manageAddressesView.onAddressSelected(address);
                break;
        }
    }

    @Override
    public void onAddressUpdated(com.dallarex.customer.model.Address address) {
        manageAddressesView.updateAddress(address);
    }

    @Override
    public void onApiResponse(String url, GenericResponse response) {
        // Both requests ask for ValidatorResponse as their response class, which is why this cast
        // holds for the URLs routed below.
        ValidatorResponse validatorResponse = (ValidatorResponse) response;

        // Both URLs go to the same view method, so that method has to tell a list response from a
        // delete response by the payload. Any other URL is ignored.
        switch (url) {
            case "https://api.service-app.example/api/public/GetCustomerAddress":
            case "https://api.service-app.example/api/public/DeleteCustomerAddress":
                manageAddressesView.callResponseMethod(validatorResponse);
                break;
        }
    }

    @Override
    public void onApiError(String url, GenericResponse response) {

    }
}
