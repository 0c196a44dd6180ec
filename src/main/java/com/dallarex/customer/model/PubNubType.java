/*
 * Gson target for one item of SocketMessage's types list; every value here stays a string,
 * including can_fees and price_min.
 */
package com.dallarex.customer.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PubNubType implements Serializable {

    @Expose
    @SerializedName("type_id")
    String type_id;

    /**
     * The key "can_fees" maps to cancellationFees and "require_job_details" maps to
     * requiredJobDetails; the other fields keep their JSON names.
     */
    @Expose
    @SerializedName("can_fees")
    String cancellationFees;

    @Expose
    @SerializedName("price_min")
    String price_min;

    @Expose
    @SerializedName("ftype")
    String ftype;

    /**
     * This value is read as a string, not a boolean, so callers compare its text.
     */
    @Expose
    @SerializedName("require_job_details")
    String requiredJobDetails;

    public String getRequiredJobDetails() {
        return requiredJobDetails;
    }

    public String getType_id() {
        return type_id;
    }

    public String getFtype() {
        return ftype;
    }

    public String getCancellationFees() {
        return cancellationFees;
    }

    public String getPrice_min() {
        return price_min;
    }
}
