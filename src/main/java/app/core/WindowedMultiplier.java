/*
 * Multiplies a point by a positive scalar with a windowed NAF. WindowTables recodes k into
 * entries, each packing a signed digit in its high 16 bits and a count of doublings to follow in
 * its low 16 bits. It also precomputes the table multiples of p and their negations. The result is
 * built from the most significant entry down.
 */
package app.core;

import java.math.BigInteger;

public final class WindowedMultiplier
    extends ScalarMultiplier2
{
    @Override
    protected final ECPoint multiplyPositive(ECPoint p, BigInteger k)
    {
        // The window grows with k's bit length but stays between 2 and 16.
        int width = Math.max(2, Math.min(16, WindowTables.getWindowSize(k.bitLength())));
        PrecomputedTable table = WindowTables.precompute(p, width, true);
        ECPoint[] positive = table.getPrecomp();
        ECPoint[] negative = table.getPrecompNeg();
        int[] naf = WindowTables.recode(width, k);

        ECPoint result = p.getCurve().getInfinity();

        int i = naf.length;

        // With a single entry this block is skipped, and the loop below starts from infinity.
        if (i > 1)
        {
            int nafEntry = naf[--i];
            int digit = nafEntry >> 16, zeroes = nafEntry & 0xFFFF;

            int absolute = Math.abs(digit);
            ECPoint[] table2 = digit < 0 ? negative : positive;

            // A small top digit (|d|·4 below 2^width, e.g. 3 at width 4, since 12 < 16) becomes
            // the table's largest entry plus an entry built from d's remaining bits shifted up by
            // lowBit, with lowBit fewer doublings afterwards. Larger digits, such as 5 at width 4,
            // are looked up directly.
            if ((absolute << 2) < (1 << width))
            {
                int bits = BitLengthTable.LOOKUP[absolute];

                int lowBit = width - bits;
                int highBit = bits - 1;

                ECPoint extra = table2[((1 << (width - 1)) - 1) >>> 1];
                ECPoint highOnly = table2[((absolute ^ (1 << highBit)) << lowBit) + 1 >>> 1];

                result = extra.add(highOnly);
                zeroes -= lowBit;
            }
            else
            {
                // Digit d sits at index |d| >>> 1: 1 at 0, 3 at 1, 5 at 2.
                result = table2[absolute >>> 1];
            }

            result = result.timesPow2(zeroes);
        }

        while (i > 0)
        {
            int entry = naf[--i];
            int digit = entry >> 16;
            int zeroes = entry & 0xFFFF;

            ECPoint summand = (digit < 0 ? negative : positive)[Math.abs(digit) >>> 1];

            // twicePlus doubles the running result and adds the digit's multiple, then timesPow2
            // applies the entry's doubling count.
            result = result.twicePlus(summand).timesPow2(zeroes);
        }

        return result;
    }
}
