/*
 * Callback that receives the Address object of a card that was tapped.
 */
package com.dallarex.customer.addresses.interfaces;

import com.dallarex.customer.model.Address;

public interface OnAddressItemClickListener {
    void onAddressClick(Address address);
}
