/*
 * Gson model wrapping the "cards" array of Card objects on top of GenericResponse; the getter
 * hands back the parsed list itself, or null when the key is missing.
 */
package com.dallarex.customer.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.veltenia.connection.GenericResponse;

import java.io.Serializable;
import java.util.ArrayList;

public class CardsResponse extends GenericResponse implements Serializable {
    public ArrayList<Card> getCards() {
        return cards;
    }

    @SerializedName("cards")
    @Expose
    private ArrayList<Card> cards;


}
