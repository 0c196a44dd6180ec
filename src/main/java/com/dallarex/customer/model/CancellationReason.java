/*
 * Gson model for one cancellation reason, exposing a string id and its message text through
 * read-only getters.
 */
package com.dallarex.customer.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CancellationReason {
    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("msg")
    private String msg;

    public String getId() {
        return id;
    }

    public String getMsg() {
        return msg;
    }
}
