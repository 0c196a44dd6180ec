/*
 * Holds one slot as three strings, the id sid and its from and to bounds, filled by Gson and read
 * only through getters; the bounds stay unparsed text.
 */
package com.dallarex.customer.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One free time slot of a provider (getMasterDetails "slots").
 */
public class MasterSlotes implements Serializable {

    @SerializedName("sid")
    @Expose
    private String sid;

    @SerializedName("from")
    @Expose
    private String from;

    @SerializedName("to")
    @Expose
    private String to;

    public String getSid() {
        return sid;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }
}
