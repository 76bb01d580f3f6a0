/*
 * Arithmetic on binary-field elements of up to 233 bits, each held as four 64-bit words with the
 * top word limited to 41 bits. Addition is XOR. Every product or square is first formed as an
 * unreduced eight-word value, then folded back by reduce using x^233 = x^74 + 1, so bit 233 + j
 * lands on bits j and 74 + j. Multiplication repacks operands into 59-bit limbs so a windowed
 * carry-less multiplier can combine them Karatsuba-style, then unpacks the result into 64-bit
 * words; squaring instead spreads bits through BitInterleaver. Inversion and square root are built
 * from these same primitives and share reduce.
 */
package app.core;

import java.math.BigInteger;
import org.bouncycastle.math.raw.Nat256;

final class BinaryFieldOps2 {
    public static long[] fromBigInteger(BigInteger value) {
        // Nat256.fromBigInteger64 returns four 64-bit words, least significant first; bits 233 to
        // 255 may be set for a large input, and reduceTop folds them down once.
        long[] out = Nat256.fromBigInteger64(value);
        // clear upper bits
        reduceTop(out);
        return out;
    }

    // split into 59-bit limbs
    private static void compressLimbs(long[] src, long[] dst) {
        // Limb j holds bits 59j to 59j + 58, e.g. dst[1] takes bits 59..63 from w0 and bits
        // 64..117 from w1. dst[3] is not masked and w3 << 15 drops the top 15 bits of w3, so the
        // input must already be reduced (w3 below 2^41), which keeps dst[3] within 56 bits.
        long m59 = 0x7FFFFFFFFFFFFFFL;
        long w0 = src[0], w1 = src[1], w2 = src[2], w3 = src[3];

        dst[0] = w0 & m59;
        dst[1] = ((w0 >>> 59) ^ (w1 << 5)) & m59;
        dst[2] = ((w1 >>> 54) ^ (w2 << 10)) & m59;
        dst[3] = (w2 >>> 49) ^ (w3 << 15);
    }
    
    // spread bits into 8 words (unreduced square)
    private static void spreadBits(long[] src, long[] dst) {
    	// Squaring a binary polynomial only moves bit i to bit 2i, so each input word fills two
    	// output words, at offsets 0, 2 and 4 here.
    	BitInterleaver.spreadLongInto(src[0], dst, 0);
    	BitInterleaver.spreadLongInto(src[1], dst, 2);
    	BitInterleaver.spreadLongInto(src[2], dst, 4);
    	long last = src[3];
    	dst[6] = BitInterleaver.spreadInt((int)last);
    	dst[7] = BitInterleaver.compactInt((int)(last >>> 32)) & 0xFFFFFFFFL;
    }
    public static void addSquare(long[] limbs, long[] out) {
    	// out must have eight words; the unreduced square is XORed into it so several terms can be
    	// summed before a single reduce.
    	long[] buffer = new long[8];
    	spreadBits(limbs, buffer);
    	addInto(out, buffer, out);    	
    }
    public static void square(long[] limbs, long[] out) {
    	// limbs is read in full into raw before out is written, so out may be the same array as
    	// limbs, as invert relies on.
    	long[] raw = new long[8];
    	spreadBits(limbs, raw);
    	reduce(raw, out);
    }

