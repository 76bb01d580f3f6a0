package app.core;

/**
 * A named cryptographic algorithm, as keys and parameter sets report it.
 */
public interface KeyParameters {
    /** The algorithm's full name, for example "ECDSA" or "DSA". */
    String getName();
}
