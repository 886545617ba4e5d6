// Stand-in for Google Pay (play-services-wallet) com.google.android.gms.wallet.IsReadyToPayRequest,
// which no repository serves here. Written from the app's callers: made from the request's JSON
// text, which it keeps.
package com.google.android.gms.wallet;

public final class IsReadyToPayRequest {

	final String json;

	private IsReadyToPayRequest(String json) {
		this.json = json;
	}

	public static IsReadyToPayRequest fromJson(String json) {
		return new IsReadyToPayRequest(json);
	}
}
