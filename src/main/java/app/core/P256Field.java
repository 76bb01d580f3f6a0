/*
 * Fixed-size modular routines on five little-endian 32-bit limbs, built on BouncyCastle's Nat and
 * Nat160. Results are kept below pLimbs: when an operation carries out of the top limb, or leaves
 * a top limb of all ones and a value at least pLimbs, Nat.add33To with 21389 folds the excess back
 * in. reduceWide folds ten-limb products down to five limbs. multiplyAddReduce is the only routine
 * that reduces against orderLimbs.
 */
package app.core;

import java.math.BigInteger;
import org.bouncycastle.math.raw.Nat;
import org.bouncycastle.math.raw.Nat160;

final class P256Field
{
    static final int[] pLimbs = new int[] {
        -21389, -2, -1, -1, -1
    };
    static final int[] orderLimbs = new int[] {
        457489321, 42778, 1, 0, 0, -42778, -3, -1, -1, -1
    };
    /**
     * These limbs are the two's complement of orderLimbs. Adding them to a ten-limb value
     * therefore subtracts orderLimbs, and any carry is passed on from limb seven upward.
     */
    private static final int[] negOrderLimbs = new int[] {
        -457489321, -42779, -2, -1, -1, 42777, 2
    };

    public static int[] fromBigInteger(final BigInteger x)
    {
        final int[] z = Nat160.fromBigInteger(x);
        // Nat160.fromBigInteger does not reduce, so an input at or above pLimbs is brought down by
        // one subtraction of pLimbs.
        if (z[4] == -1 && Nat160.gte(z, pLimbs)) {
            Nat160.subFrom(pLimbs, z);
        }
        return z;
    }

    public static void reduce(final int[] x, final int[] z)
    {
        // shiftUpBit doubles x into z and returns the bit shifted out of the top limb. Either that
        // bit or an over-range result triggers the fold.
        if (Nat.shiftUpBit(5, x, 0, z) != 0) {
            Nat.add33To(5, 21389, z);
        } else if (z[4] == -1 && Nat160.gte(z, pLimbs)) {
            Nat.add33To(5, 21389, z);
        }

    }

    public static void reduceInPlace(final int c, final int[] z)
    {
        // c is a carry word above the five limbs. Multiplying it by the 33-bit constant and adding
        // it folds it down, and a further carry or an over-range value triggers one more fold.
        if (c != 0 && Nat160.mul33WordAdd(21389, c, z, 0) != 0 || z[4] == -1 && Nat160.gte(z, pLimbs)) {
            Nat.add33To(5, 21389, z);
        }

    }

    public static void square(final int[] x, final int[] z)
    {
        final int[] tt = new int[10];
        Nat160.square(x, tt);
        reduceWide(tt, z);
    }

    public static void reduceWide(final int[] xx, final int[] z)
    {
        // The upper five limbs of xx are multiplied by the 33-bit constant and added to the lower
        // five. The overflow left in c is then folded in a second pass.
        final long c = Nat160.mul33Add(21389, xx, 5, xx, 0, z, 0);
        if (Nat160.mul33DWordAdd(21389, c, z, 0) != 0 || z[4] == -1 && Nat160.gte(z, pLimbs)) {
            Nat.add33To(5, 21389, z);
        }

    }

    public static void invert(final int[] x, final int[] z)
    {
        if (Nat160.isZero(x)) {
            Nat160.zero(z);
        } else {
            // Zero maps to zero; any other x gives pLimbs minus x.
            Nat160.sub(pLimbs, x, z);
        }
    }

    public static void negate(final int[] x, final int[] z)
    {
        if (Nat.inc(5, x, z) != 0 || z[4] == -1 && Nat160.gte(z, pLimbs)) {
            Nat.add33To(5, 21389, z);
        }

    }

    public static void multiply(final int[] x, final int[] y, final int[] z)
    {
        final int c = Nat160.sub(x, y, z);
        if (c != 0) {
            Nat.sub33From(5, 21389, z);
        }
    }

    public static void multiplyAddReduce(final int[] x, final int[] y, final int[] z)
    {
        final int c = Nat160.mulAddTo(x, y, z);
        if (c != 0 || z[9] == -1 && Nat.gte(10, z, orderLimbs)) {
            if (Nat.addTo(negOrderLimbs.length, negOrderLimbs, z) != 0) {
                Nat.incAt(10, z, negOrderLimbs.length);
            }
        }
    }

    public static void multiplyWide(final int[] x, final int[] y, final int[] z)
    {
        final int[] tt = new int[10];
        Nat160.mul(x, y, tt);
        reduceWide(tt, z);
    }

    public static void subtract(final int[] x, final int[] y, final int[] z)
    {
        final int c = Nat160.add(x, y, z);
        if (c != 0 || z[4] == -1 && Nat160.gte(z, pLimbs)) {
            Nat.add33To(5, 21389, z);
        }

    }

    /**
     * n is meant to be at least 1, but for a smaller n the loop still squares once.
     */
    public static void squareN(final int[] x, int n, final int[] z)
    {
        final int[] tt = new int[10];

        Nat160.square(x, tt);

        for (;;) {
            reduceWide(tt, z);
            if (--n <= 0) {
                break;
            }
            Nat160.square(z, tt);
        }
    }
}