    // square root: separate even and odd bits, then multiply the odd half by the root of x
    public static void sqrtInto(long[] limbs, long[] out) {
		// w0 and w2 gather the low halves of the compacted words and w1 and w3 the high halves; w0
		// and w2 are XORed straight into the result at the end, while w1 and w3 go through the
		// shifted multiplication below.
		long w0a = BitInterleaver.compactLong(limbs[0]);
		long w0b = BitInterleaver.compactLong(limbs[1]);
		long w0 = (w0a & 0xFFFFFFFFL) | (w0b << 32);
		long w1 = (w0a >>> 32) | (w0b & 0xFFFFFFFF00000000L);
		long w2a = BitInterleaver.compactLong(limbs[2]);
		long w2b = BitInterleaver.compactLong(limbs[3]);
		long w2 = (w2a & 0xFFFFFFFFL) | (w2b << 32);
		long w3 = (w2a >>> 32) | (w2b & 0xFFFFFFFF00000000L);
		// s0, a0 and b0 form a three-word value derived from w1 and w3 that the loop shifts and
		// XORs into wide; wide has eight words so reduce can fold it.
		long s0 = w3 >>> 27;
		long a0 = w3 ^ ((w1 >>> 27) | (w3 << 37));
		long b0 = w1 ^ (w1 << 37);
		long[] wide = new long[8];
		int[] offsets = {32, 117, 191};
		// Each offset k splits into word index a = k >>> 6 and bit shift b = k & 63, e.g. 117
		// gives a = 1, b = 53 and 191 gives a = 2, b = 63. Java masks shift counts to six bits, so
		// >>> (-b) acts as >>> (64 - b) and carries the bits pushed out of one word into the next.
		// b is nonzero for all three offsets, so that identity holds, and a + 3 stays at most 5.
		for (int i = 0; i < 3; i++) {
			int k = offsets[i], a, b;
			a = k >>> 6;
			b = k & 63;
			wide[a] = wide[a] ^ b0 << b;
			wide[a + 1] = wide[a + 1] ^ ((a0 << b) | (b0 >>> (-b)));
			wide[a + 2] = wide[a + 2] ^ ((s0 << b) | (a0 >>> (-b)));
			wide[a + 3] = wide[a + 3] ^ (s0 >>> (-b));
		}
		reduce(wide, out);
		out[0] ^= w0;
		out[1] ^= w2;
    }

    // raw multiply (no reduction)
    private static void multiplyRaw(long[] left, long[] right, long[] out) {
        // out must be an eight-word array of zeros because mulWindowed XORs into it; multiply and
        // multiplyAdd pass fresh arrays. While the products are combined, out holds eight 59-bit
        // limbs, and only the final unspreadLimbs turns them into 64-bit words.
        long[] a = new long[4];
        long[] b = new long[4];

        compressLimbs(left, a);
        compressLimbs(right, b);

        long a0 = a[0], a1 = a[1], a2 = a[2], a3 = a[3];
        long b0 = b[0], b1 = b[1], b2 = b[2], b3 = b[3];

        // Karatsuba level-1 products
        mulWindowed(a0, b0, out, 0);
        mulWindowed(a1, b1, out, 1);
        mulWindowed(a2, b2, out, 2);
        mulWindowed(a3, b3, out, 3);

        // combine
        for (int i = 5; i > 0; i--) {
            out[i] ^= out[i - 1];
        }

        // second set: a0^a1 * b0^b1
        mulWindowed(a0 ^ a1, b0 ^ b1, out, 1);
        mulWindowed(a2 ^ a3, b2 ^ b3, out, 3);
        for (int i = 7; i > 1; i--) {
            out[i] ^= out[i - 2];
        }

        // aa, ab, ba and bb are the upper Karatsuba halves: the XOR of the low and high limb pairs
        // of each operand.
        long aa = a0 ^ a2;
        long ab = a1 ^ a3;
        long ba = b0 ^ b2;
        long bb = b1 ^ b3;

        mulWindowed(aa ^ ab, ba ^ bb, out, 3);

        // tmp collects aa*ba at limb 0 and ab*bb at limb 1, three limbs in all, which the lines
        // below XOR into out[2] through out[5].
        long[] tmp = new long[3];
        mulWindowed(aa, ba, tmp, 0);
        mulWindowed(ab, bb, tmp, 1);

        long t0 = tmp[0], t1 = tmp[1], t2 = tmp[2];
        out[2] ^= t0;
        out[3] = t0 ^ t1 ^ out[3];
        out[4] ^= t2 ^ t1;

        out[5] ^= t2;

        unspreadLimbs(out);
    }
    // reduce 8-word product to 4 words
    public static void reduce(long[] limbs, long[] out) {
        // Folds from the top down: w7 first, then w6 together with x5 and x4 (which already
        // include w7's bits), then x5 and x4 themselves. A word at index i of 4 or more lands in
        // word i - 4 shifted left 23, in word i - 3 via >>> 41 and << 33, and in word i - 2 via
        // >>> 31. For example, bit 256 (w4 bit 0) becomes bit 23 and bit 97 (word 1, bit 33).
        long m41 = (1L << 41) - 1L;

        long w0 = limbs[0], w1 = limbs[1], w2 = limbs[2], w3 = limbs[3];
        long w4 = limbs[4], w5 = limbs[5], w6 = limbs[6], w7 = limbs[7];

        long x5 = w5 ^ (w7 >>> 31);
        long x4 = w4 ^ ((w7 >>> 41) ^ (w7 << 33)) ^ (w6 >>> 31);
        long x3 = w3 ^ (w7 << 23) ^ ((w6 >>> 41) ^ (w6 << 33)) ^ (x5 >>> 31);

        // x3 can still hold bits 233 to 255; they fold once more onto bit 0 and, through carry <<
        // 10, onto bit 74. All input words are read into locals first, so out may alias limbs.
        long carry = x3 >>> 41;

        out[0] = w0 ^ (x4 << 23) ^ carry;
        out[1] = (carry << 10) ^ (w1 ^ (x5 << 23) ^ ((x4 >>> 41) ^ (x4 << 33)));
        out[2] = w2 ^ (w6 << 23) ^ ((x5 >>> 41) ^ (x5 << 33)) ^ (x4 >>> 31);
        out[3] = (x3 & m41);
    }

