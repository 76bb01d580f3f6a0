/*
 * Arithmetic on 224-bit values held as seven 32-bit limbs, lowest limb first, brought below
 * REDUCTION_A after each step; fourteen-limb arrays hold double-length products. Methods pair a
 * Nat or Nat224 step with a correction: decrementLimbs when a carry leaves 224 bits or the result
 * reaches REDUCTION_A, incrementLimbs after a borrow. reduceWide folds a fourteen-limb product
 * back to seven limbs for squareWide, multiplyReduce and squareTimes. multiply instead keeps its
 * fourteen-limb accumulator in range with REDUCTION_B and REDUCTION_C.
 */
package app.core;

import java.math.BigInteger;
import org.bouncycastle.math.raw.Nat;
import org.bouncycastle.math.raw.Nat224;

final class IntFieldOps {
    static final int[] REDUCTION_A = {1, 0, 0, -1, -1, -1, -1};
    static final int[] REDUCTION_B = {1, 0, 0, -2, -1, -1, 0, 2, 0, 0, -2, -1, -1, -1};
    private static final int[] REDUCTION_C = {-1, -1, -1, 1, 0, 0, -1, -3, -1, -1, 1};

    public static int[] fromBigInteger(BigInteger value) {
        int[] z = Nat224.fromBigInteger(value);
        // REDUCTION_A's top limb is -1, so any value at or above it has z[6] == -1; that test
        // spares the full comparison otherwise.
        if (z[6] == -1 && Nat224.gte(z, REDUCTION_A)) {
            Nat224.subFrom(REDUCTION_A, z);
        }
        return z;
    }

    /**
     * Shifts every limb up one bit, doubling x; a bit shifted out or a result reaching REDUCTION_A
     * triggers one decrementLimbs.
     */
    public static void square(int[] x, int[] z) {
        if (Nat.shiftUpBit(7, x, 0, z) != 0 ||
                (z[6] == -1 && Nat224.gte(z, REDUCTION_A))) {
            decrementLimbs(z);
        }
    }

    /**
     * bw is unsigned, taken from limb 0 and added at limb 3, so the value grows by bw·(2^96 - 1);
     * bw = 1 on zero borrows through limbs 0 to 2, leaving them all ones and limb 3 zero.
     */
    public static void subtractSmall(int bw, int[] z) {
        long carry;

        if (bw != 0) {
            long bwLong = bw & 0xFFFFFFFFL;
            long acc = (z[0] & 0xFFFFFFFFL) - bwLong;
            z[0] = (int) acc;
            acc >>= 32;
            if (acc != 0) {
                acc += (z[1] & 0xFFFFFFFFL);
                z[1] = (int) acc;
                acc >>= 32;
                acc += (z[2] & 0xFFFFFFFFL);
                z[2] = (int) acc;
                acc >>= 32;
            }
            acc += (z[3] & 0xFFFFFFFFL) + bwLong;
            z[3] = (int) acc;
            carry = acc >> 32;
        } else {
            carry = 0L;
        }

        // && binds tighter than ||, so incAt runs only when limb 3 carried.
        if (carry != 0 && Nat.incAt(7, z, 4) != 0 || (z[6] == -1 && Nat224.gte(z, REDUCTION_A))) {
            decrementLimbs(z);
        }
    }

    public static void squareWide(int[] x, int[] zz) {
        int[] tmp = new int[14];
        Nat224.square(x, tmp);
        reduceWide(tmp, zz);
    }

    /**
     * Folds limbs 7 to 13 into seven limbs through the paired sums t0 to t2; limbs 0 and 3 wait in
     * acc0 and acc3 until the top carry is known, since it lands in both.
     */
    public static void reduceWide(int[] xx, int[] z) {
        long xx10 = xx[10] & 0xFFFFFFFFL;
        long xx11 = xx[11] & 0xFFFFFFFFL;
        long xx12 = xx[12] & 0xFFFFFFFFL;
        long xx13 = xx[13] & 0xFFFFFFFFL;

        // This -1 adds one at limb 0 and takes one from limb 3; the +1 in topCarry does the
        // reverse, so the two cancel in value.
        long t0 = (xx[7] & 0xFFFFFFFFL) + xx11 - 1;
        long t1 = (xx[8] & 0xFFFFFFFFL) + xx12;
        long t2 = (xx[9] & 0xFFFFFFFFL) + xx13;

        long acc = (xx[0] & 0xFFFFFFFFL) - t0;
        long acc0 = acc & 0xFFFFFFFFL;
        acc >>= 32;

        acc += (xx[1] & 0xFFFFFFFFL) - t1;
        z[1] = (int) acc;
        acc >>= 32;

        acc += (xx[2] & 0xFFFFFFFFL) - t2;
        z[2] = (int) acc;
        acc >>= 32;

        acc += (xx[3] & 0xFFFFFFFFL) + t0 - xx10;
        long acc3 = acc & 0xFFFFFFFFL;
        acc >>= 32;

        acc += (xx[4] & 0xFFFFFFFFL) + t1 - xx11;
        z[4] = (int) acc;
        acc >>= 32;

        acc += (xx[5] & 0xFFFFFFFFL) + t2 - xx12;
        z[5] = (int) acc;
        acc >>= 32;

        acc += (xx[6] & 0xFFFFFFFFL) + xx10 - xx13;
        z[6] = (int) acc;
        acc >>= 32;

        // Fold the top carry (plus one) back into limbs 0 and 3
        long topCarry = acc + 1;
        acc3 += topCarry;
        acc0 -= topCarry;
        z[0] = (int) acc0;
        acc0 >>= 32;

        // A borrow out of limb 0 ripples through limbs 1 and 2 and ends in acc3.
        if (acc0 != 0) {
            acc0 += (z[1] & 0xFFFFFFFFL);
            z[1] = (int) acc0;
            acc0 >>= 32;

            acc0 += (z[2] & 0xFFFFFFFFL);
            z[2] = (int) acc0;
            acc0 >>= 32;

            acc3 += acc0;
        }

        z[3] = (int) acc3;

        if ((acc3 >> 32) != 0 && Nat.incAt(7, z, 4) != 0 || (z[6] == -1 && Nat224.gte(z, REDUCTION_A))) {
            decrementLimbs(z);
        }
    }

