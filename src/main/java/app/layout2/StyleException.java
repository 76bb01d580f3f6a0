package app.layout2;

/**
 * A custom illegal state exception type which includes a specialized error
 * code.
 *
 */


final class StyleException extends IllegalStateException {
	private int errorCode;

	/**
	 * Unchecked, since it extends IllegalStateException. The error code is fixed at construction.
	 */
	public StyleException(int error, String message) {
		super(message);
		errorCode = error;
	}

	public final int getErrorCode() {
		return errorCode;
	}
}
