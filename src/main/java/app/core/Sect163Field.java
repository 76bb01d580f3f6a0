/*
 * Arithmetic on 163-bit binary-field elements, each held in three longs (64 + 64 + 35 bits), where
 * addition is XOR. multiply builds a six-word carry-less product in multiplyWide and folds it back
 * to three words in reduce. Squaring uses expand before the same reduce, and invert and squareN
 * chain these steps. Results go into arrays the caller supplies.
 */
package app.core;

import java.math.BigInteger;
import org.bouncycastle.math.raw.Nat192;

final public class Sect163Field {
    /**
     * M35 keeps the used bits of the top word (2*64 + 35 = 163); M55 masks the 55-bit limbs that
     * multiplyWide works on.
     */
    private static final long M35 = 0x7FFFFFFFFL;
    private static final long M55 = 0x7FFFFFFFFFFFFFL;
    private static final long[] ROOT_Z = new long[]{-5270498306774157648L, 5270498306774195053L, 19634136210L};

    /**
     * Nat192 gives three words; reduceHigh then folds bits 35 and above of word 2 into word 0.
     */
    public static long[] fromBigInteger(BigInteger x) {
        long[] tmp = Nat192.fromBigInteger64(x);
        reduceHigh(tmp);
        return tmp;
    }

    /**
     * Squaring over GF(2) moves bit i to bit 2i, so words 0 and 1 fill zz[0..3] and word 2 fills
     * zz[4..5], still unreduced.
     */
    private static void expand(long[] x, long[] zz) {
        BitInterleaver.spreadLongInto(x[0], zz, 0);
        BitInterleaver.spreadLongInto(x[1], zz, 2);
        long x2 = x[2];
        zz[4] = BitInterleaver.spreadInt((int) x2);
        zz[5] = BitInterleaver.compactShort((int) (x2 >>> 32)) & 0xFFFFFFFFL;
    }

    /**
     * z must have six words and still needs reduce afterwards.
     */
    public static void addSquare(long[] x, long[] z) {
        long[] expanded = new long[6];
        expand(x, expanded);
        add(z, expanded, z);
    }

    public static void square(long[] x, long[] z) {
        long[] tt = new long[6];
        expand(x, tt);
        reduce(tt, z);
    }

    /**
     * compactLong separates even-indexed from odd-indexed bits; the odd half is multiplied by
     * ROOT_Z and the even half is XORed into the product.
     */
    public static void sqrt(long[] x, long[] z) {
        long[] odd = new long[3];

        long c;
        c = BitInterleaver.compactLong(x[0]);
        long a = BitInterleaver.compactLong(x[1]);
        odd[0] = c >>> 32 | (a & 0xFFFFFFFF00000000L);
        long c2 = BitInterleaver.compactLong(x[2]);
        odd[1] = c2 >>> 32;
        multiply(odd, ROOT_Z, z);
        z[0] ^= (c & 0xFFFFFFFFL) | (a << 32);
        z[1] ^= c2 & 0xFFFFFFFFL;
    }

