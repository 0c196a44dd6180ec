/*
 * Gson response model for a voucher call that exposes a charged balance and a balance as plain
 * strings, exactly as received.
 */
package com.dallarex.customer.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.veltenia.connection.GenericResponse;

import java.io.Serializable;

public class VoucherResponse extends GenericResponse implements Serializable{

    /**
     * Mapped from the JSON key charged_balance, so the Java name differs from the wire name.
     */
    @Expose
    @SerializedName(value="charged_balance")
    private  String chargedBalance;

    private  String balance;

    public String getChargedBalance() {
        return chargedBalance;
    }

    public String getBalance() {
        return balance;
    }

}
