/*
 * Holds one chat message as Gson reads it, keyed by short JSON names such as "msgtype" and "dt",
 * and lets callers set most fields when building a message locally. Two getters replace nulls with
 * defaults: getDateTime falls back to Utility.date() and getUserType to "2", so neither ever
 * returns null. Unlike most of its neighbours, it implements neither Serializable nor Parcelable.
 */
package com.dallarex.customer.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dallarex.customer.utility.Utility;

public class MessageData{

    @SerializedName("payload")
    @Expose
    private String payload;
    @SerializedName("msgtype")
    @Expose
    private String messageType;
    @SerializedName("usertype")
    @Expose
    private String userType;
    @SerializedName("deliver")
    @Expose
    private String deliver;
    @SerializedName("dt")
    @Expose
    private String dateTime;
    @SerializedName("err")
    @Expose
    private String errorCode;
    @SerializedName("bid")
    @Expose
    private String bookingId;
    @SerializedName("msgid")
    @Expose
    private String messageId;

    /**
     * A primitive boolean, so a reply without the key leaves it false; it and currentDate have
     * setters, so they can be set on entries built in code.
     */
    @SerializedName("header")
    @Expose
    private boolean header;

    @SerializedName("currentDate")
    @Expose
    private String currentDate;

    public String getCurrentDate() {
        return currentDate;
    }

    public void setCurrentDate(String currentDate) {
        this.currentDate = currentDate;
    }

    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getDeliver() {
        return deliver;
    }

    public void setDeliver(String deliver) {
        this.deliver = deliver;
    }

    /**
     * Returns the parsed dt value when present; otherwise it calls Utility.date() on every read
     * without storing the result, so an unset message can report a different time on each call.
     */
    public String getDateTime() {
        if (dateTime != null)
            return dateTime;
        else
            return Utility.date();
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    /**
     * Falls back to the literal "2" when nothing was parsed or set, so setUserType(null) also
     * makes this return "2".
     */
    public String getUserType() {
        return userType != null ? userType : "2";
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    /**
     * bookingId has no setter, so its value comes only from parsed JSON.
     */
    public String getBookingId() {
        return bookingId;
    }
}
