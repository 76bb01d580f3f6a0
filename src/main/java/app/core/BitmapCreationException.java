/*
 * Unchecked exception for a failed bitmap creation: both constructors use one fixed message,
 * either joined with a detail string as "message: detail" or paired with the causing exception.
 */
package app.core;

public final class BitmapCreationException extends IllegalStateException {

	private static final String MESSAGE = "Could not create the bitmap with the specified parameters. Possible lack of system resources.";

	public BitmapCreationException(String detail) {
		super(StringUtils2.format("{0}: {1}", MESSAGE, detail));
	}

	public BitmapCreationException(Exception e) {
		super(MESSAGE, e);
	}

}