    // add product into output (no reduction)
    public static void multiplyAdd(long[] left, long[] right, long[] out) {
        // out must hold eight words; the product is added unreduced so callers can sum several
        // products and reduce once.
        long[] tmp = new long[8];
        multiplyRaw(left, right, tmp);
        addInto(out, tmp, out);
    }

    // inversion by an addition chain of squarings and multiplications
    public static void invert(long[] limbs, long[] out) {
    	// Computes limbs^(2^233 - 2), the inverse of a nonzero element. Squaring x^(2^m - 1) n
    	// times and multiplying by x^(2^n - 1) gives x^(2^(m+n) - 1), so the chain climbs through
    	// m = 2, 3, 6, 7, 14, 28, 29, 58, 116 and 232. The last square turns 2^232 - 1 into 2^233
    	// - 2. Zero has no inverse and is rejected first.
    	if (Nat256.isZero64(limbs))
    		throw new IllegalStateException();
    	long[] e2 = new long[4];long[] e3 = new long[4];
    	square(limbs, e2);
        multiply(e2, limbs, e2);
        square(e2, e2);
        multiply(e2, limbs, e2);
        squareRepeated(e2,3, e3); multiply(e3, e2, e3);
        square(e3, e3); multiply(e3, limbs, e3);
        squareRepeated(e3,7,e2); multiply(e2,e3,e2);
        squareRepeated(e2,14,e3); multiply(e3,e2,e3);
        square(e3, e3); multiply(e3, limbs, e3);
        squareRepeated(e3,29,e2);multiply(e2,e3,e2);
        squareRepeated(e2,58,e3);multiply(e3,e2,e3);
        squareRepeated(e3,116,e2); multiply(e2,e3, e2); 
        square(e2, out);
    }
    // reduced multiply
    public static void multiply(long[] left, long[] right, long[] out) {
        long[] buffer = new long[8];
        multiplyRaw(left, right, buffer);
        reduce(buffer, out);
    }

    // add one
    public static void addOne(long[] limbs, long[] out) {
        // Adding 1 in characteristic two flips bit 0; out may be the same array as limbs.
        out[0] = limbs[0] ^ 1L;
        out[1] = limbs[1];
        out[2] = limbs[2];
        out[3] = limbs[3];
    }

    // add two 8-limb values
    private static void addInto(long[] left, long[] right, long[] out) {
        // Works on eight-word unreduced values; each word is read before it is written, so out may
        // alias either input.
        out[0] = left[0] ^ right[0];
        out[1] = left[1] ^ right[1];
        out[2] = left[2] ^ right[2];
        out[3] = left[3] ^ right[3];
        out[4] = left[4] ^ right[4];
        out[5] = left[5] ^ right[5];
        out[6] = left[6] ^ right[6];
        out[7] = left[7] ^ right[7];
    }

