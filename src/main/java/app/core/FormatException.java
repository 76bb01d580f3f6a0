/*
 * Carries a message and a cause, both passed unchanged to BaseException.
 */
package app.core;

public final class FormatException extends BaseException {
	public FormatException(String paramString, Throwable paramThrowable) {
		super(paramString, paramThrowable);
	}

}
