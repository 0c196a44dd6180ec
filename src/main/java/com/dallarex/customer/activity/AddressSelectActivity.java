/*
 * Lets the user pick a location by moving the map under its centre, and geocodes the centre every
 * time the camera settles. On confirm, the geocoded address becomes chosenAddress and its
 * coordinates go to presenter.updateCustomer. The presenter drives the rest through the
 * SelectAddressView callbacks: it opens the bottom sheet or the not-covered alert, and reports the
 * save through callResponseMethod, which returns chosenAddress to the caller. The socket connects
 * and the presenter listens for "UpdateCustomer" only between onResume and onPause.
 */
package com.dallarex.customer.activity;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;
import com.dallarex.customer.R;
import com.dallarex.customer.addresses.presenters.SelectAddressPresenterImplementer;
import com.dallarex.customer.addresses.views.SelectAddressView;
import com.dallarex.customer.base.BaseActivity;
import com.dallarex.customer.connection.SocketManager;
import com.dallarex.customer.model.Address;
import com.dallarex.customer.model.ValidatorResponse;
import com.dallarex.customer.utility.GeoCoderTask;
import com.dallarex.customer.utility.Variableconstant;

import java.util.Locale;

/**
 * Picks a point on the map (the map's centre), checks over the socket that it is covered, takes
 * the address details in a bottom sheet and saves the address on the server. Returns RESULT_OK
 * with the Address under "result" (its coordinates and first line). Boolean extra
 * "is_confirmation" (opened from the booking confirmation) titles the screen as the job location.
 */
