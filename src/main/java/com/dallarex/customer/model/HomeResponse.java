/*
 * Gson model for a reply bundling a currency string, a credit-card int, banner images, category
 * blocks, bookings not yet reviewed and a balance string. Category blocks arrive under "blocks"
 * and each becomes a Category, while the unreviewed bookings reuse BookingStatusResponse. Every
 * list is null when its key is absent.
 */
package com.dallarex.customer.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.veltenia.connection.GenericResponse;

import java.io.Serializable;
import java.util.ArrayList;

public class HomeResponse extends GenericResponse implements Serializable {
    @SerializedName("currency")
    @Expose
    private String currency;

    @SerializedName("enableCreditCard")
    @Expose
    private int enableCreditCard;

    @SerializedName("banners")
    @Expose
    ArrayList<BannerImage> bannerImages;

    @SerializedName("blocks")
    @Expose
    private ArrayList<Category> categories;

    @SerializedName("NotReviewedAppts")
    @Expose
    ArrayList<BookingStatusResponse> NotReviewedAppts;


    @SerializedName("balance")
    @Expose
    private String balance;

    /**
     * Returns the raw int despite the "is" prefix, so callers compare it themselves; a missing key
     * yields 0.
     */
    public int isEnableCreditCard() {
        return enableCreditCard;
    }

    public ArrayList<BookingStatusResponse> getNotReviewedAppts() {
        return NotReviewedAppts;
    }

    public String getBalance() {
        return balance;
    }

    public String getCurrency() {
        return currency;
    }

    public ArrayList<BannerImage> getBannerImages() {
        return bannerImages;
    }

    public ArrayList<Category> getCategories() {
        return categories;
    }

}
