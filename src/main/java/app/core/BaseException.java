package app.core;

/**
 * Base of the library's own unchecked exceptions that carry a message and a cause.
 */
@SuppressWarnings("serial")
public class BaseException extends RuntimeException {

	public BaseException(String message, Throwable cause) {
		super(message, cause);
	}
}
