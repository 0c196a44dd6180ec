/*
 * Gson target for a signup reply, carrying session and account strings under the same JSON keys
 * that LoginResponse uses, but without names, picture or balance. The fields are package-private
 * and exposed read-only through getters.
 */
package com.dallarex.customer.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.veltenia.connection.GenericResponse;

import java.io.Serializable;

public class SignupResponse extends GenericResponse implements Serializable {
    @SerializedName("token")
    @Expose
    String token;
    /**
     * Gson matches keys case-sensitively, so "CustId" must appear with exactly this capitalization
     * to be read.
     */
    @SerializedName("CustId")
    @Expose
    String CustId;
    @SerializedName("chn")
    @Expose
    String chn;

    @SerializedName("coupon")
    @Expose
    String coupon;

    @SerializedName("email")
    @Expose
    String email;

    /**
     * currency is kept as a string exactly as sent.
     */
    @SerializedName("currency")
    @Expose
    String currency;

    @SerializedName("stripe_pub_key")
    @Expose
    String stripe_pub_key;

    public String getStripe_pub_key() {
        return stripe_pub_key;
    }

    public String getCoupon() {
        return coupon;
    }

    public String getToken() {
        return token;
    }

    public String getEmail() {
        return email;
    }

    public String getCustId() {
        return CustId;
    }

    public String getChn() {
        return chn;
    }

    public String getCurrency() {
        return currency;
    }
}
