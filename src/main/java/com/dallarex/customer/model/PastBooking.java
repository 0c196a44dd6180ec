/*
 * Describes one past booking as Gson reads it: name and picture, appointment date, time and
 * coordinates, category, status and amount, all kept as strings. It is Serializable so it can be
 * passed whole. Only isHeader has a setter, so it is the one value callers can change after
 * parsing.
 */
package com.dallarex.customer.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PastBooking implements Serializable {

    @SerializedName("bid")
    @Expose
    String bid;
    @SerializedName("pPic")
    @Expose
    String pPic;
    @SerializedName("fname")
    @Expose
    String fname;
    @SerializedName("apntTime")
    @Expose
    String apntTime;
    @SerializedName("apntDate")
    @Expose
    String apntDate;

    /**
     * Coordinates stay strings; a caller that needs numbers must parse them and handle null when a
     * key was missing.
     */
    @SerializedName("apptLat")
    @Expose
    String apptLat;

    @SerializedName("apptLong")
    @Expose
    String apptLong;
    @SerializedName("statCode")
    @Expose
    String statCode;
    @SerializedName("cat_name")
    @Expose
    String cat_name;


    /**
     * The key "cat_id" maps to categoryId, while "cat_name" keeps its JSON name as the field name;
     * renaming a field does not change the key Gson reads, since the annotation sets it.
     */
    @SerializedName("cat_id")
    @Expose
    String categoryId;

    @SerializedName("status")
    @Expose
    String status;

    /**
     * Primitive, so a reply without "isHeader" leaves it false.
     */
    @SerializedName("isHeader")
    @Expose
    boolean isHeader;

    @SerializedName("amount")
    @Expose
    String amount;


    public String getCategoryId() {
        return categoryId;
    }

    public boolean isHeader() {
        return isHeader;
    }

    public void setHeader(boolean header) {
        isHeader = header;
    }

    public String getpPic() {
        return pPic;
    }

    public String getStatus() {
        return status;
    }

    public String getFname() {
        return fname;
    }

    public String getApntTime() {
        return apntTime;
    }

    public String getApntDate() {
        return apntDate;
    }

    public String getApptLat() {
        return apptLat;
    }

    public String getApptLong() {
        return apptLong;
    }

    public String getBid() {
        return bid;
    }

    public String getCat_name() {
        return cat_name;
    }

    public String getStatCode() {
        return statCode;
    }

    public String getAmount() {
        return amount;
    }
}
