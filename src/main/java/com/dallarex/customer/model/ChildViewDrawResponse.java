/*
 * Gson model adding a link string and a tag string to GenericResponse, both exposed through plain
 * getters and left null when their keys are missing from the JSON.
 */
package com.dallarex.customer.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.veltenia.connection.GenericResponse;

import java.io.Serializable;

public class ChildViewDrawResponse extends GenericResponse implements Serializable {
    @Expose
    @SerializedName("link")
    String link;

    @Expose
    @SerializedName("tag")
    String tag;

    public String getTag() {
        return tag;
    }

    public String getLink() {
        return link;
    }
}
