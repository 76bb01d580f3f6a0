/*
 * Implements arithmetic in the binary field defined by x^239 + x^158 + 1, with each element held
 * as four 64-bit words, least significant first; reduced results use only the low 47 bits of word
 * 3. For a multiplication, partialReduce splits both operands into 60-bit limbs, multiplyStep
 * multiplies limb pairs with a small windowed table, multiplyFull combines them Karatsuba-style,
 * and unspreadBits repacks the product into eight 64-bit words. Squaring instead uses expandBits
 * to build the unreduced square. In both cases reduce folds the 8-word value back into four words.
 * The accumulate variants leave an 8-word unreduced sum for the caller to reduce later.
 */
package app.core;

import java.math.BigInteger;
import org.bouncycastle.math.raw.Nat256;

final class BinaryField {

    /**
     * Packs eight words whose values sit at bit offsets 0, 60, 120, ..., 420 into consecutive
     * 64-bit words; each input is split at the 64-bit boundary it straddles, e.g. c1 at offset 60
     * gives its low 4 bits to word 0 and the rest to word 1, and overlapping pieces are XORed.
     */
    private static void unspreadBits(long[] result) {
        long c0 = result[0];
        long c1 = result[1];
        long c2 = result[2];
        long c3 = result[3];
        long c4 = result[4];
        long c5 = result[5];
        long c6 = result[6];
        long c7 = result[7];

        result[0] = c0 ^ (c1 << 60);
        result[1] = (c1 >>> 4) ^ (c2 << 56);
        result[2] = (c2 >>> 8) ^ (c3 << 52);
        result[3] = (c3 >>> 12) ^ (c4 << 48);
        result[4] = (c4 >>> 16) ^ (c5 << 44);
        result[5] = (c5 >>> 20) ^ (c6 << 40);
        result[6] = (c6 >>> 24) ^ (c7 << 36);
        result[7] = c7 >>> 28;
    }

    /**
     * Carry-less product of two 60-bit values, XORed into z[zOff] (low 60 bits) and z[zOff+1] (the
     * rest), so products are laid out on a 60-bit grid. table[k] is y times the 3-bit polynomial
     * k; x is consumed in 6-bit windows of two 3-bit digits, first bits 0..5 and then bits 54 down
     * to 6, ten windows in all.
     */
    private static void multiplyStep(long x, long y, long[] z, int zOff) {
        long[] table = new long[8];
        table[1] = y;
        table[2] = table[1] << 1;
        table[3] = table[2] ^ y;
        table[4] = table[2] << 1;
        table[5] = table[4] ^ y;
        table[6] = table[3] << 1;
        table[7] = table[6] ^ y;

        int w = (int) x;
        long u = table[w & 7];
        long v = table[w >>> 3 & 7] << 3 ^ u;
        long lo = v;
        long hi = 0;

        // Each window's partial product v is shifted into lo by bits, and whatever overflows 64
        // bits goes into hi.
        int bits = 54;
        do {
            w = (int) (x >>> bits);
            u = table[w & 7];
            v = table[w >>> 3 & 7] << 3 ^ u;

            lo ^= v << bits;
            hi ^= v >>> -bits;
        }
        while ((bits -= 6) > 0);

        // Restore the bits that fell off the top of the shifted table entries.
        long mask = (x & 0x0820820820820820L) & ((y << 4) >> 63);
        // Entries with index 4..7 hold y shifted up 2, and v shifts them 3 more, so when y has bit
        // 59 set the windows whose high digit has its top bit set (x bits 5, 11, 17, ...) lose one
        // bit past bit 63; the mask picks those x bits and shifting by 5 puts each lost bit at its
        // place in hi.
        long part = (mask >>> 5);
        hi = hi ^ part;

        // now shift
        hi = hi << 4 ^ lo >>> 60;
        lo = lo & 0x0fffffffffffffffL;

        z[zOff] ^= lo;
        z[zOff + 1] ^= hi;
    }

