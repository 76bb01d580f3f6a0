package app.core;

/**
 * The ANSI X9.63 key-agreement scheme identifiers with a SHA-1 KDF (arc 1.3.133.16.840.63.0),
 * which the SEC registry lists beside its own scheme arcs.
 */
public interface HashAlgorithmOids {

    /**
     * dhSinglePass-stdDH-sha1kdf-scheme.
     */
    ObjectIdentifier primaryOid = new ObjectIdentifier("1.3.133.16.840.63.0.2");

    /**
     * dhSinglePass-cofactorDH-sha1kdf-scheme.
     */
    ObjectIdentifier secondaryOid = new ObjectIdentifier("1.3.133.16.840.63.0.3");
}
