package app.layout2;

import java.io.ByteArrayOutputStream;

/**
 * Reads a password hash destination of RTF ({\*\passwordhash ..} for the document protection,
 * {\*\writereservhash ..} for the write reservation) into a PasswordDigest: hex bytes holding the
 * hash algorithm id, the iteration count, then the salt and the derived key each after its byte
 * count, all integers little-endian - the layout the RTF writer (EmbeddedFontWriter) writes.
 * Data too short for that layout leaves the digest as it is.
 */
final class PasswordHashReader {
    private PasswordHashReader() {
    }

    static void read(String hexText, PasswordDigest digest) {
        byte[] data = decodeHex(hexText);
        if (data.length < 16) {
            return;
        }
        int algorithm = readInt(data, 0);
        int iterations = readInt(data, 4);
        int saltLength = readInt(data, 8);
        if (saltLength < 0 || saltLength > data.length - 16) {
            return;
        }
        int keyOffset = 12 + saltLength;
        int keyLength = readInt(data, keyOffset);
        if (keyLength < 0 || keyLength > data.length - keyOffset - 4) {
            return;
        }
        byte[] salt = new byte[saltLength];
        System.arraycopy(data, 12, salt, 0, saltLength);
        byte[] key = new byte[keyLength];
        System.arraycopy(data, keyOffset + 4, key, 0, keyLength);
        digest.algorithm = algorithm;
        digest.iterations = iterations;
        digest.salt = salt;
        digest.derivedKey = key;
    }

    private static int readInt(byte[] data, int offset) {
        return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8 | (data[offset + 2] & 0xFF) << 16
                | (data[offset + 3] & 0xFF) << 24;
    }

    /**
     * Pairs of hex digits; anything else (spaces, line breaks) is skipped.
     */
    private static byte[] decodeHex(String text) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int high = -1;
        for (int i = 0; i < text.length(); i++) {
            int digit = Character.digit(text.charAt(i), 16);
            if (digit < 0) {
                continue;
            }
            if (high < 0) {
                high = digit;
            } else {
                bytes.write(high * 16 + digit);
                high = -1;
            }
        }
        return bytes.toByteArray();
    }
}
