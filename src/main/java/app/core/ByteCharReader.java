/*
 * Decodes bytes into chars one for one from the buffer managed by ByteCharReaderBase, refilling
 * with fill when it runs dry. The total of spent buffers is kept for error offsets. markStrict
 * switches later reads into checking mode.
 */
package app.core;

import java.io.InputStream;

/**
 * Reader that maps each byte to the char of the same value; in strict mode, bytes
 * 0x7F to 0x9F are rejected, except 0x85, which is read as a line feed.
 */
public final class ByteCharReader extends ByteCharReaderBase
{
    /**
     * Set only by markStrict; read checks it on each call.
     */
    boolean strictChars = false;

    /**
     * Sum of the limits of buffers already used up, so consumedBytes plus a buffer index gives an
     * offset in the whole stream.
     */
    int consumedBytes = 0;

    public ByteCharReader(BufferPool ctxt, InputStream stream,
            byte[] data, int offset, int len, boolean managedBuffers)
    {
        super(ctxt, stream, data, offset, len, managedBuffers);
    }

    @Override
    public final void markStrict()
    {
        strictChars = true;
    }

    @Override
    public final int read(char[] chars, int off, int len)
    {
        if ((off < 0) || (off + len) > chars.length)
        {
            // If checkBounds returns, throw null still ends the call with a NullPointerException.
            checkBounds(chars, off, len);
            throw null;
        }

        if (bytes == null)
        {
            // With no buffer, end of stream is reported.
            return -1;
        }
        
        if (len <= 0)
        {
            return 0;
        }
        
        int amtAvailable = limit - position;
        
        if (amtAvailable <= 0)
        {
            // Before refilling, the spent buffer's limit is added to the running offset.
            consumedBytes += limit;
            amtAvailable = fill();

            if (amtAvailable <= 0)
            {
                // A refill of 0 is treated as an error, while a negative count releases the
                // buffers and reports end of stream.
                if (amtAvailable == 0)
                {
                    failEndOfData();
                    throw null;
                }

                release();
                return -1;
            }
        }
        
        if (len > amtAvailable)
        {
            // One call never crosses a refill: len is capped at what remains, so the caller may
            // get fewer chars than asked.
            len = amtAvailable;
        }
        
        char temp;
        int cp = position;
        int stop = position + len;

        if (strictChars)
        {
            while (cp < stop)
            {
                temp = (char) bytes[cp++];
                // The cast sign-extends, so byte 0xE9 becomes 0xFFE9; the mask restores 0xE9.
                temp &= 0xff;

                // Outside 0x7F to 0x9F a byte maps to itself; inside that range only 0x85 is
                // accepted, read as a line feed.
                if (temp < 0x7F || temp > 0x9F)
                {
                    chars[off++] = temp;
                }
                else if (temp == 0x85)
                {
                    chars[off++] = '\n';
                }
                else if (temp >= 0x7F)
                {
                    reportUnmappable(temp, consumedBytes + cp, consumedBytes + cp);
                    throw null;
                }
            }
        }
        else
        {
            while (cp < stop)
            {
                temp = (char) bytes[cp++];
                temp &= 0xff;

                chars[off++] = (char) temp;
            }
        }

        // All len bytes were consumed, so position advances by len.
        position = stop;
        return len;
    }
}
