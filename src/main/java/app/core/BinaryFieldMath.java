/*
 * Implements arithmetic on polynomials over GF(2) held as arrays of 64-bit limbs. A reduced
 * element keeps only bit 0 of limb 3, so it has at most 193 bits, and higher bits are folded with
 * x^193 = x^15 + 1. multiply repacks each operand into four 49-bit chunks, multiplies chunk pairs
 * carry-free with a small table, combines them Karatsuba-style into eight words and unpacks them
 * to 64-bit limbs; reduce then folds that wide result back to four limbs. Squaring spreads bits
 * instead of multiplying, and invert chains squarings and multiplications.
 */
package app.core;

import java.math.BigInteger;
import org.bouncycastle.math.raw.Nat256;

// =========================================================================
// Field element math for GF(2^193)
// =========================================================================

final class BinaryFieldMath {

    // ---------------------------------------------------------------------
    // Input conversion
    // ---------------------------------------------------------------------

    public static long[] fromBigInteger(BigInteger integer) {
        // Nat256 gives four 64-bit limbs holding up to 256 bits; reduceTop then folds everything
        // from bit 193 upward back into range, in place.
        long[] limbs = Nat256.fromBigInteger64(integer);
        reduceTop(limbs);
        return limbs;
    }

    // ---------------------------------------------------------------------
    // Packing helpers
    // ---------------------------------------------------------------------

    private static void packLimbs(long[] x, long[] y) {
        long v0 = x[0];
        long v1 = x[1];
        long v2 = x[2];
        long v3 = x[3];

        // Cuts the value into 49-bit chunks starting at bits 0, 49, 98 and 147. The last chunk, 45
        // bits from limb 2 plus limb 3 at bit 45, is left unmasked, which relies on limb 3 holding
        // at most one bit.
        y[0] =             v0 & 0x1ffffffffffffL;
        y[1] = ((v1 << 15) ^ (v0 >>> 49)) & 0x1ffffffffffffL;
        y[2] = ((v2 << 30) ^ (v1 >>> 34)) & 0x1ffffffffffffL;
        y[3] = (v3 << 45) ^ (v2 >>> 19);

    }

    private static void spreadLimbs(long[] x, long[] y) {
        // Squaring over GF(2) has no cross terms, so each low limb fills two output limbs. Limb
        // 3's single bit 192 lands at bit 384, bit 0 of y[6]. y[7] is never written, so callers
        // pass a fresh zeroed array.
        BitInterleaver.spreadLongInto(x[0], y, 0);
        BitInterleaver.spreadLongInto(x[1], y, 2);
        BitInterleaver.spreadLongInto(x[2], y, 4);

        y[6] = x[3] & 1;
    }

    // ---------------------------------------------------------------------
    // Arithmetic core
    // ---------------------------------------------------------------------

    private static void unpackEight(long[] x) {
        long v0 = x[0];
        long v1 = x[1];
        long v2 = x[2];
        long v3 = x[3];
        long v4 = x[4];
        long v5 = x[5];
        long v6 = x[6];
        long v7 = x[7];

        // Word k of the 49-bit radix starts at bit 49k. Word 2 starts at bit 98, bit 34 of limb 1;
        // word 4 at bit 196, bit 4 of limb 3; word 5 at bit 245, bit 53 of limb 3. Limb 7 is
        // cleared because a product needs at most seven limbs.
        x[0] =  v0 ^ v1 << 49;
        x[1] =  v1 >>> 15 ^ v2 << 34;
        x[2] =  v2 >>> 30 ^ v3 << 19;
        x[3] =  v3 >>> 45 ^ v4 << 4  ^ v5 << 53;
        x[4] =  v4 >>> 60 ^ v6 << 38 ^ v5 >>> 11;
        x[5] =  v6 >>> 26 ^ v7 << 23;
        x[6] =  v7 >>> 41;
        x[7] =  0;
    }

    private static void multiplyWindow(long a, long b, long[] out, int offset) {
        // Carry-free product of two chunks of up to 49 bits. table[k] is b times the 3-bit
        // polynomial k, so each 3-bit window of a selects one entry, shifted to the window's
        // position.
        long[] table = new long[8];

        table[1] = b;

        table[2] = table[1] << 1;
        table[3] = table[2]  ^ b;

        table[4] = table[2] << 1;
        table[5] = table[4]  ^ b;

        table[6] = table[3] << 1;
        table[7] = table[6]  ^ b;

        // Bits 0..5 of a go straight into lo; the loop covers bits 6..50 in three passes of five
        // windows each.
        long lo = table[(int) (a & 7)];
        lo ^= table[(int) (a >>> 3 & 7)] << 3;

        long hi = 0;

        // shift runs 36, 21, 6 and the loop stops at -9. For shift 36, coeff >>> -shift acts as
        // >>> 28 in Java and keeps the bits that overflow lo.
        int shift = 36;
        do {
            int value = (int) (a >>> shift);

            long coeff = table[value & 7]  ^
                          table[value >>> 3 & 7]  << 3  ^
                          table[value >>> 6 & 7]  << 6  ^
                          table[value >>> 9 & 7]  << 9  ^
                          table[value >>> 12 & 7] << 12;

            lo ^= coeff << shift;
            hi ^= coeff >>> -shift;

            shift -= 15;
        } while (shift > 0);

        // The result is XORed in, not stored. The low 49 bits go to out[offset] and bits 49 and up
        // go to out[offset + 1], keeping the 49-bit radix that multiply accumulates in.
        out[offset]     ^= lo & 0x1ffffffffffffL;
        out[offset + 1] ^= (lo >>> 49) ^ (hi << 15);
    }

