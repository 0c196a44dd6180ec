// Stand-in for Google Play services' legacy Places API
// (com.google.android.gms.location.places.ui.PlaceAutocomplete). The search screen belongs to the
// Play services app, which is not here: the intent built names it by action, and a result given
// back to the caller is read from the extras "name", "address", "latitude", "longitude" (place)
// and "status_message" (error).
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public final class PlaceAutocomplete {
    public static final int MODE_OVERLAY = 2;
    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER + 1;

    private PlaceAutocomplete() {
    }

    public static Place getPlace(Context context, final Intent intent) {
        return new Place() {
            @Override
            public CharSequence getName() {
                return intent.getStringExtra("name");
            }

            @Override
            public CharSequence getAddress() {
                return intent.getStringExtra("address");
            }

            @Override
            public LatLng getLatLng() {
                return new LatLng(intent.getDoubleExtra("latitude", 0), intent.getDoubleExtra("longitude", 0));
            }
        };
    }

    public static Status getStatus(Context context, Intent intent) {
        return new Status(intent.getStringExtra("status_message"));
    }

    public static class IntentBuilder {
        private final int mode;

        public IntentBuilder(int mode) {
            this.mode = mode;
        }

        public Intent build(Activity activity) throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return new Intent("com.google.android.gms.location.places.ui.PICK_PLACE").putExtra("mode", mode);
        }
    }
}
