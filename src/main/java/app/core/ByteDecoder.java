/*
 * Decodes bytes to chars with the charset decoder inherited from CharDecoder, and carries bytes
 * that could not be decoded yet into the next call. Bytes held in pending are put in front of the
 * new input, and decoding stops when input or output space runs out. Bytes still unread become the
 * new pending. Malformed or unmappable bytes are copied as one char per byte instead of being
 * rejected, and the return value is the number of chars written.
 */
package app.core;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CoderResult;

class ByteDecoder extends CharDecoder
{
    protected byte[] pending;
    protected int pendingCount = 0;

    ByteDecoder(TextEncoding encoding)
    {
        super(encoding);
    }

    @Override
    public int decode(byte[] bytes, int byteIndex, int byteCount, char[] chars, int charIndex)
    {
        if ((chars == null) || (bytes == null))
        {
            throw new NullPointerException(chars == null ? "chars" : "bytes");
        }

        if ((byteCount < 0) || (charIndex < 0))
        {
            throw new IndexOutOfBoundsException(byteCount < 0 ? "byteCount" : "charIndex");
        }

        if ((charIndex > chars.length) || (byteCount < 0) || (byteCount > bytes.length + byteIndex))
        {
            throw new IndexOutOfBoundsException(charIndex > chars.length ? "charIndex" : "byteCount");
        }

        int charCount = chars.length - charIndex;
        CharBuffer outputBuffer;
        int numUnwrittenChars;

        outputBuffer = CharBuffer.wrap(chars, charIndex, charCount);

        // Any preceding bytes?
        ByteBuffer inputBuffer;
        // Leftover bytes from the previous call go first, so a multi-byte sequence split across
        // two calls is decoded whole. rewind moves the position back to zero before decoding.
        if (pendingCount > 0)
        {
            // Preceding bytes.
            inputBuffer = ByteBuffer.allocate(pendingCount + byteCount);
            inputBuffer.put(pending);
            inputBuffer.put(bytes, byteIndex, byteCount);
            ((Buffer) inputBuffer).rewind();
            pending = null;
        }
        else
        {
            // No preceding bytes.
            inputBuffer = ByteBuffer.wrap(bytes, byteIndex, byteCount);
        }

        // Convert as many bytes as possible.
        CoderResult coderResult = CoderResult.UNDERFLOW;
        while ((inputBuffer.remaining() > 0) && (outputBuffer.remaining() > 0))
        {
            // endOfInput is false, so an incomplete sequence at the end reports underflow and
            // stays unread instead of counting as malformed.
            CoderResult stepResult = decoder.decode(inputBuffer, outputBuffer, false);

            // Did everything convert?
            if (stepResult.isUnderflow() || stepResult.isOverflow())
            {
                break;
            }

            // Figure how many bytes to advance.
            assert stepResult.isMalformed() || stepResult.isUnmappable();
            // Each bad byte becomes the char with the same unsigned value, so 0xE9 turns into
            // U+00E9. Decoding then resumes after it.
            for (int bytesToCopy = stepResult.length();
                 bytesToCopy > 0 && inputBuffer.remaining() > 0 && outputBuffer.remaining() > 0;
                 bytesToCopy--)
            {
                outputBuffer.put((char)(inputBuffer.get() & 0xff));
            }
        }
        numUnwrittenChars = charCount - outputBuffer.remaining();

        // Store any pending bytes for the next time around.
        pendingCount = inputBuffer.remaining();
        if (pendingCount > 0)
        {
            pending = new byte[pendingCount];
            inputBuffer.get(pending);
        }

        if (coderResult.isError())
        {
            pending = new byte[coderResult.length()];
            ((Buffer) inputBuffer).position(inputBuffer.position() - coderResult.length());
            inputBuffer.get(pending);
            pendingCount = coderResult.length();
        }

        // Buffer overflow?
        if (coderResult.isOverflow())
        {
            throw new IllegalArgumentException("Decode Overflow: insufficient space in the 'chars' array.");
        }

        return numUnwrittenChars;
    }
}
