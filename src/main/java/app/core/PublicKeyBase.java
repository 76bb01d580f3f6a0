package app.core;

import java.math.BigInteger;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

/**
 * Base of the RSA keys: the algorithm the key is for, the identifier it was read with, and the
 * modulus, which identifies the key.
 */
public abstract class PublicKeyBase implements MarkerType {
    private final KeyParameters algorithm;
    private AlgorithmIdentifier spec;
    private final BigInteger modulus;

    protected PublicKeyBase(KeyParameters algorithm, AlgorithmIdentifier spec, BigInteger modulus) {
        this.algorithm = algorithm;
        this.spec = spec;
        this.modulus = modulus;
    }

    @Override
    public final KeyParameters getContext() {
        return algorithm;
    }

    /** The algorithm identifier the key was read with; null once released. */
    public final AlgorithmIdentifier getAlgorithmIdentifier() {
        return spec;
    }

    public final BigInteger getModulus() {
        return modulus;
    }

    /** What tells keys of one algorithm apart: the modulus. */
    public final BigInteger getKeyId() {
        return modulus;
    }

    /** Drops the reference to the encoded identifier. */
    protected final void release() {
        spec = null;
    }
}