    private static void multiply(long[] x, long[] y, long[] z) {
        // z must be a zeroed eight-word array, because every write below XORs into it.
        long[] t1 = new long[4];
        long[] t2 = new long[4];

        packLimbs(x, t1);
        packLimbs(y, t2);

        // Karatsuba-style: the four chunk products land at offsets 0..3, the XOR sweeps spread
        // them, and the products of XORed chunk pairs are added at offsets 1 and 3.
        multiplyWindow(t1[0], t2[0], z, 0);
        multiplyWindow(t1[1], t2[1], z, 1);
        multiplyWindow(t1[2], t2[2], z, 2);
        multiplyWindow(t1[3], t2[3], z, 3);

        // Runs downward so each z[i - 1] still holds its value from before the sweep when it is
        // added.
        for (int i = 5; i > 0; --i) {
            z[i] ^= z[i - 1];
        }

        multiplyWindow(t1[0] ^ t1[1], t2[0] ^ t2[1], z, 1);
        multiplyWindow(t1[2] ^ t1[3], t2[2] ^ t2[3], z, 3);

        for (int i = 7; i > 1; --i) {
            z[i] ^= z[i - 2];
        }

        long a0 = t1[0] ^ t1[2];
        long a1 = t1[1] ^ t1[3];

        long b0 = t2[0] ^ t2[2];
        long b1 = t2[1] ^ t2[3];

        multiplyWindow(a0 ^ a1, b0 ^ b1, z, 3);

        // t5 holds the products of the XORed halves (chunks 0^2 and 1^3), added into words 2..5 as
        // the outer middle term.
        long[] t5 = new long[3];
        multiplyWindow(a0, b0, t5, 0);
        multiplyWindow(a1, b1, t5, 1);

        long r0 = t5[0];
        long r1 = t5[1];
        long r2 = t5[2];

        z[2] ^= r0;
        z[3] ^= r0 ^ r1;
        z[4] ^= r2 ^ r1;
        z[5] ^= r2;

        unpackEight(z);
    }

    public static void multiplyAdd(long[] x, long[] y, long[] z) {
        long[] tmp = new long[8];
        // z is an unreduced seven-limb accumulator; the product is added without reduction.
        multiply(x, y, tmp);
        xorInto(z, tmp, z);
    }

    public static void multiplyReduce(long[] x, long[] y, long[] z) {
        long[] tmp = new long[8];
        multiply(x, y, tmp);
        reduce(tmp, z);
    }

    // Adds the unreduced square of x to the accumulator y.
    public static void squareAdd(long[] x, long[] y) {
        long[] tmp = new long[8];
        spreadLimbs(x, tmp);
        xorInto(y, tmp, y);
    }

    public static void squareReduce(long[] x, long[] y) {
        long[] tmp = new long[8];
        spreadLimbs(x, tmp);
        reduce(tmp, y);
    }

    public static void squareRepeated(long[] x, int n, long[] y) {
        long[] tmp = new long[8];
        spreadLimbs(x, tmp);

        // Squares n times, reducing after each square. For n = 3 it runs spread, reduce three
        // times. An n of zero or below still squares once, since the check comes after the first
        // pass.
        for (;;) {
            reduce(tmp, y);
            if (--n <= 0) {
                break;
            }
            spreadLimbs(y, tmp);
        }
    }

    // Square root: splits even and odd bits, then folds the odd half back in.
    public static void sqrt(long[] x, long[] y) {
        long u0 = BitInterleaver.compactLong(x[0]);
        long u1 = BitInterleaver.compactLong(x[1]);
        long odd0 = u0 >>> 32 | u1 & ~0xffffffffL;

        long u2 = BitInterleaver.compactLong(x[2]);
        // x[3]'s only bit, bit 192, is in an even position, so it moves directly to bit 96 of the
        // root, bit 32 of limb 1.
        long even1 = u2 & 0xffffffffL ^ x[3] << 32;
        long odd1 = u2 >>> 32;

        // The odd half is multiplied by sqrt(x) = x^97 + x^8, since (x^97 + x^8)^2 = x·x^193 +
        // x^16 = x under x^193 = x^15 + 1. With 97 = 64 + 33, this gives the shifts by 8 and 33
        // and their limb-crossing parts 56 and 31.
        y[0] = (u0 & 0xffffffffL | u1 << 32) ^ odd0 << 8;
        y[1] = even1 ^ odd1 << 8 ^ odd0 >>> 56 ^ odd0 << 33;
        y[2] = odd0 >>> 31 ^ (odd1 >>> 56 ^ odd1 << 33);
        y[3] = odd1 >>> 31;
    }

