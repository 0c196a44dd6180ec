/*
 * Gson target for a payment setup reply: a paymentKey string, a currency string and a nested
 * BillingData object, added to GenericResponse. There are no setters, and a missing key leaves its
 * field null.
 */
package com.dallarex.customer.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.veltenia.connection.GenericResponse;

public class SDKTokenResponse extends GenericResponse {

    @SerializedName("paymentKey")
    @Expose
    private String paymentKey;

    @SerializedName("currency")
    @Expose
    private String currency;

    @SerializedName("billingData")
    @Expose
    private BillingData billingData;

    public BillingData getBillingData() {
        return billingData;
    }

    public String getPaymentKey() {
        return paymentKey;
    }

    public String getCurrency() {
        return currency;
    }
}
