// Stand-in for Google Pay (play-services-wallet) com.google.android.gms.wallet.WalletConstants,
// which no repository serves here. Written from the app's callers: the one environment it names.
package com.google.android.gms.wallet;

public final class WalletConstants {

	public static final int ENVIRONMENT_PRODUCTION = 1;

	private WalletConstants() {
	}
}
