/*
 * Model for one group of sub-services within a category, carrying its id, name, icon, two
 * selection strings, items, and visit-fee and cancellation-fee text. Gson accepts either naming
 * scheme because the id and name map from "group_id" or "id" and from "group_name" or "name". The
 * class is both Serializable and Parcelable: the parcel path writes and reads all ten fields in
 * one fixed order, and the nested SubService and Items lists go through their own CREATORs.
 * Setters let callers build or adjust a group in code.
 */
package com.dallarex.customer.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CategoryGroup implements Parcelable, Serializable {

    @SerializedName("services")
    @Expose
    private List<SubService> services;

    /**
     * Gson takes whichever key is present; if a JSON object holds both, the one processed last
     * wins.
     */
    @SerializedName(value = "group_id", alternate = "id")
    @Expose
    private String groupId;

    @SerializedName(value = "group_name", alternate = "name")
    @Expose
    private String groupName;

    /**
     * cmand and cmult are kept as raw strings; any comparison against particular values is left to
     * whoever reads getMultiSelection.
     */
    @SerializedName("cmand")
    @Expose
    private String mandatory;

    @SerializedName("cmult")
    @Expose
    private String multiSelection;

    @SerializedName("icon")
    @Expose
    private String groupImage;

    @SerializedName("items")
    @Expose
    private List<Items> items;

    @SerializedName("visit_fees")
    @Expose
    private String visitFees;

    @SerializedName("visit_fees_note")
    @Expose
    private String visitFeesNote;

    @SerializedName("cancellation_fees")
    @Expose
    private String cancellationFees;

    /**
     * Public no-argument constructor for building a group in code and for Gson to instantiate,
     * separate from the protected parcel constructor.
     */
    public CategoryGroup() {
    }

    public List<SubService> getServices() {
        return services;
    }

    public void setServices(List<SubService> services) {
        this.services = services;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getMultiSelection() {
        return multiSelection;
    }

    public void setMultiSelection(String multiSelection) {
        this.multiSelection = multiSelection;
    }

    public String getGroupImage() {
        return groupImage;
    }

    public List<Items> getItems() {
        return items;
    }

    public String getVisitFees() {
        return visitFees;
    }

    public String getVisitFeesNote() {
        return visitFeesNote;
    }

    public String getCancellationFees() {
        return cancellationFees;
    }


    /**
     * Rebuilds groups from a Parcel via the protected constructor; CategoryDescriptionResponse
     * passes this CREATOR to createTypedArrayList for its group list.
     */
    public static final Creator<CategoryGroup> CREATOR = new Creator<CategoryGroup>() {
        @Override
        public CategoryGroup createFromParcel(Parcel source) {
            return new CategoryGroup(source);
        }

        @Override
        public CategoryGroup[] newArray(int size) {
            return new CategoryGroup[size];
        }
    };

    /**
     * Reads services, id, name, the two selection strings, icon, items, then the three fee
     * strings, the same order writeToParcel uses; changing one method without the other shifts
     * every later read.
     */
    protected CategoryGroup(Parcel in) {
        // A list written as null comes back as null, not as an empty list.
        services = in.createTypedArrayList(SubService.CREATOR);
        groupId = in.readString();
        groupName = in.readString();
        mandatory = in.readString();
        multiSelection = in.readString();
        groupImage = in.readString();
        items = in.createTypedArrayList(Items.CREATOR);
        visitFees = in.readString();
        visitFeesNote = in.readString();
        cancellationFees = in.readString();

    }

    /**
     * Returns 0 because no file descriptors are stored.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeTypedList on services and items relies on SubService and Items being Parcelable, which
     * the CREATORs used in the constructor above already require.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(services);
        dest.writeString(groupId);
        dest.writeString(groupName);
        dest.writeString(mandatory);
        dest.writeString(multiSelection);
        dest.writeString(groupImage);
        dest.writeTypedList(items);
        dest.writeString(visitFees);
        dest.writeString(visitFeesNote);
        dest.writeString(cancellationFees);

    }
}
