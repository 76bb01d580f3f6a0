package app.layout;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * The RC4 encryption of a BIFF8 workbook stream (FILEPASS with wEncryptionType 1, version 1.1;
 * MS-OFFCRYPTO 2.3.6): the password, the 16-byte salt (getPrimary), the encrypted verifier
 * (secondary) and the encrypted verifier hash (tertiary) ChartRecord.writeColors writes, and the
 * cipher that encrypts and decrypts the stream. The key is MD5 based: H0 = MD5(password as
 * UTF-16LE), 16 times the first 5 bytes of H0 followed by the salt hashed to H1, and the key of
 * block n = MD5(first 5 bytes of H1, n as 32-bit little-endian). The stream is rekeyed every
 * blockSize (1024) bytes of stream offset.
 */
class ColorSet {
    /** The password Excel uses for a protected workbook with no password of its own. */
    static final String DEFAULT_PASSWORD = "VelvetSweatshop";

    private String password;

    /** The salt. */
    private byte[] primary;

    /** The encrypted verifier (16 bytes). */
    byte[] secondary;

    /** The encrypted MD5 hash of the verifier (16 bytes). */
    byte[] tertiary;

    /** The bytes of stream offset each block key covers. */
    private final int blockSize;

    /** The first 5 bytes of H1, the base of every block key. */
    private byte[] baseKey;

    ColorSet(String password, byte[] salt, byte[] encryptedVerifier, byte[] encryptedVerifierHash, int blockSize) {
        this.password = password;
        this.primary = salt;
        this.secondary = encryptedVerifier;
        this.tertiary = encryptedVerifierHash;
        this.blockSize = blockSize;
        this.baseKey = deriveBaseKey(password, salt);
    }

    /** An encryption whose header is set by verify(password, salt, verifier, verifier hash) (a reader's). */
    ColorSet() {
        this.blockSize = 1024;
    }

    /**
     * Takes the FILEPASS header read from a file (salt, encrypted verifier, encrypted verifier
     * hash) with password, and tells whether the password opens it.
     */
    boolean verify(String password, byte[] salt, byte[] encryptedVerifier, byte[] encryptedVerifierHash) {
        this.password = password;
        this.primary = salt;
        this.secondary = encryptedVerifier;
        this.tertiary = encryptedVerifierHash;
        this.baseKey = deriveBaseKey(password, salt);
        return this.verify();
    }

    /** A new encryption for password with a random salt and verifier. */
    static ColorSet forPassword(String password) {
        SecureRandom random = new SecureRandom();
        byte[] salt = new byte[16];
        byte[] verifier = new byte[16];
        random.nextBytes(salt);
        random.nextBytes(verifier);
        byte[] base = deriveBaseKey(password, salt);
        Rc4 rc4 = new Rc4(blockKey(base, 0));
        byte[] encryptedVerifier = rc4.apply(verifier);
        byte[] encryptedHash = rc4.apply(digest("MD5").digest(verifier));
        return new ColorSet(password, salt, encryptedVerifier, encryptedHash, 1024);
    }

    /** A new encryption with the default password (a protected workbook without a password). */
    static ColorSet forDefaultPassword() {
        return forPassword(DEFAULT_PASSWORD);
    }

    /** The same as forDefaultPassword: the encryption used when no other is given. */
    static ColorSet getDefault() {
        return forDefaultPassword();
    }

    String getPassword() {
        return this.password;
    }

    /** The salt. */
    byte[] getPrimary() {
        return this.primary;
    }

    /** Whether the password opens this encryption: the decrypted verifier hashes to the decrypted hash. */
    boolean verify() {
        Rc4 rc4 = new Rc4(blockKey(this.baseKey, 0));
        byte[] verifier = rc4.apply(this.secondary);
        byte[] hash = rc4.apply(this.tertiary);
        return MessageDigest.isEqual(digest("MD5").digest(verifier), hash);
    }

    /**
     * Encrypts or decrypts (RC4 is its own inverse) length bytes of bytes from offset, which lie
     * at streamOffset of the workbook stream; returns the result as a new array.
     */
    byte[] process(byte[] bytes, int offset, int length, long streamOffset) {
        byte[] result = new byte[length];
        int done = 0;
        long position = streamOffset;
        while (done < length) {
            int block = (int) (position / this.blockSize);
            int inBlock = (int) (position % this.blockSize);
            int count = Math.min(length - done, this.blockSize - inBlock);
            Rc4 rc4 = new Rc4(blockKey(this.baseKey, block));
            rc4.skip(inBlock);
            for (int i = 0; i < count; i++) {
                result[done + i] = (byte) (bytes[offset + done + i] ^ rc4.next());
            }
            done += count;
            position += count;
        }
        return result;
    }

    private static byte[] deriveBaseKey(String password, byte[] salt) {
        MessageDigest md5 = digest("MD5");
        byte[] h0 = md5.digest(TextDecoder.unicode().encode(password == null ? "" : password));
        for (int i = 0; i < 16; i++) {
            md5.update(h0, 0, 5);
            md5.update(salt, 0, 16);
        }
        byte[] h1 = md5.digest();
        byte[] base = new byte[5];
        System.arraycopy(h1, 0, base, 0, 5);
        return base;
    }

    private static byte[] blockKey(byte[] base, int block) {
        MessageDigest md5 = digest("MD5");
        md5.update(base);
        md5.update(new byte[] {(byte) block, (byte) (block >>> 8), (byte) (block >>> 16), (byte) (block >>> 24)});
        return md5.digest();
    }

    static MessageDigest digest(String algorithm) {
        try {
            return MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(algorithm, e);
        }
    }

    /** The RC4 key stream. */
    static final class Rc4 {
        private final int[] s = new int[256];
        private int i;
        private int j;

        Rc4(byte[] key) {
            for (int k = 0; k < 256; k++) {
                this.s[k] = k;
            }
            int jj = 0;
            for (int k = 0; k < 256; k++) {
                jj = (jj + this.s[k] + (key[k % key.length] & 0xFF)) & 0xFF;
                int t = this.s[k];
                this.s[k] = this.s[jj];
                this.s[jj] = t;
            }
        }

        int next() {
            this.i = (this.i + 1) & 0xFF;
            this.j = (this.j + this.s[this.i]) & 0xFF;
            int t = this.s[this.i];
            this.s[this.i] = this.s[this.j];
            this.s[this.j] = t;
            return this.s[(this.s[this.i] + this.s[this.j]) & 0xFF];
        }

        void skip(int count) {
            for (int k = 0; k < count; k++) {
                this.next();
            }
        }

        byte[] apply(byte[] data) {
            byte[] out = new byte[data.length];
            for (int k = 0; k < data.length; k++) {
                out[k] = (byte) (data[k] ^ this.next());
            }
            return out;
        }
    }
}
