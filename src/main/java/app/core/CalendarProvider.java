package app.core;

/**
 * Something that reports warnings while it reads or writes content, through the listener it
 * gives out.
 */
public interface CalendarProvider {
    /** The listener warnings go to; by default the one that ignores them. */
    default ErrorListener getErrorListener() {
        return NoOpLogger.INSTANCE;
    }
}
