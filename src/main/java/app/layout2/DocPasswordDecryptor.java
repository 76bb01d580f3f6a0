package app.layout2;

import app.core.ArrayUtils;
import app.core.BlockContainer;
import app.core.Buffer2;
import app.core.TextEncoding;

/**
 * Verifies the password of a legacy Word binary document and removes the XOR
 * obfuscation from its streams.
 */
final class DocPasswordDecryptor {

    /** Initial high-order key values indexed by password length minus one, and the values XORed in per set bit. */
    private static short[] KEY_TABLE_HIGH = {},

            KEY_TABLE_LOW = {};

    /** Padding bytes used in key block construction when password is shorter than the block. */
    private static byte[] PAD_BYTES = {};

    /**
     * XORs two bytes then rotates the result right, as part of the key derivation.
     *
     * @param a  first byte
     * @param b  second byte
     * @return   the rotated XOR of both bytes
     */
    private static byte xorRotate(byte a, byte b) {
        byte combo = (byte) ((a & 0x00FF) ^ (b & 0x00FF));
        return rotateRight(combo);
    }

    /**
     * Computes the 16-bit checksum of the password used in document encryption
     * verification.
     *
     * @param passwordBytes  password bytes (max 15 bytes)
     * @return               16-bit checksum value
     */
    private static short computeCheck16(byte[] passwordBytes) {
        byte[] keyData = new byte[passwordBytes.length + 1];
        keyData[0] = (byte) passwordBytes.length;

        ArrayUtils.arrayCopyConverting(passwordBytes, 0, keyData, 1, passwordBytes.length);

        short key = 0;

        for (int i = keyData.length - 1; i >= 0; i--) {
            key = (short) (((key & 0xffff) << 1) & 0x7fff | ((key & 0x4000) == 0 ? 0 : 1) & 0xffff);
            key = (short) (key ^ keyData[i] & 0x00ff);
        }

        int result = (key & 0xFFFF) ^ 0xCE4B;

        return (short) result;
    }

    /**
     * Computes the 32-bit checksum from the password by combining the high-order
     * key and 16-bit checksum.
     *
     * @param passwordBytes  password bytes to derive checksum from
     * @return               32-bit checksum value
     */
    private static int computeCheck32(byte[] passwordBytes) {
        short ret = computeKeyHigh(passwordBytes);
        return (int) ((((ret & 0xFFFF) << 16) & 0xffffffffL) + (computeCheck16(passwordBytes) & 0xFFFF));
    }

    /**
     * Derives the high-order encryption key from the password using the
     * key tables.
     *
     * @param pwBytes  password bytes (max 15 bytes)
     * @return         high-order encryption key
     */
    private static short computeKeyHigh(byte[] pwBytes) {
        short r = KEY_TABLE_HIGH[pwBytes.length - 1];
        for (int pos = (pwBytes.length - 1), i = 104; pos >= 0; pos--) {
            byte bite = pwBytes[pos];
            for (int j = 0; j < 7; j++) {
                if ((bite & 0x0040) != 0)
                    r = (short) ((r & 0xffff) ^ (KEY_TABLE_LOW[i] & 0xffff));
                bite = (byte) ((bite & 0xff) << 1);
                i--;
            }
        }
        return r;
    }

    /**
     * Fills the 16-byte XOR array used by the decryption algorithm.
     *
     * @param pwBytes  the password, up to 15 bytes
     * @return         the 16-byte XOR array
     */
    private static byte[] buildKeyBlock(byte[] pwBytes) {
        short zeroByte = computeKeyHigh(pwBytes);
        byte[] r = new byte[16];
        int pos = pwBytes.length;
        if (pos % 2 == 1) { // Initialize the last byte of the Chars
            r[pos] = xorRotate(PAD_BYTES[0], (byte) (((zeroByte & 0xffff) >>> 8) & 0x00ff));
            pos--;
            r[pos] = xorRotate(pwBytes[pwBytes.length - 1], (byte) (zeroByte & 0x00ff));
        }

        // Initialize the Key bytes
        while (pos > 0) {
            pos--;
            r[pos] = xorRotate(pwBytes[pos], (byte) (((zeroByte & 0xffff) >>> 8) & 0x00ff));
            pos--;
            r[pos] = xorRotate(pwBytes[pos], (byte) (zeroByte & 0x00ff));
        }

        // Fill in the rest of the unfilled Key bytes
        pos = 15 - pwBytes.length;
        int r_offset = 15;
        while (pos > 0) {
            r[r_offset] = xorRotate(PAD_BYTES[pos], (byte) (((zeroByte & 0xffff) >>> 8) & 0x00ff));
            r_offset--;
            pos--;
            r[r_offset] = xorRotate(PAD_BYTES[pos], (byte) (zeroByte & 0x00ff));
            r_offset--;
            pos--;
        }

        return r;
    }