public class AddressSelectActivity extends BaseActivity implements SelectAddressView,
        OnMapReadyCallback, GoogleMap.OnCameraIdleListener {

    private SelectAddressPresenterImplementer presenter;
    private GoogleMap googleMap;
    private TextView addressTextView;
    /**
     * The geocoded address of the map's centre; null until the geocoder answers for it.
     */
    private Address pickedAddress;
    /**
     * The address whose coverage was asked for, the one the sheet saves.
     */
    private Address chosenAddress;
    /**
     * Holds the sheet so callResponseMethod can dismiss it. It is null until openBottomSheetDialog
     * has run, and each time the sheet opens a new dialog replaces it.
     */
    private BottomSheetDialog bottomSheetDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_select);
        presenter = new SelectAddressPresenterImplementer(this, this);
        presenter.OnCreate();
    }

    @Override
    public void initViews() {
        addressTextView = findViewById(R.id.addresstxt);
        findViewById(R.id.butnconfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pickedAddress is cleared on every camera idle, so confirming is refused until
                // the geocoder has answered for the current centre.
                if (pickedAddress == null) {
                    Toast.makeText(AddressSelectActivity.this, R.string.pleasewaitwearegettinguaaddress, Toast.LENGTH_SHORT).show();
                } else {
                    // The address is copied so that a later camera move, which clears
                    // pickedAddress, does not change the address the sheet edits and returns.
                    chosenAddress = pickedAddress;
                    presenter.updateCustomer(Double.parseDouble(chosenAddress.getLati()), Double.parseDouble(chosenAddress.getLongi()));
                }
            }
        });
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.googleMap)).getMapAsync(this);
    }

    @Override
    public void setToolBarContent() {
        // When the extra is absent it defaults to false, which gives the choose_location title.
        getSupportActionBar().setTitle(getIntent().getBooleanExtra("is_confirmation", false)
                ? R.string.joblocation : R.string.choose_location);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        // The idle listener is attached before initMap, so if initMap moves the camera to the last
        // known position, that settling already triggers geocoding.
        googleMap.setOnCameraIdleListener(this);
        presenter.initMap(googleMap, this, new LatLng(Variableconstant.lastLatitude, Variableconstant.lastLongitude));
    }

    /**
     * The map settled: the address of its centre is asked for again.
     */
    @Override
    public void onCameraIdle() {
        VisibleRegion visibleRegion = googleMap.getProjection().getVisibleRegion();
        Point farRight = googleMap.getProjection().toScreenLocation(visibleRegion.farRight);
        Point nearLeft = googleMap.getProjection().toScreenLocation(visibleRegion.nearLeft);
        // farRight is the top-right corner and nearLeft the bottom-left, so this point is (width /
        // 2, height / 2) in integer pixels. On a 1080 x 1920 map view that is (540, 960).
        LatLng centre = googleMap.getProjection().fromScreenLocation(new Point(farRight.x / 2, nearLeft.y / 2));
        // The field and the label are cleared first, so the previous position's address cannot be
        // confirmed while this one is being looked up.
        pickedAddress = null;
        addressTextView.setText("");
        // The coordinates are handed over as strings built by concatenation.
        GeoCoderTask.getAddress(this, presenter, centre.latitude + "", centre.longitude + "");
    }

    @Override
    public void updateAddress(Address address) {
        pickedAddress = address;
        addressTextView.setText(address.getAddress1());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause undoes these steps in reverse order: it removes the listener, then disconnects.
        SocketManager.getInstance().connectSocket(this);
        SocketManager.getInstance().addListener("UpdateCustomer", presenter);
    }

    @Override
    protected void onPause() {
        SocketManager.getInstance().removeListener(presenter);
        SocketManager.getInstance().disconnectSocket();
        super.onPause();
    }

    @Override
    public void openBottomSheetDialog() {
        // Dialogs must be built on the UI thread, and runOnUiThread makes that hold whatever
        // thread the presenter calls from.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The sheet gets a platform Address built from chosenAddress, with its first line
                // and its coordinates parsed back from strings.
                android.location.Address selectedAddress = new android.location.Address(Locale.getDefault());
                selectedAddress.setAddressLine(0, chosenAddress.getAddress1());
                selectedAddress.setLatitude(Double.parseDouble(chosenAddress.getLati()));
                selectedAddress.setLongitude(Double.parseDouble(chosenAddress.getLongi()));
                bottomSheetDialog = new BottomSheetDialog(AddressSelectActivity.this);
                // The content view has to be set before initDialogViews, because that method looks
                // up the sheet's fields with findViewById.
                bottomSheetDialog.setContentView(R.layout.activity_address_select_sheet);
                presenter.initDialogViews(bottomSheetDialog, selectedAddress);
                bottomSheetDialog.show();
            }
        });
    }

    @Override
    public void initDialogViews(BottomSheetDialog dialog, final android.location.Address selectedAddress) {
        final EditText addressEditText = dialog.findViewById(R.id.address1st);
        final EditText housenoEditText = dialog.findViewById(R.id.houseno);
        final EditText landmarkEditText = dialog.findViewById(R.id.landmark);
        final RadioGroup typeRadioGroup = dialog.findViewById(R.id.selectedtype);
        addressEditText.setText(selectedAddress.getAddressLine(0));
        dialog.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The types are 1 home, 2 work and 3 other, in the order of the radio buttons;
                // the button's text is the address's tag.
                RadioButton typeButton = typeRadioGroup.findViewById(typeRadioGroup.getCheckedRadioButtonId());
                // The edited first line is written back into chosenAddress, so the result returned
                // in callResponseMethod carries the text the user typed.
                chosenAddress.setAddress1(addressEditText.getText().toString());
                // The type is the checked button's position plus one, so the second button sends
                // 2.
                presenter.saveAddress(typeButton.getText().toString(), selectedAddress.getLatitude(),
                        selectedAddress.getLongitude(), addressEditText.getText().toString(),
                        housenoEditText.getText().toString(), landmarkEditText.getText().toString(),
                        typeRadioGroup.indexOfChild(typeButton) + 1);
            }
        });
    }

    /**
     * The address is saved: it goes back to the caller.
     */
    @Override
    public void callResponseMethod(ValidatorResponse response) {
        // Sheet opened in openBottomSheetDialog.
        bottomSheetDialog.dismiss();
        setResult(RESULT_OK, new Intent().putExtra("result", chosenAddress));
        finish();
    }

    @Override
    public void showNoServiceAlert() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(AddressSelectActivity.this)
                        .setTitle(R.string.alert)
                        .setMessage(getString(R.string.wearenotavailable) + " " + getString(R.string.contact_email))
                        .setPositiveButton(R.string.select_location, null)
                        .show();
            }
        });
    }
}
