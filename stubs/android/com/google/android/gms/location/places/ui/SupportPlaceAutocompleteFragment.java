// Stand-in for Google Play services' legacy Places API
// (com.google.android.gms.location.places.ui.SupportPlaceAutocompleteFragment): a support Fragment
// showing the search row (its search button keeps the library's id
// place_autocomplete_search_button, which the app looks up). The search itself runs in the Play
// services app, which is not here, so no place is ever selected through it.
package com.google.android.gms.location.places.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLngBounds;

public class SupportPlaceAutocompleteFragment extends Fragment {
    private LatLngBounds boundsBias;
    private PlaceSelectionListener listener;

    public void setBoundsBias(LatLngBounds bounds) {
        this.boundsBias = bounds;
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout row = new LinearLayout(getContext());
        ImageView search = new ImageView(getContext());
        search.setId(getResources().getIdentifier("place_autocomplete_search_button", "id", getContext().getPackageName()));
        row.addView(search);
        TextView input = new TextView(getContext());
        input.setHint(android.R.string.search_go);
        row.addView(input);
        return row;
    }
}
