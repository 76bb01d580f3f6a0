package app.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * Base of the readers that decode an XML byte stream into characters: a byte buffer, first
 * holding the bytes already read by the caller (offset to offset + len), then refilled from the
 * stream. Failures are reported as {@link ProcessingException}s that name the byte offset.
 */
public abstract class ByteCharReaderBase extends Reader
{
    /** Where the buffer goes back once the reader is done with it; null to drop it. */
    protected final BufferPool pool;

    /** The stream the bytes come from; null when the buffer holds all the input. */
    protected InputStream stream;

    /** The byte buffer; null once the reader has been released. */
    protected byte[] bytes;

    /** The next byte to decode. */
    protected int position;

    /** The end of the valid bytes in the buffer. */
    protected int limit;

    /** Whether the buffer belongs to the pool and is handed back on release. */
    private final boolean managedBuffers;

    protected ByteCharReaderBase(BufferPool pool, InputStream stream, byte[] data, int offset, int len, boolean managedBuffers)
    {
        this.pool = pool;
        this.stream = stream;
        this.bytes = data;
        this.position = offset;
        this.limit = offset + len;
        this.managedBuffers = managedBuffers;
    }

    /** Switches the reader to the stricter character rules (XML 1.1). */
    public abstract void markStrict();

    @Override
    public void close() throws IOException
    {
        InputStream in = this.stream;
        if (in != null)
        {
            this.stream = null;
            release();
            in.close();
        }
    }

    /**
     * Refills the buffer from the stream, from its start.
     *
     * @return the number of bytes read, 0 for a stream that gave none, or -1 at the end of the
     *         stream (or without a stream).
     */
    protected final int fill()
    {
        if (this.stream == null)
        {
            return -1;
        }
        this.position = 0;
        int count;
        try
        {
            count = this.stream.read(this.bytes, 0, this.bytes.length);
        }
        catch (IOException e)
        {
            throw new ProcessingException("Cannot read the XML input: " + e.getMessage(), e);
        }
        this.limit = count > 0 ? count : 0;
        return count;
    }

    /** Hands the buffer back to the pool (when it belongs there); the reader then reads nothing. */
    protected final void release()
    {
        byte[] buffer = this.bytes;
        if (buffer != null)
        {
            this.bytes = null;
            if (this.managedBuffers && this.pool != null)
            {
                this.pool.release(buffer);
            }
        }
    }

    /** Rejects an invalid read range; always throws. */
    protected final void checkBounds(char[] chars, int off, int len)
    {
        throw new IndexOutOfBoundsException("read(buf," + off + "," + len + "), cbuf[" + chars.length + "]");
    }

    /** Reports a stream whose read returned no bytes without being at its end; always throws. */
    protected final void failEndOfData()
    {
        throw new ProcessingException("Strange I/O stream, returned 0 bytes on read");
    }

    /**
     * Reports a character that the strict rules do not allow in content; always throws.
     *
     * @param c the character.
     * @param byteOffset the byte offset in the input just past it.
     * @param charOffset the character offset in the input just past it.
     */
    protected final void reportUnmappable(char c, int byteOffset, int charOffset)
    {
        throw new ProcessingException("Invalid character 0x" + Integer.toHexString(c)
                + ", can only be included in XML 1.1 using character entities (at char #" + charOffset
                + ", byte #" + byteOffset + ")");
    }
}
