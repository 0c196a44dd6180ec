/*
 * Holds one address as ten string fields, which Gson fills from the JSON names in @SerializedName.
 * An address can also be built empty and given address1, latitude and longitude through its three
 * setters. It travels between components as a Parcel: writeToParcel writes the ten fields in a
 * fixed order, and the Parcel constructor, reached through CREATOR, reads them back in that same
 * order.
 */
package com.dallarex.customer.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A saved address of the customer (GetCustomerAddress "addlist") or a place picked on the map.
 * Parcelable only: being Serializable too would make putExtra(String, Address) ambiguous.
 */
public class Address implements Parcelable {

    @SerializedName("addressid")
    @Expose
    private String addressid;

    @SerializedName("address1")
    @Expose
    private String address1;

    @SerializedName("address2")
    @Expose
    private String address2;

    @SerializedName("area")
    @Expose
    private String area;

    @SerializedName("houseno")
    @Expose
    private String houseno;

    @SerializedName("tag")
    @Expose
    private String tag;

    @SerializedName("type")
    @Expose
    private String type;

    @SerializedName("addresstype")
    @Expose
    private String addresstype;

    /**
     * Latitude is held as text under the JSON name latitude; setLat writes here and getLati reads
     * it back.
     */
    @SerializedName("latitude")
    @Expose
    private String lati;

    @SerializedName("longitude")
    @Expose
    private String longi;

    public Address() {
    }

    /**
     * Reads the fields in exactly writeToParcel's order, because Parcel strings carry no names. A
     * field added, removed or moved in one method but not the other shifts every later value into
     * the wrong field.
     */
    protected Address(Parcel in) {
        addressid = in.readString();
        address1 = in.readString();
        address2 = in.readString();
        area = in.readString();
        houseno = in.readString();
        tag = in.readString();
        type = in.readString();
        addresstype = in.readString();
        lati = in.readString();
        longi = in.readString();
    }

    /**
     * Android finds this public static CREATOR by name to rebuild an Address from a Parcel;
     * newArray supplies typed arrays.
     */
    public static final Creator<Address> CREATOR = new Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            return new Address(in);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };

    public String getAddressid() {
        return addressid;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getAddress2() {
        return address2;
    }

    public String getArea() {
        return area;
    }

    public String getHouseno() {
        return houseno;
    }

    public String getTag() {
        return tag;
    }

    public String getType() {
        return type;
    }

    public String getAddresstype() {
        return addresstype;
    }

    public String getLati() {
        return lati;
    }

    /**
     * Despite the name setLat, this stores into lati, so getLati returns the value set here.
     */
    public void setLat(String lat) {
        this.lati = lat;
    }

    public String getLongi() {
        return longi;
    }

    /**
     * Stores into longi, which getLongi returns.
     */
    public void setLng(String lng) {
        this.longi = lng;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null strings survive the round trip: writeString marks them and readString gives null
        // back.
        dest.writeString(addressid);
        dest.writeString(address1);
        dest.writeString(address2);
        dest.writeString(area);
        dest.writeString(houseno);
        dest.writeString(tag);
        dest.writeString(type);
        dest.writeString(addresstype);
        dest.writeString(lati);
        dest.writeString(longi);
    }
}
