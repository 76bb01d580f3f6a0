package app.core;

import java.io.IOException;
import java.math.BigInteger;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

/**
 * A DSA public key holding the public value.
 */
public final class DsaPublicKey extends KeyInfoBase implements GlyphSource {
    /**
     * The DSA public value.
     */
    private BigInteger publicValue;

    /**
     * Creates a new {@link DsaPublicKey} from the given parameters and key info.
     *
     * @param params The key parameters.
     * @param info   The key info that contains the public key.
     */
    public DsaPublicKey(final KeyParameters params, final SubjectPublicKeyInfo info) {
        super(params, info.getAlgorithm());

        // The public value is validated against the parameters before it is stored; if the check
        // throws, no key is created.
        CurvePoint4 ps = getAlgorithmParameters();
        BigInteger y = parsePublicValue(info);
        AlgorithmUtil.validate(ps, y);
        this.publicValue = y;
    }

    /**
     * Parses the DSA public value from the specified {@link SubjectPublicKeyInfo} object.
     *
     * @param info The key info that contains the public key.
     * @return The DSA public value.
     */
    private static BigInteger parsePublicValue(final SubjectPublicKeyInfo info) {
        ASN1Integer value;
        try {
            value = ASN1Integer.getInstance(info.parsePublicKey());
        } catch (IOException e) {
            // Any parse failure surfaces as IllegalArgumentException with this message.
            throw new IllegalArgumentException("invalid info structure in DSA public key");
        }
        return value.getValue();
    }

    /**
     * @return The DSA public value.
     */
    public final BigInteger getPublicValue() {
        return publicValue;
    }

    /**
     * Compares this object and the pointed object for equality.
     * The objects are equal if their public values and parameters are equal.
     *
     * @param o The object which should be compared.
     * @return true if the values of the fields are equal.
     */
    @Override
    public final boolean equals(final Object o)
    {
        if (this == o) return true;
        if (!(o instanceof DsaPublicKey)) return false;

        DsaPublicKey dp = (DsaPublicKey)o;
        // With null parameters both keys must have null parameters; otherwise parameters are
        // compared with equals. This matches hashCode, which adds the parameter hash only when
        // parameters are present.
        return getAlgorithmParameters() != null
                ? publicValue.equals(dp.publicValue) && getAlgorithmParameters().equals(dp.getAlgorithmParameters())
                : publicValue.equals(dp.publicValue) && getAlgorithmParameters() == dp.getAlgorithmParameters();
    }

    /**
     * @return The hash code for this object.
     */
    @Override
    public final int hashCode(){
        int hash = publicValue.hashCode();
        if (getAlgorithmParameters() != null) {
            hash = 31 * hash + getAlgorithmParameters().hashCode();
        }
        return hash;
    }
}
