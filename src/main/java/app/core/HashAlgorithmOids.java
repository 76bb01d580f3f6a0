package app.core;

/**
 * The ANSI X9.63 key-agreement scheme identifiers with a SHA-1 KDF (arc 1.3.133.16.840.63.0),
 * which the SEC registry lists beside its own scheme arcs, and the X9.62 field-type and basis
 * identifiers of elliptic-curve domain parameters.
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

    /** X9.62 prime-field (1.2.840.10045.1.1). */
    ObjectId PRIME_FIELD = new ObjectId("1.2.840.10045.1.1");

    /** X9.62 characteristic-two-field (1.2.840.10045.1.2). */
    ObjectId CHARACTERISTIC_TWO_FIELD = new ObjectId("1.2.840.10045.1.2");

    /** X9.62 tpBasis, a trinomial basis of a characteristic-two field (1.2.840.10045.1.2.3.2). */
    ObjectId TRINOMIAL_BASIS = CHARACTERISTIC_TWO_FIELD.branch("3.2");

    /** X9.62 ppBasis, a pentanomial basis of a characteristic-two field (1.2.840.10045.1.2.3.3). */
    ObjectId PENTANOMIAL_BASIS = CHARACTERISTIC_TWO_FIELD.branch("3.3");
}
