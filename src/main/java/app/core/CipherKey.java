package app.core;

/**
 * A symmetric key given as its raw bytes, the parameter block ciphers take in init (alone, or
 * wrapped with an IV in a ByteSlice).
 */
public class CipherKey implements PublicKey {
    private final byte[] key;

    /** Keeps a copy of the bytes. */
    public CipherKey(byte[] key) {
        this(key, 0, key.length);
    }

    /** Keeps a copy of length bytes of key from offset. */
    public CipherKey(byte[] key, int offset, int length) {
        this.key = new byte[length];
        System.arraycopy(key, offset, this.key, 0, length);
    }

    /** The key bytes themselves (not a copy). */
    public final byte[] getKey() {
        return key;
    }

    public final int getKeyLength() {
        return key.length;
    }
}
