/*
 * Gson target for a profile reply, adding name, email, phone, picture and currency strings to
 * GenericResponse; each field is filled from the JSON key in its annotation and exposed only
 * through getters.
 */
package com.dallarex.customer.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.veltenia.connection.GenericResponse;

public class UserProfileResponse extends GenericResponse {

    /**
     * The key is "fName" with a capital N, as in MasterDetailsResponse but unlike the "fname" that
     * LoginResponse reads; Gson matches keys case-sensitively.
     */
    @SerializedName("fName")
    @Expose
    private String fName;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("phone")
    @Expose
    private String phone;
    @SerializedName("pPic")
    @Expose
    private String pPic;

    @SerializedName("currency")
    @Expose
    private String currency;

    public String getfName() {
        return fName;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getpPic() {
        return pPic;
    }

    public String getCurrency() {
        return currency;
    }
}