    /**
     * Folds bits 239..255 (word 3 above bit 46) back using x^239 = x^158 + 1: each such bit b
     * lands at b-239 in word 0 and at b-81 in word 2, 30 bits above word 0's copy.
     */
    private static void reduceTop(long[] limbs) {
        long l3 = limbs[3];
        long t = l3 >>> 47;
        limbs[0] ^= t;
        limbs[2] ^= t << 30;
        limbs[3] = l3 & 0x7fffffffffffL;
    }

    /**
     * Nat256 gives four little-endian words, and the bits at 239 and above are folded once, so the
     * input is expected to fit in 256 bits.
     */
    public static long[] fromBigInteger(BigInteger x) {
        long[] r = Nat256.fromBigInteger64(x);
        reduceTop(r);
        return r;
    }

    /**
     * The top limb is not masked, so it holds 60 bits only when the input is below 2^240, as
     * reduced elements are.
     */
    private static void partialReduce(long[] m, long[] z) {
        // Split into 60-bit limbs
        long m0 = m[0];
        long m1 = m[1];
        long m2 = m[2];
        long m3 = m[3];
        z[0] = m0 & 0x0fffffffffffffffL;
        z[1] = (m0 >>> 60 ^ m1 << 4) & 0x0fffffffffffffffL;
        z[2] = (m1 >>> 56 ^ m2 << 8) & 0x0fffffffffffffffL;
        z[3] = m2 >>> 52 ^ m3 << 12;
    }

    /**
     * Produces the 8-word unreduced square that square and squareTimes reduce; squaring over GF(2)
     * only places a zero bit between each pair of bits, which is what the BitInterleaver spreading
     * supplies.
     */
    private static void expandBits(long[] r, long[] z) {

        BitInterleaver.spreadLongInto(r[0], z, 0);
        BitInterleaver.spreadLongInto(r[1], z, 2);
        BitInterleaver.spreadLongInto(r[2], z, 4);

        long r3 = r[3];
        z[6] = BitInterleaver.spreadInt((int) r3);
        z[7] = BitInterleaver.compactInt((int) (r3 >>> 32)) & 0xffffffffL;
    }

    /**
     * XORs all eight words, adding an unreduced square or product onto an 8-word accumulator.
     */
    private static void xor(long[] a, long[] b, long[] z) {
        z[0] = a[0] ^ b[0];
        z[1] = a[1] ^ b[1];
        z[2] = a[2] ^ b[2];
        z[3] = a[3] ^ b[3];
        z[4] = a[4] ^ b[4];
        z[5] = a[5] ^ b[5];
        z[6] = a[6] ^ b[6];
        z[7] = a[7] ^ b[7];
    }

    /**
     * Field addition and subtraction are both XOR of the four words.
     */
    public static void xorFourLimbs(long[] a, long[] b, long[] z) {
        z[0] = a[0] ^ b[0];
        z[1] = a[1] ^ b[1];
        z[2] = a[2] ^ b[2];
        z[3] = a[3] ^ b[3];
    }

    /**
     * XOR of bits 0, 81 and 162 of v, read as v[1] bit 17 and v[2] bit 34.
     */
    public static int trace(long[] v) {
        return (int) (v[0] ^ (v[1] >>> 17) ^ (v[2] >>> 34)) & 1;
    }

