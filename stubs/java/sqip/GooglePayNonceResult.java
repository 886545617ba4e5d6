// Stand-in for Square's In-App Payments SDK (sqip), which no repository serves here. Written from
// the app's caller GooglePayToSquare: the nonce of a successful request, and the Error of a failed
// one (with its message). The stand-in never makes a nonce.
package sqip;

public final class GooglePayNonceResult {

	private final String nonce;

	private GooglePayNonceResult(String nonce) {
		this.nonce = nonce;
	}

	public String getNonce() {
		return nonce;
	}

	public static final class Error {

		private final String message;

		Error(String message) {
			this.message = message;
		}

		public String getMessage() {
			return message;
		}
	}
}
