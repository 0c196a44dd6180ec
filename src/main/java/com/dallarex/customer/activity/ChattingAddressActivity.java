/*
 * Runs a map screen in one of two modes, chosen once from the Intent. In show mode it marks the
 * given place. In pick mode it hides nothing, wires the confirm button and sends back the screen
 * centre's coordinates. In both modes the camera starts at the place at zoom 17.
 */
package com.dallarex.customer.activity;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.dallarex.customer.R;
import com.dallarex.customer.base.BaseActivity;
import com.dallarex.customer.utility.Variableconstant;

/**
 * A location in the chat. With double extras "latitude" and "longitude" it shows that place
 * with a marker. Without them the user moves the map under the centre pin and sends its centre
 * back as RESULT_OK with the same two extras.
 */
public class ChattingAddressActivity extends BaseActivity implements OnMapReadyCallback {

    /**
     * Only the presence of "latitude" is checked; "longitude" is assumed to come with it.
     */
    private boolean showPlace;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatting_address);
        getSupportActionBar().setTitle(R.string.chat_location);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        showPlace = getIntent().hasExtra("latitude");
        if (showPlace) {
            // In show mode the confirm button and the centre pin are hidden, so nothing can be
            // sent back.
            findViewById(R.id.butnconfirm).setVisibility(View.GONE);
            findViewById(R.id.midpointmarker).setVisibility(View.GONE);
        }
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.googleMap)).getMapAsync(this);
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        // In pick mode the extras are absent, so the map opens at the last known location.
        LatLng place = new LatLng(getIntent().getDoubleExtra("latitude", Variableconstant.lastLatitude),
                getIntent().getDoubleExtra("longitude", Variableconstant.lastLongitude));
        if (showPlace) {
            googleMap.addMarker(new MarkerOptions().position(place));
        } else {
            // The listener is attached only once the map is ready, so a tap before that does
            // nothing.
            findViewById(R.id.butnconfirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VisibleRegion visibleRegion = googleMap.getProjection().getVisibleRegion();
                    Point farRight = googleMap.getProjection().toScreenLocation(visibleRegion.farRight);
                    Point nearLeft = googleMap.getProjection().toScreenLocation(visibleRegion.nearLeft);
                    // This is the same screen-centre calculation used in AddressSelectActivity:
                    // (width / 2, height / 2) of the visible map.
                    LatLng centre = googleMap.getProjection().fromScreenLocation(new Point(farRight.x / 2, nearLeft.y / 2));
                    setResult(RESULT_OK, new Intent().putExtra("latitude", centre.latitude)
                            .putExtra("longitude", centre.longitude));
                    finish();
                }
            });
        }
        // The camera moves after the branch and applies to both modes.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(place, 17));
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
