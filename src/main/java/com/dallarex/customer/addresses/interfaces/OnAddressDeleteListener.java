/*
 * Callback that receives the adapter position of an address whose delete control was tapped.
 */
package com.dallarex.customer.addresses.interfaces;

public interface OnAddressDeleteListener {
    void onDelete(int position);
}
