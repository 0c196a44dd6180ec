/*
 * Holds one invoice line as Gson reads it from JSON: the keys "sname" and "sprice" fill two string
 * fields, which callers can only read through getters.
 */
package com.dallarex.customer.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class InvoiceService implements Serializable {
    @SerializedName("sname")
    @Expose
    String sname;

    @SerializedName("sprice")
    @Expose
    String sprice;

    public String getSname() {
        return sname;
    }

    public String getSprice() {
        return sprice;
    }
}
