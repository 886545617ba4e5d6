/*
 * Collects the values needed to place a new cab order: customer, timing, pickup and destination
 * details, passenger count, payment choice and account or card data, cab type, tip, luggage, and a
 * desired cab or driver. Callers fill it through setters and read it back through getters. No
 * method validates a field or derives one field from another, so keeping fields consistent, such
 * as the immediate flag against date and time, is up to the caller. Most fields start empty or
 * false; the service name starts null and the delivery details object is created with the bean.
 */
package com.brilator.orders.databeans;

import com.brilator.orders.ui.OrderDetailActivity;


/**
 * Order a cab bean
 */
public class Order {

	/**
	 * Has no initializer, so getCabServiceName returns null until setCabServiceName runs; its type
	 * is nested in the order-detail UI class, which ties this bean to that class.
	 */
	private OrderDetailActivity.CabServiceName cabServiceName;

    private String orderId = "";
    private String confNumber = "";
    private String customerId = "";
    private String customerName = "";

    /**
     * Independent of date and time: setting this flag does not clear or fill them, so callers
     * decide which of the three to read.
     */
    private boolean immediate = false;
    private String date = "";
    private String time = "";

    /**
     * Pickup can be named in several ways at once (public place, place sequence, common place,
     * recent place, or street, city and state); the bean keeps them side by side and does not
     * enforce that just one is set.
     */
    private String pickupPublicPlaceId = "";
    private String pickupPlaceSequenceId = "";
    private String airline = "";
    private String flightNumber = "";
    private String pickupCommonPlaceId = "";
    private String pickupRecentPlaceId = "";
    private String pickupCity = "";
    private String pickupState = "";
    private String pickupStreet1 = "";
    private String pickupStreet2 = "";

    /**
     * Full address and location texts are stored apart from the street, city and state fields;
     * setting one does not update the others.
     */
    private String pickupAddress = "";
    private String pickupLocation = "";
    private boolean airportPickup = false;

    /**
     * Destination mirrors the pickup group with its own public, common and recent place ids and
     * street, city and state, again with no link between them.
     */
    private String destinationPublicPlaceId = "";
    private boolean airportDropoff = false;
    private String destCommonPlaceId = "";
    private String destRecentPlaceId = "";
    private String destinationCity = "";
    private String destinationState = "";
    private String dropoffLocation = "";
    private String destinationStreet1 = "";
    private String destinationStreet2 = "";

    private String dropoffAddress = "";

    /**
     * Kept as text, so a count such as "3" must be parsed by the caller; the empty default will
     * not parse as a number.
     */
    private String numPassengers = "";
    private String specialInstructions = "";
    private String creditCardId = "";
    private String cvv = "";

    /**
     * Two separate payment fields: this text and the Integer paymentOption below; setting one does
     * not change the other.
     */
    private String paymentOptionSelected = "";

    /**
     * Boxed Integer starting at 0; setPaymentOption accepts null, and unboxing a null result into
     * an int throws NullPointerException.
     */
    private Integer paymentOption = 0;

    private String corporateAccountId = "";

    private String corporateAccountNumber = "";


    private String voucherNumber = "";
    /**
     * Named with a capital letter, unlike the other fields; the getter and setter read and write
     * this exact field.
     */
    private String PinNumber = "";

    private String callbackNumber = "";
    private String alternateCellNumber = "";


	private String cabType = "";
    private String cabTypeName = "";

    /**
     * Public as well as reachable through getRate and setRate, so code can change it directly
     * without the setter.
     */
    public String rate = "";

    private String tip = "";
    private String luggage = "";

    private String numberOfTaxis = "";
    private String couponCodeId = "";
    private String division = "";
    private String corporateCode = "";
    private String approvedCustId = "";

    private boolean isDeliveryOrder = false;
    
    /**
     * The four desired cab and driver fields are independent; setting a cab id does not fill the
     * cab number, driver id or driver phone.
     */
    private String desiredCabId = "";
    private String desiredCabNumber = "";
    private String desiredDriverId = "";
    private String desiredDriverPhone = "";
    
