/*
 * Holds the payment packages and saved cards from one reply, filled by Gson, and can also travel
 * through an Android Parcel. writeToParcel writes data and then cards, and the Parcel constructor
 * reads them back in that same order through the element types' CREATOR objects, so the two
 * methods must change together.
 */
package com.dallarex.customer.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.veltenia.connection.GenericResponse;

import java.util.List;

public class PackagesResponse extends GenericResponse implements Parcelable {


    @SerializedName("data")
    @Expose
    private List<PaymentPackage> data = null;

    @SerializedName("cards")
    @Expose
    private List<Card> cards = null;

    /**
     * Only the two lists are restored; fields inherited from GenericResponse are neither written
     * nor read, so they are lost after a parcel round trip.
     */
    protected PackagesResponse(Parcel in) {
        data = in.createTypedArrayList(PaymentPackage.CREATOR);
        cards = in.createTypedArrayList(Card.CREATOR);
    }

    public List<PaymentPackage> getData() {
        return data;
    }

    public List<Card> getCards() {
        return cards;
    }

    /**
     * Android's Parcelable machinery finds this static field by name to rebuild instances;
     * newArray only allocates an empty array of the requested size.
     */
    public static final Creator<PackagesResponse> CREATOR = new Creator<PackagesResponse>() {
        @Override
        public PackagesResponse createFromParcel(Parcel in) {
            return new PackagesResponse(in);
        }

        @Override
        public PackagesResponse[] newArray(int size) {
            return new PackagesResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // writeTypedList accepts a null list, and createTypedArrayList then yields null, so a
        // missing list stays null after the trip.
        parcel.writeTypedList(data);
        parcel.writeTypedList(cards);
    }
}
