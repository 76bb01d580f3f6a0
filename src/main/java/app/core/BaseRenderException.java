package app.core;

/**
 * Base of the unchecked exceptions raised while rendering a page or a drawing, with the message and
 * the underlying cause.
 */
@SuppressWarnings("serial")
public class BaseRenderException extends RuntimeException {

    public BaseRenderException(String message, Throwable cause) {
        super(message, cause);
    }
}