    /**
     * Static, so one value is shared by every Order instance and stays until reassigned; setting
     * it while building one order changes what every other order reads.
     */
    public static String ccofEmail = "";
    
    /**
     * Created once per bean and never replaced, since no setter exists; getDeliveryBean returns
     * this same instance, so delivery details are filled by mutating it in place.
     */
    private DeliveryBean deliveryBean = new DeliveryBean();
    
    /**
     * Flight arrival date and time are text, kept apart from the order's own date and time fields.
     */
    private String flightArrivalDate = "";
    private String flightArrivalTime = "";

    public String getCustomerId () {
        return customerId;
    }

    public void setCustomerId (String customerId) {
        this.customerId = customerId;
    }

    public String getCustomerName (){
        return customerName;
    }

    public void setCustomerName (String customerName){
        this.customerName = customerName;
    }

    public String getOrderId () {
        return orderId;
    }

    public void setOrderId (String orderId) {
        this.orderId = orderId;
    }

    public String getConfNumber (){
        return confNumber;
    }

    public void setConfNumber (String confNumber){
        this.confNumber = confNumber;
    }

    public String getPinNumber () {
        return PinNumber;
    }

    public void setPinNumber (String pinNumber) {
        // The parameter differs from the field only by case, so the assignment reaches the field
        // without a this prefix.
        PinNumber = pinNumber;
    }

    public String getCallbackNumber (){
        return callbackNumber;
    }

    public void setCallbackNumber (String callbackNumber){
        this.callbackNumber = callbackNumber;
    }

    public String getAlternateCellNumber (){
        return alternateCellNumber;
    }

    public void setAlternateCellNumber (String alternateCellNumber){
        this.alternateCellNumber = alternateCellNumber;
    }

    public String getCabType () {
        return cabType;
    }

    public void setCabType (String cabType) {
        this.cabType = cabType;
    }

    public String getDate () {
        return date;
    }

    /**
     * Stores the text as given; no format is parsed or checked, so date and time stay whatever
     * strings the caller supplies.
     */
    public void setDate (String date) {

        this.date = date;
    }

    public String getTime () {
        return time;
    }

    public void setTime (String time) {
        this.time = time;
    }

    public boolean isImmediate () {
        return immediate;
    }

    public void setImmediate (boolean immediate) {
        this.immediate = immediate;
    }

    public String getPickupPublicPlaceId () {
        return pickupPublicPlaceId;
    }

    public void setPickupPublicPlaceId (String pickupPublicPlaceId) {
        this.pickupPublicPlaceId = pickupPublicPlaceId;
    }

    public String getDestinationPublicPlaceId () {
        return destinationPublicPlaceId;
    }

    public void setDestinationPublicPlaceId (String destinationPublicPlaceId) {
        this.destinationPublicPlaceId = destinationPublicPlaceId;
    }

    public String getPickupCommonPlaceId (){
        return pickupCommonPlaceId;
    }

    public void setPickupCommonPlaceId (String pickupCommonPlaceId){
        this.pickupCommonPlaceId = pickupCommonPlaceId;
    }

    public String getPickupRecentPlaceId (){
        return pickupRecentPlaceId;
    }

    public void setPickupRecentPlaceId (String pickupRecentPlaceId){
        this.pickupRecentPlaceId = pickupRecentPlaceId;
    }

    public String getDestRecentPlaceId () {
        return destRecentPlaceId;
    }

    public void setDestRecentPlaceId (String destRecentPlaceId) {
        this.destRecentPlaceId = destRecentPlaceId;
    }

    public String getDestCommonPlaceId () {
        return destCommonPlaceId;
    }

    public void setDestCommonPlaceId (String destCommonPlaceId) {
        this.destCommonPlaceId = destCommonPlaceId;
    }

    public String getNumPassengers () {
        return numPassengers;
    }

