/*
 * Callback handing over an address after it has been updated.
 */
package com.dallarex.customer.interfaces;

import com.dallarex.customer.model.Address;

public interface OnUpdateAddressListener {
    void onAddressUpdated(Address address);
}
