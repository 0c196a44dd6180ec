/*
 * Gson base model that maps the errNum, errFlag and errMsg keys into fields that subclasses
 * inherit. ResponseHandler treats a response as successful only when the flag equals "0", so a
 * missing key, which keeps the empty default, counts as an error.
 */
package com.veltenia.connection;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Default generic response to extend your response model from
 *
 */
public class GenericResponse implements Serializable {

    @SerializedName("errNum")
    @Expose
    private String errorNumber = "";

    @SerializedName("errFlag")
    @Expose
    private String errorFlag = "";

    @SerializedName("errMsg")
    @Expose
    private String errorMessage = "";

    public String getErrorNumber() {
        return errorNumber;
    }

    public String getErrorFlag() {
        return errorFlag;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
