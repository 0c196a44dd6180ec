/*
 * Gson target for a promo code reply, adding the "dtype" and "dis" strings to GenericResponse;
 * both remain raw strings with no setters.
 */
package com.dallarex.customer.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.veltenia.connection.GenericResponse;

import java.io.Serializable;

public class PromoCodeResponse extends GenericResponse implements Serializable {


    @SerializedName("dtype")
    @Expose
    String dtype;
    @SerializedName("dis")
    @Expose
    String dis;

    public String getDtype() {
        return dtype;
    }

    public String getDis() {
        return dis;
    }
}
