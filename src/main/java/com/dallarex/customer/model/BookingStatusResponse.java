/*
 * Gson model for the state of one booking: appointment date, time and coordinates, the fName,
 * lName, pid, pPic and mobile strings, status and timer strings, rating, per-minute price,
 * cancellation fees and a nested FData block. Every scalar arrives as a String, including
 * coordinates, prices and timers, so callers do their own number parsing and must expect null when
 * a key is absent. HomeResponse reuses this type for its list of bookings that have not been
 * reviewed.
 */
package com.dallarex.customer.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.veltenia.connection.GenericResponse;

import java.io.Serializable;

public class BookingStatusResponse extends GenericResponse implements Serializable {

    /**
     * show_timer, timer and timer_status are three independent keys; no getter here combines them
     * or checks one against another.
     */
    @SerializedName("show_timer")
    @Expose
    private String showTimer;

    @SerializedName("apptTime")
    @Expose
    private String apptTime;

    @SerializedName("bid")
    @Expose
    private String bid;

    @SerializedName("cat_name")
    @Expose
    private String cat_name;

    @SerializedName("apptDate")
    @Expose
    private String apptDate;

    @SerializedName("fName")
    @Expose
    private String fName;

    @SerializedName("lName")
    @Expose
    private String lName;

    @SerializedName("pid")
    @Expose
    private String pid;

    @SerializedName("pPic")
    @Expose
    private String pPic;

    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("mobile")
    @Expose
    private String mobile;
    /**
     * The coordinates stay as text here; turning them into numbers is left to callers, and a
     * missing key leaves them null.
     */
    @SerializedName("apptLat")
    @Expose
    private String apptLat;
    @SerializedName("apptLong")
    @Expose
    private String apptLong;
    @SerializedName("timer")
    @Expose
    private String timer;

    @SerializedName("timer_status")
    @Expose
    private String timer_status;

    /**
     * The JSON key "rating" fills profileRating, so a search by JSON key has to go through the
     * annotation rather than the field name.
     */
    @SerializedName("rating")
    @Expose
    private String profileRating;

    /**
     * "price_min" fills pricePerMin and "can_fees" below fills cancellationFees, both as raw
     * strings with no unit conversion.
     */
    @SerializedName("price_min")
    @Expose
    private String pricePerMin;

    @SerializedName("can_fees")
    @Expose
    private String cancellationFees;

    /**
     * Nested block parsed into FData when "fdata" is present and left null otherwise.
     */
    @SerializedName("fdata")
    @Expose
    private FData fdata;


    public String getShowTimer() {
        return showTimer;
    }

    public String getApptTime() {
        return apptTime;
    }

    public String getBid() {
        return bid;
    }

    public String getCat_name() {
        return cat_name;
    }

    public String getApptDate() {
        return apptDate;
    }

    public String getfName() {
        return fName;
    }

    public String getlName() {
        return lName;
    }

    public String getPid() {
        return pid;
    }

    public String getpPic() {
        return pPic;
    }

    public String getStatus() {
        return status;
    }

    public String getMobile() {
        return mobile;
    }

    public String getApptLat() {
        return apptLat;
    }

    public String getApptLong() {
        return apptLong;
    }

    public String getTimer() {
        return timer;
    }

    public String getTimer_status() {
        return timer_status;
    }

    public String getProfileRating() {
        return profileRating;
    }

    public String getPricePerMin() {
        return pricePerMin;
    }

    public String getCancellationFees() {
        return cancellationFees;
    }

    public FData getFdata() {
        return fdata;
    }
}
