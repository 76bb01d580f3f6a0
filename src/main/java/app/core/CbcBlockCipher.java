package app.core;

/**
 * Cipher-block chaining over a block cipher engine: before encryption each block is XORed with the
 * previous ciphertext block (the IV for the first), and after decryption with the previous
 * ciphertext block.
 */
public final class CbcBlockCipher implements CipherEngine {
    private final CipherEngine cipher;
    private final int blockSize;
    private final byte[] iv;
    private byte[] chain;
    private byte[] nextChain;
    private boolean encrypting;

    public CbcBlockCipher(CipherEngine cipher) {
        this.cipher = cipher;
        this.blockSize = cipher.getBlockSize();
        this.iv = new byte[blockSize];
        this.chain = new byte[blockSize];
        this.nextChain = new byte[blockSize];
    }

    /** The wrapped engine. */
    public CipherEngine getUnderlyingCipher() {
        return cipher;
    }

    /**
     * A ByteSlice carries the IV (its length must be the block size) and, unless null, the key
     * for the engine; other parameters are the key alone and keep the current IV (zeros at first).
     */
    @Override
    public void init(boolean forEncryption, ConfigMarker parameters) {
        boolean wasEncrypting = this.encrypting;
        this.encrypting = forEncryption;
        if (parameters instanceof ByteSlice) {
            ByteSlice withIv = (ByteSlice) parameters;
            byte[] newIv = withIv.getBytes();
            if (newIv.length != blockSize) {
                throw new IllegalArgumentException("initialisation vector must be the same length as block size");
            }
            System.arraycopy(newIv, 0, iv, 0, blockSize);
            reset();
            if (withIv.getDelegate() != null) {
                cipher.init(forEncryption, withIv.getDelegate());
            } else if (wasEncrypting != forEncryption) {
                throw new IllegalArgumentException("cannot change encrypting state without providing key.");
            }
        } else {
            reset();
            if (parameters != null) {
                cipher.init(forEncryption, parameters);
            } else if (wasEncrypting != forEncryption) {
                throw new IllegalArgumentException("cannot change encrypting state without providing key.");
            }
        }
    }

    @Override
    public String getAlgorithmName() {
        return cipher.getAlgorithmName() + "/CBC";
    }

    @Override
    public int getBlockSize() {
        return blockSize;
    }

    @Override
    public int processBlock(byte[] in, int inOff, byte[] out, int outOff) {
        if (inOff + blockSize > in.length) {
            throw new IllegalArgumentException("input buffer too short");
        }
        return encrypting ? encryptBlock(in, inOff, out, outOff) : decryptBlock(in, inOff, out, outOff);
    }

    private int encryptBlock(byte[] in, int inOff, byte[] out, int outOff) {
        for (int i = 0; i < blockSize; i++) {
            chain[i] ^= in[inOff + i];
        }
        int length = cipher.processBlock(chain, 0, out, outOff);
        System.arraycopy(out, outOff, chain, 0, blockSize);
        return length;
    }

    private int decryptBlock(byte[] in, int inOff, byte[] out, int outOff) {
        // The ciphertext is kept first, so in and out may be the same array.
        System.arraycopy(in, inOff, nextChain, 0, blockSize);
        int length = cipher.processBlock(in, inOff, out, outOff);
        for (int i = 0; i < blockSize; i++) {
            out[outOff + i] ^= chain[i];
        }
        byte[] previous = chain;
        chain = nextChain;
        nextChain = previous;
        return length;
    }

    /** Restarts the chain from the IV. */
    @Override
    public void reset() {
        System.arraycopy(iv, 0, chain, 0, blockSize);
        java.util.Arrays.fill(nextChain, (byte) 0);
        cipher.reset();
    }
}
