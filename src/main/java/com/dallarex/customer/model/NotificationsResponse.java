/*
 * Gson target for one page of notifications: data holds that page's Notification items, and
 * current_page and last_page give the paging position. The ints stay 0 when their keys are absent,
 * and data stays null, so callers check it before iterating.
 */
package com.dallarex.customer.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.veltenia.connection.GenericResponse;

import java.util.List;

public class NotificationsResponse extends GenericResponse {

    @SerializedName("current_page")
    @Expose
    private int currentPage;
    @SerializedName("data")
    @Expose
    private List<Notification> data = null;
    @SerializedName("last_page")
    @Expose
    private int lastPage;

    public int getCurrentPage() {
        return currentPage;
    }

    public List<Notification> getData() {
        return data;
    }

    public int getLastPage() {
        return lastPage;
    }
}
