/*
 * Shows the saved addresses in a horizontal list that the presenter fills and refreshes. Each
 * reply that carries an address list replaces the shared addresses list in place, and the adapter
 * is then notified. Adding an address opens AddressSelectActivity through the host activity with
 * request code 99. The host forwards the result, and a RESULT_OK triggers a fresh fetch. Card
 * taps, deletes and popups go through the presenter, which calls back into this view.
 */
package com.dallarex.customer.addresses.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallarex.customer.R;
import com.dallarex.customer.activity.AddressSelectActivity;
import com.dallarex.customer.addresses.adapters.AddressAdapter;
import com.dallarex.customer.addresses.interfaces.OnAddressDeleteListener;
import com.dallarex.customer.addresses.interfaces.OnAddressItemClickListener;
import com.dallarex.customer.addresses.presenters.ManageAddressesPresenterImplementer;
import com.dallarex.customer.model.Address;
import com.dallarex.customer.model.ValidatorResponse;

import java.util.ArrayList;

/**
 * The drawer's addresses screen: lists the customer's saved addresses, deletes one and adds one
 * picked on the map. A card tap does what the click action given to getInstance says (1 shows
 * the address, 2 returns it to the host).
 */
public class ManageAddressesFragment extends Fragment implements ManageAddressesView,
        OnAddressDeleteListener, OnAddressItemClickListener {

    /**
     * The argument key under which getInstance stores the click action and onAddressClick reads
     * it.
     */
    private static final String KEY_CLICK_ACTION = "address_click_action";

    private ManageAddressesPresenterImplementer presenter;
    /**
     * The adapter holds this same list, so it is never replaced, only cleared and refilled.
     */
    private final ArrayList<Address> addresses = new ArrayList<>();
    private AddressAdapter addressAdapter;

    /**
     * The action travels as an argument so that it survives the fragment being recreated.
     */
    public static ManageAddressesFragment getInstance(int addressClickAction) {
        ManageAddressesFragment fragment = new ManageAddressesFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_CLICK_ACTION, addressClickAction);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_manage_addresses, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter is created here, once the view exists, because presenter.onCreate receives
        // the view.
        presenter = new ManageAddressesPresenterImplementer(this, getActivity());
        presenter.onCreate(view);
        presenter.getSavedAddressesList();
    }

    @Override
    public void setToolBarContent() {
        // The toolbar views belong to MenuActivity's layout.
        getActivity().findViewById(R.id.imageframelayout).setVisibility(View.GONE);
        getActivity().findViewById(R.id.tolbarhomelogo).setVisibility(View.GONE);
        TextView toolbarTitle = getActivity().findViewById(R.id.toolbarhometxv);
        toolbarTitle.setText(getString(R.string.manageaddress));
        toolbarTitle.setVisibility(View.VISIBLE);
    }

    @Override
    public void initViews(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.rv_addresses);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        addressAdapter = new AddressAdapter(addresses, getActivity(), this, this);
        recyclerView.setAdapter(addressAdapter);
        view.findViewById(R.id.addaddress).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onAddAddressClick();
            }
        });
    }

    /**
     * Started from the host activity, which forwards its results here (MenuActivity).
     */
    @Override
    public void onAddButtonClick() {
        // Starting from the activity keeps the request code at 99; a fragment's own request would
        // carry its index. The host must pass the result back to onActivityResult.
        getActivity().startActivityForResult(new Intent(getActivity(), AddressSelectActivity.class), 99);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The new address is saved on the server by then, so the list is fetched again.
        if (requestCode == 99 && resultCode == Activity.RESULT_OK) {
            presenter.getSavedAddressesList();
        }
    }

    @Override
    public void onDelete(int position) {
        presenter.confirmDeleteAddress(position);
    }

    @Override
    public void deleteSelectedAddress(int position) {
        // The position indexes the same list the adapter shows, so it is valid only while the list
        // is unchanged since the card was drawn.
        presenter.deleteAddressAPI(addresses.get(position).getAddressid());
    }

    @Override
    public void onAddressClick(Address address) {
        // The action stored by getInstance is read at tap time.
        presenter.onAddressClicked(address, getArguments().getInt(KEY_CLICK_ACTION));
    }

    @Override
    public void initAddressPopup(Address address) {
        new AlertDialog.Builder(getActivity())
                .setTitle(address.getTag())
                .setMessage(address.getAddress1() + "\n" + address.getAddress2())
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    @Override
    public void onAddressSelected(Address address) {
        // Action 2 hands the address to the host's caller under "result" and closes the host.
        getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("result", address));
        getActivity().finish();
    }

    /**
     * This screen shows no map, so no geocoded address comes back to it.
     */
    @Override
    public void updateAddress(Address address) {
    }

    /**
     * Both the get and the delete replies carry the customer's remaining addresses.
     */
    @Override
    public void callResponseMethod(ValidatorResponse response) {
        // A reply without a list leaves the current addresses as they are.
        if (response.getAddlist() != null) {
            addresses.clear();
            addresses.addAll(response.getAddlist());
            addressAdapter.notifyDataSetChanged();
        }
    }
}
