package app.core;

import java.math.BigInteger;

/**
 * Scalar multiplication of curve points.
 */
public interface Multiplier {

    /**
     * p * k
     */
    ECPoint multiply(ECPoint p, BigInteger k);
}
