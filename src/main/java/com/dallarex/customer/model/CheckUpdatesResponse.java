/*
 * Gson model for an update-check reply that adds one release-notes string to what GenericResponse
 * carries, left null when the key is absent.
 */
package com.dallarex.customer.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.veltenia.connection.GenericResponse;

import java.io.Serializable;

public class CheckUpdatesResponse extends GenericResponse implements Serializable {
    @SerializedName("release_notes")
    @Expose
    private String releaseNotes;

    public String getReleaseNotes() {
        return releaseNotes;
    }
}
