/*
 * Arithmetic on binary polynomials of up to 131 bits held in three 64-bit words, where z[2] keeps
 * only its low three bits and addition is XOR. Products go through multiplyFull, which splits
 * operands into 44-bit limbs, multiplies them carry-lessly with a window table and compacts the
 * result into five unreduced words; reduce then folds those back to three. Squaring uses expand in
 * place of multiplyFull, and invert, squareTimes and multiplyAndAdd are built from these pieces.
 * Results go into caller arrays and temporaries are local, which lets invert pass one array as
 * both input and output.
 */
package app.core;

import java.math.BigInteger;
import org.bouncycastle.math.raw.Nat192;

final class BinaryFieldOps {

    private static final long[] MODULUS = { 2791191049453778211L, 2791191049453778402L, 6L };

    // Mask for the 44-bit limbs used by the multiplication
    private static final long M44 = 0xFFFFFFFFFFFL;

    /**
     * Converts, then folds any bits at position 131 or above back into the low 131 bits.
     */
    public static long[] fromBigInteger(BigInteger value) {
        long[] z = Nat192.fromBigInteger64(value);
        reduceTop(z);
        return z;
    }

    /**
     * Fills five words from three: each low word spreads into two through BitInterleaver and the
     * three bits of in[2] give out[4]; this five-word form is what reduce takes, which is how
     * square and squareTimes work.
     */
    private static void expand(long[] in, long[] out) {
        BitInterleaver.spreadLongInto(in[0], out, 0);
        BitInterleaver.spreadLongInto(in[1], out, 2);
        out[4] = BitInterleaver.compactShort((int) in[2]) & 0xFFFFFFFFL;
    }

    /**
     * XORs the expanded form of a into z, a five-word unreduced accumulator.
     */
    public static void xorExpanded(long[] a, long[] z) {
        long[] t = new long[5];
        expand(a, t);
        xorInto(z, t, z);
    }

    public static void square(long[] a, long[] z) {
        long[] x = new long[5];
        expand(a, x);
        reduce(x, z);
    }


    /**
     * Splits each word with compactLong, multiplies the pieces taken from the high 32-bit halves
     * by MODULUS, then XORs in the pieces from the low halves; t[2] stays zero.
     */
    public static void multiplyConstant(long[] a, long[] z) {
        long[] t = new long[3];
        long ein = BitInterleaver.compactLong(a[0]);
        long eout = BitInterleaver.compactLong(a[1]);
        t[0] = (ein >>> 32) | (eout & 0xFFFFFFFF00000000L);
        long etop = BitInterleaver.compactLong(a[2]);
        t[1] = etop >>> 32;

        multiply(t, MODULUS, z);
        z[0] ^= (ein & 0xFFFFFFFFL) | (eout << 32);
        z[1] ^= (etop & 0xFFFFFFFFL);
    }

