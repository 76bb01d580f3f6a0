/*
 * Checked exception for a document that cannot be loaded; it either wraps the cause under a fixed
 * message or carries a given message.
 */
package app.layout2;

public class DocumentCorruptException extends Exception {

	DocumentCorruptException(Exception innerException) {
		this("The document appears to be corrupted and cannot be loaded.", innerException);
	}

	DocumentCorruptException(String message) {
		super(message);
	}

	private DocumentCorruptException(String message, Exception cause) {
		super(message, cause);
	}

}
