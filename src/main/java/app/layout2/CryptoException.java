/*
 * Checked exception carrying a message, creatable only inside this package.
 */
package app.layout2;

public class CryptoException extends Exception {

    CryptoException(String message) {
        super(message);
    }
}
