/*
 * Gson-mapped result of a payment call, read and written through plain getters and setters; every
 * field is a nullable wrapper, so any key missing from the JSON leaves that field null.
 */
package com.brilator.orders.databeans.GooglePaymentBeans;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GPayResponse
{

	@SerializedName("fare")
	@Expose
	private Double	fare;
	@SerializedName("tip")
	@Expose
	private Integer	tip;
	@SerializedName("total")
	@Expose
	private Double	total;
	@SerializedName("balance")
	@Expose
	private Integer	balance;
	@SerializedName("approvalCode")
	@Expose
	private String	approvalCode;
	@SerializedName("message")
	@Expose
	private String	message;
	@SerializedName("partial")
	@Expose
	private Boolean	partial;
	@SerializedName("firstFour")
	@Expose
	private String	firstFour;
	@SerializedName("lastFour")
	@Expose
	private String	lastFour;
	@SerializedName("approved")
	@Expose
	private Boolean	approved;

	public String getApprovalCode() {
		return approvalCode;
	}

	public void setApprovalCode(String approvalCode) {
		this.approvalCode = approvalCode;
	}

	/**
	 * Returns the Boolean wrapper, which is null when approved was absent; unboxing it directly in
	 * a condition then throws NullPointerException.
	 */
	public Boolean isApproved() {
		return approved;
	}

	public void setApproved(Boolean approved) {
		this.approved = approved;
	}

	public Integer getBalance() {
		return balance;
	}

	public void setBalance(Integer balance) {
		this.balance = balance;
	}

	public Double getFare() {
		return fare;
	}

	public void setFare(Double fare) {
		this.fare = fare;
	}

	public String getFirstFour() {
		return firstFour;
	}

	public void setFirstFour(String firstFour) {
		this.firstFour = firstFour;
	}

	public String getLastFour() {
		return lastFour;
	}

	public void setLastFour(String lastFour) {
		this.lastFour = lastFour;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * The same null rule as isApproved applies when partial was absent.
	 */
	public Boolean isPartial() {
		return partial;
	}

	public void setPartial(Boolean partial) {
		this.partial = partial;
	}

	public Integer getTip() {
		return tip;
	}

	public void setTip(Integer tip) {
		this.tip = tip;
	}

	public Double getTotal() {
		return total;
	}

	public void setTotal(Double total) {
		this.total = total;
	}

}
