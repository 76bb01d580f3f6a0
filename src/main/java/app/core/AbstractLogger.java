package app.core;

/**
 * Base class that used by different types of the logger.
 */
public abstract class AbstractLogger implements NodeSource {
    /**
     * The value returned by {@link #count()}.
     */
    private int level = 0;

    /**
     * The document logger.
     */
    private ErrorListener logger;

    /**
     * Gets the count.
     *
     * @return The count.
     */
    @Override
    public int count() {
        // level is private and never assigned after its initializer, so count always returns 0.
        return level;
    }

    static void logWarning(final ErrorListener logger, final String message) {
        // A null logger drops the message without error.
        if (logger != null) {
            logger.onMessage(1, 12,
                    message);
        }
    }

    /**
     * Creates a new instance of {@link AbstractLogger}.
     */
    protected AbstractLogger() {
        this((byte) 0);
    }

    private AbstractLogger(final byte unused) {
    }

    /**
     * @return Target logger.
     */
    public final ErrorListener getLogger() {
        return logger;
    }
}
