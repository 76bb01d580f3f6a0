/*
 * Parse exception whose message can carry a location. getMessage joins the stored base message, a
 * line break, " at " and the location's text, and it falls back to the plain message when no
 * location is set. toString prefixes the class name to that composed message.
 */
package app.core;

public class XmlLocatedException extends XmlParseException {
   
    /**
     * Message without location text, kept so getMessage can rebuild the located form on each call.
     */
    protected final String baseMessage;

    public XmlLocatedException(String message) {
        super(message);
        this.baseMessage = message;
    }

    public XmlLocatedException(String message, FontMetrics location) {
        super(message, location);
        this.baseMessage = message;
    }

    public XmlLocatedException(Throwable cause) {
        // Takes both the message and the base message from the cause.
        super(cause.getMessage(), cause);
        this.baseMessage = cause.getMessage();
    }

    private String getLocationText() {
        FontMetrics location = this.getLocation();
        if (location == null) {
            return null;
        }
        return location.toString();
    }

    @Override
    public String getMessage() {
        String locationText = this.getLocationText();
        if (locationText == null) {
            return super.getMessage();
        }
        // The extra 20 of capacity leaves room for the line break and " at ".
        StringBuilder builder = new StringBuilder(this.baseMessage.length() + locationText.length() + 20);
        builder.append(this.baseMessage);
        StringUtils.appendNewLine(builder);
        builder.append(" at ");
        builder.append(locationText);
        return builder.toString();
    }

    @Override
    public String toString() {
        // Uses getMessage, so the location is included here as well.
        return this.getClass().getName() + ": " + this.getMessage();
    }
}
