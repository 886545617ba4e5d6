/*
 * Wraps a list of DirectBillingAccount entries together with a message and a status code, all
 * mapped from JSON by Gson. It is Serializable, and so is its element type.
 */
package com.brilator.orders.databeans;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class DBAccountsResponse implements Serializable {

    @SerializedName("message")
    @Expose
    private String message;
    /**
     * The JSON key result fills dbAccountsList. The field stays null, not empty, when the key is
     * missing, so callers of getResult must check for null before iterating.
     */
    @SerializedName("result")
    @Expose
    private List<DirectBillingAccount> dbAccountsList = null;
    @SerializedName("statusCode")
    @Expose
    private Integer statusCode;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<DirectBillingAccount> getResult() {
        return dbAccountsList;
    }

    public void setResult(List<DirectBillingAccount> dbAccountsList) {
        this.dbAccountsList = dbAccountsList;
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
    }

}
