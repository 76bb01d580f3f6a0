package app.core;

import java.math.BigInteger;

/**
 * Base of the multipliers: handles the sign of the scalar, zero and the point at infinity, and
 * checks the result; subclasses multiply by a positive scalar.
 */
public abstract class ScalarMultiplier2 implements Multiplier {

    @Override
    public ECPoint multiply(ECPoint p, BigInteger k) {
        int sign = k.signum();
        if (sign == 0 || p.isInfinity()) {
            return p.getCurve().getInfinity();
        }
        ECPoint positive = multiplyPositive(p, k.abs());
        ECPoint result = sign > 0 ? positive : positive.negate();
        return checkResult(result);
    }

    /**
     * p * k for k > 0.
     */
    protected abstract ECPoint multiplyPositive(ECPoint p, BigInteger k);

    protected ECPoint checkResult(ECPoint p) {
        if (!p.isValid()) {
            throw new IllegalStateException("Invalid result");
        }
        return p;
    }
}