    public void setNumPassengers (String numPassengers) {
        this.numPassengers = numPassengers;
    }

    public String getSpecialInstructions () {
        return specialInstructions;
    }

    public void setSpecialInstructions (String specialInstructions) {
        this.specialInstructions = specialInstructions;
    }

    public String getPickupPlaceSequenceId () {
        return pickupPlaceSequenceId;
    }

    public void setPickupPlaceSequenceId (String pickupPlaceSequenceId) {
        this.pickupPlaceSequenceId = pickupPlaceSequenceId;
    }

    public String getPickupLocation() { return pickupLocation; }

    public void setPickupLocation (String pickupLocation) { this.pickupLocation = pickupLocation; }

    public String getDropoffLocation() { return dropoffLocation; }

    public void setDropoffLocation (String dropoffLocation) { this.dropoffLocation = dropoffLocation; }

    public String getPickupAddress() { return pickupAddress; }

    public void setPickupAddress (String pickupAddress) { this.pickupAddress = pickupAddress; }

    public String getDropoffAddress() { return dropoffAddress; }

    public void setDropoffAddress (String dropoffAddress) { this.dropoffAddress = dropoffAddress; }

    /**
     * The airport flags are set independently of airline, flight number and arrival fields;
     * turning a flag on does not require or fill them.
     */
    public boolean isAirportPickup () {
        return airportPickup;
    }

    public void setAirportPickup (boolean airportPickup) {
        this.airportPickup = airportPickup;
    }

    public boolean isAirportDropoff () {
        return airportDropoff;
    }

    public void setAirportDropoff (boolean airportDropoff) {
        this.airportDropoff = airportDropoff;
    }

    public String getPickupCity () {
        return pickupCity;
    }

    public void setPickupCity (String pickupCity) {
        this.pickupCity = pickupCity;
    }

    public String getDestinationCity () {
        return destinationCity;
    }

    public void setDestinationCity (String destinationCity) {
        this.destinationCity = destinationCity;
    }

    public String getDestinationState () {
        return destinationState;
    }

    public void setDestinationState (String destinationState) {
        this.destinationState = destinationState;
    }

    public String getPickupState () {
        return pickupState;
    }

    public void setPickupState (String pickupState) {
        this.pickupState = pickupState;
    }

    public String getPickupStreet1 () {
        return pickupStreet1;
    }

    public void setPickupStreet1 (String pickupStreet1) {
        this.pickupStreet1 = pickupStreet1;
    }

    public String getPickupStreet2 () {
        return pickupStreet2;
    }

    public void setPickupStreet2 (String pickupStreet2) {
        this.pickupStreet2 = pickupStreet2;
    }

    public String getDestinationStreet1 () {
        return destinationStreet1;
    }

    public void setDestinationStreet1 (String destinationStreet1) {
        this.destinationStreet1 = destinationStreet1;
    }

    public String getDestinationStreet2 () {
        return destinationStreet2;
    }

    public void setDestinationStreet2 (String destinationStreet2) {
        this.destinationStreet2 = destinationStreet2;
    }

    public String getCabTypeName () {
        return cabTypeName;
    }

    public void setCabTypeName (String cabTypeName) {
        this.cabTypeName = cabTypeName;
    }

    public Integer getPaymentOption () {
        return paymentOption;
    }

    /**
     * Stores null if given, replacing the 0 default, which changes what getPaymentOption returns.
     */
    public void setPaymentOption (Integer paymentOption) {
        this.paymentOption = paymentOption;
    }

    public String getRate () {
        return rate;
    }

    public void setRate (String rate) {
        this.rate = rate;
    }

    public String getTip () {
        return tip;
    }

    public void setTip (String tip) {
        this.tip = tip;
    }

    public String getCreditCardId () {
        return creditCardId;
    }

    public void setCreditCardId (String creditCardId) {
        this.creditCardId = creditCardId;
    }

    public String getCorporateAccountId () {
        return corporateAccountId;
    }

