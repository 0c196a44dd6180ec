/*
 * Holds a saved card's id, last four digits and type from JSON, plus a Bitmap logo attached on the
 * device. Only the three strings travel through a Parcel, in the order id, last4, type. A Card
 * rebuilt from a Parcel therefore has a null image until setImage is called again.
 */
package com.dallarex.customer.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A saved payment card. The brand logo in image is set on the device from type; it is transient
 * so Gson skips it, and it is not parceled.
 */
public class Card implements Parcelable {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("last4")
    @Expose
    private String last4;

    @SerializedName("type")
    @Expose
    private String type;

    /**
     * transient keeps Gson from reading or writing the Bitmap. writeToParcel skips it too, so
     * whoever unparcels a Card must set the logo again.
     */
    private transient Bitmap image;

    public Card() {
    }

    /**
     * Must read in writeToParcel's order (id, last4, type), or the values land in the wrong
     * fields.
     */
    protected Card(Parcel in) {
        id = in.readString();
        last4 = in.readString();
        type = in.readString();
    }

    public static final Creator<Card> CREATOR = new Creator<Card>() {
        @Override
        public Card createFromParcel(Parcel in) {
            return new Card(in);
        }

        @Override
        public Card[] newArray(int size) {
            return new Card[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLast4() {
        return last4;
    }

    public String getType() {
        return type;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(last4);
        dest.writeString(type);
    }
}
