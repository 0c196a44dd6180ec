/*
 * Model for a category detail reply: name, note, cover image, FAQs, service groups, cost type,
 * info, logo, an int of available payment methods and the covered area. Gson fills it from JSON,
 * and as a Parcelable it can also travel in a Bundle or Intent, with CREATOR rebuilding it by
 * reading fields in the order writeToParcel wrote them. The nested FAQs and CategoryGroup lists
 * are written and rebuilt through their own CREATORs.
 */
package com.dallarex.customer.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.veltenia.connection.GenericResponse;

import java.util.ArrayList;

public class CategoryDescriptionResponse extends GenericResponse implements Parcelable {
    @Expose
    @SerializedName("name")
    String name;

    @Expose
    @SerializedName("note")
    String note;

    @Expose
    @SerializedName("cover_image")
    String coverImg;

    @Expose
    @SerializedName("faqs")
    private ArrayList<FAQs> faqs;

    @Expose
    @SerializedName("groups")
    private ArrayList<CategoryGroup> categoryGroups;

    @Expose
    @SerializedName("service_cost_type")
    String serviceCostType;

    @Expose
    @SerializedName("info")
    private String info;

    @Expose
    @SerializedName("logo")
    private String logo;

    /**
     * Parsed as an int, so a missing key leaves 0 and a non-numeric JSON value makes Gson fail
     * while parsing.
     */
    @Expose
    @SerializedName("available_payment_methods")
    private int availablePaymentMethod;

    @Expose
    @SerializedName("covered_area")
    private String coveredArea;

    /**
     * Reads fields in exactly the order writeToParcel writes them; a new field must go at the same
     * position in both methods, or every later read takes the wrong value.
     */
    protected CategoryDescriptionResponse(Parcel in) {
        name = in.readString();
        note = in.readString();
        coverImg = in.readString();
        serviceCostType = in.readString();
        // createTypedArrayList returns null when a null list was written, so faqs and
        // categoryGroups can be null after unparcelling just as after JSON parsing.
        faqs = in.createTypedArrayList(FAQs.CREATOR);
        categoryGroups = in.createTypedArrayList(CategoryGroup.CREATOR);
        info = in.readString();
        logo = in.readString();
        availablePaymentMethod = in.readInt();
        coveredArea = in.readString();
    }

    public String getCoveredArea() {
        return coveredArea;
    }

    /**
     * Android calls this to recreate instances from a Parcel; newArray only allocates an empty
     * array of the requested size.
     */
    public static final Creator<CategoryDescriptionResponse> CREATOR = new Creator<CategoryDescriptionResponse>() {
        @Override
        public CategoryDescriptionResponse createFromParcel(Parcel in) {
            return new CategoryDescriptionResponse(in);
        }

        @Override
        public CategoryDescriptionResponse[] newArray(int size) {
            return new CategoryDescriptionResponse[size];
        }
    };

    public String getName() {
        return name;
    }

    public String getNote() {
        return note;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public ArrayList<FAQs> getFAQs() {
        return faqs;
    }

    public ArrayList<CategoryGroup> getCategoryGroups() {
        return categoryGroups;
    }

    public String getServiceCostType() {
        return serviceCostType;
    }

    public String getInfo() {
        return info;
    }

    public String getLogo() {
        return logo;
    }

    public int getAvailablePaymentMethod() {
        return availablePaymentMethod;
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes only the ten fields declared in this class; anything inherited from GenericResponse
     * is not carried across the parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(note);
        dest.writeString(coverImg);
        dest.writeString(serviceCostType);
        dest.writeTypedList(faqs);
        dest.writeTypedList(categoryGroups);
        dest.writeString(info);
        dest.writeString(logo);
        dest.writeInt(availablePaymentMethod);
        dest.writeString(coveredArea);
    }
}
