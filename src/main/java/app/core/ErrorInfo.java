package app.core;

/**
 * Holds a failure flag and a message that callers read through two getters; neither field has a
 * setter.
 */
public final class ErrorInfo {
    private boolean failed = false;
    private String message = null;

    public ErrorInfo(Exception exc) {
    }

    public final boolean isFailed() {
        return this.failed;
    }

    public final String getMessage() {
        return this.message;
    }
}