    // ---------------------------------------------------------------------
    // Addition and reduction
    // ---------------------------------------------------------------------

    private static void xorInto(long[] x, long[] y, long[] z) {
        // Seven limbs is the width of an unreduced product, whose degree is at most 384.
        z[0] = x[0] ^ y[0];
        z[1] = x[1] ^ y[1];
        z[2] = x[2] ^ y[2];
        z[3] = x[3] ^ y[3];
        z[4] = x[4] ^ y[4];
        z[5] = x[5] ^ y[5];
        long v = x[6];
        z[6] = y[6] ^ v;
    }

    public static void reduce(long[] x, long[] y) {
        long v0 = x[0];
        long v1 = x[1];
        long v2 = x[2];
        long v3 = x[3];
        long v4 = x[4];
        long v5 = x[5];
        long v6 = x[6];

        // A bit at 193 + k is replaced by bits k and k + 15. v7 and v8 gather limbs 4 and 3 after
        // folding the higher limbs; v9 is the part of v8 above bit 192, folded last.
        long v7 = v4 ^ v6 >>> 50;

        long v8 = v3 ^ (v6 >>> 1  ^ v6 << 14)  ^ v5 >>> 50;

        long v9 = v8 >>> 1;

        y[0] = v0 ^  (v9 ^ v9 << 15)        ^ v7 << 63;
        y[1] = v1 ^  (v7 >>> 1 ^ v7 << 14)  ^ v5 << 63  ^ v9 >>> 49;
        y[2] = v2 ^  (v5 >>> 1 ^ v5 << 14)  ^ v6 << 63  ^ v7 >>> 50;
        // Only bit 192 remains in the top limb, so a reduced limb 3 is 0 or 1.
        y[3] = 1 & v8;
    }

    // ---------------------------------------------------------------------
    // Reduction of the top limb
    // ---------------------------------------------------------------------

    private static void reduceTop(long[] x) {
        // v1 holds bits 193..255 moved to bit 0 and is added at bits 0 and 15. The part of v1 <<
        // 15 past bit 63 carries into limb 1 through v1 >>> 49, reaching at most bit 77, so one
        // pass is enough.
        long v = x[3];

        long v1 = v >>> 1;

        x[0] ^= ( v1 << 15 ) ^ v1;
        x[1]  = v1 >>> 49 ^ x[1];
        x[3]  = 1 & v;
    }

    // ---------------------------------------------------------------------
    // Inversion and addition
    // ---------------------------------------------------------------------

    public static void invert(long[] x, long[] y) {
        // Zero has no inverse. Otherwise the result is x^(2^193 - 2), which is 1/x because the
        // non-zero elements form a group of order 2^193 - 1.
        if (Nat256.isZero64(x)) {
            throw new IllegalStateException();
        }

        long[] t1 = new long[4];
        long[] t2 = new long[4];

        // After each multiply, t1 = x^(2(2^k - 1)) for k = 1, 2, 3, 6, 12, 24, 48, 96 and finally
        // 192. Example: t1 = x^2, t2 = x^4, then t1 = x^6; t2 squared to x^8 gives t1 = x^14.
        // Squaring t1 k more times and multiplying doubles k.
        squareReduce(x, t1);
        squareRepeated(t1, 1, t2);

        multiplyReduce(t1, t2, t1);
        squareRepeated(t2, 1, t2);
        multiplyReduce(t1, t2, t1);

        squareRepeated(t1, 3, t2);
        multiplyReduce(t1, t2, t1);

        squareRepeated(t1, 6, t2);
        multiplyReduce(t1, t2, t1);

        squareRepeated(t1, 12, t2);
        multiplyReduce(t1, t2, t1);

        squareRepeated(t1, 24, t2);
        multiplyReduce(t1, t2, t1);

        squareRepeated(t1, 48, t2);
        multiplyReduce(t1, t2, t1);

        squareRepeated(t1, 96, t2);
        multiplyReduce(t1, t2, y);
    }

    public static void addCopy(long[] x, long[] y, long[] z) {
        // Field addition is XOR, with no carries and no reduction.
        z[0] = x[0] ^ y[0];
        z[1] = x[1] ^ y[1];
        z[2] = x[2] ^ y[2];
        long va = x[3];
        z[3] = y[3] ^ va;
    }

    public static void addOne(long[] x, long[] y) {
        // Adding the constant 1 flips only bit 0.
        y[0] = x[0]  ^ 1;
        y[1] = x[1];
        y[2] = x[2];
        y[3] = x[3];
    }
}
