package app.core;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Decodes with replacement characters for bad input instead of failing.
 */
final class Utf16LenientDecoder extends CharsetTranscoder
{
    public Utf16LenientDecoder(CodePageInfo charsetInfo)
    {
        super(charsetInfo);
    }

    /// <summary>
    /// Decodes a sequence of bytes from the specified byte array into the
    /// specified character array.
    /// </summary>
    @Override
    public final int decodeCore(byte[] source, int sourceIndex, int byteCount, AtomicReference<char[]> chars, int charIndex)
    {
        CharBuffer charBuffer;
        if (chars.get() != null) {
            charBuffer = CharBuffer.wrap(chars.get(), charIndex, chars.get().length - charIndex);
        } else {
            // byteCount chars is an upper bound, since a UTF-16 unit needs two bytes.
            charBuffer = CharBuffer.allocate(byteCount);
        }
        int startPosition = charBuffer.position();
        ByteBuffer byteBuffer = ByteBuffer.wrap(source, sourceIndex, byteCount);
        CharsetDecoder decoder = newDecoder();
        decoder.reset();

        /// In lenient conversion invalid input bytes are replaced with the
        /// decoder's replacement instead of failing.

        while (byteBuffer.remaining() > 0 && charBuffer.remaining() > 0) {
            // endOfInput is false, so a trailing partial unit shows up as underflow.
            CoderResult result = decoder.decode(byteBuffer, charBuffer, false);

            if (result.isOverflow()) {
                break;
            }

            if (result.isUnderflow()) {
                // Any underflow ends decoding. With bytes still left, up to two of them are
                // dropped for one replacement first, so even a single odd byte is consumed.
                if (byteBuffer.hasRemaining() && charBuffer.hasRemaining()) {
                    // We have more space in the buffer and we have remaining bytes which can go through the decoder.
                    byteBuffer.get();
                    // Move a byte over which is supposed to be illegal
                    if (byteBuffer.hasRemaining()) {
                        byteBuffer.get();
                        // Move the other byte over which is supposed to be illegal
                    }

                    charBuffer.put(decoder.replacement());
                }
                // Else, either we cannot read from the bytes or we cannot write to the chars.
                // Hence break from the decode loop since there are no more write operations possible.
                break;
            } else {
                // Skip the malformed or unmappable bytes, one replacement per byte.
                for (int length = result.length(); length > 0 && charBuffer.hasRemaining() && byteBuffer.hasRemaining(); length--) {
                    // Stops early when either buffer runs out; any malformed bytes left are
                    // handled on the next pass of the outer loop.
                    byteBuffer.get();
                    charBuffer.put(decoder.replacement());
                }
            }
        }

        ((Buffer) charBuffer).flip();

        if (chars.get() == null) {
            char[] result = new char[charBuffer.limit()];
            charBuffer.get(result);
            chars.set(result);
        }

        // After the flip the limit marks the end of the decoded chars, so this is the count of
        // chars decoded from the starting position.
        return charBuffer.limit() - startPosition;
    }
}
