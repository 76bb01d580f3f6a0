/*
 * Maps each reported error code to an outcome. Code 1 is ignored, and code 3 rewrites the entry's
 * tag and returns. Every other code throws a FormatException carrying a fixed number and either a
 * fixed message or the reported one.
 */
package app.layout;

/**
 * <code>ErrorHandler</code> that turns reported errors into
 * <code>FormatException</code>s.
 */
class FileFormatErrorHandler implements ErrorHandler {

	@Override
	public void handle(ErrorInfo handler) {

		switch (handler.getCode()) {

		case 1:
			return;

		case 2:
			throw new FormatException(21,
					"Unsupported file format.");

		case 3:
			// The value gets an underscore prefix, so a value of abc becomes the tag _abc, and
			// processing continues without an exception.
			handler.setTag("_" + handler.getValue());
			return;

		case 4:
			throw new FormatException(6,
					handler.getMessage());

		case 6:
			throw new FormatException(18,
					handler.getMessage());

		case 7:
			throw new FormatException(10,
					handler.getMessage());

		case 8:
			throw new FormatException(6,
					handler.getMessage());

		case 10:
			throw new FormatException(7,
					handler.getMessage());

		// Codes with no case of their own, such as 5 or 9, get the same number as codes 4 and 8.
		default:
			throw new FormatException(6,
					handler.getMessage());
		}

	}
}
