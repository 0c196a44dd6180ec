/*
 * One support entry as Gson reads it: a tag, a link and a nested childs list of
 * ChildViewDrawResponse items. getChilds returns the live list, which is null when the key is
 * absent.
 */
package com.dallarex.customer.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class SupportValues implements Serializable {

    @Expose
    @SerializedName("childs")
    ArrayList<ChildViewDrawResponse> childs;

    @Expose
    @SerializedName("tag")
    private String tag;

    @Expose
    @SerializedName("link")
    private String link;

    public String getTag() {
        return tag;
    }

    public String getLink() {
        return link;
    }

    public ArrayList<ChildViewDrawResponse> getChilds() {
        return childs;
    }
}
