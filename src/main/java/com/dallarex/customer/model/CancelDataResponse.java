/*
 * Gson model for the reply listing cancellation reasons, each an id and message pair from
 * CancellationReason, on top of what GenericResponse carries.
 */
package com.dallarex.customer.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.veltenia.connection.GenericResponse;

import java.io.Serializable;
import java.util.ArrayList;

public class CancelDataResponse extends GenericResponse implements Serializable {

    /**
     * The JSON key "data" holds the reason list.
     */
    @Expose
    @SerializedName("data")
    private ArrayList<CancellationReason> reasons;

    /**
     * Returns null, not an empty list, when the reply has no "data" key.
     */
    public ArrayList<CancellationReason> getReasons() {
        return reasons;
    }
}
