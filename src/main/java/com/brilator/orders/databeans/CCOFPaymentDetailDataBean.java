package com.brilator.orders.databeans;

/**
 * One row of the credit-card-on-file payment history. transactionId is sent as tid to the
 * payment details service.
 */
public class CCOFPaymentDetailDataBean {
	private String transactionId = "";

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}
}
