/*
 * Callback delivering a refreshed provider list with offer, distance and SKU strings, plus the
 * listener to call when one of them is chosen.
 */
package com.dallarex.customer.interfaces;

import com.dallarex.customer.model.Provider;

import java.util.ArrayList;

public interface OnPartnersUpdatedListener {
    void onPartnersUpdated(ArrayList<Provider> providers, String profileOffer, String distance, String selectedSku, OnPartnerSelectedListener onPartnerSelectedListener);
}
