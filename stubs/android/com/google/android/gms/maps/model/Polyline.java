// Stand-in for Google Play services' maps (com.google.android.gms.maps.model.Polyline): plain
// state.
package com.google.android.gms.maps.model;

public final class Polyline {
    private final PolylineOptions options;

    /** Made by the map stand-in. */
    public Polyline(PolylineOptions options) {
        this.options = options;
    }
}
