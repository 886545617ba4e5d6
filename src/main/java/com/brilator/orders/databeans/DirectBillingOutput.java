/*
 * Holds the result of a direct billing charge read from JSON by Gson. It uses the same keys as
 * DBAccountOutput in a different field order, which does not affect how keys are matched. Amounts,
 * balance and approval code are strings, and success and partialPayment are Boolean wrappers.
 */
package com.brilator.orders.databeans;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DirectBillingOutput {

    @SerializedName("success")
    @Expose
    private Boolean success;
    @SerializedName("paidAmount")
    @Expose
    private String paidAmount;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("codeAmount")
    @Expose
    private String codeAmount;
    @SerializedName("balance")
    @Expose
    private String balance;
    @SerializedName("approvalCode")
    @Expose
    private String approvalCode;
    /**
     * Stays null when the partialPayment key is missing. isPartialPayment returns that null, and
     * unboxing it, as in if (out.isPartialPayment()), throws NullPointerException.
     */
    @SerializedName("partialPayment")
    @Expose
    private Boolean partialPayment;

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

    /**
     * Like isPartialPayment, returns a boxed Boolean that is null when the success key was absent.
     */
    public Boolean isSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public String getApprovalCode() {
        return approvalCode;
    }

    public void setApprovalCode(String approvalCode) {
        this.approvalCode = approvalCode;
    }

    public Boolean isPartialPayment() {
        return partialPayment;
    }

    public void setPartialPayment(Boolean partialPayment) {
        this.partialPayment = partialPayment;
    }

}
