/*
 * Gson fills each field from the JSON key named in its @SerializedName. Beyond that the class
 * holds only getters, setters and a toString that lists all ten fields on one line. Unlike the
 * beans whose fields start as "", these fields start as null.
 */
package com.brilator.orders.databeans;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Receipt of one credit-card-on-file payment, from the payment details service. Every value
 * is text as the receipt shows it; a key missing from the reply leaves its field null.
 */
public class CCOFPaymentReceiptDataBean {
	@SerializedName("transactionId")
	@Expose
	private String transactionId;
	@SerializedName("approvalCode")
	@Expose
	private String approvalCode;
	@SerializedName("name")
	@Expose
	private String name;
	@SerializedName("date")
	@Expose
	private String date;
	@SerializedName("orderNumber")
	@Expose
	private String orderNumber;
	@SerializedName("amount")
	@Expose
	private String amount;
	@SerializedName("driver")
	@Expose
	private String driver;
	@SerializedName("cabNumber")
	@Expose
	private String cabNumber;
	@SerializedName("pickupAddress")
	@Expose
	private String pickupAddress;
	@SerializedName("dropoffAddress")
	@Expose
	private String dropoffAddress;

	/**
	 * The getters return the stored value as is, so a caller that shows it must handle null for an
	 * absent key.
	 */
	public String getTransactionId() {
		return transactionId;
	}

	/**
	 * The setters store the value as given, null included, with no trimming or format check.
	 */
	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public String getApprovalCode() {
		return approvalCode;
	}

	public void setApprovalCode(String approvalCode) {
		this.approvalCode = approvalCode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getDriver() {
		return driver;
	}

	public void setDriver(String driver) {
		this.driver = driver;
	}

	public String getCabNumber() {
		return cabNumber;
	}

	public void setCabNumber(String cabNumber) {
		this.cabNumber = cabNumber;
	}

	public String getPickupAddress() {
		return pickupAddress;
	}

	public void setPickupAddress(String pickupAddress) {
		this.pickupAddress = pickupAddress;
	}

	public String getDropoffAddress() {
		return dropoffAddress;
	}

	public void setDropoffAddress(String dropoffAddress) {
		this.dropoffAddress = dropoffAddress;
	}
	@Override
	public String toString() {
		// String concatenation prints a null field as the word null: with only transactionId set
		// to "T1", the text starts "CCOFPaymentReceiptDataBean [transactionId=T1,
		// approvalCode=null".
		return "CCOFPaymentReceiptDataBean [transactionId=" + transactionId + ", approvalCode=" + approvalCode
				+ ", name=" + name + ", date=" + date + ", orderNumber=" + orderNumber + ", amount=" + amount
				+ ", driver=" + driver + ", cabNumber=" + cabNumber + ", pickupAddress=" + pickupAddress
				+ ", dropoffAddress=" + dropoffAddress + "]";
	}
}
