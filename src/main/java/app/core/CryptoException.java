package app.core;

/**
 * A failure of a cryptographic operation (key agreement, cipher, signature), with the message and
 * the underlying cause.
 */
@SuppressWarnings("serial")
public class CryptoException extends Exception {

	public CryptoException(String message, Throwable cause) {
		super(message, cause);
	}
}
