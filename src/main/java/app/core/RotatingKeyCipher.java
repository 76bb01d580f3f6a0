package app.core;

/**
 * Runs CFB over the engine with full-block feedback and replaces the key every 1024 bytes.
 */
public final class RotatingKeyCipher extends ByteFilter {
	private final CfbBlockCipher cfb;
	private boolean encrypting;
	private CipherKey key;
	private long position = 0;
	
	// Key-meshing constant (placeholder value).
	private static final byte[] KEY_BYTES = new byte[32];

	
	public RotatingKeyCipher(CipherEngine cipher) {
		super(cipher);
		cfb = new CfbBlockCipher(cipher, cipher.getBlockSize()*8);
	}
	
	/**
	 * Inserts "G" after the first '/', so "X/CFB" becomes "X/GCFB". The name must contain '/', or
	 * substring throws.
	 */
	@Override
	public String getAlgorithmName() {
		String name = cfb.getAlgorithmName();
		return name.substring(0, name.indexOf('/')) + "/G" + name.substring(name.indexOf('/')+1);
	}
	
	@Override
	public void init(boolean forEncryption, ConfigMarker params) {
		position = 0;
		cfb.init(forEncryption, params);
		encrypting = forEncryption;
		// Unwraps the key-with-IV and random wrappers down to the raw key used for re-keying. Any
		// other parameter type fails the cast.
		if (params instanceof ByteSlice)
			params = ((ByteSlice) params).getDelegate();
		if (params instanceof RandomWrapper)
			params = ((RandomWrapper) params).getDelegate();
		key = (CipherKey) params;
	}
	
	/**
	 * Returns the size of a processing block in bytes.
	 * @return the size of a processing block in bytes.
	 */
	@Override
	public int getBlockSize() {
		return cfb.getBlockSize();
	}

    @Override
    public int processBlock(byte[] in, int inOff, byte[] out, int outOff) {
        // Always processes and reports exactly one feedback-cipher block.
        processBytes(in, inOff, cfb.getBlockSize(), out, outOff);
        return cfb.getBlockSize();
    }

    @Override
    protected byte transformByte(byte input) {
        // Every 1024 bytes derive a new key and re-initialise the feedback cipher.
        if (position > 0 && (position % 1024) == 0) {
            CipherEngine cipher = cfb.cipher();
            boolean sign = encrypting;
            cipher.init(false, key);
            // The four calls at offsets 0, 8, 16 and 24 fill all 32 bytes only when the engine
            // block is 8 bytes.
            byte[] nkey = new byte[32];
            cipher.processBlock(KEY_BYTES, 0, nkey, 0);
            cipher.processBlock(KEY_BYTES, 8, nkey, 8);
            cipher.processBlock(KEY_BYTES, 16, nkey, 16);
            cipher.processBlock(KEY_BYTES, 24, nkey, 24);
            key = new RawKey(nkey);
            cipher.init(true, key);
            // The IV is encrypted under the new key before CFB restarts in the original direction.
            byte[] iv = cfb.getIV();
            cipher.processBlock(iv, 0, iv, 0);
            cfb.init(sign, new ByteSlice(key, iv));
        }
        position++;
        return cfb.transformByte(input);
    }
	
	@Override
	public void reset() {
		position = 0;
		cfb.reset();
	}

}
