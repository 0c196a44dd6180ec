/*
 * Gson model of one leg of a directions route. Only its list of steps is readable, while the
 * traffic and waypoint lists are parsed but kept private.
 */
package com.dallarex.customer.model.direction;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Leg {


    /**
     * Starts as null, so a leg with no steps key yields null rather than an empty list.
     */
    @Expose
    @SerializedName("steps")
    private List<Step> steps = null;
    @Expose
    @SerializedName("traffic_speed_entry")
    private List<Object> trafficSpeedEntry = null;
    @Expose
    @SerializedName("via_waypoint")
    private List<Object> viaWaypoint = null;



    public List<Step> getSteps() {
        return steps;
    }


}