    /**
     * Maps 0 to 0 and any other x to REDUCTION_A - x.
     */
    public static void invert(int[] x, int[] z) {
        if (Nat224.isZero(x)) {
            Nat224.zero(z);
            return;
        }
        Nat224.sub(REDUCTION_A, x, z);
    }

    /**
     * Adds one to x.
     */
    public static void negate(int[] x, int[] z) {
        int c = Nat.inc(7, x, z);
        if (c != 0 || z[6] == -1 && Nat224.gte(z, REDUCTION_A)) {
            decrementLimbs(z);
        }
    }

    /**
     * Computes a - b, with a borrow corrected by incrementLimbs.
     */
    public static void multiplyWide(int[] a, int[] b, int[] z) {
        int c = Nat224.sub(a, b, z);
        if (c != 0) {
            incrementLimbs(z);
        }
    }

    /**
     * z is a fourteen-limb accumulator receiving x·y; on a carry out or a value reaching
     * REDUCTION_B, REDUCTION_C is added once over its eleven limbs and any carry is pushed higher.
     */
    public static void multiply(int[] x, int[] y, int[] z) {
        int c = Nat224.mulAddTo(x, y, z);
        if (c != 0 || (z[13] == -1 && Nat.gte(14, z, REDUCTION_B))) {
            int[] reductionC = REDUCTION_C;
            c = Nat.addTo(reductionC.length, reductionC, z);
            if (c != 0) {
                Nat.incAt(14, z, reductionC.length);
            }
        }
    }

    public static void multiplyReduce(int[] x, int[] y, int[] z) {
        int[] tt = new int[14];
        Nat224.mul(x, y, tt);
        reduceWide(tt, z);
    }

    /**
     * Adds x and y, with one decrementLimbs on overflow or a sum reaching REDUCTION_A.
     */
    public static void subtract(int[] x, int[] y, int[] z) {
        int cc = Nat224.add(x, y, z);
        if (cc != 0 || (z[6] == -1 && Nat224.gte(z, REDUCTION_A))) {
            decrementLimbs(z);
        }
    }

    /**
     * A count of one or less still squares once.
     */
    public static void squareTimes(int[] x, int count, int[] z) {
        int[] tt = new int[14];
        Nat224.square(x, tt);
        for (; ; ) {
            reduceWide(tt, z);
            if (--count <= 0) {
                break;
            }
            Nat224.square(z, tt);
        }
    }

    /**
     * Adds 1 - 2^96: one at limb 0, minus one at limb 3 (bit 96), with a final borrow taken from
     * limb 4 upward by decAt.
     */
    private static void incrementLimbs(int[] z) {
        long acc = (z[0] & 0xFFFFFFFFL) + 1;
        z[0] = (int) acc;
        acc >>= 32;
        if (acc != 0) {
            acc += (z[1] & 0xFFFFFFFFL);
            z[1] = (int) acc;
            acc >>= 32;
            acc += (z[2] & 0xFFFFFFFFL);
            z[2] = (int) acc;
            acc >>= 32;
        }
        acc += (z[3] & 0xFFFFFFFFL) - 1;
        z[3] = (int) acc;
        acc >>= 32;
        if (acc != 0) {
            Nat.decAt(7, z, 4);
        }
    }

    /**
     * Adds 2^96 - 1: minus one at limb 0, plus one at limb 3, with a final carry passed to limbs 4
     * to 6 by incAt; anything past limb 6 is dropped.
     */
    private static void decrementLimbs(int[] z) {
        long acc = (z[0] & 0xFFFFFFFFL) - 1;
        z[0] = (int) acc;
        acc >>= 32;
        if (acc != 0) {
            acc += (z[1] & 0xFFFFFFFFL);
            z[1] = (int) acc;
            acc >>= 32;
            acc += (z[2] & 0xFFFFFFFFL);
            z[2] = (int) acc;
            acc >>= 32;
        }
        acc += (z[3] & 0xFFFFFFFFL) + 1;
        z[3] = (int) acc;
        acc >>= 32;
        if (acc != 0) {
            Nat.incAt(7, z, 4);
        }
    }
}
