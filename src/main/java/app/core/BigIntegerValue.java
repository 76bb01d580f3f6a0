/*
 * Wraps a single BigInteger as a CurveParameters value, with equality and hash code taken from
 * that BigInteger alone, so wrappers of equal numbers are interchangeable as map keys.
 */
package app.core;

import java.math.BigInteger;

 final class BigIntegerValue implements CurveParameters
    {
    protected final BigInteger value;

    BigIntegerValue(BigInteger value)
        {
        this.value = value;
		}

    @Override
    public final BigInteger getValue()
        {
        return value;
		}

    @Override
    public final int getBitLength()
        {
        return 1;
		}

    @Override
    public final boolean equals(Object o)
        {
        if (this == o)
            {
            return true;
			}
        if (!(o instanceof BigIntegerValue))
            {
            return false;
			}
        BigIntegerValue otherOid = (BigIntegerValue)o;
        // A null value makes equals and hashCode throw NullPointerException when they dereference
        // it.
        return value.equals(otherOid.value);
		}

    @Override
    public final int hashCode()
        {
        return value.hashCode();
		}
	}
