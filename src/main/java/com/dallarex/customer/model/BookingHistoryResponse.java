/*
 * Gson model for a booking history reply that extends GenericResponse and splits appointments into
 * upcoming, ongoing and past lists of PastBooking, plus a balance string. Gson leaves a list null
 * when its key is missing from the JSON, so callers must null-check each list before iterating it.
 */
package com.dallarex.customer.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.veltenia.connection.GenericResponse;

import java.io.Serializable;
import java.util.ArrayList;

public class BookingHistoryResponse extends GenericResponse implements Serializable {

    @SerializedName("upcoming_appts")
    @Expose
    ArrayList<PastBooking> upComingAppts;
    @SerializedName("balance")
    @Expose
    private String balance;
    @SerializedName("past_appts")
    @Expose
    ArrayList<PastBooking> past_appts;
    @SerializedName("ongoing_appts")
    @Expose
    ArrayList<PastBooking> onGoingAppts;

    public ArrayList<PastBooking> getOnGoingAppts() {
        return onGoingAppts;
    }

    public ArrayList<PastBooking> getUpComingAppts() {
        return upComingAppts;
    }

    public String getBalance() {
        return balance;
    }

    public ArrayList<PastBooking> getPast_appts() {
        return past_appts;
    }
}