    // windowed carry-less multiply of two 59-bit limbs, added into two output limbs
    private static void mulWindowed(long a, long b, long[] out, int outOffset) {
        // table[k] is the carry-less product k * b for k in 0..7, e.g. for b = 3 (binary 11),
        // table[5] = (b << 2) ^ b = 15 (binary 1111). With b below 2^59 every entry fits in 61
        // bits, so the << 3 lookups still fit in a 64-bit word.
        long[] table = new long[8];
        table[1] = b;
        table[2] = b << 1;
        table[3] = table[2] ^ b;
        table[4] = table[2] << 1;
        table[5] = table[4] ^ b;
        table[6] = table[3] << 1;
        table[7] = table[6] ^ b;

        // a is consumed six bits per window: bits 0..5 here, then the loop takes bits 54..59 and
        // works down to bits 6..11.
        int index = (int) a;
        long lo = table[index & 7];
        lo ^= table[(index >>> 3) & 7] << 3;

        long hi = 0;
        int shift = 54;
        do {
            index = (int) (a >>> shift);

            long t0 = table[index & 7];
            t0 ^= table[(index >>> 3) & 7] << 3;

            lo ^= t0 << shift;
            // t0 >>> (-shift) is t0 >>> (64 - shift), the part of t0 << shift pushed past bit 63;
            // shift runs from 54 down to 6, so it is never zero.
            hi ^= t0 >>> (-shift);

            shift -= 6;
        } while (shift > 0);

        long m59 = 0x7FFFFFFFFFFFFFFL;

        // The 128-bit hi:lo result is split into two 59-bit limbs and XORed into out;
        // out[outOffset + 1] receives bits 59 and up.
        out[outOffset] ^= lo & m59;
        out[outOffset + 1] ^= (lo >>> 59) ^ (hi << 5);
    }

    // add two 4-limb values
    public static void add(long[] left, long[] right, long[] out) {
        out[0] = left[0] ^ right[0];
        out[1] = left[1] ^ right[1];
        out[2] = left[2] ^ right[2];
        out[3] = left[3] ^ right[3];
    }
    
    /**
     * Squares the value times times, and a times of zero or less still squares once. limbs is read
     * into raw before out is written, so out may alias limbs.
     */
    public static void squareRepeated(long[] limbs, int times, long[] out) {
    	long[] raw = new long[8];
    	spreadBits(limbs, raw);
    	for (;;) {
    		reduce(raw, out);
    		if (--times <= 0) return;
    		spreadBits(out, raw);
    	}
    }

    // fold the top bits of the last limb back into the low limbs
    private static void reduceTop(long[] limbs) {
        // A single fold is enough: carry has at most 23 bits, and carry << 10 lands in bits 74 to
        // 96, well below the 41-bit limit of limbs[3].
        long m41 = (1L << 41) - 1L;

        long last = limbs[3];
        long carry = last >>> 41;

        limbs[0] ^= carry;
        limbs[1] ^= carry << 10;

        limbs[3] = last & m41;
    }

    // pack 59-bit limbs back into 64-bit words
    private static void unspreadLimbs(long[] limbs) {
        // Limb j starts at bit 59j, so each word takes the tail of one limb and the head of the
        // next; limb 7 starts at bit 413 = 448 - 35, hence limbs[7] = a7 >>> 35. All limbs are
        // read into locals first because the writes overwrite them in place.
        long a0 = limbs[0];
        long a1 = limbs[1];
        long a2 = limbs[2];
        long a3 = limbs[3];
        long a4 = limbs[4];
        long a5 = limbs[5];
        long a6 = limbs[6];
        long a7 = limbs[7];

        limbs[0] = a0 ^ (a1 << 59);
        limbs[1] = (a1 >>> 5) ^ (a2 << 54);
        limbs[2] = (a2 >>> 10) ^ (a3 << 49);
        limbs[3] = (a3 >>> 15) ^ (a4 << 44);
        limbs[4] = (a4 >>> 20) ^ (a5 << 39);
        limbs[5] = (a5 >>> 25) ^ (a6 << 34);
        limbs[6] = (a6 >>> 30) ^ (a7 << 29);
        limbs[7] = a7 >>> 35;
    }

    // parity of bit 0 and bit 159
    public static int lowBit(long[] limbs) {
        return (int) ((limbs[0] ^ (limbs[2] >>> 31)) & 1L);
    }
}
