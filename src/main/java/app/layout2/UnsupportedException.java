package app.layout2;

/**
 * Thrown when a document uses a file format or a feature, such as an encryption scheme, that the
 * loader does not support.
 */
public class UnsupportedException extends Exception {

	UnsupportedException(String message) {
		super(message);
	}
}
