package com.dallarex.customer.addresses.views;

import android.view.View;

import com.dallarex.customer.model.Address;
import com.dallarex.customer.model.ValidatorResponse;

/**
 * The manage-addresses screen as ManageAddressesPresenterImplementer drives it.
 */
public interface ManageAddressesView {

    void setToolBarContent();

    void initViews(View view);

    void onAddButtonClick();

    /**
     * Called once the user has confirmed deleting the address at this list position.
     */
    void deleteSelectedAddress(int position);

    void initAddressPopup(Address address);

    void onAddressSelected(Address address);

    /**
     * Receives the geocoded address of a point shown on a map.
     */
    void updateAddress(Address address);

    /**
     * Receives the GetCustomerAddress and DeleteCustomerAddress replies.
     */
    void callResponseMethod(ValidatorResponse response);
}