    /**
     * Each operand is split into three 55-bit limbs, and multiplyChunk forms five limb products.
     * These are XORed into six limbs that reduceWide packs into 64-bit words.
     */
    private static void multiplyWide(long[] x, long[] y, long[] zz) {
        long x0 = x[0], x1 = x[1];
        long a2 = x[2] << 18 ^ x1 >>> 46;
        long a1 = (x1 << 9 ^ x0 >>> 55) & M55;
        long a0 = x0 & M55;
        long y0 = y[0], y1 = y[1];
        long b2 = y1 >>> 46 ^ y[2] << 18;
        long b1 = (y0 >>> 55 ^ y1 << 9) & M55;
        long b0 = y0 & M55;
        long[] m2 = new long[10];
        multiplyChunk(a0, b0, m2, 0);
        multiplyChunk(a2, b2, m2, 2);
        long s0 = a0 ^ a1 ^ a2;
        long s1 = b0 ^ b1 ^ b2;
        multiplyChunk(s0, s1, m2, 4);
        long t0 = a1 << 1 ^ a2 << 2;
        long t1 = b1 << 1 ^ b2 << 2;
        multiplyChunk(a0 ^ t0, b0 ^ t1, m2, 6);
        multiplyChunk(s0 ^ t0, s1 ^ t1, m2, 8);
        long d0 = m2[6] ^ m2[8];
        long d1 = m2[7] ^ m2[9];
        long v0 = d0 << 1 ^ m2[6];
        long v1 = d0 ^ d1 << 1 ^ m2[7];
        long u0 = m2[0];
        long u1 = m2[1] ^ m2[0] ^ m2[4];
        long u2 = m2[1] ^ m2[5];
        long w0 = v0 ^ u0 ^ m2[2] << 4 ^ m2[2] << 1;
        long w1 = v1 ^ u1 ^ m2[3] << 4 ^ m2[3] << 1 ^ w0 >>> 55;
        long w2 = u2 ^ d1 ^ w1 >>> 55;
        w1 &= M55;
        // The shift runs 1, 2, 4 … 32 turn r0, r1 and r2 into prefix XORs of their bits, with r
        // >>> 54 carrying into the next limb.
        long r0 = (w0 & M55) >>> 1 ^ (w1 & 1L) << 54;
        long r2 = w2 >>> 1;
        r0 ^= r0 << 1;
        r0 ^= r0 << 2;
        r0 ^= r0 << 4;
        r0 ^= r0 << 8;
        r0 ^= r0 << 16;
        r0 ^= r0 << 32;
        r0 &= M55;
        long r1 = w1 >>> 1 ^ (w2 & 1L) << 54 ^ r0 >>> 54;
        r1 ^= r1 << 1;
        r1 ^= r1 << 2;
        r1 ^= r1 << 4;
        r1 ^= r1 << 8;
        r1 ^= r1 << 16;
        r1 ^= r1 << 32;
        r1 &= M55;
        r2 ^= r1 >>> 54;
        r2 ^= r2 << 1;
        r2 ^= r2 << 2;
        r2 ^= r2 << 4;
        r2 ^= r2 << 8;
        r2 ^= r2 << 16;
        r2 ^= r2 << 32;
        zz[0] = u0;
        zz[1] = u1 ^ r0 ^ m2[2];
        zz[2] = u2 ^ r1 ^ r0 ^ m2[3];
        zz[3] = r2 ^ r1;
        zz[4] = m2[2] ^ r2;
        zz[5] = m2[3];
        reduceWide(zz);
    }

    /**
     * Bits of zz[5] and zz[4] are XORed into lower words, then the bits of zz[2] above bit 34 go
     * into zz[0] at shifts 0, 3, 6 and 7. All of zz is read before z is written, so z may alias
     * zz.
     */
    public static void reduce(long[] zz, long[] z) {
        long zz0, zz1, zz2, zz3, zz4, zz5;

        zz1 = zz[1];
        zz2 = zz[2];
        zz3 = zz[3];
        zz4 = zz[4];
        zz5 = zz[5];

        zz3 ^= zz5 >>> 35 ^ zz5 >>> 32 ^ zz5 >>> 29 ^ zz5 >>> 28;
        zz2 ^= zz5 << 29 ^ zz5 << 32 ^ zz5 << 35 ^ zz5 << 36;
        zz2 ^= zz4 >>> 28 ^ zz4 >>> 35 ^ zz4 >>> 32 ^ zz4 >>> 29;
        zz5 = zz2 >>> 35;
        zz2 &= M35;

        zz0 = zz[0];

        zz0 ^= zz3 << 29 ^ zz3 << 32 ^ zz3 << 35 ^ zz3 << 36;
        zz0 ^= zz5 ^ zz5 << 3 ^ zz5 << 6 ^ zz5 << 7;

        zz1 ^= zz4 << 29 ^ zz4 << 32 ^ zz4 << 35 ^ zz4 << 36;
        zz1 ^= zz3 >>> 28 ^ zz3 >>> 35 ^ zz3 >>> 32 ^ zz3 >>> 29;

        z[0] = zz0;
        z[1] = zz1;
        z[2] = zz2;
    }

    /**
     * Adds the unreduced product into six-word zz, so one reduce can follow many accumulations.
     */
    public static void multiplyAccumulate(long[] x, long[] y, long[] zz) {
        long[] tt = new long[6];
        multiplyWide(x, y, tt);
        add(zz, tt, zz);
    }

