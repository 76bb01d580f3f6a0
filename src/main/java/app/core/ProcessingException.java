package app.core;

/**
 * Thrown when processing input fails: a conversion that cannot be done, or data a cipher or
 * renderer cannot take.
 */
public class ProcessingException extends RuntimeException {
    public ProcessingException(String message) {
        super(message);
    }

    public ProcessingException(String message, Throwable cause) {
        super(message, cause);
    }
}
