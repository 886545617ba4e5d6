package com.brilator.orders.databeans;

/**
 * One row of the credit-card-on-file payment history. transactionId is sent as tid to the
 * payment details service; the other fields are what the row shows.
 */
public class CCOFPaymentDetailDataBean {
	private String transactionId = "";
	private String confNumber = "";
	private String paymentDate = "";
	private String total = "";
	private String cardLabel = "";

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public String getConfNumber() {
		return confNumber;
	}

	public void setConfNumber(String confNumber) {
		this.confNumber = confNumber;
	}

	public String getPaymentDate() {
		return paymentDate;
	}

	public void setPaymentDate(String paymentDate) {
		this.paymentDate = paymentDate;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getCardLabel() {
		return cardLabel;
	}

	public void setCardLabel(String cardLabel) {
		this.cardLabel = cardLabel;
	}
}
