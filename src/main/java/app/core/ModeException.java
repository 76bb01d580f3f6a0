package app.core;

/**
 * Thrown when an operation that is not approved is attempted while the module runs in
 * approved-only mode; it names the algorithm when there is one.
 */
public class ModeException extends ApprovalException {
    private final KeyParameters algorithm;

    public ModeException(String message) {
        this(message, null);
    }

    public ModeException(String message, KeyParameters algorithm) {
        super(message);
        this.algorithm = algorithm;
    }

    /** The algorithm the operation was for, or null. */
    public final KeyParameters getAlgorithm() {
        return algorithm;
    }
}
