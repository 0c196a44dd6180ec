/*
 * Callback passing a chosen provider with its distance text and list position.
 */
package com.dallarex.customer.interfaces;

import com.dallarex.customer.model.Provider;

public interface OnPartnerSelectedListener {
    void onPartnerSelected(Provider provider, String distance, int position);
}
