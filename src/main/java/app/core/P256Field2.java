/*
 * Static arithmetic on five-word int arrays, least-significant word first, using BouncyCastle's
 * Nat and Nat160 helpers, with results kept below modulus. Ten-word products and squares are
 * folded back into five words by reduce10, and reduceCarry handles whatever still overflows. The
 * other methods correct a single carry, borrow or over-modulus result by adding or subtracting the
 * word 0x80000001.
 */
package app.core;

import java.math.BigInteger;
import org.bouncycastle.math.raw.Nat;
import org.bouncycastle.math.raw.Nat160;

final class P256Field2 {

    static final int[] modulus = new int[] {
            0x7FFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF
    };
    static final int[] wideModulus = new int[] {
            1, 1073741825, 0, 0, 0, -2, -2, -1, -1, -1
    };

    private static final int[] negModulus = new int[] {
            -1, -1073741826, -1, -1, -1, 1, 1
    };

    public static int[] fromBigInteger(BigInteger x) {
        int[] r = Nat160.fromBigInteger(x);
        // The full gte comparison is only needed when the top word is all ones, since every word
        // of modulus except the lowest is all ones.
        if (r[4] == 0xFFFFFFFF &&
                Nat160.gte(r, modulus)) {
            Nat160.subFrom(modulus, r);
        }
        return r;
    }

    public static void reduceOnce(int[] x, int[] z) {
        // Doubles x by shifting it up one bit; a bit shifted out, or a result at or above modulus,
        // triggers the correction.
        if (Nat.shiftUpBit(5, x, 0, z) != 0 ||
                (z[4] == 0xFFFFFFFF && Nat160.gte(z, modulus))) {
            Nat.addWordTo(5, 0x80000001, z);
        }
    }

    public static void reduceCarry(int carry, int[] z) {
        if ((carry != 0 && Nat160.mulWordsAdd(0x80000001, carry, z, 0) != 0) || (z[4] == 0xFFFFFFFF &&
                Nat160.gte(z, modulus))) {
            Nat.addWordTo(5, 0x80000001, z);
        }
    }

    public static void square(int[] x, int[] z) {
        int[] t = new int[10];
        Nat160.square(x, t);
        reduce10(t, z);
    }

    // folds the upper five words of a ten-word value back into five words
    public static void reduce10(int[] xx, int[] z) {
        long xx05 = xx[5] & 0xFFFFFFFFL;
        long xx06 = xx[6] & 0xFFFFFFFFL;
        long xx07 = xx[7] & 0xFFFFFFFFL;
        long xx08 = xx[8] & 0xFFFFFFFFL;
        long xx09 = xx[9] & 0xFFFFFFFFL;

        // Each upper word is multiplied by 2^31 + 1, computed as x plus x shifted left by 31, and
        // added to the matching lower word, with the carry running in cc.
        long cc = 0L + (xx[0] & 0xFFFFFFFFL) + xx05 + (xx05 << 31);

        z[0] = (int) cc;
        cc >>>= 32;
        cc += (xx[1] & 0xFFFFFFFFL) + xx06 + (xx06 << 31);

        z[1] = (int) cc;
        cc >>>= 32;
        cc += (xx[2] & 0xFFFFFFFFL) + xx07 + (xx07 << 31);

        z[2] = (int) cc;
        cc >>>= 32;
        cc += (xx[3] & 0xFFFFFFFFL) + xx08 + (xx08 << 31);

        z[3] = (int) cc;
        cc >>>= 32;
        cc += (xx[4] & 0xFFFFFFFFL) + xx09 + (xx09 << 31);

        z[4] = (int) cc;
        cc >>>= 32;
        // The carry out of word four can still exceed five words, so reduceCarry multiplies it by
        // 0x80000001 and adds it in.
        reduceCarry((int) cc, z);
    }

    public static void negate(int[] x, int[] z) {
        // Zero is returned as zero rather than as modulus.
        if (Nat160.isZero(x)) {
            Nat160.zero(z);
            return;
        }
        Nat160.sub(modulus, x, z);
    }

    public static void addReduced(int[] x, int[] z) {
        if (Nat.inc(5, x, z) != 0
                || (z[4] == 0xFFFFFFFF && Nat160.gte(
                z, modulus))) {
            Nat.addWordTo(5, 0x80000001, z);
        }
    }

    public static void multiply(int[] x, int[] y, int[] z) {
        // Computes x minus y; a borrow is corrected by subtracting 0x80000001 from the five words.
        if (Nat160.sub(x, y, z) != 0) {
            Nat.subWordFrom(5, 0x80000001, z);
        }
    }

    public static void multiplyReduce10(int[] x, int[] y, int[] z) {
        if (Nat160.mulAddTo(x, y, z) != 0
                || (z[9] == 0xFFFFFFFF && Nat.gte(
                10, z, wideModulus))) {
            if (Nat.addTo(negModulus.length, negModulus, z) != 0) {
                Nat.incAt(10, z, negModulus.length);
            }
        }
    }

    public static void multiplyWide(int[] x, int[] y, int[] z) {
        int[] xy = new int[10];
        Nat160.mul(x, y, xy);
        reduce10(xy, z);
    }

    public static void subtract(int[] x, int[] y, int[] z) {
        // Computes x plus y, correcting a carry or an over-modulus sum.
        if (Nat160.add(x, y, z) != 0
                || (z[4] == 0xFFFFFFFF && Nat160.gte(
                z, modulus))) {
            Nat.addWordTo(5, 0x80000001, z);
        }
    }

    public static void squareRepeated(int[] x, int count, int[] z) {
        int[] tt = new int[10];
        Nat160.square(x, tt);
        for (;;) {
            reduce10(tt, z);
            // Count 1 squares once; count 0 or below also squares once, since the check follows
            // the first reduction.
            if (--count <= 0) {
                break;
            }
            Nat160.square(z, tt);
        }
    }
}
