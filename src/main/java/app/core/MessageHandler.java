/*
 * Abstract base whose package-private handle method subclasses implement for a GlyphRunHandler.
 */
package app.core;

public abstract class MessageHandler {
    abstract void handle(GlyphRunHandler handler);
}
