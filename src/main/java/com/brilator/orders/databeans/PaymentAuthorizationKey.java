package com.brilator.orders.databeans;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the payment gateway key service: {"key":".."}.
 */
public class PaymentAuthorizationKey {
	@SerializedName("key")
	@Expose
	private String key;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
}
