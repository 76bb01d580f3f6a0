/*
 * Holds a pair of ValueFlag entries, each a float with a boolean flag, and converts to and from a
 * long through PackedPoint. Equality compares both entries with ValueFlag.sameValues, and hashCode
 * XORs their hashes.
 */
package app.core;

public class Bounds
{
    private ValueFlag first;
    private ValueFlag second;

    public Bounds()
    {
        this(new ValueFlag(), new ValueFlag());
    }

    public Bounds(float first, boolean sign, float second, boolean flag2)
    {
        this(new ValueFlag(first, sign), new ValueFlag(second, flag2));
    }

    /**
     * The low 32 bits of pt are read back as the first float's bits, and PackedPoint.getY supplies
     * the second float. Both flags start false, so a flag set before encodeBits does not survive a
     * round trip through this constructor.
     */
    public Bounds(long pt)
    {
        this(Float.intBitsToFloat((int)pt), false, PackedPoint.getY(pt), false);
    }

    private Bounds(ValueFlag first, ValueFlag second)
    {
        this.first = first;
        this.second = second;
    }

    /**
     * Identical references are equal, and that includes two nulls. Otherwise a null on either side
     * makes the result false before any field is read.
     */
    public static boolean sameBounds(Bounds one, Bounds two)
    {
        if (ObjectUtils.isSameObject(one, two))
        {
            return true;
        }

        if (ObjectUtils.isSameObject(null, one))
        {
            return false;
        }

        if (ObjectUtils.isSameObject(null, two))
        {
            return false;
        }

        return ValueFlag.sameValues(one.first, two.first) && ValueFlag.sameValues(one.second, two.second);
    }

    public final ValueFlag getFirst()
    {
        return first;
    }

    public final ValueFlag getSecond()
    {
        return second;
    }

    public final long encodeBits()
    {
        // Only the two float values are packed, and the flags are dropped.
        return PackedPoint.pack(first.getValue(), second.getValue());
    }

    public boolean equals(Object obj)
    {
        return sameBounds(this, Casts.cast(obj, Bounds.class));
    }

    public int hashCode()
    {
        return first.hashCode() ^ second.hashCode();
    }
}
