/*
 * Represents one credit package with an id, a credit amount, gift credit and an expiry date,
 * filled by Gson from JSON or rebuilt from an Android Parcel. writeToParcel writes id, credit,
 * giftCredit and expireDate in that order, and the Parcel constructor reads them in the same order
 * and with the same types, so adding a field means changing both methods.
 */
package com.dallarex.customer.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PaymentPackage implements Parcelable {


    @SerializedName("id")
    @Expose
    private String id;
    /**
     * credit is a long and giftCredit an int; a gift_credit value outside the int range makes Gson
     * reject the reply.
     */
    @SerializedName("credit")
    @Expose
    private long credit;
    @SerializedName("expire_date")
    @Expose
    private String expireDate;

    @SerializedName("gift_credit")
    @Expose
    private int giftCredit;

    /**
     * Reads must match writeToParcel in type as well as order: reading giftCredit with readLong
     * would shift every later value.
     */
    public PaymentPackage(Parcel in) {
        id = in.readString();
        credit = in.readLong();
        giftCredit = in.readInt();
        expireDate = in.readString();
    }

    public static final Creator<PaymentPackage> CREATOR = new Creator<PaymentPackage>() {
        @Override
        public PaymentPackage createFromParcel(Parcel in) {
            return new PaymentPackage(in);
        }

        @Override
        public PaymentPackage[] newArray(int size) {
            return new PaymentPackage[size];
        }
    };

    /**
     * A no-argument constructor for building a package in code, which Gson can also use when it
     * instantiates the class.
     */
    public PaymentPackage() {

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getCredit() {
        return credit;
    }

    public void setCredit(long credit) {
        this.credit = credit;
    }

    public int getGiftCredit() {
        return giftCredit;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeLong(credit);
        parcel.writeInt(giftCredit);
        parcel.writeString(expireDate);
    }
}
