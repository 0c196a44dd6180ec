/*
 * Shows the customer's saved addresses, fetched from the server each time the fragment resumes,
 * and lets the user delete one after a confirmation dialog. When the "launch_mode" argument is
 * "select_address", it also works as a picker. A place-autocomplete search, a tap on a list row,
 * or an address returned from the map screen (request code 200) is put in a result Intent under
 * "result", and the host activity finishes. Fetch and delete replies go through one handler, which
 * clears addressesList, refills it from the reply and notifies the adapter. onCreate must read the
 * mode before onCreateView builds the views, because the layout depends on it.
 */
package com.dallarex.customer;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceSelectionListener;
import com.google.android.gms.location.places.ui.SupportPlaceAutocompleteFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.veltenia.connection.GenericResponse;
import com.veltenia.connection.RequestManager;
import com.veltenia.connection.UIOnResponseListener;
import com.dallarex.customer.adapter.AddressesAdapter;
import com.dallarex.customer.connection.RequestHandler;
import com.dallarex.customer.model.Address;
import com.dallarex.customer.model.ValidatorResponse;
import com.dallarex.customer.utility.SessionManager;
import com.dallarex.customer.utility.Variableconstant;

import java.util.ArrayList;

public class AddressFragment extends Fragment implements AdapterView.OnItemClickListener, PlaceSelectionListener, UIOnResponseListener {
    TextView addaddress;
    ListView addresslist;
    SessionManager manager;
    AddressesAdapter addressesAdapter;
    TextView noadressadded;
    ImageView tolbarhomelogo;
    RelativeLayout imageframelayout;
    String TAG = "AddressFragment";
    private TextView tvChooseOnMap;
    /**
     * Stays empty unless the argument is given. Only "select_address" is ever compared, so any
     * other value gives the manage layout.
     */
    private String mode = "";
    /**
     * Changed only in place, by clear and addAll in callResponseMethod, and then the adapter built
     * over it is notified.
     */
    private ArrayList<Address> addressesList = new ArrayList<Address>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The "" default keeps mode non-null, so the later mode.equals calls work even when
            // the key is absent.
            mode = getArguments().getString("launch_mode", "");

        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.addresslayout, container, false);
        // initializeVariable reads mode, so onCreate must already have run. It also looks up
        // toolbar views in the host activity, which must contain those ids or the setVisibility
        // calls fail.
        initializeVariable(rootView);
        manager = new SessionManager(getActivity());
        return rootView;
    }

    private void initializeVariable(View rootView) {
        tvChooseOnMap = (TextView) rootView.findViewById(R.id.tv_choose_on_map);
        // The map picker is started for a result with code 200, which onActivityResult turns into
        // this screen's result. The add-address button below uses startActivity, so an address
        // added there shows up only through the refetch in onResume.
        tvChooseOnMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SelectAddressActivity.class);
                startActivityForResult(intent, 200);
            }
        });
        addresslist = (ListView) rootView.findViewById(R.id.addresslist);
        addaddress = (TextView) rootView.findViewById(R.id.addaddress);
        noadressadded = (TextView) rootView.findViewById(R.id.noadressadded);
        TextView pagetitle = (TextView) getActivity().findViewById(R.id.toolbarhometxv);
        TextView yurlocationtxt = (TextView) getActivity().findViewById(R.id.yourlocation);
        TextView youadddresstxt = (TextView) getActivity().findViewById(R.id.youraddress);
        TextView editaddress = (TextView) getActivity().findViewById(R.id.tveditbarhometxv);
        tolbarhomelogo = (ImageView) getActivity().findViewById(R.id.tolbarhomelogo);
        imageframelayout = (RelativeLayout) getActivity().findViewById(R.id.imageframelayout);

        // Hides the host activity's toolbar pieces that don't apply here and shows the plain page
        // title in their place.
        imageframelayout.setVisibility(View.GONE);
        pagetitle.setVisibility(View.VISIBLE);

        pagetitle.setText(getString(mode.equals("select_address") ? R.string.search_location : R.string.manageaddress));

        tolbarhomelogo.setVisibility(View.GONE);
        editaddress.setVisibility(View.GONE);
        youadddresstxt.setVisibility(View.GONE);
        yurlocationtxt.setVisibility(View.GONE);

        addressesAdapter = new AddressesAdapter(getActivity(), addressesList, AddressFragment.this);
        addaddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SelectAddressActivity.class);
                startActivity(intent);

            }
        });

        // Select mode hides the add button and the address card, fills the places_fragment
        // container with the autocomplete widget, and makes list rows selectable.
        if (mode.equals("select_address")) {
            addaddress.setVisibility(View.GONE);
            rootView.findViewById(R.id.places_fragment).setVisibility(View.VISIBLE);
            SupportPlaceAutocompleteFragment autocompleteFragment = new SupportPlaceAutocompleteFragment();
            // Both corners are the same last-known point, so the bias box has zero size. For
            // example, a last position of 12.9, 77.6 gives bounds from (12.9, 77.6) to (12.9,
            // 77.6), which only nudges suggestions toward that spot.
            autocompleteFragment.setBoundsBias(new LatLngBounds(
                    new LatLng(Variableconstant.lastLatitude, Variableconstant.lastLongitude), new LatLng(Variableconstant.lastLatitude, Variableconstant.lastLongitude)));
            autocompleteFragment.setOnPlaceSelectedListener(this);
            getFragmentManager().beginTransaction().replace(R.id.places_fragment, autocompleteFragment).commit();
            rootView.findViewById(R.id.addresscard).setVisibility(View.GONE);
            // Row clicks are wired only in select mode, so tapping a row in manage mode returns
            // nothing.
            addresslist.setOnItemClickListener(this);
        } else {
            rootView.findViewById(R.id.places_fragment).setVisibility(View.GONE);
        }
        addresslist.setAdapter(addressesAdapter);

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only code 200 with a non-null Intent is handled. resultCode itself is not checked, and a
        // pick that returns no Intent is ignored.
        if (requestCode == 200 && data != null) {
            Address address = data.getParcelableExtra("address");
            sendAddressResult(address);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mode.equals("select_address")) {
            // The search icon belongs to the autocomplete widget placed inside this view. Its
            // views must already be attached under places_fragment here, or search is null.
            ImageView search = (ImageView) getView().findViewById(R.id.place_autocomplete_search_button);
            search.setImageResource(R.drawable.home_search_icon_off);

        }
        // Runs on every resume, so the list also catches addresses added on other screens.
        callGetAddress();
    }

    private void callGetAddress() {
        // The reply arrives in onApiResponse because this fragment is passed as the listener.
        RequestManager.getInstance(getActivity()).performPOSTRequest("https://api.bookings.example/api/public/GetCustomerAddress",
                new RequestHandler(getActivity()).prepareCallGetAddressParams(), null, this, ValidatorResponse.class);
    }

    public String getMode() {
        return mode;
    }

    /**
     * positiondelete must be a valid index into addressesList, or get throws before any dialog is
     * shown.
     */
    public void deletefromdb(final int positiondelete) {
        final String addressid = addressesList.get(positiondelete).getAddressid();

        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(
                getActivity());
        alert.setTitle(getResources().getString(R.string.deleteaddress));
        alert.setMessage(getResources().getString(R.string.doyouwishtodelete));
        alert.setPositiveButton(getResources().getString(R.string.ok),
                new android.content.DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // The address is the one tapped, taken before the dialog opened, even if
                        // addressesList has been refetched since.
                        deleteAddress(addressid);
                    }
                });
        alert.setNegativeButton(getResources().getString(R.string.no),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        dialog.cancel();
                    }
                });

        alert.show();

    }

    /**
     * No refetch follows a delete. The list shown afterwards is whatever getAddlist holds in the
     * delete reply, handled exactly like a fetch.
     */
    private void deleteAddress(String addressid) {
        RequestManager.getInstance(getActivity()).performPOSTRequest("https://api.bookings.example/api/public/DeleteCustomerAddress",
                new RequestHandler(getActivity()).prepareDeleteAddressParams(addressid), null, this, ValidatorResponse.class);

    }


    @Override
    public void onApiResponse(String url, GenericResponse response) {
        ValidatorResponse responseObj = (ValidatorResponse) response;
        // Replies from any other URL are ignored.
        switch (url) {
            case "https://api.bookings.example/api/public/GetCustomerAddress":
            case "https://api.bookings.example/api/public/DeleteCustomerAddress":
                callResponseMethod(responseObj);
                break;
        }

    }

    private void callResponseMethod(ValidatorResponse responseObj) {
        // Only error numbers "112" and "113" update the screen. Any other code, or none, leaves
        // the list and the empty label as they were. For those two codes, getAddlist must not be
        // null, or size() throws.
        if (responseObj.getErrorNumber() != null && (responseObj.getErrorNumber().equals("112") || responseObj.getErrorNumber().equals("113"))) {
            // Clearing first makes each reply replace the list rather than append to it. For
            // example, three rows shown and a reply of two leaves two rows, and a reply of zero
            // leaves none plus the "no address" label.
            addressesList.clear();
            if (responseObj.getAddlist().size() > 0) {
                noadressadded.setVisibility(View.GONE);
                addressesList.addAll(responseObj.getAddlist());
                addressesAdapter.notifyDataSetChanged();
            } else {
                noadressadded.setVisibility(View.VISIBLE);
                addressesAdapter.notifyDataSetChanged();
            }

        }

    }

    /**
     * Errors change nothing, so the list keeps its last successful contents.
     */
    @Override
    public void onApiError(String url, GenericResponse error) {

    }

    /**
     * Shared by the map result, autocomplete and row taps. Because tvChooseOnMap is wired in both
     * modes, a map pick ends the host activity in manage mode too.
     */
    private void sendAddressResult(Address address) {
        Intent data = new Intent();
        data.putExtra("result", address);
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

    @Override
    public void onPlaceSelected(Place place) {
        Address autoAddress = new Address();
        // Joins name and full address. For example, "Central Station" and "1 Main St, City" become
        // "Central Station, 1 Main St, City". Only the text and the coordinates (as strings) are
        // set, and no address id.
        autoAddress.setAddress1(place.getName() + ", " + place.getAddress().toString());
        autoAddress.setLat(String.valueOf(place.getLatLng().latitude));
        autoAddress.setLng(String.valueOf(place.getLatLng().longitude));
        sendAddressResult(autoAddress);
    }

    @Override
    public void onError(Status status) {
        // Only logs the failure; the picker stays open, and the user can search again.
        Log.e("error get address", String.valueOf(status.getStatusMessage()));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes addressesList directly, since the list view has no header rows added.
        Address address = addressesList.get(position);
        sendAddressResult(address);
    }
}
