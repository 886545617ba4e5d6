/*
 * Holds the invoice as seven text fields, each read and written through a plain getter and setter
 * with no checks. Each field starts as "", so a reader gets an empty string and not null until a
 * setter runs.
 */
package com.brilator.orders.databeans;

/**
 * Invoice of the ride being paid. Amounts are text without "$", parsed with
 * Double.parseDouble by the payment screens.
 */
public class AppOrderInvoice {
	private String orderId = "";
	private String confNumber = "";
	private String cabNumber = "";
	/**
	 * fare, tip, extras and total start as "", which Double.parseDouble rejects with
	 * NumberFormatException, so they need a value before a payment screen parses them.
	 */
	private String fare = "";
	private String tip = "";
	private String extras = "";
	private String total = "";

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getConfNumber() {
		return confNumber;
	}

	public void setConfNumber(String confNumber) {
		this.confNumber = confNumber;
	}

	public String getCabNumber() {
		return cabNumber;
	}

	public void setCabNumber(String cabNumber) {
		this.cabNumber = cabNumber;
	}

	public String getFare() {
		return fare;
	}

	public void setFare(String fare) {
		this.fare = fare;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public String getExtras() {
		return extras;
	}

	public void setExtras(String extras) {
		this.extras = extras;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}
}
