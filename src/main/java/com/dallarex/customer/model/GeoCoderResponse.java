/*
 * Gson model for a geocoding reply whose "results" array is parsed into a list of Result; the
 * explicit null start value is also what remains when the key is missing.
 */
package com.dallarex.customer.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.veltenia.connection.GenericResponse;

import java.util.List;

public class GeoCoderResponse extends GenericResponse {

    @SerializedName("results")
    @Expose
    private List<Result> results = null;

    public List<Result> getResults() {
        return results;
    }
}
