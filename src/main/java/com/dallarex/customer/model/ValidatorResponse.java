/*
 * Gson response model for a validation call that adds a list of support values and a list of
 * addresses to the shared generic response fields.
 */
package com.dallarex.customer.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.veltenia.connection.GenericResponse;

import java.io.Serializable;
import java.util.ArrayList;

public class ValidatorResponse extends GenericResponse implements Serializable{

    /**
     * Filled from the JSON key support, and stays null when the reply has no such key.
     */
    @Expose
    @SerializedName(value="support")
    ArrayList<SupportValues> support;

    public ArrayList<SupportValues> getSupport() {
        return support;
    }

    @Expose
    @SerializedName(value="addlist")
    ArrayList<Address> addlist;

    public ArrayList<Address> getAddlist() {
        return addlist;
    }
}
