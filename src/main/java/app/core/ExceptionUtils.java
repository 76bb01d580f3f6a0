/*
 * Static helpers that build an IOException carrying a cause and throw unchecked internal errors.
 */
package app.core;

import java.io.IOException;

public final class ExceptionUtils {
    public static IOException ioError(String message, Throwable cause) {
        IOException io = new IOException(message);
        chainCause(io, cause);
        return io;
    }

    private static void chainCause(Throwable throwable, Throwable cause) {
        // initCause fails if a cause is already set, so it is called only when there is none.
        if (throwable.getCause() == null) {
            throwable.initCause(cause);
        }
    }

    public static void internalError(String message) {
        String s = "Internal error: ";
        if (message == null) {
            message = "[no description]";
        }
        throw new RuntimeException(s + message);
    }
}
