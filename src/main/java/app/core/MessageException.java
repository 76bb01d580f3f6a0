/*
 * Exception carrying only a message, passed on to RenderException3.
 */
package app.core;

public final class MessageException extends RenderException3 {

    public MessageException(String message) {
        super(message);
    }


}
