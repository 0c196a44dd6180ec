/*
 * A partner's live position as Gson reads it, with latitude, longitude and distance parsed as
 * doubles from the keys lt, lg and d. Primitive doubles default to 0.0 when a key is missing, so a
 * missing position reads as 0,0 rather than null.
 */
package com.dallarex.customer.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TrackLive implements Serializable {

    @SerializedName("lt")
    @Expose
    private double latitude;

    @SerializedName("lg")
    @Expose
    private double longitude;

    /**
     * partnerId is the only string here, filled from "pid".
     */
    @SerializedName("pid")
    @Expose
    private String partnerId;

    @SerializedName("d")
    @Expose
    private double distance;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public double getDistance() {
        return distance;
    }
}
