package app.core;

import java.math.BigInteger;

/**
 * Holds a {@link BigInteger} value together with the parameters passed to
 * the superclass.
 */
public final class PointScalar extends FontOptions
{
    private BigInteger value;

    public PointScalar(BigInteger value, BigIntegerTriple pair)
    {
        // True is always passed to the superclass. BigInteger is immutable, so the value is stored
        // by reference.
        super(true, pair);

        this.value = value;
    }



    public final BigInteger getValue()
    {
        return value;
    }
}
