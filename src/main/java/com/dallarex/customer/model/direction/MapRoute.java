/*
 * Top-level Gson model of a directions reply: a status string plus routes, each holding legs, then
 * steps, then an encoded polyline.
 */
package com.dallarex.customer.model.direction;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.veltenia.connection.GenericResponse;

import java.util.List;

public class MapRoute extends GenericResponse {


    @Expose
    @SerializedName("status")
    private String status;

    /**
     * Null when the reply has no routes key; the getter returns this same list.
     */
    @Expose
    @SerializedName("routes")
    private List<Route> routes = null;


    public List<Route> getRoutes() {
        return routes;
    }

    public String getStatus() {
        return status;
    }





}
