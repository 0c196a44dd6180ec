/*
 * Represents one sub-service with an id, name, prices, icon, description and a selection flag;
 * Gson fills it from JSON, and it can also move through Android Parcels or Java serialization.
 * writeToParcel and the Parcel constructor handle the same nine fields in the same order, with
 * serviceFlag stored as one byte, so a field added to one must be added to the other at the same
 * position. Only id, name, fixed price and the flag have setters; the other fields change only
 * through parsing or unparcelling.
 */
package com.dallarex.customer.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SubService implements Parcelable, Serializable {

    @SerializedName("sid")
    @Expose
    private String serviceID;

    @SerializedName("sname")
    @Expose
    private String serviceName;

    /**
     * Gson takes this value from "sprice", or from "fixed_price" when that key is used instead; if
     * both keys appear, the last one in the JSON wins.
     */
    @SerializedName(value = "sprice", alternate = "fixed_price")
    @Expose
    private String fixedPrice;
    @SerializedName("icon")
    @Expose
    private String serviceImage;

    /**
     * Primitive, so it is false unless the reply or setServiceFlag sets it.
     */
    @SerializedName("serviceFlag")
    @Expose
    private boolean serviceFlag;


    @SerializedName("price_before_discount")
    @Expose
    private String priceBeforeDiscount;

    @SerializedName("from_price")
    @Expose
    private String fromPrice;

    @SerializedName("preview_fees")
    @Expose
    private String previewFees;

    @SerializedName("sdesc")
    @Expose
    private String description;


    /**
     * An empty constructor for building a sub-service in code rather than by parsing or
     * unparcelling.
     */
    public SubService() {

    }


    protected SubService(Parcel in) {
        serviceID = in.readString();
        serviceName = in.readString();
        fixedPrice = in.readString();
        serviceImage = in.readString();
        // Any nonzero byte reads as true, which matches the 1 that writeToParcel writes for true.
        serviceFlag = in.readByte() != 0;
        priceBeforeDiscount = in.readString();
        fromPrice = in.readString();
        previewFees = in.readString();
        description = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(serviceID);
        dest.writeString(serviceName);
        dest.writeString(fixedPrice);
        dest.writeString(serviceImage);
        // The flag is stored as a byte, 1 for true and 0 for false, and the Parcel constructor
        // turns it back into a boolean.
        dest.writeByte((byte) (serviceFlag ? 1 : 0));
        dest.writeString(priceBeforeDiscount);
        dest.writeString(fromPrice);
        dest.writeString(previewFees);
        dest.writeString(description);
    }

    public String getPreviewFees() {
        return previewFees;
    }

    public String getFromPrice() {
        return fromPrice;
    }

    public boolean isServiceFlag() {
        return serviceFlag;
    }

    public void setServiceFlag(boolean serviceFlag) {
        this.serviceFlag = serviceFlag;
    }

    public String getServiceID() {
        return serviceID;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getFixedPrice() {
        return fixedPrice;
    }

    public String getPriceBeforeDiscount() {
        return priceBeforeDiscount;
    }

    public String getDescription() {
        return description;
    }

    public void setServiceID(String serviceID) {
        this.serviceID = serviceID;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setFixedPrice(String fixedPrice) {
        this.fixedPrice = fixedPrice;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android rebuilds SubService objects and arrays from a Parcel through this static field; it
     * delegates to the protected constructor.
     */
    public static final Creator<SubService> CREATOR = new Creator<SubService>() {
        @Override
        public SubService createFromParcel(Parcel in) {
            return new SubService(in);
        }

        @Override
        public SubService[] newArray(int size) {
            return new SubService[size];
        }
    };
}
