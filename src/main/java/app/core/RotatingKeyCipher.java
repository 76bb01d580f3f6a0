/*
 * Wraps a block engine in full-block CFB and exposes it as a byte filter that periodically
 * replaces its key. The old key decrypts the constant table into a new 32-byte key, the feedback
 * register is encrypted under that key, and CFB restarts in the same direction. init must be
 * called first: it resets the byte count and keeps the bare key that meshing starts from.
 */
package app.core;

public final class RotatingKeyCipher extends ByteFilter {
	private final CfbBlockCipher cfb;
	private boolean encrypting;
	private CipherKey key;
	private long position = 0;
	
	// Key-meshing constant C of RFC 4357 section 2.3.2: the new key is C decrypted under the old
	// key.
	private static final byte[] KEY_BYTES = {
		(byte) 0x58, (byte) 0x6F, (byte) 0x3D, (byte) 0x6B, (byte) 0x68, (byte) 0x85, (byte) 0x55, (byte) 0x2F,
		(byte) 0xF7, (byte) 0x3D, (byte) 0xD6, (byte) 0xFC, (byte) 0x13, (byte) 0xA3, (byte) 0x75, (byte) 0xB1,
		(byte) 0x74, (byte) 0xD1, (byte) 0xDE, (byte) 0xD3, (byte) 0x70, (byte) 0xFA, (byte) 0x79, (byte) 0x64,
		(byte) 0x9F, (byte) 0xC9, (byte) 0xD6, (byte) 0x9B, (byte) 0x89, (byte) 0x5F, (byte) 0xDB, (byte) 0x68};

	
	public RotatingKeyCipher(CipherEngine cipher) {
		super(cipher);
		// The feedback width is the whole block in bits, 64 for an 8-byte block.
		cfb = new CfbBlockCipher(cipher, cipher.getBlockSize()*8);
	}
	
	@Override
	public String getAlgorithmName() {
		String name = cfb.getAlgorithmName();
		// Inserts G after the first slash, so a name A/B becomes A/GB.
		return name.substring(0, name.indexOf('/')) + "/G" + name.substring(name.indexOf('/')+1);
	}
	
	@Override
	public void init(boolean forEncryption, ConfigMarker params) {
		position = 0;
		cfb.init(forEncryption, params);
		encrypting = forEncryption;
		// The wrappers are peeled off to reach the key, while cfb receives the params as given.
		// Any other parameter type fails the cast to CipherKey.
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
        processBlock(in, inOff, cfb.getBlockSize(), out, outOff);
        return cfb.getBlockSize();
    }

    @Override
    protected byte transformByte(byte input) {
        // Every 1024 bytes derive a new key and re-initialise the feedback cipher.
        if (position > 0 && (position % 1024) == 0) {
            CipherEngine cipher = getDelegate();
            boolean sign = encrypting;
            cipher.init(false, key);
            byte[] nkey = new byte[32];
            // Four 8-byte blocks cover the 32-byte constant, so the engine must use an 8-byte
            // block.
            cipher.processBlock(KEY_BYTES, 0, nkey, 0);
            cipher.processBlock(KEY_BYTES, 8, nkey, 8);
            cipher.processBlock(KEY_BYTES, 16, nkey, 16);
            cipher.processBlock(KEY_BYTES, 24, nkey, 24);
            key = new CipherKey(nkey);
            cipher.init(true, key);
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
