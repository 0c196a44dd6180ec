/*
 * Adds the "bid" and "pid" strings of a booking reply to the fields inherited from
 * GenericResponse. Gson fills both fields, and only pid has a setter, so callers can replace that
 * one value after parsing.
 */
package com.dallarex.customer.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.veltenia.connection.GenericResponse;

import java.io.Serializable;

public class LiveBookingResponse extends GenericResponse implements Serializable {

    @SerializedName("bid")
    @Expose
    String bid;

    @SerializedName("pid")
    @Expose
    String pid;

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getBid() {
        return bid;
    }

    public String getPid() {
        return pid;
    }
}
