/*
 * Gson model for a chat payload that adds a list of MessageData under "messages" to
 * GenericResponse; the list is null when the key is absent.
 */
package com.dallarex.customer.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.veltenia.connection.GenericResponse;

import java.io.Serializable;
import java.util.ArrayList;

public class ChattingSocketResponse extends GenericResponse implements Serializable {
    @Expose
    @SerializedName("messages")
    ArrayList<MessageData> messages;

    public ArrayList<MessageData> getMessages() {
        return messages;
    }
}
