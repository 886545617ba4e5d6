/*
 * Describes one direct billing account as returned in JSON: the corporate account and customer it
 * links, its validity dates, its per-ride limit, its used and remaining amounts and rides, its
 * status and its audit fields. Gson fills each field from the key in its @SerializedName, which
 * here always equals the field name, and @Expose keeps every field when only exposed fields are
 * included. All values, counts and money included, are kept as strings, so callers parse them
 * themselves. The class is Serializable so that instances, and the DBAccountsResponse list holding
 * them, can go through Java serialization.
 */
package com.brilator.orders.databeans;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Only the implicit no-argument constructor exists, so every field starts null and stays null for
 * any key the JSON lacks.
 */
public class DirectBillingAccount implements Serializable {
    @SerializedName("approvedCustId")
    @Expose
    private String approvedCustId;
    @SerializedName("corpAcctId")
    @Expose
    private String corpAcctId;
    @SerializedName("corpName")
    @Expose
    private String corpName;
    /**
     * createdDate, startDate, endDate and lastUpdated are plain strings, so no date format is
     * parsed or enforced when they are read.
     */
    @SerializedName("createdDate")
    @Expose
    private String createdDate;
    @SerializedName("customerId")
    @Expose
    private String customerId;
    @SerializedName("endDate")
    @Expose
    private String endDate;
    @SerializedName("lastUpdated")
    @Expose
    private String lastUpdated;
    @SerializedName("lastUpdatedBy")
    @Expose
    private String lastUpdatedBy;
    /**
     * The key and the field both use the spelling maxAmntPerRide, and a JSON key spelled any other
     * way leaves this field null.
     */
    @SerializedName("maxAmntPerRide")
    @Expose
    private String maxAmntPerRide;
    /**
     * The remaining and used amounts and rides are separate strings stored as received. Nothing
     * here computes one from another or checks that they add up.
     */
    @SerializedName("remainingAmount")
    @Expose
    private String remainingAmount;
    @SerializedName("remainingRides")
    @Expose
    private String remainingRides;
    @SerializedName("startDate")
    @Expose
    private String startDate;
    @SerializedName("statusDesc")
    @Expose
    private String statusDesc;
    /**
     * statusId and statusDesc arrive as two independent strings, and nothing here keeps them
     * consistent with each other.
     */
    @SerializedName("statusId")
    @Expose
    private String statusId;
    @SerializedName("usedAmount")
    @Expose
    private String usedAmount;
    @SerializedName("usedRides")
    @Expose
    private String usedRides;
    @SerializedName("userName")
    @Expose
    private String userName;

    public String getApprovedCustId() {
        return approvedCustId;
    }

    public void setApprovedCustId(String approvedCustId) {
        this.approvedCustId = approvedCustId;
    }

    public String getCorpAcctId() {
        return corpAcctId;
    }

    public void setCorpAcctId(String corpAcctId) {
        this.corpAcctId = corpAcctId;
    }

    public String getCorpName() {
        return corpName;
    }

    public void setCorpName(String corpName) {
        this.corpName = corpName;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(String lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public String getLastUpdatedBy() {
        return lastUpdatedBy;
    }

    public void setLastUpdatedBy(String lastUpdatedBy) {
        this.lastUpdatedBy = lastUpdatedBy;
    }

    public String getMaxAmntPerRide() {
        return maxAmntPerRide;
    }

    public void setMaxAmntPerRide(String maxAmntPerRide) {
        this.maxAmntPerRide = maxAmntPerRide;
    }

    public String getRemainingAmount() {
        return remainingAmount;
    }

    public void setRemainingAmount(String remainingAmount) {
        this.remainingAmount = remainingAmount;
    }

    public String getRemainingRides() {
        return remainingRides;
    }

    public void setRemainingRides(String remainingRides) {
        this.remainingRides = remainingRides;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public void setStatusDesc(String statusDesc) {
        this.statusDesc = statusDesc;
    }

    public String getStatusId() {
        return statusId;
    }

    public void setStatusId(String statusId) {
        this.statusId = statusId;
    }

    public String getUsedAmount() {
        return usedAmount;
    }

    public void setUsedAmount(String usedAmount) {
        this.usedAmount = usedAmount;
    }

    public String getUsedRides() {
        return usedRides;
    }

    public void setUsedRides(String usedRides) {
        this.usedRides = usedRides;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

}
