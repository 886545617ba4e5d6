/*
 * Holds one driver rating tied to an order, driver and customer: ride and star ratings, five
 * improve values, a free-text comment and audit fields, all as strings. createInstance parses JSON
 * into a bean and toJsonString writes one out, each using a new default Gson and the field names
 * as JSON keys. The setters and getters only store and return values, so ratings are not
 * range-checked and the improve values can hold any text.
 */
package com.brilator.orders.databeans;

import com.google.gson.Gson;

public class DriverRatingDataBean {
    /**
     * Every field defaults to the empty string. Because Gson uses the implicit no-argument
     * constructor, keys missing from the JSON keep that default, while a JSON null sets the field
     * to null.
     */
    private String driverRatingId="";
    private String driverId="";
    private String customerId="";
    private String rideRating="";
    private String starRating="";
    private String improveArrivalTime="";
    private String improveDriving="";
    private String improvePricing="";
    private String improveDriver="";
    private String improveVehicleCondition="";
    private String comment="";
    private String orderId="";
    private String lastUpdatedBy = "";
    private String lastUpdated = "";



    public String getDriverRatingId() {
        return driverRatingId;
    }

    public void setDriverRatingId(String driverRatingId) {
        this.driverRatingId = driverRatingId;
    }

    public String getDriverId() {
        return driverId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getRideRating() {
        return rideRating;
    }

    public void setRideRating(String rideRating) {
        this.rideRating = rideRating;
    }

    public String getStarRating() {
        return starRating;
    }

    public void setStarRating(String starRating) {
        this.starRating = starRating;
    }

    public String getImproveArrivalTime() {
        return improveArrivalTime;
    }

    public void setImproveArrivalTime(String improveArrivalTime) {
        this.improveArrivalTime = improveArrivalTime;
    }

    public String getImproveDriving() {
        return improveDriving;
    }

    public void setImproveDriving(String improveDriving) {
        this.improveDriving = improveDriving;
    }

    public String getImprovePricing() {
        return improvePricing;
    }

    public void setImprovePricing(String improvePricing) {
        this.improvePricing = improvePricing;
    }

    public String getImproveDriver() {
        return improveDriver;
    }

    public void setImproveDriver(String improveDriver) {
        this.improveDriver = improveDriver;
    }

    public String getImproveVehicleCondition() {
        return improveVehicleCondition;
    }

    public void setImproveVehicleCondition(String improveVehicleCondition) {
        this.improveVehicleCondition = improveVehicleCondition;
    }

    public String getLastUpdatedBy() {
        return lastUpdatedBy;
    }

    public void setLastUpdatedBy(String lastUpdatedBy) {
        this.lastUpdatedBy = lastUpdatedBy;
    }

    public String getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(String lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * Returns null for a null or empty jsonStr and throws JsonSyntaxException for malformed JSON.
     * Unknown keys are ignored, so {"starRating":"4","extra":1} yields starRating "4" without an
     * error.
     */
    public static DriverRatingDataBean createInstance(String jsonStr) {
        Gson gson = new Gson();
        return gson.fromJson(jsonStr, DriverRatingDataBean.class);
    }


    /**
     * Default Gson omits nulls, so a bean whose comment was set to null serializes with no comment
     * key, while empty strings appear as "".
     */
    public String toJsonString() {
        Gson gson = new Gson();
        return gson.toJson(this);

    }

}
