/*
 * Gson model of one step of a leg, mapping the JSON key polyline onto a PolylineObject.
 */
package com.dallarex.customer.model.direction;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Step {

    @Expose
    @SerializedName("polyline")
    private PolylineObject polylineObject;

    public PolylineObject getPolylineObject() {
        return polylineObject;
    }

}
