/*
 * Carries an XmlParseException through code that allows only unchecked exceptions; rethrow always
 * throws, so nothing after a call to it runs.
 */
package app.core;

/**
 * Runtime exception that wraps an {@link XmlParseException}.
 */
public final class WrappedRuntimeException
    extends RuntimeException
{
    final XmlParseException cause;

    private WrappedRuntimeException(XmlParseException _cause) {
        super(_cause.getMessage(), _cause);
        cause = _cause;
    }

    public static void rethrow(XmlParseException cause) {
        throw new WrappedRuntimeException(cause);
    }

    @Override
    public final String getMessage() {
        // Both message and text are prefixed with this class name in brackets, e.g.
        // "[app.core.WrappedRuntimeException] " followed by the cause's message.
        return "["+WrappedRuntimeException.class.getName()+"] "+cause.getMessage();
    }

    @Override
    public final String toString() {
        return "["+WrappedRuntimeException.class.getName()+"] "+cause.toString();
    }
}
