/*
 * Gson-mapped flat record of one order payment: numeric ids for the order, division, customer,
 * driver, cab, fleet and corporate account, amount and balance figures, approval and confirmation
 * values, date strings, and display names beside some of those ids, all behind plain getters and
 * setters with no logic or validation. Several fields are typed Object, so their runtime type
 * depends on the JSON Gson received.
 */
package com.brilator.orders.databeans;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OrderPaymentRecordDatabean
{

	@SerializedName("orderId")
	@Expose
	private Integer	orderId;
	@SerializedName("divisionId")
	@Expose
	private Integer	divisionId;
	@SerializedName("customerId")
	@Expose
	private Integer	customerId;
	@SerializedName("driverId")
	@Expose
	private Integer	driverId;
	@SerializedName("cabId")
	@Expose
	private Integer	cabId;
	@SerializedName("codeNumber")
	@Expose
	private String	codeNumber;
	/**
	 * Integer, unlike the Double balance: Gson fails deserialization on a fractional JSON value
	 * such as 12.5 here, while balance accepts it.
	 */
	@SerializedName("amount")
	@Expose
	private Integer	amount;
	/**
	 * Dates are kept as the raw strings sent; no parsing or format check happens here, so
	 * comparing or sorting them is left to callers.
	 */
	@SerializedName("enteredDate")
	@Expose
	private String	enteredDate;
	@SerializedName("notes")
	@Expose
	private String	notes;
	@SerializedName("lastUpdated")
	@Expose
	private String	lastUpdated;
	/**
	 * Holds the numeric id; the matching display name travels separately in lastUpdatedByName, and
	 * nothing here keeps the two in step.
	 */
	@SerializedName("lastUpdatedBy")
	@Expose
	private Integer	lastUpdatedBy;
	/**
	 * Typed Object, so Gson's default mapping decides the runtime type: a JSON number arrives as a
	 * Double (42 becomes 42.0), a string as String, an object as a map and null as null.
	 */
	@SerializedName("billId")
	@Expose
	private Object	billId;
	@SerializedName("paymentStatus")
	@Expose
	private Object	paymentStatus;
	@SerializedName("fleetId")
	@Expose
	private Integer	fleetId;
	@SerializedName("corpAccountId")
	@Expose
	private Integer	corpAccountId;
	@SerializedName("approvalCode")
	@Expose
	private String	approvalCode;
	@SerializedName("balance")
	@Expose
	private Double	balance;
	/**
	 * Integer, unlike the String codeNumber, driverNumber and cabNumber, so it must be a whole
	 * number in the JSON.
	 */
	@SerializedName("confNumber")
	@Expose
	private Integer	confNumber;
	@SerializedName("driverNumber")
	@Expose
	private String	driverNumber;
	@SerializedName("cabNumber")
	@Expose
	private String	cabNumber;
	@SerializedName("customerName")
	@Expose
	private String	customerName;
	@SerializedName("userName")
	@Expose
	private String	userName;
	@SerializedName("lastUpdatedByName")
	@Expose
	private String	lastUpdatedByName;
	/**
	 * startDate and endDate are Object, unlike the String enteredDate, so they may hold a String,
	 * a Double or null depending on the JSON.
	 */
	@SerializedName("startDate")
	@Expose
	private Object	startDate;
	@SerializedName("endDate")
	@Expose
	private Object	endDate;
	@SerializedName("corpName")
	@Expose
	private String	corpName;
	@SerializedName("corpAcctNumber")
	@Expose
	private String	corpAcctNumber;
	/**
	 * Object like paymentStatus; callers must test its runtime type before casting.
	 */
	@SerializedName("paidUnpaid")
	@Expose
	private Object	paidUnpaid;
	@SerializedName("corpApprovedCustomerId")
	@Expose
	private Object	corpApprovedCustomerId;

	public Integer getAmount() {
		return amount;
	}

	public void setAmount(Integer amount) {
		this.amount = amount;
	}

	public String getApprovalCode() {
		return approvalCode;
	}

	public void setApprovalCode(String approvalCode) {
		this.approvalCode = approvalCode;
	}

	public Double getBalance() {
		return balance;
	}

	public void setBalance(Double balance) {
		this.balance = balance;
	}

	/**
	 * Returns the raw Object; casting it straight to Integer fails with ClassCastException when
	 * Gson produced a Double.
	 */
	public Object getBillId() {
		return billId;
	}

	public void setBillId(Object billId) {
		this.billId = billId;
	}

	public Integer getCabId() {
		return cabId;
	}

	public void setCabId(Integer cabId) {
		this.cabId = cabId;
	}

	public String getCabNumber() {
		return cabNumber;
	}

	public void setCabNumber(String cabNumber) {
		this.cabNumber = cabNumber;
	}

	public String getCodeNumber() {
		return codeNumber;
	}

	public void setCodeNumber(String codeNumber) {
		this.codeNumber = codeNumber;
	}

	public Integer getConfNumber() {
		return confNumber;
	}

	public void setConfNumber(Integer confNumber) {
		this.confNumber = confNumber;
	}

	public Integer getCorpAccountId() {
		return corpAccountId;
	}

	public void setCorpAccountId(Integer corpAccountId) {
		this.corpAccountId = corpAccountId;
	}

	public String getCorpAcctNumber() {
		return corpAcctNumber;
	}

	public void setCorpAcctNumber(String corpAcctNumber) {
		this.corpAcctNumber = corpAcctNumber;
	}

	public Object getCorpApprovedCustomerId() {
		return corpApprovedCustomerId;
	}

	public void setCorpApprovedCustomerId(Object corpApprovedCustomerId) {
		this.corpApprovedCustomerId = corpApprovedCustomerId;
	}

	public String getCorpName() {
		return corpName;
	}

	public void setCorpName(String corpName) {
		this.corpName = corpName;
	}

	public Integer getCustomerId() {
		return customerId;
	}

	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public Integer getDivisionId() {
		return divisionId;
	}

	public void setDivisionId(Integer divisionId) {
		this.divisionId = divisionId;
	}

	public Integer getDriverId() {
		return driverId;
	}

	public void setDriverId(Integer driverId) {
		this.driverId = driverId;
	}

	public String getDriverNumber() {
		return driverNumber;
	}

	public void setDriverNumber(String driverNumber) {
		this.driverNumber = driverNumber;
	}

	public Object getEndDate() {
		return endDate;
	}

	/**
	 * Accepts any Object; on serialization Gson writes whatever runtime type was stored, so the
	 * JSON shape follows the caller's choice.
	 */
	public void setEndDate(Object endDate) {
		this.endDate = endDate;
	}

	public String getEnteredDate() {
		return enteredDate;
	}

	public void setEnteredDate(String enteredDate) {
		this.enteredDate = enteredDate;
	}

	public Integer getFleetId() {
		return fleetId;
	}

	public void setFleetId(Integer fleetId) {
		this.fleetId = fleetId;
	}

	public String getLastUpdated() {
		return lastUpdated;
	}

	public void setLastUpdated(String lastUpdated) {
		this.lastUpdated = lastUpdated;
	}

	public Integer getLastUpdatedBy() {
		return lastUpdatedBy;
	}

	public void setLastUpdatedBy(Integer lastUpdatedBy) {
		this.lastUpdatedBy = lastUpdatedBy;
	}

	public String getLastUpdatedByName() {
		return lastUpdatedByName;
	}

	public void setLastUpdatedByName(String lastUpdatedByName) {
		this.lastUpdatedByName = lastUpdatedByName;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public Integer getOrderId() {
		return orderId;
	}

	public void setOrderId(Integer orderId) {
		this.orderId = orderId;
	}

	public Object getPaidUnpaid() {
		return paidUnpaid;
	}

	public void setPaidUnpaid(Object paidUnpaid) {
		this.paidUnpaid = paidUnpaid;
	}

	/**
	 * Same Object rule as billId: a numeric status read from JSON comes back as a Double.
	 */
	public Object getPaymentStatus() {
		return paymentStatus;
	}

	public void setPaymentStatus(Object paymentStatus) {
		this.paymentStatus = paymentStatus;
	}

	public Object getStartDate() {
		return startDate;
	}

	public void setStartDate(Object startDate) {
		this.startDate = startDate;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

}
