/*
 * Gson model whose "msg" key holds a nested object parsed into SocketMessage rather than a plain
 * string.
 */
package com.dallarex.customer.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CustomerUpdates implements Serializable {

    @Expose
    @SerializedName("msg")
    private SocketMessage msg;

    public SocketMessage getMsg() {
        return msg;
    }
}
