/*
 * Gson target for one entry of a ProvidersCategory list, with each field filled as a string from
 * the JSON key of the same name.
 */
package com.dallarex.customer.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Provider implements Serializable {

    @SerializedName("i")
    @Expose
    String i;
    @SerializedName("n")
    @Expose
    String n;
    @SerializedName("d")
    @Expose
    String d;


    @SerializedName("rat")
    @Expose
    String rat;

    @SerializedName("amt")
    @Expose
    String amt;
    /**
     * lt and lg are strings here, while TrackLive maps the same keys to doubles; the two classes
     * parse them independently.
     */
    @SerializedName("lt")
    @Expose
    String lt;

    @SerializedName("lg")
    @Expose
    String lg;

    @SerializedName("pid")
    @Expose
    String pid;

    /**
     * pid and amt are the only fields with setters, so callers can fill or replace them after
     * parsing; the rest stay as Gson set them.
     */
    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setAmt(String amt) {
        this.amt = amt;
    }

    public String getAmt() {
        return amt;
    }

    public String getLt() {
        return lt;
    }

    public String getLg() {
        return lg;
    }

    public String getI() {
        return i;
    }

    public String getN() {
        return n;
    }

    public String getPid() {
        return pid;
    }

    public String getRat() {
        return rat;
    }

    public String getD() {
        return d;
    }
}
