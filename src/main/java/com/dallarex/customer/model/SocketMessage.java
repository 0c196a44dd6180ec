/*
 * Gson target for a message received over a socket: a list of PubNubType entries, a list of
 * ProvidersCategory groups, an is_filtered flag and an optional TrackLive position. A key absent
 * from a given message leaves its field null, or false for isFiltered, so callers check each part
 * before use.
 */
package com.dallarex.customer.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class SocketMessage implements Serializable {

    @Expose
    @SerializedName("types")
    private ArrayList<PubNubType> types;

    @Expose
    @SerializedName("masArr")
    private ArrayList<ProvidersCategory> masArr;

    @Expose
    @SerializedName("is_filtered")
    private boolean isFiltered;

    @Expose
    @SerializedName("track")
    TrackLive track;

    public boolean isFiltered() {
        return isFiltered;
    }

    public TrackLive getTrack() {
        return track;
    }

    public ArrayList<ProvidersCategory> getMasArr() {
        return masArr;
    }

    public ArrayList<PubNubType> getTypes() {
        return types;
    }
}
