package app.core;

/**
 * Thrown when keys that must share elliptic-curve domain parameters (static and ephemeral keys,
 * or the two sides of an agreement) were built on different domains.
 */
public class DomainMismatchException extends IllegalArgumentException {
    public DomainMismatchException(String message) {
        super(message);
    }
}
