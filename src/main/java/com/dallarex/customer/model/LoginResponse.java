/*
 * Gson target for a login reply: each field takes the JSON key named in its annotation, and these
 * values sit alongside whatever GenericResponse holds. Every value arrives as a string, including
 * balance and currency, so callers parse numbers themselves. With no setters, the object is
 * read-only once deserialized.
 */
package com.dallarex.customer.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.veltenia.connection.GenericResponse;

import java.io.Serializable;

public class LoginResponse extends GenericResponse implements Serializable {

    @SerializedName("token")
    @Expose
    private String token;
    @SerializedName("fname")
    @Expose
    private String fname;
    @SerializedName("lname")
    @Expose
    private String lname;
    @SerializedName("profilePic")
    @Expose
    private String profilePic;
    /**
     * The key is "CustId" with a capital C; Gson matches keys case-sensitively, so a reply spelled
     * "custId" leaves this field null.
     */
    @SerializedName("CustId")
    @Expose
    private String CustId;
    @SerializedName("email")
    @Expose
    private String email;
    /**
     * Unlike the private fields around it, this field and balance and currency are
     * package-private, so other classes in this package can read them without the getters.
     */
    @SerializedName("stripe_pub_key")
    @Expose
    String stripe_pub_key;

    @SerializedName("chn")
    @Expose
    private String chn;

    @SerializedName("coupon")
    @Expose
    private String coupon;
    /**
     * balance keeps the raw text from the reply; nothing here converts it to a number or checks
     * its format.
     */
    @SerializedName("balance")
    @Expose
    String balance;
    @SerializedName("currency")
    @Expose
    String currency;

    public String getStripe_pub_key() {
        return stripe_pub_key;
    }

    public String getFname() {
        return fname;
    }

    public String getLname() {
        return lname;
    }

    public String getCustId() {
        return CustId;
    }

    public String getCoupon() {
        return coupon;
    }

    public String getToken() {
        return token;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public String getEmail() {
        return email;
    }

    public String getChn() {
        return chn;
    }

    public String getBalance() {
        return balance;
    }

    public String getCurrency() {
        return currency;
    }
}
