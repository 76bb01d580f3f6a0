package app.layout2;

import app.core.StringUtils2;

/**
 * Message listener adapter converting message types into those known
 * by the FormatMapper class and passing them on to an event handler.
 */
final class ErrorListener implements app.core.ErrorListener {

    /**
     * Creates a new instance with a reference to the event handler.
     * 
     * @param builder the event handler, may be null.
     */
    ErrorListener(EventHandler builder) {
        // A null handler makes this listener drop every message.
        this.builder = builder;
    }

    /**
     * Messages handler method.
     * 
     * @param severity the severity enum value.
     * @param id the message string Id.
     * @param message the message string.
     */
    @Override
    public final void onMessage(int severity, int id, String message) {
        if (builder == null) {
            return;
        }
        // The severity and id are converted separately before being wrapped for the handler.
        int type = FormatMapper.toFlag(severity);
        int conv = FormatMapper.toLegacyType(id);
        FormatMapper err = new FormatMapper(type, conv, message);
        builder.handle(err);
    }

    /**
     * Messages handler method with a single format argument.
     * 
     * @param severity the severity enum value.
     * @param id the message string Id.
     * @param message the message format string.
     * @param arg the format argument.
     */
    @Override
    public final void onMessageWith(int severity, int id, String message, Object arg) {
        if (builder == null) {
            return;
        }
        // The message is formatted only when a handler is present. The formatted text then goes
        // through onMessage, so the conversion happens in one place.
        message = StringUtils2.format(message, arg);
        onMessage(severity, id, message);
    }

    /**
     * The event handler receiving the messages.
     */
    private EventHandler builder;
}
