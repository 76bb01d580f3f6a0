package app.core;

import java.math.BigInteger;

/**
 * Fixed-length unsigned encodings of big integers, as key agreement results are exchanged.
 */
final class BigIntegerPadding {
    private BigIntegerPadding() {
    }

    /**
     * The value as an unsigned big-endian number of exactly length bytes (leading zeros added,
     * the sign byte dropped); a value that needs more bytes throws.
     */
    static byte[] toFixedLengthBytes(int length, BigInteger value) {
        byte[] bytes = value.toByteArray();
        if (bytes.length == length) {
            return bytes;
        }
        int start = bytes[0] == 0 && bytes.length > 1 ? 1 : 0;
        int count = bytes.length - start;
        if (count > length) {
            throw new IllegalArgumentException("standard length exceeded for value");
        }
        byte[] result = new byte[length];
        System.arraycopy(bytes, start, result, length - count, count);
        return result;
    }
}
