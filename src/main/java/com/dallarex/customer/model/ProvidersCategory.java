/*
 * Groups a list of Provider entries under a "tid" string, as read by Gson; getMas returns the live
 * list, which is null when the key is missing.
 */
package com.dallarex.customer.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ProvidersCategory implements Serializable {

    @SerializedName("tid")
    @Expose
    String tid;

    @SerializedName("mas")
    @Expose
    ArrayList<Provider> mas;

    public String getTid() {
        return tid;
    }

    public ArrayList<Provider> getMas() {
        return mas;
    }
}
