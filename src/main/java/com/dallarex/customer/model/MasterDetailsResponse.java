/*
 * Gson target for a detail reply about one person: profile strings plus three lists, which Gson
 * fills element by element as strings, MasterReview items and MasterSlotes items. The getters
 * return the live ArrayList instances, so a caller that edits a returned list changes this object.
 * A key missing from the JSON leaves its field null, and that includes the lists.
 */
package com.dallarex.customer.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.veltenia.connection.GenericResponse;

import java.io.Serializable;
import java.util.ArrayList;

public class MasterDetailsResponse extends GenericResponse implements Serializable {

    /**
     * Keys here use lower camel case such as "fName" and "pPic", while LoginResponse reads
     * "fname"; each class's keys are independent.
     */
    @SerializedName("fName")
    @Expose
    String fName;

    @SerializedName("lName")
    @Expose
    String lName;

    @SerializedName("about")
    @Expose
    String about;

    @SerializedName("pPic")
    @Expose
    String pPic;

    /**
     * rating arrives as a string, so callers must parse it before any numeric use.
     */
    @SerializedName("rating")
    @Expose
    String rating;

    @SerializedName("expertise")
    @Expose
    String expertise;

    @SerializedName("job_images")
    @Expose
    ArrayList<String> job_images;

    @SerializedName("reviews")
    @Expose
    ArrayList<MasterReview> reviews;

    @SerializedName("slots")
    @Expose
    ArrayList<MasterSlotes> slots;

    public ArrayList<String> getJob_images() {
        return job_images;
    }

    public String getfName() {
        return fName;
    }

    public String getlName() {
        return lName;
    }

    public String getpPic() {
        return pPic;
    }

    public String getAbout() {
        return about;
    }

    public String getExpertise() {
        return expertise;
    }

    public String getRating() {
        return rating;
    }

    public ArrayList<MasterReview> getReviews() {
        return reviews;
    }

    public ArrayList<MasterSlotes> getSlots() {
        return slots;
    }
}
