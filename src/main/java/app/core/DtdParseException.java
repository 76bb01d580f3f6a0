package app.core;

/**
 * A problem in a DTD (a duplicate declaration), with where it was found. It is unchecked: the DTD
 * merging code throws it from places that declare no exception.
 */
public class DtdParseException extends RuntimeException {
    private final FontMetrics location;

    public DtdParseException(String message, FontMetrics location) {
        super(location == null ? message : message + "\n at " + location);
        this.location = location;
    }

    /** Where the problem was found, or null. */
    public final FontMetrics getLocation() {
        return location;
    }
}
