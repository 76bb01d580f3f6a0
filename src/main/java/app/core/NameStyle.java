package app.core;

/**
 * How a distinguished name is compared, hashed and printed.
 */
public interface NameStyle {

    /** A hash that agrees with areEqual. */
    int calculateHashCode(DerPairSequence name);

    /** Whether the two names denote the same entity. */
    boolean areEqual(DerPairSequence first, DerPairSequence second);

    /** The name as a string, e.g. "CN=Alice,O=Example,C=DE". */
    String toString(DerPairSequence name);
}
