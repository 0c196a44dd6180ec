/*
 * Gson model holding a polyline's encoded points string, returned as received without decoding.
 */
package com.dallarex.customer.model.direction;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PolylineObject {


    @Expose
    @SerializedName("points")
    private String points;

    public String getPoints() {
        return points;
    }


}
