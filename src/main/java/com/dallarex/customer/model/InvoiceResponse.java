/*
 * Gson model for one booking's invoice: bid, category name, date, fName, address, rating, status,
 * cancellation and dispute texts, the pPic string, a nested FData fee block and a list of
 * InvoiceService lines.
 */
package com.dallarex.customer.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.veltenia.connection.GenericResponse;

import java.io.Serializable;
import java.util.ArrayList;

public class InvoiceResponse extends GenericResponse implements Serializable {

    @Expose
    @SerializedName("bid")
    String bid;

    @Expose
    @SerializedName("cat_name")
    String cat_name;

    @Expose
    @SerializedName("apptDate")
    String apptDate;

    @Expose
    @SerializedName("fName")
    String fName;

    @Expose
    @SerializedName("addr1")
    String addr1;
    /**
     * The JSON key "rating" lands in partnerRating.
     */
    @Expose
    @SerializedName("rating")
    String partnerRating;
    @Expose
    @SerializedName("status")
    String status;
    @SerializedName("cancel_reason")
    String sCancelReason;
    @SerializedName("dispute_msg")
    String sComplaintMsg;
    @SerializedName("dispute_mngt_msg")
    String sAdminReply;


    @Expose
    @SerializedName("fdata")
    FData fdata;

    /**
     * One InvoiceService per billed service line; null when the key is absent.
     */
    @Expose
    @SerializedName("services")
    ArrayList<InvoiceService> services;


    @Expose
    @SerializedName("pPic")
    String pPic;

    public String getsCancelReason() {
        return sCancelReason;
    }

    public String getpPic() {
        return pPic;
    }

    public ArrayList<InvoiceService> getServices() {
        return services;
    }

    public FData getFdata() {
        return fdata;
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

    public String getAddr1() {
        return addr1;
    }

    public String getPartnerRating() {
        return partnerRating;
    }

    public String getStatus() {
        return status;
    }

    public String getsComplaintMsg() {
        return sComplaintMsg;
    }

    public String getsAdminReply() {
        return sAdminReply;
    }
}
