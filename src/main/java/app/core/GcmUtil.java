/*
 * Arithmetic on 128-bit blocks held as four big-endian ints, in the bit-reflected order GCM uses
 * for its hash field. Index 0 holds the leading bits, and shifting right multiplies by x. Bits
 * shifted out of the end are folded back into word 0 with the 0xe1000000 constant, one bit at a
 * time in multiplyX and multiply, or a byte at a time through REDUCTION_TABLE, which is built when
 * the class loads. The byte helpers convert blocks to and from int form and XOR them in place.
 */
package app.core;

public abstract class GcmUtil {
	private static final int[] REDUCTION_TABLE = buildReductionTable();

	private static int shiftRight8(int[] value, int[] out) {
		int v0 = value[0];
		// Shifts the 128 bits right by 8 across the words and returns the 8 dropped bits in the
		// top byte of the result.
		out[0] = v0 >>> 8;

		int v1 = value[1];
		out[1] = v0 << 24 | v1 >>> 8;

		int v2 = value[2];
		out[2] = v1 << 24 | v2 >>> 8;

		int v3 = value[3];
		out[3] = v2 << 24 | v3 >>> 8;

		return v3 << 24;
	}

	private static int shiftRight1(int[] value, int[] out) {
		int v0 = value[0];
		out[0] = v0 >>> 1;

		int v1 = value[1];
		out[1] = v0 << 31 | v1 >>> 1;

		int v2 = value[2];
		out[2] = v1 << 31 | v2 >>> 1;

		int v3 = value[3];
		out[3] = v2 << 31 | v3 >>> 1;

		return v3 << 31;
	}

	public static void multiplyX8Reduce(int[] value, int[] out) {
		int rem = shiftRight8(value, out);
		// The dropped byte indexes the table, whose entry is the combined reduction for those 8
		// bits.
		out[0] ^= REDUCTION_TABLE[rem >>> 24];
	}

	public static void multiplyX(int[] value, int[] out) {
		int rem = shiftRight1(value, out);
		// rem is 0x80000000 when a bit dropped; the signed shift makes it 0xff800000, and the mask
		// leaves 0xe1000000, or 0 when no bit dropped.
		out[0] ^= rem >> 8 & 0xe1000000;
	}

	public static void multiply(int[] x, int[] y) {
		int x0 = x[0];
		int x1 = x[1];
		int x2 = x[2];
		int x3 = x[3];

		int z0 = 0;
		int z1 = 0;
		int z2 = 0;
		int z3 = 0;

		for (int i = 0; i < 4; ++i) {
			int bits = y[i];
			for (int j = 0; j < 32; ++j) {
				// The sign shift gives all ones when y's current top bit is set, so x is XORed
				// into z only for set bits, without a branch.
				int mask = bits >> 31;
				bits <<= 1;

				z0 ^= x0 & mask;
				z1 ^= x1 & mask;
				z2 ^= x2 & mask;
				z3 ^= x3 & mask;

				// carry is 0xff800000 when x3's low bit is about to drop, so the mask below
				// applies the reduction only then.
				int carry = x3 << 31 >> 8;
				x3 = x3 >>> 1 | x2 << 31;
				x2 = x2 >>> 1 | x1 << 31;
				x1 = x1 >>> 1 | x0 << 31;
				x0 = x0 >>> 1 ^ (carry & 0xe1000000);
			}
		}

		// The product overwrites x, and y is left unchanged.
		x[0] = z0;
		x[1] = z1;
		x[2] = z2;
		x[3] = z3;
	}

	public static void xorBlock(byte[] x, byte[] y) {
		// Unrolled four bytes per pass, it always XORs exactly 16 bytes, so both arrays need at
		// least 16.
		int i = 0;
		do {
			x[i] ^= y[i];
			++i;
			x[i] ^= y[i];
			++i;
			x[i] ^= y[i];
			++i;
			x[i] ^= y[i];
			++i;
		} while (i < 16);
	}

	public static void xorBlockPartial(byte[] x, byte[] y, int yOff, int len) {
		// Runs from index len-1 down to 0; a len of 0 or less does nothing.
		while (--len >= 0) {
			x[len] ^= y[yOff + len];
		}
	}

	public static int[] toInts(byte[] b) {
		int[] out = new int[4];
		fromBytes(b, out);
		return out;
	}

	public static int[] zeroBlock() {
		int[] out = new int[4];
		// Only the leading bit is set, which in this bit order is the field element 1.
		out[0] = 0x80000000;
		return out;
	}

	private static int[] buildReductionTable() {
		int[] table = new int[256];

		for (int i = 0; i < 256; i++) {
			int out = 0;
			for (int b = 7; b >= 0; b--) {
				// Each set bit b of i adds the constant shifted right by 7-b; for example, i =
				// 0x80 gives 0xe1000000 and i = 0x01 gives 0x01c20000.
				if (((1 << b) & i) != 0)
					out ^= 0xe1000000 >>> (7 - b);
			}
			table[i] = out;
		}

		return table;
	}

	public static void fromBytes(byte[] b, int[] out) {
		ByteCodec.readIntArrayBE(b, 0, out);
	}

	public static void toBytes(int[] b, byte[] out) {
		ByteCodec.writeIntArrayBE(b, out, 0);
	}

	public static void xor(int[] x, int[] y, int[] out) {
		out[0] = x[0] ^ y[0];
		out[1] = x[1] ^ y[1];
		out[2] = x[2] ^ y[2];
		out[3] = x[3] ^ y[3];
	}

	public static void multiplyBytes(byte[] x, byte[] y) {
		int[] a = toInts(x);
		int[] b = toInts(y);
		multiply(a, b);
		// The product is written back over x, while y stays as it was.
		ByteCodec.writeIntArrayBE(a, x, 0);
	}

}
