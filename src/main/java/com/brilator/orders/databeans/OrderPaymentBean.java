/*
 * Carries the values a payment step needs for an existing order: pickup place and date, cab and
 * driver, customer and order identifiers, estimated rate, tip, special instruction, division and
 * corporate approval data. Each field is a String that starts empty and is read and written
 * through a plain getter and setter pair with no checks, so setters can be called in any order and
 * no value is derived from another.
 */
package com.brilator.orders.databeans;

public class OrderPaymentBean {

    private String pickupStreet1 = "";
    private String pickupCity = "";
    private String pickupDate = "";
    private String cabNumber = "";
    private String cabId = "";
    private String driverId = "";
    private String customerId = "";
    private String orderId = "";
    private String confNumber = "";
    private String pickupPublicPlaceName = "";
    /**
     * Rate and tip are separate text values and nothing here adds them; for example "20.00" and
     * "3.00" stay two strings, so a total must be parsed and summed by the caller.
     */
    private String estimatedRate = "";
    private String tip = "";
    private String specialInstuction = "";
    /**
     * divisionNum and division are independent; setting one leaves the other at its previous
     * value, empty by default.
     */
    private String divisionNum = "";
    private String division = "";
    /**
     * Corporate code and approved customer id share names with fields on Order but are not linked
     * to it; copying values between the beans is up to the caller.
     */
    private String corporateCode = "";
    private String approvedCustId = "";
    
 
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

    public String getPickupDate() {
        return pickupDate;
    }

    public void setPickupDate(String pickupDate) {
        this.pickupDate = pickupDate;
    }
  
    public String getCabNumber() {
        return cabNumber;
    }

    public void setCabNumber(String cabNumber) {
        this.cabNumber = cabNumber;
    }
    
    public String getOrderId (){
        return orderId;
    }
    
    public void setOrderId (String orderId){
        this.orderId = orderId;
    }

    public String getPickupPublicPlaceName (){
        return pickupPublicPlaceName;
    }

    public void setPickupPublicPlaceName(String pickupPublicPlaceName){
        this.pickupPublicPlaceName = pickupPublicPlaceName;
    }
    
    public String getCabId (){
        return cabId;
    }

    public void setCabId (String cabId){
        this.cabId = cabId;
    }
    
    public String getDriverId (){
        return driverId;
    }

    public void setDriverId (String driverId){
        this.driverId = driverId;
    }
    
    public String getCustomerId (){
        return customerId;
    }

    public void setCustomerId (String customerId){
        this.customerId = customerId;
    }
    
    public String getConfNumber (){
        return confNumber;
    }

    public void setConfNumber (String confNumber){
        this.confNumber = confNumber;
    }
    public String getEstimatedRate (){
        return estimatedRate;
    }

    public void setEstimatedRate (String estimatedRate){
        this.estimatedRate = estimatedRate;
    }
    
    
    public String getTip (){
        return tip;
    }

    /**
     * Stores null if given, after which getTip returns null instead of the empty default; the same
     * holds for every setter here.
     */
    public void setTip (String tip){
        this.tip = tip;
    }
    
    public String getSpecialInstuction (){
        return specialInstuction;
    }

    public void setSpecialInstuction (String specialInstuction){
        this.specialInstuction = specialInstuction;
    }
    
    public String getDivisionNum (){
        return divisionNum;
    }

    /**
     * No check ties this value to a number format; any string, including empty, is kept as given.
     */
    public void setDivisionNum (String divisionNum){
        this.divisionNum = divisionNum;
    }
    
     public String getDivision (){
        return division;
    }

    public void setDivision (String division){
        this.division = division;
    }
    
    public String getCorporateCode (){
        return corporateCode;
    }

    public void setCorporateCode (String corporateCode){
        this.corporateCode = corporateCode;
    }
    
    public String getApprovedCustId (){
        return approvedCustId;
    }

    public void setApprovedCustId (String approvedCustId){
        this.approvedCustId = approvedCustId;
    }
    
}