    /**
     * Verifies the document password and, if correct, decrypts the three encrypted
     * streams (WordDocument, table stream, and Data).
     *
     * @param document      block container holding the streams
     * @param checksumHigh  32-bit checksum from the file header
     * @param tableName     name of the table stream
     * @param password      the password to verify and use for decryption
     * @throws CryptoException  if the password is incorrect
     */
    static void verifyAndApplyPassword(BlockContainer document, int checksumHigh, String tableName, String password) throws CryptoException {
        byte[] pwBytes = passwordBytes(password);
        if ((computeCheck32(pwBytes) & 0xffffffffL) != (checksumHigh & 0xffffffffL))
            throw new CryptoException("The document password is incorrect.");

        byte[] xorArray = buildKeyBlock(pwBytes);

        decryptStream(xorArray, document.getRootStorage().openStream("WordDocument"), 0x44);
        decryptStream(xorArray, document.getRootStorage().openStream(tableName), 0);
        decryptStream(xorArray, document.getRootStorage().openStream("Data"), 0);
    }

    /**
     * XORs every byte of the given stream with the key block, except where the
     * byte or its result would be zero.
     *
     * @param xorArray  16-byte XOR key block produced by {@link #buildKeyBlock(byte[])}
     * @param stream    the stream to decrypt, may be {@code null}
     * @param offset    number of leading bytes that are kept as they were
     */
    private static void decryptStream(byte[] xorArray, Buffer2 stream, int offset) {
        if (stream == null)
            return;

        byte[] saves = new byte[offset];
        stream.seek(0L);
        stream.read(saves, 0, offset);
        stream.seek(0L);

        int x = 0;
        while (stream.getPosition() < stream.getLength()) {
            byte ct = (byte) stream.readByte();
            byte pt = (byte) ((ct & 0x00ff) ^ (xorArray[x] & 0x00ff));

            if (ct != 0x0000 && pt != 0x0000) {
                stream.seek(stream.getPosition() - 1);
                byte xct = (byte) ((ct & 0x00ff) ^ (xorArray[x] & 0x00ff));
                stream.writeByte(xct);
            }
            x++;
            x = x % 16;
        }
        stream.seek(0L);
        stream.write(saves, 0, offset);
    }

    /**
     * Rotates a byte one bit to the right with wrap-around.
     * <p>The low bit is shifted into the high bit position, and the result is
     * reduced modulo 256.
     *
     * @param seed  the byte to rotate
     * @return      the rotated byte
     */
    private static byte rotateRight(byte seed) {
        int seed1;
        int seed2;
        int returnvalue;
        seed1 = (seed & 0x00ff);
        seed2 = (seed1 << 7) | (seed1 >>> 1);
        seed2 %= 0x00100;
        returnvalue = seed2;
        return (byte) returnvalue;
    }

    /**
     * Takes one encoded byte for each of the first 15 characters of the password
     * for use in key derivation.
     *
     * @param password  the plain-text password
     * @return          up to 15 byte values
     */
    private static byte[] passwordBytes(String password) {
        int ppwLength = Math.min(password.length(), 15); // put first 15 chars

        byte[] passwordBytes = new byte[ppwLength];
        char[] passwordChars = password.toCharArray();

        for (int i = 0; i < ppwLength; i++) {

            byte[] converted;
            converted = TextEncoding.utf16Le().getBytes(String.valueOf(passwordChars, i, 1));
            passwordBytes[i] = (converted[0] != 0) ? converted[0] : converted[converted.length - 1];
        }

        return passwordBytes;
    }
}
