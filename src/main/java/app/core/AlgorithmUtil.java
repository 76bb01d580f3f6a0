package app.core;

import java.math.BigInteger;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.DERNull;

/**
 * Checks on the parts of public keys read from certificates.
 */
final class AlgorithmUtil {
    private static final BigInteger TWO = BigInteger.valueOf(2);

    private AlgorithmUtil() {
    }

    /** True when algorithm parameters are given: neither absent nor an ASN.1 NULL. */
    static boolean isPresent(ASN1Encodable parameters) {
        return parameters != null && !DERNull.INSTANCE.equals(parameters.toASN1Primitive());
    }

    /**
     * Checks a DSA public value y against the domain (p, q, g): 2 <= y <= p - 2, and y must lie in
     * the subgroup of order q (y^q mod p = 1). Without a domain only the lower bound is checked.
     */
    static void validate(CurvePoint4 domain, BigInteger y) {
        if (y.compareTo(TWO) < 0) {
            throw new IllegalArgumentException("y value does not appear to be in correct group");
        }
        if (domain != null) {
            BigInteger p = domain.getX();
            BigInteger q = domain.getY();
            if (y.compareTo(p.subtract(TWO)) > 0 || !y.modPow(q, p).equals(BigInteger.ONE)) {
                throw new IllegalArgumentException("y value does not appear to be in correct group");
            }
        }
    }

    /**
     * Checks an RSA public key: the modulus must be odd and at least 3, and the public exponent
     * odd and greater than 1.
     */
    static void validate(BigInteger modulus, BigInteger exponent) {
        if (modulus.signum() <= 0 || !modulus.testBit(0) || modulus.compareTo(BigInteger.valueOf(3)) < 0) {
            throw new IllegalArgumentException("RSA modulus is not valid");
        }
        if (exponent.compareTo(BigInteger.ONE) <= 0 || !exponent.testBit(0)) {
            throw new IllegalArgumentException("RSA public exponent is not valid");
        }
    }
}
