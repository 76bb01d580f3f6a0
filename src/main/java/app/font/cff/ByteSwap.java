package app.font.cff;

/**
 * Reverses the byte order of 16- and 32-bit values.
 *
 */
public class ByteSwap
{

    /**
     * Performs a 16-bit byteswap on the specified value.
     * <p>
     * @param n the value to byteswap
     * @return the swapped value
     */
    public static int swap16( int n )
    {
        // Masking first keeps the sign bits of a negative int out of the result. Example: 0x1234
        // becomes 0x3412.
        n = n & 0x0FFFF;
        int result = ((n & 0x0FF) << 8) | ((n & 0x0FF00) >> 8);
        return result;
    }


    /**
     * Performs a 32-bit byteswap on the specified long value.
     * Only the low-order 32 bits of the value are used.
     * <p>
     * @param n the value to byteswap
     * @return the swapped value
     */
    public static long swap32( long n )
    {
        n = n & 0x0FFFFFFFFL;
        // Example: 0x12345678 becomes 0x78563412.
        long result = ((n & 0x0FF) << 24) | ((n & 0x0FF00) << 8)
                      | ((n & 0x0FF0000) >> 8) | ((n & 0x0FF000000L) >> 24);
        return result;
    }

    /**
     * Performs a 16-bit byteswap on a short value.
     * <p>
     * @param n the value to byteswap
     * @return the swapped value
     */
    public static short swapShort( short n )
    {
        // The short is sign-extended into the int, and swap16 masks that away. Example: 0xFF00
        // becomes 0x00FF.
        short result = (short) (swap16( n ) & 0x0FFFF);
        return result;
    }
}
