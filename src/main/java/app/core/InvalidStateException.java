/*
 * An IllegalStateException subtype built from a message alone.
 */
package app.core;

public final class InvalidStateException extends IllegalStateException
{
    public InvalidStateException(final String message)
{
        super(message);
    }
}
