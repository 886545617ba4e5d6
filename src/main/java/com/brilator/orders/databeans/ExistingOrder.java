/*
 * Holds one already-placed cab order as plain text values covering pickup, destination, cab,
 * driver, customer, estimated rate, rating and luggage. Every value is a String read and written
 * through a getter and setter pair with no logic between them. No field depends on another, so
 * setters can be called in any order and nothing is recomputed. Fields start as empty strings,
 * except the rating flag and the luggage flag, so a freshly built bean returns no null from any
 * getter until a caller stores null.
 */
package com.brilator.orders.databeans;

/**
 * Mutable and unsynchronized: each setter overwrites its field in place, so an instance filled on
 * one thread and read on another needs outside coordination.
 */
public class ExistingOrder {

    /**
     * Empty-string defaults let callers test a field with isEmpty or equals without a null check,
     * as long as nothing has passed null to the matching setter.
     */
    private String pickupStreet1 = "";
    private String pickupCity = "";
    private String pickupDate = "";
    private String destinationCity = "";
    private String cabNumber = "";
    private String desiredCabTypeName = "";
    private String statusCode = "";
    private String orderId = "";
    private String confNumber = "";
    private String pinNumber = "";
    private String enteredBy = "";
    private String customerName = "";
    private String pickupPublicPlaceId = "";
    private String pickupPublicPlaceName = "";
    private String userName = "";
    /**
     * Coordinates are kept as text, not numbers; a caller needing arithmetic must parse them, and
     * the empty default makes Double.parseDouble throw NumberFormatException until setPickupLat or
     * setPickupLong has stored a value.
     */
    private String pickupLat = "";
    private String pickupLong = "";
    /**
     * Also text: a stored value such as "12.50" comes back exactly as given, with no rounding or
     * currency handling here.
     */
    private String estimatedRate = "";
    private String driverId = "";
    /**
     * Starts as "0" rather than empty, so getIsOrderRated on a new bean returns "0"; code that
     * treats an empty string as unset will not see this field as unset.
     */
    private String isOrderRated = "0";
    private String startRating = "";
    private String pickupInstructions = "";
    /**
     * Defaults to "N" rather than empty, so getLuggage on a fresh bean returns "N" before any
     * setter runs.
     */
    private String luggage = "N";
    private String division = "";
    private String airportTerminalDetails = "";

    public String getPickupStreet1() {
        return pickupStreet1;
    }

    /**
     * Like every setter in this class, stores the argument as given with no trimming or null
     * check; passing null makes the matching getter return null afterwards.
     */
    public void setPickupStreet1(String pickupStreet1) {
        this.pickupStreet1 = pickupStreet1;
    }

    public String getPickupCity() {
        return pickupCity;
    }

    public void setPickupCity(String pickupCity) {
        this.pickupCity = pickupCity;
    }

    public String getPickupDate() {
        return pickupDate;
    }

    public void setPickupDate(String pickupDate) {
        this.pickupDate = pickupDate;
    }

    public String getDestinationCity() {
        return destinationCity;
    }

    public void setDestinationCity(String destinationCity) {
        this.destinationCity = destinationCity;
    }

    public String getCabNumber() {
        return cabNumber;
    }

    public void setCabNumber(String cabNumber) {
        this.cabNumber = cabNumber;
    }

    public String getDesiredCabTypeName() {
        return desiredCabTypeName;
    }

    public void setDesiredCabTypeName(String desiredCabTypeName) {
        this.desiredCabTypeName = desiredCabTypeName;
    }
    
    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }
    
    /**
     * Order id and confirmation number are separate fields; setting one does not fill or change
     * the other.
     */
    public String getOrderId (){
        return orderId;
    }
    
    public void setOrderId (String orderId){
        this.orderId = orderId;
    }

    public String getPinNumber (){
        return pinNumber;
    }

    public void setPinNumber(String pinNumber){
        this.pinNumber = pinNumber;
    }
    
    public String getConfNumber (){
        return confNumber;
    }

    public void setConfNumber(String confNumber){
        this.confNumber = confNumber;
    }
    
    public String getEnteredBy (){
        return enteredBy;
    }

    public void setEnteredBy(String enteredBy){
        this.enteredBy = enteredBy;
    }
    
    public String getCustomerName (){
        return customerName;
    }

    public void setCustomerName (String customerName){
        this.customerName = customerName;
    }
    
    public String getPickupPublicPlaceId (){
        return pickupPublicPlaceId;
    }

    public void setPickupPublicPlaceId (String pickupPublicPlaceId){
        this.pickupPublicPlaceId = pickupPublicPlaceId;
    }
    
    public String getPickupPublicPlaceName (){
        return pickupPublicPlaceName;
    }

    public void setPickupPublicPlaceName (String pickupPublicPlaceName){
        this.pickupPublicPlaceName = pickupPublicPlaceName;
    }
    
    public String getUserName (){
        return userName;
    }

    public void setUserName (String userName){
        this.userName = userName;
    }
    
    public String getPickupLat (){
        return pickupLat;
    }

    public void setPickupLat (String pickupLat){
        this.pickupLat = pickupLat;
    }
    
    public String getPickupLong (){
        return pickupLong;
    }

    public void setPickupLong (String pickupLong){
        this.pickupLong = pickupLong;
    }
    
    public String getEstimatedRate (){
        return estimatedRate;
    }

    public void setEstimatedRate (String estimatedRate){
        this.estimatedRate = estimatedRate;
    }
    public String getDriverId (){
        return driverId;
    }

    public void setDriverId (String driverId){
        this.driverId = driverId;
    }
    
    public String getIsOrderRated (){
        return isOrderRated;
    }

    /**
     * Accepts any string; nothing here limits it to the same form as its "0" default.
     */
    public void setIsOrderRated (String isOrderRated){
        this.isOrderRated = isOrderRated;
    }
    
    public String getStartRating (){
        return startRating;
    }

    public void setStartRating (String startRating){
        this.startRating = startRating;
    }
    
    public String getPickupInstructions (){
        return pickupInstructions;
    }

    public void setPickupInstructions (String pickupInstructions){
        this.pickupInstructions = pickupInstructions;
    }
    
    public String getLuggage (){
        return luggage;
    }

    public void setLuggage (String luggage){
        this.luggage = luggage;
    }
    public String getAirportTerminalDetails (){
        return airportTerminalDetails;
    }

    public void setAirportTerminalDetails (String airportTerminalDetails){
        this.airportTerminalDetails = airportTerminalDetails;
    }
    
    public String getDivision (){
        return division;
    }

    public void setDivision (String division){
        this.division = division;
    }
}
