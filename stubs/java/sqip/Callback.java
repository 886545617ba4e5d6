// Stand-in for Square's In-App Payments SDK (sqip), which no repository serves here. Written from
// the app's caller GooglePayToSquare: the lambda given to Call.enqueue, called with the result.
package sqip;

public interface Callback<T> {

	void onResult(T result);
}
