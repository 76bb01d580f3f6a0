package app.core;

/**
 * Thrown when a culture is asked for by a name or LCID that has no culture data.
 */
public class CultureNotFoundException extends IllegalArgumentException {
    public CultureNotFoundException(String message) {
        super(message);
    }

    public CultureNotFoundException(int cultureId) {
        super("Culture ID " + cultureId + " (0x" + Integer.toHexString(cultureId).toUpperCase()
                + ") is not a supported culture.");
    }
}
