/*
 * Does fixed-width arithmetic on six-int numbers modulo the prime described below, and on
 * twelve-int double-width products. Every reducing operation uses the same pattern: when the
 * result carries out of 192 bits or has its top word all ones and is at least p, adding 2^32 +
 * 4553 with the carry past 2^192 dropped subtracts p once. Products come from Nat192 into a
 * twelve-word scratch array and are folded back to six words by squareReduce.
 */
package app.core;

import java.math.BigInteger;
import org.bouncycastle.math.raw.Nat;
import org.bouncycastle.math.raw.Nat192;

/**
 * Arithmetic modulo p = 2^192 - 2^32 - 4553, with values held as
 * little-endian arrays of six ints.
 */
final class FieldOps
{
    static final int[] P192_MODULUS = new int[] {
        -4553, -2, -1, -1, -1, -1,
    };

    static final int[] P192_ORDER_WORDS = new int[] {
        20729809, 9106, 1, 0, 0, 0,
        -9106, -3, -1, -1, -1, -1,
    };

    private static final int[] P192_NEG_WORDS = new int[] {
        -20729809, -9107, -2, -1, -1, -1,
        9105, 2,
    };

    public static int[] fromBigInteger(BigInteger x)
    {
        int[] r = Nat192.fromBigInteger(x);
        // Only a top word of all ones can be at or above p, so the cheap word check is done before
        // the full compare; one subtraction is enough because 2^192 - p is far smaller than p.
        if (r[5] == -1 && Nat192.gte(r, P192_MODULUS))
        {
            Nat192.subFrom(P192_MODULUS, r);
        }
        return r;
    }



    public static void reduceInto(int[] z, int[] zz)
    {
        // Writes 2z into zz; a carry out of the top bit or a value at or above p is brought back
        // by one subtraction of p.
        if (Nat.shiftUpBit(6, z, 0, zz) != 0
                || (zz[5] == -1 && Nat192.gte(zz, P192_MODULUS)))
        {
            Nat.add33To(6, 4553, zz);
        }
    }

    public static void reduceScalarInPlace(int c, int[] z)
    {
        // c is a carry word worth c times 2^192, which is congruent to c times (2^32 + 4553), so
        // it is folded into the low words.
        if ((c != 0 && Nat192.mul33WordAdd(4553, c, z, 0) != 0)
                || (z[5] == -1 && Nat192.gte(z, P192_MODULUS)))
        {
            Nat.add33To(6, 4553, z);
        }
    }

    public static void square(int[] x, int[] z)
    {
        int[] tt = new int[12];
        Nat192.square(x, tt);

        squareReduce(tt, z);
    }

    public static void squareReduce(int[] xx, int[] z)
    {
        // Reduces a twelve-word value: the high six words times (2^32 + 4553) are added to the low
        // six, and the carry word from that is folded once more.
        if (Nat192.mul33DWordAdd(4553, Nat192.mul33Add(4553, xx, 6, xx, 0, z, 0), z, 0) != 0
                || (z[5] == -1 && Nat192.gte(z, P192_MODULUS)))
        {
            Nat.add33To(6, 4553, z);
        }
    }

    /**
     * Writes p - x; zero is handled apart so that the result is 0 instead of p.
     */
    public static void invertOrZero(int[] x, int[] z)
    {
        if (Nat192.isZero(x))
        {
            Nat192.zero(z);
        }
        else
        {
            Nat192.sub(P192_MODULUS, x, z);
        }
    }

    public static void negate(int[] x, int[] z)
    {
        // Writes x + 1 mod p.
        if (Nat.inc(6, x, z) != 0
                || (z[5] == -1 && Nat192.gte(z, P192_MODULUS)))
        {
            Nat.add33To(6, 4553, z);
        }
    }

    public static void add(int[] x, int[] y, int[] z)
    {
        // Writes x - y; on a borrow, subtracting 2^32 + 4553 under 2^192 wrap-around adds p back.
        if (Nat192.sub(x, y, z) != 0)
        {
            Nat.sub33From(6, 4553, z);
        }
    }

    // Works on twelve-word values; the result is brought back below the
    // twelve-word bound kept in P192_ORDER_WORDS.
    public static void multiply(final int[] x, final int[] y, int[] z)
    {
        // Adds the full product x*y into the twelve-word z; on carry, or when z reaches the bound,
        // the eight-word P192_NEG_WORDS is added and any carry out of it is carried up through the
        // upper words.
        if (Nat192.mulAddTo(x, y, z) != 0
                || (z[11] == -1 && Nat.gte(12, z, FieldOps.P192_ORDER_WORDS)))
        {
            if (Nat.addTo(P192_NEG_WORDS.length, P192_NEG_WORDS, z) != 0)
            {
                Nat.incAt(12, z, P192_NEG_WORDS.length);
            }
        }
    }

    public static void subtract(int[] x, int[] y, int[] z)
    {
        int[] tt = new int[12];
        // Despite the name this forms the product x*y and reduces it mod p.
        Nat192.mul(x, y, tt);

        squareReduce(tt, z);
    }

    public static void multiplyMod(int[] x, int[] y, int[] z)
    {
        // Writes x + y mod p.
        if (Nat192.add(x, y, z) != 0
                || (z[5] == -1 && Nat192.gte(z, P192_MODULUS)))
        {
            Nat.add33To(6, 4553, z);
        }
    }

    public static void squareRepeated(int[] x, int k, int[] z)
    {
        int[] tt = new int[12];
        Nat192.square(x, tt);

        // Always squares at least once: k = 3 yields x^8, and any k of 1 or less yields x^2.
        for (;;)
        {
            squareReduce(tt, z);
            if (--k <= 0)
            {
                break;
            }

            Nat192.square(z, tt);
        }
    }
}