    /**
     * Zero has no inverse and is rejected. The power is built from squaring runs of 1, 1, 3, 3, 9,
     * 9, 27, 27 and 81, interleaved with multiply.
     */
    public static void invert(long[] x, long[] z) {
        if (Nat192.isZero64(x)) {
            throw new IllegalStateException();
        }

        long[] t0 = new long[3];
        long[] t1 = new long[3];

        square(x, t0);
        squareN(t0, 1, t1);
        multiply(t0, t1, t0);
        squareN(t1, 1, t1);
        multiply(t0, t1, t0);
        squareN(t0, 3, t1);
        multiply(t0, t1, t0);
        squareN(t1, 3, t1);
        multiply(t0, t1, t0);
        squareN(t0, 9, t1);
        multiply(t0, t1, t0);
        squareN(t1, 9, t1);
        multiply(t0, t1, t0);
        squareN(t0, 27, t1);
        multiply(t0, t1, t0);
        squareN(t1, 27, t1);
        multiply(t0, t1, t0);
        squareN(t0, 81, t1);
        multiply(t0, t1, z);
    }

    public static void multiply(long[] x, long[] y, long[] z) {
        long[] tt = new long[6];
        multiplyWide(x, y, tt);
        reduce(tt, z);
    }

    public static void addOne(long[] x, long[] z) {
        z[0] = x[0] ^ 0x1L;
        z[1] = x[1];
        z[2] = x[2];
    }

    private static void add(long[] x, long[] y, long[] z) {
        z[0] = x[0] ^ y[0];
        z[1] = x[1] ^ y[1];
        z[2] = x[2] ^ y[2];
        z[3] = x[3] ^ y[3];
        z[4] = x[4] ^ y[4];
        z[5] = x[5] ^ y[5];
    }

    public static void addShort(long[] x, long[] y, long[] z) {
        z[0] = x[0] ^ y[0];
        z[1] = x[1] ^ y[1];
        z[2] = x[2] ^ y[2];
    }

    /**
     * Carry-less multiply: tt[i] is b times i for i in 0..7. Each pass reads 9 bits of a at k (47,
     * 38 … 2) as three 3-bit windows. u gathers bits pushed past 64, since v >>> -k equals v >>>
     * (64 - k).
     */
    private static void multiplyChunk(long a, long b, long[] zz, int zzOff) {
        long[] tt = new long[8];

        tt[0] = 0L;
        tt[1] = b;
        tt[2] = tt[1] << 1;
        tt[3] = tt[2] ^ b;
        tt[4] = tt[2] << 1;
        tt[5] = tt[4] ^ b;
        tt[6] = tt[3] << 1;
        tt[7] = tt[6] ^ b;

        int wIn = (int) a;
        int wOut = wIn & 3;
        long c = tt[wOut];
        long u = 0;

        int k = 47;
        do {
            wOut = (int) (a >>> k);

            long v = tt[wOut & 7];
            v ^= tt[wOut >>> 3 & 7] << 3;
            v ^= tt[wOut >>> 6 & 7] << 6;
            c ^= v << k;
            u ^= v >>> -k;
        } while ((k -= 9) > 0);


        zz[zzOff] = c & M55;
        zz[zzOff + 1] = (c >>> 55) ^ (u << 9);
    }

    /**
     * The test runs after the first squaring, so an n of 0 or less still squares once.
     */
    public static void squareN(long[] x, int n, long[] z) {
        long[] tt = new long[6];
        expand(x, tt);

        for (; ; ) {
            reduce(tt, z);
            if (--n <= 0) {
                break;
            }
            expand(z, tt);
        }
    }

    private static void reduceHigh(long[] z) {
        long z2 = z[2];
        long z3 = z2 >>> 35;
        z[0] ^= z3 ^ z3 << 3 ^ z3 << 6 ^ z3 << 7;

        z[2] = z2 & M35;
    }

    /**
     * Packs limbs spaced 55 bits apart into 64-bit words in place. For example, limb 1 starts at
     * bit 55, so its low 9 bits land in word 0.
     */
    private static void reduceWide(long[] zz) {
        long z0 = zz[0];
        long z1 = zz[1];
        long z2 = zz[2];
        long z3 = zz[3];
        long z4 = zz[4];
        long z5 = zz[5];

        z0 ^= z1 << 55;

        z1 = (z1 >>> 9) ^ (z2 << 46);
        z2 = (z2 >>> 18) ^ (z3 << 37);
        z3 = (z3 >>> 27) ^ (z4 << 28);
        z4 = (z4 >>> 36) ^ (z5 << 19);
        z5 = z5 >>> 45;

        zz[0] = z0;
        zz[1] = z1;
        zz[2] = z2;
        zz[3] = z3;
        zz[4] = z4;
        zz[5] = z5;
    }

    /**
     * Bit 0 of x[0] XOR bit 29 of x[2], so the result is 0 or 1.
     */
    public static int trace(long[] x) {
        return (int) (x[0] ^ x[2] >>> 29) & 1;
    }

}
