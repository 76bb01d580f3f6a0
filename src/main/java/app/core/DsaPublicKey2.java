package app.core;

import java.io.IOException;
import java.math.BigInteger;
import org.bouncycastle.asn1.pkcs.RSAPublicKey;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

/**
 * A public key made of a modulus and a public exponent.
 * 
 */
public final class DsaPublicKey2 extends PublicKeyBase implements GlyphSource {
	private final BigInteger y;

    /**
     * Instantiates a new <code>DsaPublicKey2</code>. The key values are
     * parsed from the parameters of the algorithm identifier.
     * 
     * @param name
     *            the key name.
     * @param identifier
     *            the AlgorithmIdentifier of the key.
     */
    public DsaPublicKey2(KeyParameters name, SubjectPublicKeyInfo identifier) {
        // The parameters are parsed once in a static helper, so the parsed structure is ready
        // before the super call.
        this(name, identifier.getAlgorithm(), parsePublicKey(identifier));
    }

    private DsaPublicKey2(KeyParameters name, AlgorithmIdentifier spec,
            RSAPublicKey structure) {
        // Modulus and exponent are validated before the base class is built, so invalid values
        // throw before any base state exists.
        super(name, spec, checkedModulus(structure));
        this.y = structure.getPublicExponent();
    }

    // validates the key values before the base class is constructed
    private static BigInteger checkedModulus(RSAPublicKey structure) {
        BigInteger modulus = structure.getModulus();
        AlgorithmUtil.validate(modulus, structure.getPublicExponent());
        return modulus;
    }

    private static RSAPublicKey parsePublicKey(SubjectPublicKeyInfo identifier) {
        try {
            return RSAPublicKey.getInstance(identifier.parsePublicKey());
        } catch (IOException e) {
            // Parse failures surface as IllegalArgumentException, and the IOException is kept as
            // the cause.
            throw new IllegalArgumentException("Unable to parse public key: "
                    + e.getMessage(), e);
        }
    }


    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DsaPublicKey2)) {
            return false;
        }
        final DsaPublicKey2 other = (DsaPublicKey2) o;
        if (!getKeyId().equals(other.getKeyId())) {
            return false;
        }
        if (!this.y.equals(other.y)) {
            return false;
        }
        return true;
    }

    @Override
    protected final void finalize() {
    	release();
    }


    @Override
    public final int hashCode() {
        // Uses the same key id and y as equals, so equal keys hash alike.
        return getKeyId().hashCode() * 31
                + this.y.hashCode();
    }

    public final BigInteger getY() {
    	return y;
    }
    
}
