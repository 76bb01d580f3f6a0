package app.core;

/**
 * Bit and byte-order helpers. Byte-order conversions take the machine order to be
 * little-endian, as the .NET-style writers beside them assume: toLittleEndian leaves a value as
 * it is and toBigEndian reverses its bytes.
 */
public final class BitUtil
{
    private BitUtil()
    {
    }

    /** True when every bit of mask is set in value. */
    public static boolean hasFlag(int value, int mask)
    {
        return (value & mask) == mask;
    }

    /** True when value has a bit of mask set. */
    public static boolean isBitSet(int value, int mask)
    {
        return (value & mask) != 0;
    }

    /** True when the bit at the given index (0 = lowest) is set in value. */
    public static boolean hasBit(int value, int bit)
    {
        return ((value >>> bit) & 1) != 0;
    }

    /** value with the bits of mask set, or cleared when set is false. */
    public static int setBitAt(int value, int mask, boolean set)
    {
        return set ? value | mask : value & ~mask;
    }

    /** Same as {@link #setBitAt(int, int, boolean)}. */
    public static int setFlag(int value, int mask, boolean set)
    {
        return setBitAt(value, mask, set);
    }

    /** The eight bits of a byte, bit 0 first. */
    public static boolean[] toBits(int value)
    {
        boolean[] bits = new boolean[8];
        for (int i = 0; i < 8; i++) {
            bits[i] = (value & (1 << i)) != 0;
        }
        return bits;
    }

    /** The number of bits needed to write value: 0 for 0, 7 for 100. */
    public static int log2(int value)
    {
        return 32 - Integer.numberOfLeadingZeros(value);
    }

    public static int toBigEndianInt(int value)
    {
        return Integer.reverseBytes(value);
    }

    public static long toBigEndianLong(long value)
    {
        return Long.reverseBytes(value);
    }

    public static short toBigEndianShort(short value)
    {
        return Short.reverseBytes(value);
    }

    public static int toLittleEndianInt(int value)
    {
        return value;
    }

    public static short toLittleEndianShort(short value)
    {
        return value;
    }
}
