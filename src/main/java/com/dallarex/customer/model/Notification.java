/*
 * Keeps a promotion message as five strings and the int expired, filled by Gson from JSON and
 * passed between components as a Parcel. The only constructor is protected, so instances come from
 * deserialization or from CREATOR. setDate is the only setter, letting a caller replace the date
 * text after loading.
 */
package com.dallarex.customer.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A promotion message (promotionMessages "data"). expired is 1 once the offer has ended; image and
 * coupon may be empty.
 */
public class Notification implements Parcelable {

    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("date")
    @Expose
    private String date;

    @SerializedName("description")
    @Expose
    private String description;

    /**
     * An int, so a JSON object without expired leaves it 0.
     */
    @SerializedName("expired")
    @Expose
    private int expired;

    @SerializedName("coupon")
    @Expose
    private String coupon;

    @SerializedName("image")
    @Expose
    private String image;

    /**
     * Reads in writeToParcel's order, with expired as the fourth value through readInt. Any
     * reordering shifts the later strings into the wrong fields.
     */
    protected Notification(Parcel in) {
        title = in.readString();
        date = in.readString();
        description = in.readString();
        expired = in.readInt();
        coupon = in.readString();
        image = in.readString();
    }

    /**
     * Android finds this public static CREATOR by name to rebuild a Notification from a Parcel.
     */
    public static final Creator<Notification> CREATOR = new Creator<Notification>() {
        @Override
        public Notification createFromParcel(Parcel in) {
            return new Notification(in);
        }

        @Override
        public Notification[] newArray(int size) {
            return new Notification[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDescription() {
        return description;
    }

    public int getExpired() {
        return expired;
    }

    public String getCoupon() {
        return coupon;
    }

    public String getImage() {
        return image;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(date);
        dest.writeString(description);
        dest.writeInt(expired);
        dest.writeString(coupon);
        dest.writeString(image);
    }
}
