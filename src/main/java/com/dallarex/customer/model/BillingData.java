/*
 * Carries the customer's billing details as eleven strings that Gson fills from the snake_case
 * JSON names in @SerializedName. There are no setters and no constructor beyond the default.
 * Values arrive only through deserialization, and any key absent from the JSON leaves its field
 * null.
 */
package com.dallarex.customer.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The customer's billing details that sdkToken returns with the payment key; they are handed to
 * the card screen as extras.
 */
public class BillingData {

    /**
     * The Java name differs from the JSON key first_name. Renaming the field is harmless, but
     * changing the annotation breaks the mapping.
     */
    @SerializedName("first_name")
    @Expose
    private String firstName;

    @SerializedName("last_name")
    @Expose
    private String lastName;

    @SerializedName("email")
    @Expose
    private String email;

    @SerializedName("phone_number")
    @Expose
    private String phoneNumber;

    @SerializedName("building")
    @Expose
    private String building;

    @SerializedName("floor")
    @Expose
    private String floor;

    @SerializedName("apartment")
    @Expose
    private String apartment;

    @SerializedName("city")
    @Expose
    private String city;

    @SerializedName("state")
    @Expose
    private String state;

    @SerializedName("country")
    @Expose
    private String country;

    /**
     * Held as a string, so a postal code with leading zeros keeps them.
     */
    @SerializedName("postal_code")
    @Expose
    private String postalCode;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getBuilding() {
        return building;
    }

    public String getFloor() {
        return floor;
    }

    public String getApartment() {
        return apartment;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getCountry() {
        return country;
    }

    public String getPostalCode() {
        return postalCode;
    }
}
