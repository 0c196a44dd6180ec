/*
 * Picks the point between two coordinates for a given animation fraction; Linear blends latitude
 * and longitude in a straight line, so fraction 0.5 from (0,0) to (10,20) gives (5,10).
 */
package com.dallarex.customer.view;

import com.google.android.gms.maps.model.LatLng;

public interface LatLngInterpolator{
    LatLng interpolate(float fraction, LatLng a, LatLng b);

    class Linear implements LatLngInterpolator {


        @Override
        public LatLng interpolate(float fraction, LatLng a, LatLng b) {
            double lat = (b.latitude - a.latitude) * fraction + a.latitude;
            double lng = (b.longitude - a.longitude) * fraction + a.longitude;
            return new LatLng(lat, lng);
        }



    }
}
