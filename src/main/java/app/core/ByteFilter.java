package app.core;

import org.bouncycastle.crypto.DataLengthException;

/**
 * Processes data byte by byte through {@link #transformByte(byte)}
 * and keeps a reference to a wrapped cipher engine.
 */
public abstract class ByteFilter implements CipherTransform,CipherEngine
{
    // the wrapped cipher engine
    private final CipherEngine  engine;

    /**
     * Basic constructor.
     *
     * @param cipher the cipher engine to wrap.
     */
    protected ByteFilter(CipherEngine cipher) {
        engine = cipher;
    }

    /**
     * encrypt/decrypt a single byte returning the result.
     *
     * @param in the byte to be processed.
     * @return  the result of processing the input byte.
     */
    @Override
    public final byte processByte(byte in) {
        // A single byte takes the same path as blocks, through transformByte.
        return this.transformByte(in);
    }

    /**
     * process a block of bytes from in putting the result into out.
     *
     * @param in the input byte array.
     * @param inOff the offset into the in array where the data to be processed starts.
     * @param len the number of bytes to be processed.
     * @param out the output buffer the processed bytes go into.
     * @param outOff the offset into the output byte array the processed data starts at.
     * @exception DataLengthException if the output buffer is too short or the input buffer too small.
     */
    @Override
    public final int processBlock(byte[] in, int inOff, int len, byte[] out, int outOff) {
        // Both ends are checked before any byte is written, so a failing call leaves out
        // untouched.
        if (outOff + len > out.length)
            throw new DataLengthException("output buffer too short");

        if (inOff + len > in.length)
            throw new DataLengthException("input buffer too small");

        // Bytes go one at a time through transformByte. A len of 0 writes nothing and returns 0.
        int end = inOff + len;

        while (inOff < end)
            out[outOff++] = this.transformByte(in[inOff++]);

        return len;
    }

    protected abstract byte transformByte(byte in);

	/**
	 * The wrapped engine is held but never used by the processing methods here.
	 */
	public final CipherEngine getDelegate() {
		return engine;
	}
}
