/*
 * Gson model for one entry of the "blocks" array in HomeResponse, with a title, a type string, its
 * list of Items and two alternative ids.
 */
package com.dallarex.customer.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Category implements Serializable {

    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("type")
    @Expose
    private String type;

    @SerializedName("items")
    @Expose
    ArrayList<Items> itemsArrayList;

    @SerializedName("category_id")
    @Expose
    private String categoryId;

    @SerializedName("company_id")
    @Expose
    private String companyId;

    public String getCompanyId() {
        return companyId;
    }

    /**
     * Falls back to companyId when category_id is null or empty, so a block keyed only by company
     * still yields an id: categoryId "5" gives "5", null categoryId with companyId "12" gives
     * "12", and both missing gives null.
     */
    public String getCategoryId() {
        return categoryId != null && !categoryId.isEmpty() ? categoryId : companyId;
    }

    public ArrayList<Items> getItemsArrayList() {
        return itemsArrayList;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }
}
