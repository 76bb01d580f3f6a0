/*
 * Byte-array helpers that pad with leading zeros, strip leading zero bytes and pass bytes through
 * an RsaCipher.
 */
package app.core;

public final class ByteUtils {
    /**
     * Copies bytes to the end of a new array of the given length and leaves zero bytes in front;
     * [1,2] padded to length 4 gives [0,0,1,2].
     */
    public static byte[] leftPad(byte[] bytes, int length) {
        byte[] padded = new byte[length];
        int end = length - bytes.length;
        ArrayUtils.copyWithOffset(bytes, 0, padded, end, bytes.length);
        return padded;
    }

    public static byte[] transform(RsaCipher cipher, byte[] bytes) {
        return cipher.modPow2(bytes);
    }

    public static byte[] stripLeadingZeros(byte[] bytes) {
        int start = 0;
        // The loop stops one short of the end, so at least one byte remains: [0,0,5] gives [5] and
        // [0,0] gives [0].
        for (int i = 0; i < bytes.length - 1 && bytes[i] == (byte)0; i++, start++);
        if (start > 0) {
            int end = bytes.length - start;
            byte[] stripped = new byte[end];
            ArrayUtils.copyWithOffset(bytes, start, stripped, 0, end);
            return stripped;
        }
        // When nothing is stripped, the argument array itself is returned.
        return bytes;
    }

}
