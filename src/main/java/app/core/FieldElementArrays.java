/*
 * Converts 576-bit values between BigInteger and nine-word long arrays, least significant word
 * first, and tests, compares and copies such arrays.
 */
package app.core;

import java.math.BigInteger;

public abstract class FieldElementArrays {

    public static long[] fromBigInteger(BigInteger x) {
        // Negatives and anything over 576 bits are rejected, so the loop below fills at most the
        // nine words.
        if (x.signum() < 0 || x.bitLength() > 576) {
            throw new IllegalArgumentException();
        }

        long[] z = new long[9];
        int i = 0;
        while (x.signum() != 0) {
            z[i++] = x.longValue();
            x = x.shiftRight(64);
        }
        return z;
    }

    public static boolean isEqual(long[] x, long[] y) {
        for (int i = 8; i >= 0; --i) {
            if (x[i] != y[i]) {
                return false;
            }
        }
        return true;
    }

    public static void copyTo(long[] x, long[] z, int zOff) {
        // The target needs room for nine words starting at zOff.
        z[zOff + 0] = x[0];
        z[zOff + 1] = x[1];
        z[zOff + 2] = x[2];
        z[zOff + 3] = x[3];
        z[zOff + 4] = x[4];
        z[zOff + 5] = x[5];
        z[zOff + 6] = x[6];
        z[zOff + 7] = x[7];
        z[zOff + 8] = x[8];
    }

    public static BigInteger toBigInteger(long[] x) {
        byte[] bs = new byte[72];
        for (int i = 0; i < 9; i++) {
            long x_i = x[i];
            if (x_i != 0L) {
                // Word i lands at byte offset (8 - i) * 8 because the shift binds after the
                // subtraction, so word 8 fills the first eight bytes and word 0 (offset 64) fills
                // the last eight.
                ByteCodec.writeLongBE(x_i, bs, 8 - i << 3);
            }
        }
        return new BigInteger(1, bs);
    }

    public static boolean isZero(long[] x) {
        for (int i = 0; i < 9; ++i) {
            if (x[i] != 0L) {
                return false;
            }
        }
        return true;
    }

    public static boolean isOne(long[] x) {
        if (x[0] != 1L) {
            return false;
        }
        for (int i = 1; i < 9; ++i) {
            if (x[i] != 0L) {
                return false;
            }
        }
        return true;
    }
}
