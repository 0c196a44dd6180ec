/*
 * Gson model for one address component, holding its list of type strings and its short name, of
 * which only the short name has a getter.
 */
package com.dallarex.customer.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AddressComponent {

    @SerializedName("types")
    @Expose
    private List<String> types = null;
    @SerializedName("short_name")
    @Expose
    private String shortName;

    public String getShortName() {
        return shortName;
    }

}
