/*
 * Holds one order's notification details as plain strings and converts them to and from JSON with
 * Gson. createInstance builds a bean from JSON text and toJsonString writes one back. Each creates
 * a fresh default Gson on every call and uses the field names exactly as spelled here as JSON
 * keys, for example orderSatusId. The getters and setters only read and write fields, so no value
 * is checked or converted.
 */
package com.brilator.orders.databeans;

import com.google.gson.Gson;

public class AppNotificationUserViewDataBean {
    /**
     * Every field starts as the empty string. Gson runs the implicit no-argument constructor, so a
     * key missing from the JSON keeps that default, while an explicit JSON null replaces it with
     * null.
     */
    private String orderId = "";
    private String cabId = "";
    private String driverId = "";
    private String customerId = "";
    private String orderSatusId = "";
    private String pickupStreet1 = "";
    private String pickupCity = "";
    private String confNumber = "";
    private String desiredPickupDate = "";
    private String gcmRegistrationId = "";
    private String pickupPlaceName = "";
    private String townName = "";

    /**
     * Returns null when jsonStr is null or empty and throws JsonSyntaxException on malformed text.
     * For example, {"orderId":"7"} yields orderId "7" with every other field left empty.
     */
    public static AppNotificationUserViewDataBean createInstance(String jsonStr) {
        Gson gson = new Gson();
        return gson.fromJson(jsonStr, AppNotificationUserViewDataBean.class);
    }

    public String getGcmRegistrationId() {
        return gcmRegistrationId;
    }

    public void setGcmRegistrationId(String gcmRegistrationId) {
        this.gcmRegistrationId = gcmRegistrationId;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getCabId() {
        return cabId;
    }

    public void setCabId(String cabId) {
        this.cabId = cabId;
    }

    public String getDriverId() {
        return driverId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    public String getOrderSatusId() {
        return orderSatusId;
    }

    public void setOrderSatusId(String orderSatusId) {
        this.orderSatusId = orderSatusId;
    }

    public String getPickupStreet1() {
        return pickupStreet1;
    }

    public void setPickupStreet1(String pickupStreet1) {
        this.pickupStreet1 = pickupStreet1;
    }

    public String getPickupCity() {
        return pickupCity;
    }

    public void setPickupCity(String pickupCity) {
        this.pickupCity = pickupCity;
    }


    public String getConfNumber() {
        return confNumber;
    }

    public void setConfNumber(String confNumber) {
        this.confNumber = confNumber;
    }

    public String getDesiredPickupDate() {
        return desiredPickupDate;
    }

    public void setDesiredPickupDate(String desiredPickupDate) {
        this.desiredPickupDate = desiredPickupDate;
    }

    public String getPickupPlaceName() {
        return pickupPlaceName;
    }

    public void setPickupPlaceName(String pickupPlaceName) {
        this.pickupPlaceName = pickupPlaceName;
    }

    public String getTownName() {
        return townName;
    }

    public void setTownName(String townName) {
        this.townName = townName;
    }

    /**
     * Default Gson leaves out null fields, so a bean read from JSON containing "cabId":null writes
     * back with no cabId key, while empty strings are kept as "".
     */
    public String toJsonString() {
        Gson gson = new Gson();
        return gson.toJson(this);

    }
}
