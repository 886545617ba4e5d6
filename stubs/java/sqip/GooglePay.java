// Stand-in for Square's In-App Payments SDK (sqip), which no repository serves here. There is no
// Square account or Google Pay behind it: every nonce request answers an error (unpaid),
// delivered on the main thread like a finished network call.
package sqip;

import android.os.Handler;
import android.os.Looper;

public final class GooglePay {

	private GooglePay() {
	}

	public static Call<Result<GooglePayNonceResult, GooglePayNonceResult.Error>> requestGooglePayNonce(String googlePayToken) {
		return new Call<Result<GooglePayNonceResult, GooglePayNonceResult.Error>>() {
			@Override
			public void enqueue(final Callback<Result<GooglePayNonceResult, GooglePayNonceResult.Error>> callback) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						callback.onResult(Result.<GooglePayNonceResult, GooglePayNonceResult.Error>error(
								new GooglePayNonceResult.Error("Google Pay is not available")));
					}
				});
			}
		};
	}
}
