/*
 * Exception type that only forwards a message and cause to CryptoException.
 */
package app.core;

@SuppressWarnings("serial")
public final class KeyAgreementException extends CryptoException {

	public KeyAgreementException(String message, Throwable cause) {
		super(message, cause);
	}

}
