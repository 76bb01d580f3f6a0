/*
 * Collects input into 4-byte words and passes each full word to the subclass's processBlock,
 * counting every byte fed in. update and updateByte share the word buffer, its fill position and
 * the byte count. padAndFinish ends a message by padding to the next word boundary, then calls
 * processLength and finishBlock in that order.
 */
package app.core;

public abstract class BlockDigest
    implements Linkable, SizedDigest
{
    protected final void copyFrom(BlockDigest d)
    {
        System.arraycopy(d.buffer, 0, this.buffer, 0, d.buffer.length);
        this.bufferPos = d.bufferPos;
        this.totalBytes = d.totalBytes;
    }

    @Override
    public void reset()
    {
        this.totalBytes = 0L;
        this.bufferPos = 0;

        for (int i = 0; i != this.buffer.length; i++)
        {
            this.buffer[i] = 0;
        }

    }

    protected BlockDigest()
    {
        this.buffer = new byte[4];
        this.bufferPos = 0;
    }

    protected BlockDigest(BlockDigest other)
    {
        this.buffer = new byte[other.buffer.length];

        copyFrom(other);
    }

    @Override
    public final int blockSize()
    {
        return  64;
    }

    @Override
    public final void update(byte[] input, int len, int len2)
    {
        int iStart = 0;

        // A negative length is treated as zero, so nothing is read and the count is unchanged.
        len2 = Math.max(0, len2);

        //
        // fill the current word
        //
        if (bufferPos != 0)
        {
            for (int i = 0; i < len2; i++)
            {
                buffer[bufferPos++] = input[i + len];
                iStart = i + 1;
                if (bufferPos == 4)
                {
                    processBlock(buffer, 0);
                    bufferPos = 0;
                    break;
                }
            }
        }

        //
        // process whole words
        //
        int iEnd = iStart + ((len2 - iStart) & ~0x3);
        // Example: with 3 bytes buffered and 6 new bytes, the first byte completes the word
        // (iStart 1) and iEnd is 1 + (5 & ~3) = 5. Bytes 1 to 4 go straight to processBlock and
        // byte 5 is buffered.
        for (int i = iStart; i < iEnd; i += 4)
        {
            processBlock(input, i + len);
        }

        //
        // load in the remainder.
        //
        for (int i = iEnd; i < len2; i++)
        {
            buffer[bufferPos++] = input[i + len];
        }
        totalBytes += (long)len2;
    }

    @Override
    public final void updateByte(byte in)
    {
        buffer[bufferPos++] = in;
        if (bufferPos == buffer.length)
        {
            processBlock(buffer, 0);
            bufferPos = 0;
        }
        totalBytes += 1;
    }

    public final void padAndFinish()
    {
        // The length is taken before padding because updateByte also counts the pad bytes. With 5
        // bytes fed, bitLength is 40, and one 0x80 and two zeros fill the word.
        long bitLength = (totalBytes << 3);

        // add the pad bytes.
        byte padByte = (byte)0x80;
        do
        {
            updateByte(padByte);
            padByte = 0;
        }
        while (bufferPos != 0);

        processLength(bitLength);

        finishBlock();
    }

    protected abstract void finishBlock();

    protected abstract void processLength(long l);

    protected abstract void processBlock(byte[] input,
        int inOff);

    private byte[] buffer;
    private int bufferPos;
    private long totalBytes;
}
