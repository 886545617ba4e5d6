// Stand-in for Google Pay (play-services-wallet) com.google.android.gms.wallet.PaymentsClient,
// which no repository serves here. A billing stand-in with no Google Pay behind it: isReadyToPay
// answers "not ready to pay" through a real, already completed com.google.android.gms.tasks.Task
// (play-services-tasks), so the app takes its unpaid path.
package com.google.android.gms.wallet;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PaymentsClient {

	final Wallet.WalletOptions options;

	PaymentsClient(Wallet.WalletOptions options) {
		this.options = options;
	}

	public Task<Boolean> isReadyToPay(IsReadyToPayRequest request) {
		return Tasks.forResult(Boolean.FALSE);
	}
}