    // Reduces a 512-bit product modulo x^239 + x^158 + 1.
    public static void reduce(long[] c, long[] z) {

        long c0 = c[0];
        long c1 = c[1];
        long c2 = c[2];
        long c3 = c[3];
        long c4 = c[4];
        long c5 = c[5];
        long c6 = c[6];
        long c7 = c[7];

        // Folds from the top word down: for a bit in word k, >>> 17 lands it 81 lower in word k-1
        // and << 47 spills into word k-2 (the x^158 term), while << 17 lands it 239 lower in word
        // k-4 and >>> 47 spills into k-3. Example: c7 bit 17 is x^465 = x^384 + x^226, going to d6
        // bit 0 and d3 bit 34.
        long d6 = c6 ^ c7 >>> 17;
        long d5 = c5 ^ c7 << 47 ^ d6 >>> 17;
        long d4 = c4 ^ c7 >>> 47 ^ d6 << 47 ^ d5 >>> 17;
        long d3 = c3 ^ c7 << 17 ^ d6 >>> 47 ^ d5 << 47 ^ d4 >>> 17;

        // t holds the bits of d3 at 239 and above, folded once more into bit 0 and into bit 158
        // (word 2, bit 30).
        long t = d3 >>> 47;
        z[0] = c0 ^ d4 << 17 ^ t;
        z[1] = c1 ^ d5 << 17 ^ d4 >>> 47;
        z[2] = t << 30 ^ (c2 ^ d6 << 17 ^ d5 >>> 47 ^ d4 << 47);
        // zero the top bits...
        z[3] = 0x7fffffffffffL & d3;
    }

    /**
     * Computes x^(2^239 - 2), which is the inverse of x, by an addition chain that builds x^(2^k -
     * 1) for k = 2, 3, 6, 7, 14, 28, 29, 58, 59, 118, 119, 238; the last square then gives 2^239 -
     * 2. Zero has no inverse and is rejected.
     */
    public static void invert(long[] x, long[] z) {
        if (Nat256.isZero64(x)) {
            throw new IllegalStateException();
        }
        long[] t0 = new long[4];
        long[] t1 = new long[4];
        square(x, t0);
        multiply(t0, x, t0);
        square(t0, t0);
        multiply(t0, x, t0);
        squareTimes(t0, 3, t1);
        multiply(t1, t0, t1);
        square(t1, t1);
        multiply(t1, x, t1);
        squareTimes(t1, 7, t0);
        multiply(t0, t1, t0);
        squareTimes(t0, 14, t1);
        multiply(t1, t0, t1);
        square(t1, t1);
        multiply(t1, x, t1);
        squareTimes(t1, 29, t0);
        multiply(t0, t1, t0);
        square(t0, t0);
        multiply(t0, x, t0);
        squareTimes(t0, 59, t1);
        multiply(t1, t0, t1);
        square(t1, t1);
        multiply(t1, x, t1);
        squareTimes(t1, 119,  t0);
        multiply(t0, t1, t0);
        square(t0, z);
    }

    /**
     * Works with x and z the same array, since x is read fully into t before z is written.
     */
    public static void square(long[] x, long[] z) {

        long[] t = new long[8];
        expandBits(x, t);
        reduce(t, z);
    }

    public static void sqrt(long[] x, long[] z) {
        // Separate the even and odd bits of each limb
        long u0 = BitInterleaver.compactLong(x[0]);
        long u1 = BitInterleaver.compactLong(x[1]);
        // even0/even1 gather the even-indexed bits of words 0-1 and 2-3, and odd0/odd1 the
        // odd-indexed bits.
        long even0 = u0 & 0xffffffffL | u1 << 32;
        long odd0 = u0 >>> 32 | u1 & ~0xffffffffL;
        long u2 = BitInterleaver.compactLong(x[2]);
        long u3 = BitInterleaver.compactLong(x[3]);
        long even1 = u2 & 0xffffffffL | u3 << 32;
        long odd1 = u3 & ~0xffffffffL | u2 >>> 32;

        long odd3 = odd1 >>> 49;
        long odd2 = odd0 >>> 49 | odd1 << 15;
        long odd1Shifted = odd1 ^ odd0 << 15;

        // Multiply the odd half by the square root of x
        long[] t = new long[8];
        int[] shifts = {39, 120};
        // Each offset s is split into word s/64 and bit s%64 (39 gives word 0 at shift 39, 120
        // gives word 1 at shift 56); the four odd words are XORed across five words of t, which
        // stays within its 8 words.
        for (int i = 0; i < 2; i++) {
            int word = shifts[i] >>> 6;
            int shift = shifts[i] & 0x3f;
            t[word] ^= odd0 << shift;
            t[word + 1] ^= odd1Shifted << shift | odd0 >>> -shift;
            t[word + 2] ^= odd2 << shift | odd1Shifted >>> -shift;
            t[word + 3] ^= odd3 << shift | odd2 >>> -shift;
            t[word + 4] ^= odd3 >>> -shift;
        }
        // The even bits need no multiplication and are added after the reduction.
        reduce(t, z);

        z[0] ^= even0;
        z[1] ^= even1;
    }

