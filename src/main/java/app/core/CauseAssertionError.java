/*
 * An AssertionError that carries an optional cause in its own field, returned by getCause; the
 * one-argument constructor leaves it null.
 */
package app.core;

public final class CauseAssertionError extends AssertionError {

    private final Throwable cause;

    public CauseAssertionError(final String message) {
        this(message, null);
    }

    public CauseAssertionError(
            final String message,
            final Throwable cause
    ) {
        super(message);
        this.cause = cause;
    }

    @Override
    public final Throwable getCause() {
        return this.cause;
    }

}
