package com.dallarex.customer.addresses.views;

import android.location.Address;
import android.support.design.widget.BottomSheetDialog;

import com.dallarex.customer.model.ValidatorResponse;

/**
 * The map-pick screen as SelectAddressPresenterImplementer drives it. openBottomSheetDialog and
 * showNoServiceAlert are called on the socket's thread.
 */
public interface SelectAddressView {

    void initViews();

    void setToolBarContent();

    /**
     * Fills the address details sheet for the picked point.
     */
    void initDialogViews(BottomSheetDialog bottomSheetDialog, Address selectedAddress);

    /**
     * Receives the AddCustomerAddress reply once the address is saved.
     */
    void callResponseMethod(ValidatorResponse response);

    /**
     * The picked point is covered: asks for the address details.
     */
    void openBottomSheetDialog();

    void showNoServiceAlert();

    /**
     * Receives the geocoded address of the picked point.
     */
    void updateAddress(com.dallarex.customer.model.Address address);
}
