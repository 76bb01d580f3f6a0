/*
 * Exception with a message and an optional cause; the two-argument constructor keeps the cause in
 * its own field, and getCause returns it.
 */
package app.core;

public class CodecException extends Exception {

    private Throwable cause;

    public CodecException(String message) {
        super(message);
    }

    public CodecException(String message, Throwable cause) {
        super(message);
        this.cause = cause;
    }

    @Override
    public Throwable getCause() {
        return cause;
    }
}
