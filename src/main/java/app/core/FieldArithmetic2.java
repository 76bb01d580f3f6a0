/*
 * Fixed-width modular arithmetic on six 32-bit words, least significant word first, with Bouncy
 * Castle's Nat and Nat192 doing the raw carries and comparisons. Results go into caller-supplied
 * arrays. Most operations end with the same check: a carry out of word 5, or a top word of all
 * ones together with a value at or above prime, runs addOne, which adds 1 at word 0 and 1 at word
 * 2. Full products are built in 12-word scratch arrays and folded back to six words by reduceWide.
 * multiply instead keeps a 12-word accumulator and adjusts it against reduceConstant and
 * orderConstant.
 */
package app.core;

import java.math.BigInteger;
import org.bouncycastle.math.raw.Nat;
import org.bouncycastle.math.raw.Nat192;

final class FieldArithmetic2
{
    /**
     * The top word is all ones, so a value can only reach prime when its own word 5 is -1; the
     * comparisons below test that word before calling gte.
     */
    static final int[] prime = {-1, -1, -2, -1, -1, -1};
    static final int[] reduceConstant = {1, 0, 2, 0, 1, 0, -2, -1, -3, -1, -1, -1};

    /**
     * multiply adds these nine words into the low end of its accumulator, and a carry out of word
     * 8 continues from word 9.
     */
    private static final int[] orderConstant =
        {
            -1, -1, -3, -1, -2, -1, 1, 0, 2
        };

    public static int[] fromBigInteger(BigInteger value)
    {
        // A converted value at or above prime loses one copy of prime.
        int[] limbs = Nat192.fromBigInteger(value);
        if (limbs[5] == -1 && Nat192.gte(limbs, prime))
            Nat192.subFrom(prime, limbs);
        return limbs;
    }

    /**
     * Shifts src left one bit into dst, doubling it; the bit shifted out of word 5, or a result at
     * or above prime, is folded back by addOne.
     */
    public static void reduceOnce(int[] src, int[] dst)
    {
        if (Nat.shiftUpBit(6, src, 0, dst) != 0 ||
            (dst[5] == -1 && Nat192.gte(dst, prime)))
        {
            addOne(dst);
        }
    }

    public static void addSmall(int value, int[] z)
    {
        long carry = 0;

        if (value != 0)
        {
            // value enters at word 0 and again at word 2, so z grows by value × (2^64 + 1); for
            // example, value 1 on a zero z gives z[0] = 1 and z[2] = 1.
            long word = value & 0xFFFFFFFFL;
            long cc = (z[0] & 0xFFFFFFFFL) + word + carry;
            z[0] = (int) cc;
            cc >>= 32;
            // Word 1 gets no share of value and changes only when word 0 carries.
            if (cc != 0)
            {
                cc += (z[1] & 0xFFFFFFFFL);
                z[1] = (int) cc;
                cc >>= 32;
            }
            cc += ((z[2] & 0xFFFFFFFFL) + word);
            z[2] = (int) cc;
            carry = cc >> 32;
        }

        // A carry out of word 2 ripples up from word 3.
        if ((carry != 0 &&
                Nat.incAt(6, z, 3) != 0) ||
            (z[5] == -1 && Nat192.gte(z, prime)))
        {
            addOne(z);
        }
    }

    public static void square(int[] x, int[] dst)
    {
        // The square can use all 12 words before reduceWide folds it.
        int[] temp = new int[12];
        Nat192.square(x, temp);
        reduceWide(temp, dst);
    }

    // Reduces a 12-word value modulo the prime into 6 words.
    public static void reduceWide(int[] x, int[] dst)
    {
        // The upper words are read as unsigned longs, so sums of three words plus a carry cannot
        // overflow.
        long x6 = x[6] & 0xFFFFFFFFL;
        long x7 = x[7] & 0xFFFFFFFFL;
        long x8 = x[8] & 0xFFFFFFFFL;
        long x9 = x[9] & 0xFFFFFFFFL;
        long x10 = x[10] & 0xFFFFFFFFL;
        long x11 = x[11] & 0xFFFFFFFFL;

        // Words 0–1 take x6 + x10 and x7 + x11, words 2–3 add x8 and x9 to those, and words 4–5
        // take x8 + x10 and x9 + x11 by subtracting x6 and x7 back out.
        long t0 = x10 + x6;
        long t1 = x11 + x7;

        long cc = (x[0] & 0xFFFFFFFFL) + t0 + 0;
        // Word 0 waits in low, and word 2 in thigh, until the carry out of word 5 is known,
        // because that carry is added back at both of them.
        int low = (int) cc;
        cc = (cc >> 32) + ((x[1] & 0xFFFFFFFFL) + t1);
        dst[1] = (int) cc;

        t0 += x8;
        t1 += x9;

        long thigh = (cc >> 32) + ((x[2] & 0xFFFFFFFFL) + t0);
        cc = (thigh >> 32) + ((x[3] & 0xFFFFFFFFL) + t1);
        dst[3] = (int) cc;

        cc = (cc >> 32) + ((x[4] & 0xFFFFFFFFL) + (t0 - x6));
        dst[4] = (int) cc;
        cc = (cc >> 32) + ((x[5] & 0xFFFFFFFFL) + (t1 - x7));
        dst[5] = (int) cc;
        cc >>= 32;
        thigh = (thigh & 0xFFFFFFFFL) + cc;
        cc += (low & 0xFFFFFFFFL);
        dst[0] = (int) cc;
        cc >>= 32;

        // A carry from the new word 0 passes through word 1 into thigh before word 2 is stored.
        if (cc != 0)
        {
            cc += (0xFFFFFFFFL & dst[1]);
            dst[1] = (int) cc;
            thigh += cc >> 32;
        }
        dst[2] = (int) thigh;
        thigh >>= 32;
        if ((thigh != 0 &&
                Nat.incAt(6, dst, 3) != 0) ||
            (dst[5] == -1 && Nat192.gte(dst, prime)))
        {
            addOne(dst);
        }
    }

