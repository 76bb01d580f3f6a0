package app.core;

import java.math.BigInteger;

/**
 * The public half of a DSA key pair: y = g^x mod p, with its domain (p, q, g).
 */
public final class BigIntegerParameter extends FontOptions
{
    private final BigInteger value;

    public BigIntegerParameter(BigInteger value, BigIntegerTriple params)
    {
        super(false, params);
        this.value = value;
    }

    public final BigInteger getValue()
    {
        return value;
    }
}
