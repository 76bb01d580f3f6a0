/*
 * Render failure that carries a message and its underlying cause.
 */
package app.core;

public final class RenderException extends BaseRenderException {
    public RenderException(String message, Throwable cause) {
        super(message, cause);
    }
}
