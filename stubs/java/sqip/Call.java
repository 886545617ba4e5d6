// Stand-in for Square's In-App Payments SDK (sqip), which no repository serves here. Written from
// the app's caller GooglePayToSquare: a request whose result enqueue delivers to a Callback.
package sqip;

public interface Call<T> {

	/** Delivers the result to the callback on the main thread. */
	void enqueue(Callback<T> callback);
}
