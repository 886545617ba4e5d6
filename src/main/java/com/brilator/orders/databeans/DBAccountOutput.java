/*
 * Holds the outcome of a charge against an account as read from JSON by Gson, with a getter and
 * setter for each field. Each @SerializedName key matches its field name, and @Expose on every
 * field keeps all of them when Gson is built to include only exposed fields. Amounts and the
 * approval code stay strings, while success and partialPayment are Boolean wrappers that stay null
 * when their key is absent.
 */
package com.brilator.orders.databeans;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DBAccountOutput {

    @SerializedName("approvalCode")
    @Expose
    private String approvalCode;
    @SerializedName("balance")
    @Expose
    private String balance;
    @SerializedName("codeAmount")
    @Expose
    private String codeAmount;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("paidAmount")
    @Expose
    private String paidAmount;
    @SerializedName("partialPayment")
    @Expose
    private Boolean partialPayment;
    @SerializedName("success")
    @Expose
    private Boolean success;

    public String getApprovalCode() {
        return approvalCode;
    }

    public void setApprovalCode(String approvalCode) {
        this.approvalCode = approvalCode;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getCodeAmount() {
        return codeAmount;
    }

    public void setCodeAmount(String codeAmount) {
        this.codeAmount = codeAmount;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPaidAmount() {
        return paidAmount;
    }

    public void setPaidAmount(String paidAmount) {
        this.paidAmount = paidAmount;
    }

    public Boolean isPartialPayment() {
        return partialPayment;
    }

    public void setPartialPayment(Boolean partialPayment) {
        this.partialPayment = partialPayment;
    }

    /**
     * Returns the boxed Boolean, so a condition such as if (out.isSuccess()) throws
     * NullPointerException when the response had no success key.
     */
    public Boolean isSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

}
