/*
 * Holds a prime, an order, a coefficient, two bit counts and optional seed data for a field or
 * group. L is checked against P when it is nonzero. Equality and hashing use only prime, order and
 * coefficient.
 */
package app.core;

import java.math.BigInteger;

public class FieldParameters
{
    private final BigInteger order;
    private final BigInteger prime;
    private final BigInteger coefficient;
    private final int minBits;
    private final int bitLength;

    private final BigInteger seed;
    private final CacheKey digest;

    public FieldParameters(BigInteger P, BigInteger C, BigInteger Q, int M, int L, BigInteger seed, CacheKey digest)
    {
        // Zero means L is unspecified, and then no checks on L are made.
        if (L != 0)
        {
            // 2^(l-1) <= p holds exactly when l does not exceed the bit length of p
            if (L > P.bitLength())
            {
                throw new IllegalArgumentException("when l value specified, it must satisfy 2^(l-1) <= p");
            }

            if (L < M)
            {
                throw new IllegalArgumentException("when l value specified, it may not be less than m value");
            }
        }

        this.order = Q;
        this.prime = P;
        this.coefficient = C;
        this.minBits = M;
        this.bitLength = L;
        this.seed = seed;
        this.digest = digest;
    }

    @Override
    public boolean equals(Object obj)
    {
        // The instanceof test also makes null compare unequal.
        if (!(obj instanceof FieldParameters))
        {
            return false;
        }

        var param = (FieldParameters)obj;

        // minBits, bitLength, seed and digest play no part in equality, so parameters that differ
        // only in them are equal.
        if (!param.prime.equals(this.prime) ||
                !param.order.equals(this.order) ||
                !param.coefficient.equals(this.coefficient))
        {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        // Uses two of the three fields that equals compares, so equal objects hash alike.
        return this.prime.hashCode() ^ this.order.hashCode();
    }
}
