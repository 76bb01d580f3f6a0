/*
 * Holds three BigIntegers p, q and g, two bit-size limits and an optional seed. Equality and
 * hashing use only p, q and g, and a null generator matches only another null one.
 */
package app.core;

import java.math.BigInteger;

public final class DsaDomainParameters implements PublicKey
{
    private final BigInteger subgroupOrder;

    private final BigInteger prime;

    private final BigInteger generator;

    private final int validationBits;

    private final int minBits;

    private final BigInteger seed;

    public DsaDomainParameters(BigInteger p, BigInteger q, BigInteger g)
    {
        // Defaults: l is 160, n is 0 (which skips the checks below), and there is no seed.
        this(p, q, g, 160, 0, null);
    }

    public DsaDomainParameters(BigInteger p, BigInteger q, BigInteger g, int l, int n, BigInteger j)
    {
        // Checks run only when n is nonzero: n may not exceed p's bit length and may not be below
        // l. Example: a 1024-bit p with l 160 and n 1024 passes, while n 2048 fails the first
        // test.
        if (n != 0)
        {
            if (n > p.bitLength())
            {
                throw new IllegalArgumentException("when l value specified, it must satisfy 2^(l-1) <= p");
            }
            else if (n < l)
            {
                throw new IllegalArgumentException("when l value specified, it may not be less than m value");
            }
        }

        this.subgroupOrder = q;
        this.prime = p;
        this.generator = g;
        this.minBits = l;
        this.validationBits = n;
        this.seed = j;
    }

    public final BigInteger getSubgroupOrder()
    {
        return this.subgroupOrder;
    }

    public final BigInteger getPrime()
    {
        return this.prime;
    }

    public final BigInteger getGenerator()
    {
        return this.generator;
    }

    @Override
	public final boolean equals(Object other)
    {
        if (other == this)
        {
            return true;
        }
        if (other instanceof DsaDomainParameters)
        {
            DsaDomainParameters otherValue = (DsaDomainParameters) other;
            if (this.generator != null)
            {
                if (!this.generator.equals(otherValue.generator))
                {
                    return false;
                }
            }
            else
            {
                if (otherValue.generator != null)
                {
                    return false;
                }
            }
            // p and q are compared without null checks, so both objects need non-null values here.
            return otherValue.prime.equals(this.prime) && otherValue.subgroupOrder.equals(this.subgroupOrder);
        }
        return false;
    }

    @Override
	public final int hashCode()
    {
        // Matches equals: only p, q and g feed the hash, and a null g adds 0.
        return this.prime.hashCode() + this.subgroupOrder.hashCode() * 37 + (this.generator != null ? this.generator.hashCode() : 0) * 37;
    }
}
