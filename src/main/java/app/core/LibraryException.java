package app.core;

/**
 * An unchecked failure of the library itself: its module startup failed (see
 * {@link ModuleLoader}), or a step was given something it cannot work with.
 */
public class LibraryException extends RuntimeException {

    public LibraryException(String message) {
        super(message);
    }

    public LibraryException(String message, Throwable cause) {
        super(message, cause);
    }
}
