package app.core;

public final class WrappedStateException extends IllegalStateException
{
    /**
     * The wrapped throwable is kept here and returned by getCause; the superclass receives only
     * the message.
     */
    private Throwable cause;

    WrappedStateException(String message, Throwable inner)
    {
        super(message);
        this.cause = inner;
    }

    /**
     * Returns the cause of this throwable or null if the cause is nonexistent
     * or unknown.  (The cause is the throwable that caused this throwable to
     * get thrown.)
     */
    @Override
    public final Throwable getCause()
    {
        return this.cause;
    }
}
