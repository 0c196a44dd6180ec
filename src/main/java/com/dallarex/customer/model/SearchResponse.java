/*
 * Gson target for a search reply, adding covered_area as a string and results as a list of
 * SearchResult items to GenericResponse; the list stays null when the key is missing.
 */
package com.dallarex.customer.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.veltenia.connection.GenericResponse;

import java.util.List;

public class SearchResponse extends GenericResponse {

    @SerializedName("covered_area")
    @Expose
    private String coveredArea;
    @SerializedName("results")
    @Expose
    private List<SearchResult> results = null;

    public String getCoveredArea() {
        return coveredArea;
    }

    public List<SearchResult> getResults() {
        return results;
    }
}
