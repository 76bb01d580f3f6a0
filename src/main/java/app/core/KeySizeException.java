package app.core;

/**
 * Thrown when a key's size is not allowed for the algorithm in the current mode, for example a
 * DSA key of an unapproved size in approved-only mode.
 */
public final class KeySizeException extends IllegalArgumentException {
    private final ElementKey algorithm;

    public KeySizeException(String message, ElementKey algorithm) {
        super(message);
        this.algorithm = algorithm;
    }

    /** The algorithm the key was meant for. */
    public final ElementKey getAlgorithm() {
        return algorithm;
    }
}
