/*
 * Plain holder of the signed-in customer's profile: twelve text fields and one flag, each with a
 * getter and setter that store and return the value unchanged. Nothing here checks a value or
 * keeps fields consistent with each other.
 */
package com.brilator.orders.databeans;

/**
 * The signed-in customer (AppManager.customerInfo). Strings start as "" because callers compare,
 * trim and URL-encode them without a null check. customerDivisionId is "1" (north) or "2" (south);
 * etaOrderId is the order whose cab is tracked.
 */
public class Customer {
	private String customerId = "";
	private String firstName = "";
	private String lastName = "";
	private String street1 = "";
	private String street2 = "";
	private String city = "";
	private String state = "";
	private String phone = "";
	private String userName = "";
	/**
	 * Held as text, so code tells the divisions apart by comparing strings with "1" or "2"; the
	 * start value "" matches neither.
	 */
	private String customerDivisionId = "";
	private String disclaimerStatus = "";
	private String etaOrderId = "";
	/**
	 * True when the customer has a credit card on file.
	 */
	private boolean haveCCOFRegistered = false;

	public String getCustomerId() {
		return customerId;
	}

	/**
	 * The setters store null if given it, so the "" start value protects readers only until a
	 * setter has run; pass "" for a missing value.
	 */
	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getStreet1() {
		return street1;
	}

	public void setStreet1(String street1) {
		this.street1 = street1;
	}

	public String getStreet2() {
		return street2;
	}

	public void setStreet2(String street2) {
		this.street2 = street2;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getCustomerDivisionId() {
		return customerDivisionId;
	}

	public void setCustomerDivisionId(String customerDivisionId) {
		this.customerDivisionId = customerDivisionId;
	}

	public String getDisclaimerStatus() {
		return disclaimerStatus;
	}

	public void setDisclaimerStatus(String disclaimerStatus) {
		this.disclaimerStatus = disclaimerStatus;
	}

	public String getEtaOrderId() {
		return etaOrderId;
	}

	public void setEtaOrderId(String etaOrderId) {
		this.etaOrderId = etaOrderId;
	}

	/**
	 * Starts false, so the customer reads as having no card on file until
	 * setHaveCCOFRegistered(true) runs.
	 */
	public boolean getHaveCCOFRegistered() {
		return haveCCOFRegistered;
	}

	public void setHaveCCOFRegistered(boolean haveCCOFRegistered) {
		this.haveCCOFRegistered = haveCCOFRegistered;
	}
}
