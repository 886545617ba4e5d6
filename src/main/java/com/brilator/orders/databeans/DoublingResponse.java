/*
 * Reads a doubling flag and its message from JSON, where the key status maps to isDoublingEnabled
 * and the key message maps to doublingMessage.
 */
package com.brilator.orders.databeans;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DoublingResponse implements Serializable {

    /**
     * A primitive boolean, so a response without a status key reads as false rather than null.
     */
    @SerializedName("status")
    @Expose
    private boolean isDoublingEnabled;

    @SerializedName("message")
    @Expose
    private String doublingMessage;

    public String getDoublingMessage() {
        return doublingMessage;
    }

    public void setDoublingMessage(String doublingMessage) {
        this.doublingMessage = doublingMessage;
    }

    public boolean isDoublingEnabled() {
        return isDoublingEnabled;
    }

    public void setDoublingEnabled(boolean doublingEnabled) {
        isDoublingEnabled = doublingEnabled;
    }
}
