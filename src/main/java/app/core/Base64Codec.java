/*
 * Static helpers that pass byte arrays through one shared Base64 coder, gather the output in a
 * growable byte stream and rewrap any failure as an unchecked exception that keeps the cause.
 */
package app.core;

import java.io.ByteArrayOutputStream;

public final class Base64Codec {
    private static final BaseCodec CODEC = new Base64Coder();

    public static byte[] decode(byte[] data) {
        // This is only a starting capacity: 8 input bytes give 6, and the stream grows if more is
        // written.
        int approxLen = data.length / 4 * 3;
        ByteArrayOutputStream out = new ByteArrayOutputStream(approxLen);
        try {
            BaseCodec codec = CODEC;
            codec.decode(data, data.length, out);
        } catch (Exception ex) {
            throw new WrappedStateException("unable to decode base64 data: " + ex.getMessage(), ex);
        }
        return out.toByteArray();
    }

    public static byte[] encode(byte[] data) {
        return encodeInternal(data, data.length);
    }

    private static byte[] encodeInternal(byte[] data, int dataLen) {
        // Rounds up to whole 4-character groups, so 4 bytes give (4 + 2) / 3 * 4 = 8.
        int approxLen = (dataLen + 2) / 3 * 4;
        ByteArrayOutputStream out = new ByteArrayOutputStream(approxLen);
        try {
            BaseCodec codec = CODEC;
            codec.encode(data, 0, dataLen, out);
        } catch (Exception ex) {
            throw new CauseWrapperException("exception encoding base64 string: " + ex.getMessage(), ex);
        }
        return out.toByteArray();
    }
}
