package com.dallarex.customer.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.veltenia.connection.GenericResponse;

import java.io.Serializable;
import java.util.ArrayList;

public class CancelDataResponse extends GenericResponse implements Serializable {

    /**
     * The JSON key "data" holds the reason list; the getter name getGetdata follows the field
     * name.
     */
    @Expose
    @SerializedName("data")
    private ArrayList<CancellationReason> getdata;

    public ArrayList<CancellationReason> getGetdata() {
        return getdata;
    }
}