    /**
     * Operands are cut at bits 0, 44 and 88; five carry-less products of limbs and limb
     * combinations are recombined into six words spaced 44 bits apart, which compact packs into
     * five.
     */
    private static void multiplyFull(long[] a, long[] b, long[] z) {
        long a0 = a[0], a1 = a[1];
        long hi2 = ((a[2] << 40) ^ (a1 >>> 24)) & M44;
        long hi1 = ((a1 << 20) ^ (a0 >>> 44)) & M44;
        long hi0 = a0 & M44;

        long b0 = b[0], b1 = b[1];
        long hi5 = ((b1 >>> 24) ^ (b[2] << 40)) & M44;
        long hi4 = ((b0 >>> 44) ^ (b1 << 20)) & M44;
        long hi3 = b0 & M44;

        long[] tt = new long[10];

        // Partial products of the 44-bit limbs and their combinations
        multiplyWindowed(hi0, hi3, tt, 0);
        multiplyWindowed(hi2, hi5, tt, 2);
        long aSum = hi0 ^ hi1 ^ hi2;
        long bSum = hi3 ^ hi4 ^ hi5;
        multiplyWindowed(aSum, bSum, tt, 4);

        long aShifted = (hi1 << 1) ^ (hi2 << 2);
        long bShifted = (hi4 << 1) ^ (hi5 << 2);
        multiplyWindowed(hi0 ^ aShifted, hi3 ^ bShifted, tt, 6);
        multiplyWindowed(aSum ^ aShifted, bSum ^ bShifted, tt, 8);

        long t0 = tt[6] ^ tt[8];
        long t1 = tt[7] ^ tt[9];
        long v0 = (t0 << 1) ^ tt[6];
        long v1 = t0 ^ (t1 << 1) ^ tt[7];

        long z0 = tt[0];
        long z1 = tt[1] ^ tt[0] ^ tt[4];
        long z2 = tt[1] ^ tt[5];

        long w0 = v0 ^ z0 ^ (tt[2] << 4) ^ (tt[2] << 1);
        long w1 = z1 ^ v1 ^ (tt[3] << 4) ^ (tt[3] << 1) ^ (w0 >>> 44);
        long w2 = z2 ^ t1 ^ (w1 >>> 44);
        long w1m = w1 & M44;

        long p0 = ((w0 & M44) >>> 1) ^ ((w1m & 1L) << 43);
        long w2h = w2 >>> 1;

        // The shift-XOR chain makes each bit of d0 the XOR of all bits of p0 at and below it, e.g.
        // p0 = 0b101 gives d0 = 0b011; bit 43 passes into the next limb through d0 >>> 43.
        long d0 = p0 ^ (p0 << 1);
        d0 ^= d0 << 2;
        d0 ^= d0 << 4;
        d0 ^= d0 << 8;
        d0 ^= d0 << 16;
        d0 ^= d0 << 32;
        d0 &= M44;

        long p1 = (w1m >>> 1) ^ ((w2 & 1L) << 43) ^ (d0 >>> 43);
        long d1 = p1 ^ (p1 << 1);
        d1 ^= d1 << 2;
        d1 ^= d1 << 4;
        d1 ^= d1 << 8;
        d1 ^= d1 << 16;
        d1 ^= d1 << 32;
        d1 &= M44;

        long p2 = (d1 >>> 43) ^ w2h;
        long d2 = p2 ^ (p2 << 1);
        d2 ^= d2 << 2;
        d2 ^= d2 << 4;
        d2 ^= d2 << 8;
        d2 ^= d2 << 16;
        d2 ^= d2 << 32;

        z[0] = z0;
        z[1] = z1 ^ d0 ^ tt[2];
        z[2] = z2 ^ d1 ^ d0 ^ tt[3];
        z[3] = d2 ^ d1;
        z[4] = tt[2] ^ d2;
        z[5] = tt[3];
        compact(z);
    }

    /**
     * Folds a five-word value to three words with z[2] keeping three bits; the shifts 0, 2, 3 and
     * 8 on the folded bits match reduceTop, treating x^131 as x^8 + x^3 + x^2 + 1.
     */
    public static void reduce(long[] xx, long[] z) {
        long x0 = xx[0], x1 = xx[1], x2 = xx[2], x3 = xx[3], x4 = xx[4];
        long x2b = x3 ^ (x4 >>> 59);
        long x1b = x2 ^ (x4 ^ (x4 << 5) ^ (x4 >>> 1) ^ (x4 >>> 3)) ^ (x2b >>> 59);
        long x0b = x1b >>> 3;
        z[0] = x0 ^ (x2b << 63) ^ (x2b << 61) ^ x0b ^ (x0b << 2) ^ (x0b << 3) ^ (x0b << 8);
        z[1] = (x0b >>> 56) ^ (x1 ^ (x4 << 63) ^ (x4 << 61) ^ x2b ^ (x2b << 5) ^ (x2b >>> 1) ^ (x2b >>> 3));
        z[2] = x1b & 0x07L;
    }

    /**
     * compact leaves t[5] zero, so XORing only five words into z loses nothing.
     */
    public static void multiplyAndAdd(long[] a, long[] b, long[] z) {
        long[] t = new long[6];
        multiplyFull(a, b, t);
        xorInto(z, t, z);
    }


    /**
     * Zero throws IllegalStateException; the chain builds x^(2^k - 1) for k = 2, 4, 8, 16, 32, 64,
     * 65 and 130 (squareTimes by k then multiply doubles k, the lone square-and-multiply adds
     * one), and the final square gives x^(2^131 - 2).
     */
    public static void invert(long[] x, long[] z) {
        if (Nat192.isZero64(x)) {
            throw new IllegalStateException();
        }

        long[] t0 = new long[3];
        long[] t1 = new long[3];

        square(x, t0);
        multiply(t0, x, t0);
        squareTimes(t0, 2, t1);
        multiply(t1, t0, t1);
        squareTimes(t1, 4, t0);
        multiply(t0, t1, t0);
        squareTimes(t0, 8, t1);
        multiply(t1, t0, t1);
        squareTimes(t1, 16, t0);
        multiply(t0, t1, t0);
        squareTimes(t0, 32, t1);
        multiply(t1, t0, t1);
        square(t1, t1);
        multiply(t1, x, t1);
        squareTimes(t1, 65, t0);
        multiply(t0, t1, t0);

        square(t0, z);
    }


