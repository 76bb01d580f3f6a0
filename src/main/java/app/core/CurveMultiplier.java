package app.core;

import java.math.BigInteger;

/**
 * Multiplier that splits the scalar with the converter and sums the two partial multiples.
 */
public final class CurveMultiplier
    extends ScalarMultiplier2
{
    protected final ECCurve curve;
    protected final BigIntegerDecomposer converter;

    /**
     * Initializes a new instance of the {@link CurveMultiplier} class.
     *
     * @param curve     The curve data.
     * @param converter The converter.
     */
    public CurveMultiplier(final ECCurve curve, final BigIntegerDecomposer converter)
    {
        // A known group order is required because multiplyPositive reduces k by it.
        if (curve == null || curve.getOrder() == null)
        {
            throw new IllegalArgumentException("Need curve with known group order");
        }

        this.curve = curve;
        this.converter = converter;
    }

    @Override
    protected final ECPoint multiplyPositive(final ECPoint p, BigInteger k)
    {
        // Points from another curve throw before any arithmetic is done.
        final ECCurve c = p.getCurve();
        if (!this.curve.isSameCurve(c))
        {
            throw new IllegalStateException();
        }

        BigInteger n = c.getOrder();

        // Example: with n = 7 and cofactor 4, k = 30 becomes 30 mod 28 = 2.
        if (k.compareTo(n) >= 0)
        {
            // Reduce k modulo the order times the cofactor.
            k=k.mod(n.multiply(c.getCofactor()));
        }

        // The converter splits k into two parts. They are combined with its lambda in one
        // validated sum.
        final BigInteger[] ks = converter.decompose(k);
        final BigInteger k1 = ks[0];
        final BigInteger k2 = ks[1];

        return EcMath.validatedSumOfMultiplies(p, k1, converter.getValue(), k2);
    }
}
