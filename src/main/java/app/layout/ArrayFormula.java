package app.layout;

import java.security.MessageDigest;
import java.security.SecureRandom;

/**
 * The RC4 CryptoAPI encryption of a BIFF8 workbook stream (FILEPASS with wEncryptionType 1,
 * version 2/3/4.2; MS-OFFCRYPTO 2.3.5): the EncryptionHeader fields ChartRecord.writeFormula
 * writes -- key size in bits (row), provider type (column), CSP name (text) -- and the
 * EncryptionVerifier: salt (tokens), encrypted verifier (extra), encrypted verifier hash
 * (trailer), with the cipher of the stream. The key of block n is SHA-1(SHA-1(salt + password as
 * UTF-16LE) + n as 32-bit little-endian) cut to the key size (a 40-bit key padded with zeros to
 * 128 bits); the stream is rekeyed every 1024 bytes of stream offset.
 */
class ArrayFormula {
    /** CALG_RC4. */
    static final long ALG_RC4 = 0x6801;

    /** CALG_SHA1. */
    static final long ALG_SHA1 = 0x8004;

    /** PROV_RSA_FULL. */
    static final int PROV_RSA_FULL = 1;

    private static final int BLOCK_SIZE = 1024;

    private final String password;

    /** The key size in bits (EncryptionHeader.KeySize). */
    int row;

    /** The provider type (EncryptionHeader.ProviderType). */
    int column;

    /** The name of the cryptographic service provider (EncryptionHeader.CSPName). */
    String text;

    /** The salt (16 bytes). */
    byte[] tokens;

    /** The encrypted verifier (16 bytes). */
    byte[] extra;

    /** The encrypted SHA-1 hash of the verifier (20 bytes). */
    byte[] trailer;

    private final long algId;

    private final long algIdHash;

    /** SHA-1(salt + password), the base of every block key. */
    private final byte[] baseHash;

    /**
     * The encryption read from a FILEPASS record: password, salt, CSP name, provider type, the
     * header's SizeExtra (0), the hash and cipher algorithm ids and the key size in bits.
     */
    ArrayFormula(String password, byte[] salt, String cspName, long providerType, long sizeExtra, long algIdHash,
            long algId, long keySize) {
        this.password = password;
        this.tokens = salt;
        this.text = cspName;
        this.column = (int) providerType;
        this.algIdHash = algIdHash;
        this.algId = algId;
        this.row = keySize == 0 ? 40 : (int) keySize;
        MessageDigest sha1 = ColorSet.digest("SHA-1");
        sha1.update(salt);
        sha1.update(TextDecoder.unicode().encode(password == null ? "" : password));
        this.baseHash = sha1.digest();
    }

    /**
     * A new encryption for writing: password, the workbook's encryption type (kept by the
     * caller) and the key size in bits (40 to 128 in steps of 8; other values give 128), with a
     * random salt and verifier.
     */
    static ArrayFormula create(String password, int encryptionType, int keySize) {
        int bits = keySize >= 40 && keySize <= 128 && keySize % 8 == 0 ? keySize : 128;
        String csp = bits > 40 ? "Microsoft Enhanced Cryptographic Provider v1.0" : "Microsoft Base Cryptographic Provider v1.0";
        SecureRandom random = new SecureRandom();
        byte[] salt = new byte[16];
        byte[] verifier = new byte[16];
        random.nextBytes(salt);
        random.nextBytes(verifier);
        ArrayFormula result = new ArrayFormula(password, salt, csp, PROV_RSA_FULL, 0L, ALG_SHA1, ALG_RC4, bits);
        ColorSet.Rc4 rc4 = new ColorSet.Rc4(result.blockKey(0));
        result.extra = rc4.apply(verifier);
        result.trailer = rc4.apply(ColorSet.digest("SHA-1").digest(verifier));
        return result;
    }

    String getPassword() {
        return this.password;
    }

    long getAlgId() {
        return this.algId;
    }

    long getAlgIdHash() {
        return this.algIdHash;
    }

    /**
     * Whether the password opens the file: the decrypted verifier hashes (SHA-1) to the decrypted
     * verifier hash. On success the verifier is kept for writing the encryption back.
     */
    boolean verify(byte[] encryptedVerifier, byte[] encryptedVerifierHash) {
        ColorSet.Rc4 rc4 = new ColorSet.Rc4(this.blockKey(0));
        byte[] verifier = rc4.apply(encryptedVerifier);
        byte[] hash = rc4.apply(encryptedVerifierHash);
        byte[] expected = ColorSet.digest("SHA-1").digest(verifier);
        if (hash.length < expected.length) {
            return false;
        }
        for (int i = 0; i < expected.length; i++) {
            if (expected[i] != hash[i]) {
                return false;
            }
        }
        this.extra = encryptedVerifier;
        this.trailer = encryptedVerifierHash;
        return true;
    }

    /**
     * Encrypts or decrypts (RC4 is its own inverse) bytes, which lie at streamOffset of the
     * workbook stream; returns the result as a new array.
     */
    byte[] process(byte[] bytes, long streamOffset) {
        byte[] result = new byte[bytes.length];
        int done = 0;
        long position = streamOffset;
        while (done < bytes.length) {
            int block = (int) (position / BLOCK_SIZE);
            int inBlock = (int) (position % BLOCK_SIZE);
            int count = Math.min(bytes.length - done, BLOCK_SIZE - inBlock);
            ColorSet.Rc4 rc4 = new ColorSet.Rc4(this.blockKey(block));
            rc4.skip(inBlock);
            for (int i = 0; i < count; i++) {
                result[done + i] = (byte) (bytes[done + i] ^ rc4.next());
            }
            done += count;
            position += count;
        }
        return result;
    }

    /**
     * Encrypts or decrypts data in place with the key of block, the key stream starting at the
     * first byte (no rekeying inside the data): how the parts of the RC4 CryptoAPI encrypted
     * summary stream are encrypted (MS-OFFCRYPTO 2.3.5.4: the descriptor offsets and the descriptor
     * array with block 0, each stream with its descriptor's Block).
     */
    void transform(byte[] data, int block) {
        ColorSet.Rc4 rc4 = new ColorSet.Rc4(this.blockKey(block));
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (data[i] ^ rc4.next());
        }
    }

    /**
     * Rekeys the cipher at block (StreamRecordRewriter calls it after rewriting the WRITEACCESS
     * body). process derives the key from the stream offset on every call, so there is nothing to
     * rekey ahead of it.
     */
    void reset(int block) {
    }

    /**
     * Advances the key stream over bytes already written at streamOffset (the result is
     * discarded). process positions the key stream by the stream offset on every call, so there is
     * nothing to advance.
     */
    void update(byte[] bytes, long streamOffset) {
    }

    /** The RC4 key of block: 16 bytes for key sizes up to 128 bits (the unused bytes zero). */
    private byte[] blockKey(int block) {
        MessageDigest sha1 = ColorSet.digest("SHA-1");
        sha1.update(this.baseHash);
        sha1.update(new byte[] {(byte) block, (byte) (block >>> 8), (byte) (block >>> 16), (byte) (block >>> 24)});
        byte[] hash = sha1.digest();
        int keyBytes = Math.max(5, Math.min(16, this.row / 8));
        // A 40-bit key is used as a 128-bit key whose last 11 bytes are zero; other sizes as they are.
        byte[] key = new byte[keyBytes == 5 ? 16 : keyBytes];
        System.arraycopy(hash, 0, key, 0, keyBytes);
        return key;
    }
}
