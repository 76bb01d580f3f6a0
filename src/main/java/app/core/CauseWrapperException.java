/*
 * An unchecked exception that carries a message and hands back, from getCause, the inner throwable
 * given to its constructor.
 */
package app.core;

public final class CauseWrapperException extends IllegalStateException {
	private Throwable cause;

	// Constructors: instance initialization, defaults
	CauseWrapperException(String message, Throwable innerException) {
		super(message);
		cause = innerException;
	}

	@Override
	public final Throwable getCause() {
		return cause;
	}
}
