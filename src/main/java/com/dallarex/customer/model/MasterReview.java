package com.dallarex.customer.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One review of a provider (getMasterDetails "reviews"). rating is text such as "4.5"; patPic is
 * the reviewer's picture URL or "".
 */
public class MasterReview implements Serializable {

    @SerializedName("by")
    @Expose
    private String by;

    @SerializedName("review")
    @Expose
    private String review;

    @SerializedName("rating")
    @Expose
    private String rating;

    @SerializedName("patPic")
    @Expose
    private String patPic;

    public String getBy() {
        return by;
    }

    public String getReview() {
        return review;
    }

    public String getRating() {
        return rating;
    }

    public String getPatPic() {
        return patPic;
    }
}
