// Stand-in for Google Play services' legacy Places API (com.google.android.gms.location.places.Place).
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {
    CharSequence getName();

    CharSequence getAddress();

    LatLng getLatLng();
}
