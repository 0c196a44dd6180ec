/*
 * Gson model of one directions route. Legs have a getter, while warnings and waypoint order are
 * parsed into untyped private lists.
 */
package com.dallarex.customer.model.direction;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Route {




    @Expose
    @SerializedName("legs")
    private List<Leg> legs = null;
    @Expose
    @SerializedName("warnings")
    private List<Object> warnings = null;
    @Expose
    @SerializedName("waypoint_order")
    private List<Object> waypointOrder = null;


    public List<Leg> getLegs() {
        return legs;
    }


    }
