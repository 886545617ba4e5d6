// Stand-in for Square's In-App Payments SDK (sqip), which no repository serves here. Written from
// the app's caller GooglePayToSquare: either a success value or an error value.
package sqip;

public final class Result<S, E> {

	private final S successValue;
	private final E errorValue;

	private Result(S successValue, E errorValue) {
		this.successValue = successValue;
		this.errorValue = errorValue;
	}

	static <S, E> Result<S, E> error(E errorValue) {
		return new Result<S, E>(null, errorValue);
	}

	public boolean isSuccess() {
		return errorValue == null;
	}

	public boolean isError() {
		return errorValue != null;
	}

	public S getSuccessValue() {
		return successValue;
	}

	public E getErrorValue() {
		return errorValue;
	}
}
