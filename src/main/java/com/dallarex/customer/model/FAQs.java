/*
 * Parcelable Gson model for one question and answer pair, carried in the FAQ list of
 * CategoryDescriptionResponse and rebuilt there through CREATOR when that response is unparcelled.
 */
package com.dallarex.customer.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FAQs implements Parcelable {
    @Expose
    @SerializedName("question")
    private String question;
    @Expose
    @SerializedName("answer")
    private String answer;

    /**
     * Reads question then answer, the same order writeToParcel writes them; swapping either side
     * would swap the two texts after unparcelling.
     */
    protected FAQs(Parcel in) {
        question = in.readString();
        answer = in.readString();
    }

    /**
     * Used by createTypedArrayList to rebuild each entry; newArray only allocates an empty array
     * of the requested size.
     */
    public static final Creator<FAQs> CREATOR = new Creator<FAQs>() {
        @Override
        public FAQs createFromParcel(Parcel in) {
            return new FAQs(in);
        }

        @Override
        public FAQs[] newArray(int size) {
            return new FAQs[size];
        }
    };

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }

    /**
     * Returns 0 because the parcel holds only two strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(question);
        dest.writeString(answer);
    }
}
