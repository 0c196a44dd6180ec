/*
 * Gson model for a banner entry, where the JSON key "image" is read into the URL string returned
 * by the getter.
 */
package com.dallarex.customer.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BannerImage {
    @SerializedName("image")
    @Expose
    private String imageURL;

    public String getImageURL() {
        return imageURL;
    }
}