    public static void negate(int[] src, int[] dst)
    {
        // Zero maps to zero, because prime − 0 would give prime itself.
        if (Nat192.isZero(src))
        {
            Nat192.zero(dst);
        }
        else
        {
            Nat192.sub(prime, src, dst);
        }
    }

    public static void twice(int[] src, int[] dst)
    {
        // Nat.inc writes src + 1 into dst.
        if (Nat.inc(6, src, dst) != 0 ||
            (dst[5] == -1 && Nat192.gte(dst, prime)))
        {
            addOne(dst);
        }
    }

    public static void add(int[] x, int[] y, int[] z)
    {
        // Nat192.sub writes x − y and returns nonzero on a borrow, and subtractOne then takes 1
        // from word 0 and 1 from word 2.
        int carry = Nat192.sub(x, y, z);
        if (carry != 0)
        {
            subtractOne(z);
        }
    }

    public static void multiply(int[] x, int[] y, int[] zz)
    {
        // mulAddTo adds x × y onto zz's existing contents. A carry out of word 11, or zz at or
        // above reduceConstant, adds orderConstant once.
        int carry = Nat192.mulAddTo(x, y, zz);
        if (carry != 0 || (zz[11] == -1 && Nat.gte(12, zz, reduceConstant)))
        {
            int[] constant = orderConstant;
            int c;
            c = Nat.addTo(constant.length, constant, zz);
            if (c != 0) Nat.incAt(12, zz, constant.length);
        }
    }

    public static void multiplyWide(int[] x, int[] y, int[] z)
    {
        int[] wide = new int[12];
        Nat192.mul(x, y, wide);
        reduceWide(wide, z);
    }

    public static void subtract(int[] x, int[] y, int[] z)
    {
        // Nat192.add writes x + y.
        int carry = Nat192.add(x, y, z);
        if (carry != 0 || (z[5] == -1 && Nat192.gte(z, prime)))
        {
            addOne(z);
        }
    }

    public static void squareRepeated(int[] x, int count, int[] z)
    {
        // At least one squaring always happens: count 3 gives three squarings, and count 0 or
        // below still gives one.
        int[] wide = new int[12];
        Nat192.square(x, wide);
        for (;;)
        {
            reduceWide(wide, z);
            --count;
            if (count <= 0)
            {
                break;
            }
            Nat192.square(z, wide);
        }
    }

    private static void subtractOne(int[] x)
    {
        // The arithmetic shift makes borrow -1 after an underflow, and that is the nonzero case
        // tested below.
        long borrow = (x[0] & 0xFFFFFFFFL) - (1);
        x[0] = (int) borrow;
        borrow >>= 32;
        if (borrow != 0)
        {
            borrow += (x[1] & 0xFFFFFFFFL);
            x[1] = (int) borrow;
            borrow >>= 32;
        }
        borrow += ((0xFFFFFFFFL & x[2]) -  (1));
        x[2] = (int) borrow;
        if ((borrow >> 32) != 0)
        {
            Nat.decAt(6, x, 3);
        }
    }

    /**
     * Adds 2^64 + 1, carrying through word 1 only when word 0 wraps and from word 3 up when word 2
     * wraps; a carry out of word 5 is dropped.
     */
    private static void addOne(int[] x)
    {
        long carry = (x[0] & 0xFFFFFFFFL) + (1);
        x[0] = (int) carry;
        carry >>= 32;
        if (carry != 0)
        {
            carry += (x[1] & 0xFFFFFFFFL);
            x[1] = (int) carry;
            carry >>= 32;
        }
        carry += ((0xFFFFFFFFL & x[2]) + 1);
        x[2] = (int) carry;
        if ((carry >> 32) != 0) Nat.incAt(6, x, 3);
    }
}
