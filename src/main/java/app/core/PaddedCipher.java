/*
 * Feeds data to a block cipher engine one block at a time. Up to one block is held in buffer so
 * that doFinal can add padding when encrypting and remove it when decrypting. init sets the
 * direction and prepares the padding and the engine; doFinal ends the message and resets. Output
 * is always written starting at offset 0 of out.
 */
package app.core;

public final class PaddedCipher extends BufferedCipher
{
    public PaddedCipher(final CipherEngine engine,
                        final Padding padding)
    {
        this.engine = engine;
        this.params = padding;
        this.buffer = new byte[engine.getBlockSize()];
        this.bufOff = 0;
    }

    /**
     * Bytes so far are rounded down to whole blocks and one block is added, except for aligned
     * decryption, which adds nothing. With 16-byte blocks, 20 bytes give 16 + 16 = 32, and
     * encrypting exactly 16 also gives 32.
     */
    @Override
    public final int getUpdateOutputSize(final int len)
    {
        int total = len + bufOff;
        final int leftOver = total % buffer.length;
        if(leftOver == 0)
        {
            if(!this.forEncryption)
            {
                return total;
            }
        }
        else
        {
            total -= leftOver;
        }
        return total + buffer.length;
    }

    @Override
    public final int processBytes(final byte[] in, int inOff, int len, final byte[] out)
    {
        if(len < 0)
        {
            throw new IllegalArgumentException("Can't have a negative input length!");
        }
        final int blockSize = getBlockSize();
        // Compared with the whole length of out, since writing always starts at 0.
        final int outLen = getOutputSize(len);
        if(outLen > 0)
        {
            if(outLen + 0 > out.length)
            {
                throw new MessageException("output buffer too short");
            }
        }
        int resultLen = 0;
        final int gapLen = buffer.length - bufOff;
        if(len > gapLen)
        {
            System.arraycopy(in, inOff, buffer, bufOff, gapLen);
            resultLen += engine.processBlock(buffer, 0, out, 0 + resultLen);
            bufOff = 0;
            len -= gapLen;
            inOff += gapLen;

            // The strict comparison keeps the last full block buffered, so doFinal always has a
            // block to unpad. With 16-byte blocks and an empty buffer, 40 bytes leave 32 processed
            // and 8 held, while 32 bytes leave 16 processed and 16 held.
            while(len > buffer.length)
            {
                resultLen += engine.processBlock(in, inOff, out, 0 + resultLen);
                len -= blockSize;
                inOff += blockSize;
            }
        }
        System.arraycopy(in, inOff, buffer, bufOff, len);
        bufOff += len;
        return resultLen;
    }

    @Override
    public final void init(final boolean forEncryption, final ConfigMarker params)
    {
        this.forEncryption = forEncryption;
        reset();
        final CipherEngine cipher;
        ConfigMarker par = params;
        // A RandomWrapper supplies the padding's random source, and its delegate becomes the
        // engine's parameters. Otherwise the padding is given null, and only when encrypting.
        if(par instanceof RandomWrapper)
        {
            final RandomWrapper p = (RandomWrapper)par;
            this.params.init(p.getRandom());
            cipher = this.engine;
            par = p.getDelegate();
        }
        else
        {
            if(forEncryption)
            {
                this.params.init(null);
            }
            cipher = this.engine;
        }
        cipher.init(forEncryption, par);
    }

    @Override
    public final int getOutputSize(final int len)
    {
        final int total = len + bufOff;
        final int leftOver = total % buffer.length;
        if(leftOver == 0)
        {
            // An aligned total still holds one block back, matching processBytes: 32 bytes with
            // 16-byte blocks gives 16.
            return Math.max(0, total - buffer.length);
        }
        return total - leftOver;
    }

    @Override
    public final int doFinal(final byte[] out)
    {
        final int blockSize = engine.getBlockSize();
        int resultLen = 0;
        if(forEncryption)
        {
            // A full buffer is written out first so that the padding fills a whole extra block: 16
            // buffered bytes give 32 output bytes, while 5 give 16.
            if(bufOff == blockSize)
            {
                if(0 + blockSize * 2 > out.length)
                {
                    reset();
                    throw new MessageException("output buffer too short");
                }
                resultLen += engine.processBlock(buffer, 0, out, 0 + resultLen);
                bufOff = 0;
            }
            params.addPadding(buffer, bufOff);
            resultLen += engine.processBlock(buffer, 0, out, 0 + resultLen);
        }
        else
        {
            if(bufOff != blockSize)
            {
                reset();
                throw new RenderException3("last block incomplete in decryption");
            }
            // Decrypts in place so that padCount can read the plain block before the unpadded
            // bytes are copied out.
            resultLen += engine.processBlock(buffer, 0, buffer, 0);
            bufOff = 0;
            try
            {
                final int padCount = params.padCount(buffer);
                resultLen -= padCount;
                System.arraycopy(buffer, 0, out, 0, resultLen);
            }
            catch(final Throwable e)
            {
                reset();
                throw e;
            }
        }
        reset();
        return resultLen;
    }
    Padding params;
}
