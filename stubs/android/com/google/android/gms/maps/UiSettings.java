// Stand-in for Google Play services' maps (com.google.android.gms.maps.UiSettings): plain state.
package com.google.android.gms.maps;

public final class UiSettings {
    /**
     * Stored only here: unlike the real map, no control appears or hides.
     */
    private boolean myLocationButtonEnabled = true;
    private boolean compassEnabled = true;
    private boolean mapToolbarEnabled = true;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }
}
