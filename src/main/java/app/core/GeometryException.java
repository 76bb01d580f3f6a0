package app.core;

/**
 * Thrown when geometry cannot be processed, such as a coordinate outside the range the
 * triangulator handles.
 */
public class GeometryException extends RuntimeException {
    public GeometryException(String message) {
        super(message);
    }
}