    public void setCorporateAccountId (String corporateAccountId) {
        this.corporateAccountId = corporateAccountId;
    }

    public String getCorporateAccountNumber() {
        return corporateAccountNumber;
    }

    public void setCorporateAccountNumber(String corporateAccountNumber) {
        this.corporateAccountNumber = corporateAccountNumber;
    }

    public String getVoucherNumber () {
        return voucherNumber;
    }

    public void setVoucherNumber (String voucherNumber) {
        this.voucherNumber = voucherNumber;
    }

    public String getCvv () {
        return cvv;
    }

    public void setCvv (String cvv) {
        this.cvv = cvv;
    }
    public String getAirline() {
        return airline;
    }

    public void setAirline(String airline) {
        this.airline = airline;
    }

    public String getFlightNumber() {
        return flightNumber;
    }

    public void setFlightNumber(String fltNumber) {
        this.flightNumber = fltNumber;
    }

    public String getLuggage() {
        return luggage;
    }

    public void setLuggage(String luggage) {
        this.luggage = luggage;
    }

    public String getNumberOfTaxis() {
        return numberOfTaxis;
    }

    public void setNumberOfTaxis(String numberOfTaxis) {
        this.numberOfTaxis = numberOfTaxis;
    }
    
    public String getCouponCodeId (){
        return couponCodeId;
    }

    public void setCouponCodeId (String couponCodeId){
        this.couponCodeId = couponCodeId;
    }
    
     public String getDivision (){
        return division;
    }

    public void setDivision (String division){
        this.division = division;
    }
  
    public String getPaymentOptionSelected (){
        return paymentOptionSelected;
    }

    public void setPaymentOptionSelected (String paymentOptionSelected){
        this.paymentOptionSelected = paymentOptionSelected;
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

    /**
     * Flag only: it does not create, clear or check the delivery details object, which exists
     * whether this is true or false.
     */
    public boolean isDeliveryOrder() {
		return isDeliveryOrder;
	}

	public void setDeliveryOrder(boolean isDeliveryOrder) {
		this.isDeliveryOrder = isDeliveryOrder;
	}
	/**
	 * Returns the live instance rather than a copy, so changes made through it show up on this
	 * order.
	 */
	public DeliveryBean getDeliveryBean() {
		return deliveryBean;
	}
    
public OrderDetailActivity.CabServiceName getCabServiceName() {
		return cabServiceName;
	}

	/**
	 * Accepts null, which puts the field back in its initial state.
	 */
	public void setCabServiceName(OrderDetailActivity.CabServiceName cabServiceName) {
		this.cabServiceName = cabServiceName;
	} 

	public String getDesiredCabId (){
        
       return desiredCabId;
        
    }
	
	public void setDesiredCabId(String desiredCabId) {
		this.desiredCabId = desiredCabId;
	}

	public String getDesiredDriverId (){
        
		return desiredDriverId;
        
    }
	
	public void setDesiredDriverId(String desiredDriverId) {
		this.desiredDriverId = desiredDriverId;
	}
	
	public String getDesiredDriverPhone (){
        
		return desiredDriverPhone;
        
    }
	
	public void setDesiredDriverPhone(String desiredDriverPhone) {
		this.desiredDriverPhone = desiredDriverPhone;
	}
	
public String getDesiredCabNumber (){
        
		return desiredCabNumber;
        
    }
	
	public void setDesiredCabNumber(String desiredCabNumber) {
		this.desiredCabNumber = desiredCabNumber;
	}
	
	
	public String getFlightArrivalDate() {
		return flightArrivalDate;
	}

	public void setFlightArrivalDate(String flightArrivalDate) {
		this.flightArrivalDate = flightArrivalDate;
	}

	public String getFlightArrivalTime() {
		return flightArrivalTime;
	}

	public void setFlightArrivalTime(String flightArrivalTime) {
		this.flightArrivalTime = flightArrivalTime;
	}

}