    /**
     * z must be an 8-word accumulator; the unreduced square is added to it and the caller reduces
     * later.
     */
    public static void squareAccumulate(long[] x, long[] z) {

        long[] t = new long[8];
        expandBits(x, t);
        xor(z, t, z);
    }

    /**
     * Performs count successive squarings; count should be at least 1, because a count of zero or
     * below still squares once, the check following the first reduce. Example: count 3 runs reduce
     * three times.
     */
    public static void squareTimes(long[] x, int count, long[] z) {

        long[] t = new long[8];
        expandBits(x, t);
        do {
            reduce(t, z);
            if (--count <= 0) {
                return;
            }
            expandBits(z, t);
        }
        while (true);
    }

    public static void multiply(long[] x, long[] y, long[] z) {

        long[] t = new long[8];
        multiplyFull(x, y, t);
        reduce(t, z);
    }

    /**
     * Karatsuba-style product of two reduced elements: four limb products, two pair products and
     * the product of pair sums are combined, then unspreadBits packs the 60-bit grid into eight
     * 64-bit words. z must be zero on entry, as every step XORs into it.
     */
    private static void multiplyFull(long[] x, long[] y, long[] z) {
        long[] x0 = new long[4];
        long[] y0 = new long[4];

        partialReduce(x, x0);
        partialReduce(y, y0);

        // part 0
        multiplyStep(x0[0], y0[0], z, 0);

        multiplyStep(x0[1], y0[1], z, 1);

        multiplyStep(x0[2], y0[2], z, 2);

        multiplyStep(x0[3], y0[3], z, 3);
        // part 1
        for (int i = 5; i > 0; i--) {
            // This pass, and the one below for two limbs, spreads the accumulated products one
            // limb upward for the Karatsuba recombination; running from the top down reads each
            // z[i-1] before it is changed.
            z[i] ^= z[i - 1];
        }

        multiplyStep(x0[0] ^ x0[1], y0[0] ^ y0[1], z, 1);

        multiplyStep(x0[2] ^ x0[3], y0[2] ^ y0[3], z, 3);
        // part 2
        for (int i = 7; i > 1; i--) {
            z[i] ^= z[i - 2];
        }

        long xa = x0[0] ^ x0[2];
        long xb = x0[1] ^ x0[3];
        long ya = y0[0] ^ y0[2];
        long yb = y0[1] ^ y0[3];

        multiplyStep(xa ^ xb, ya ^ yb, z, 3);

        // The two pair-sum products go into a separate buffer and are then added into limbs 2..5.
        long[] part3 = new long[3];

        multiplyStep(xa, ya, part3, 0);
        multiplyStep(xb, yb, part3, 1);

        long p0 = part3[0];
        long p1 = part3[1];
        long p2 = part3[2];
        z[2] ^= p0;
        z[3] ^= p0 ^ p1;
        z[4] ^= p2 ^ p1;
        z[5] ^= p2;
        unspreadBits(z);
    }

    /**
     * Adding 1 in a binary field flips bit 0 only.
     */
    public static void addOne(long[] x, long[] z) {
        z[0] = x[0] ^ 1L;
        z[1] = x[1];
        z[2] = x[2];
        z[3] = x[3];
    }

    /**
     * z must be an 8-word accumulator of unreduced products, passed to reduce when done.
     */
    public static void multiplyAccumulate(long[] x, long[] y, long[] z) {
        long[] t = new long[8];
        multiplyFull(x, y, t);
        xor(z, t, z);
    }
}