    public static void multiply(long[] x, long[] y, long[] z) {
        long[] tt = new long[6];
        multiplyFull(x, y, tt);
        reduce(tt, z);
    }

    /**
     * Flips bit 0 only; with XOR as addition this adds the constant 1.
     */
    public static void addOne(long[] x, long[] z) {
        z[0] = x[0] ^ 1L;
        z[1] = x[1];
        z[2] = x[2];
    }


    private static void xorInto(long[] x, long[] y, long[] z) {
        z[0] = x[0] ^ y[0];
        z[1] = x[1] ^ y[1];
        z[2] = x[2] ^ y[2];
        z[3] = x[3] ^ y[3];
        z[4] = x[4] ^ y[4];
    }

    public static void xor(long[] x, long[] y, long[] z) {
        z[0] = x[0] ^ y[0];
        z[1] = x[1] ^ y[1];
        z[2] = x[2] ^ y[2];
    }

    // Carry-less multiply of two 44-bit values using a 3-bit window table
    private static void multiplyWindowed(long x, long y, long[] zz, int zzOffset) {
        long[] u = new long[8];

        u[1] = y;
        u[2] = u[1] << 1;
        u[3] = u[2] ^ y;
        u[4] = u[2] << 1;
        u[5] = u[4] ^ y;
        u[6] = u[3] << 1;
        u[7] = u[6] ^ y;

        int j = (int) x;
        long g = u[j & 7] ^ (u[(j >>> 3) & 7] << 3);
        // After the nine bits 0 to 8, the loop takes 12-bit chunks at k = 33, 21 and 9, reaching
        // bit 44.
        int k = 33;
        long z0 = g ^ (u[(j >>> 6) & 7] << 6);
        long z1 = 0;

        while (true) {
            j = (int) (x >>> k);
            g = u[j & 7]
                    ^ (u[(j >>> 3) & 7] << 3)
                    ^ (u[(j >>> 6) & 7] << 6);
            g ^= (u[(j >>> 9) & 7] << 9);
            z0 ^= (g << k);
            // Java keeps only the low six bits of a shift count, so >>> -k shifts by 64 - k; for k
            // = 33 that is 31, catching the bits that << k pushed out.
            z1 ^= (g >>> -k);
            k -= 12;
            if (k <= 0) {
                break;
            }
        }

        // The product splits at bit 44: the low 44 bits in the first word, the rest in the second.
        zz[zzOffset] = M44 & z0;
        zz[zzOffset + 1] = (z0 >>> 44) ^ (z1 << 20);
    }


    /**
     * count is tested only after the first pass, so zero or a negative count still squares once.
     */
    public static void squareTimes(long[] x, int count, long[] z) {
        long[] t = new long[5];
        expand(x, t);
        for (; ; ) {
            reduce(t, z);
            if (--count <= 0) {
                break;
            }
            expand(z, t);
        }
    }


    /**
     * Input limb i starts at bit 44·i, e.g. limb 2 at 88 = 64 + 24 and limb 5 at 220 = 192 + 28,
     * hence these shifts; z[5] is cleared afterwards.
     */
    private static void compact(long[] z) {
        long z0 = z[0], z1 = z[1], z2 = z[2], z3 = z[3], z4 = z[4], z5 = z[5];
        z[0] = z0 ^ (z1 << 44);
        z[1] = (z1 >>> 20) ^ (z2 << 24);
        z[2] = (z2 >>> 40) ^ (z3 << 4) ^ (z4 << 48);
        z[3] = (z3 >>> 60) ^ (z5 << 28) ^ (z4 >>> 16);
        z[4] = z5 >>> 36;
        z[5] = 0L;
    }

    /**
     * Parity of bit 0, bit 123 (bit 59 of x[1]) and bit 129 (bit 1 of x[2]).
     */
    public static int traceBit(long[] x) {
        return (int) (x[0] ^ (x[1] >>> 59) ^ (x[2] >>> 1)) & 1;
    }


    /**
     * Bit 131 is bit 3 of z[2]; x0 >>> 56 carries the part of the << 8 fold that crosses into
     * z[1].
     */
    private static void reduceTop(long[] z) {
        long z2 = z[2];
        long x0 = z2 >>> 3;
        z[0] ^= x0 ^ (x0 << 2) ^ (x0 << 3) ^ (x0 << 8);
        z[1] ^= x0 >>> 56;
        z[2] = z2 & 7L;
    }

}
