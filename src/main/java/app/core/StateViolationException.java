/*
 * An IllegalStateException carrying only a message, so handlers for IllegalStateException also
 * catch it.
 */
package app.core;

public final class StateViolationException extends IllegalStateException {

    public StateViolationException(String message) {
        super(message);
    }
}
