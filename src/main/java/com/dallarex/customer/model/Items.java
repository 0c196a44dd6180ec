/*
 * Models one node of a tree of entries: Gson fills the strings and the int soon from JSON. items
 * holds the child nodes, which are Items again, so the tree can nest to any depth. As a
 * Parcelable, the node writes its children recursively with writeTypedList and reads them back
 * through createTypedArrayList with this class's own CREATOR.
 */
package com.dallarex.customer.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * An entry of a home block (category, company or banner) or of a company group. Nested items make
 * a further level; an item without them is a leaf.
 */
public class Items implements Parcelable, Serializable {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("image")
    @Expose
    private String image;

    /**
     * An int, so a JSON object without soon leaves it 0; it is parceled with writeInt/readInt.
     */
    @SerializedName("soon")
    @Expose
    private int soon;

    @SerializedName("items")
    @Expose
    private List<Items> items;

    /**
     * The Java name multiSelection maps to the JSON key cmult.
     */
    @SerializedName("cmult")
    @Expose
    private String multiSelection;

    @SerializedName("visit_fees")
    @Expose
    private String visitFees;

    @SerializedName("visit_fees_note")
    @Expose
    private String visitFeesNote;

    @SerializedName("cancellation_fees")
    @Expose
    private String cancellationFees;

    public Items() {
    }

    /**
     * Must match writeToParcel field by field, including the nested list in fifth place; one
     * mismatch misaligns every later field.
     */
    protected Items(Parcel in) {
        id = in.readString();
        name = in.readString();
        image = in.readString();
        soon = in.readInt();
        // Rebuilds each child with Items.CREATOR, recursing once per level. A null list written by
        // writeTypedList comes back as null, not as an empty list.
        items = in.createTypedArrayList(Items.CREATOR);
        multiSelection = in.readString();
        visitFees = in.readString();
        visitFeesNote = in.readString();
        cancellationFees = in.readString();
    }

    public static final Creator<Items> CREATOR = new Creator<Items>() {
        @Override
        public Items createFromParcel(Parcel in) {
            return new Items(in);
        }

        @Override
        public Items[] newArray(int size) {
            return new Items[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public int getSoon() {
        return soon;
    }

    public List<Items> getItems() {
        return items;
    }

    /**
     * Keeps the given list itself, so later changes to that list show through getItems.
     */
    public void setItems(List<Items> items) {
        this.items = items;
    }

    public String getMultiSelection() {
        return multiSelection;
    }

    public String getVisitFees() {
        return visitFees;
    }

    public void setVisitFees(String visitFees) {
        this.visitFees = visitFees;
    }

    public String getVisitFeesNote() {
        return visitFeesNote;
    }

    public void setVisitFeesNote(String visitFeesNote) {
        this.visitFeesNote = visitFeesNote;
    }

    public String getCancellationFees() {
        return cancellationFees;
    }

    public void setCancellationFees(String cancellationFees) {
        this.cancellationFees = cancellationFees;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(image);
        dest.writeInt(soon);
        // Calls each child's writeToParcel in turn, so a whole subtree is written here, one nested
        // write per node.
        dest.writeTypedList(items);
        dest.writeString(multiSelection);
        dest.writeString(visitFees);
        dest.writeString(visitFeesNote);
        dest.writeString(cancellationFees);
    }
}
