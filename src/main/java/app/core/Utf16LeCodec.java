package app.core;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.util.concurrent.atomic.AtomicReference;

/// <summary>
/// UTF-16 (little-endian) encoding.
/// </summary>
public final class Utf16LeCodec extends LegacyCharsetEntry
{
    /// <summary>
    /// The byte order marks that identify UTF-16 (little-endian byte order) text.
    /// </summary>
    protected final static byte[] BOM = {(byte)0xFF, (byte)0xFE};

    /// <summary>
    /// Creates UTF-16 encoding with the byte order mark.
    /// </summary>
    public Utf16LeCodec()
    {
        this(true);
    }

    /// <summary>
    /// Creates UTF-16 (little-endian) encoding.
    /// </summary>
    public Utf16LeCodec(boolean writeBom)
    {
        super(
                new CodePageInfo(
                        1200,
                        "utf-16",
                        "utf-16",
                        "utf-16",
                        "utf-16",
                        1200,
                        "UTF-16LE"),
                writeBom);
    }

    @Override
    public final CharDecoder createDecoderWrapper()
    {
        return new Utf16LeStreamDecoder(this);
    }

    /// <summary>
    /// Gets a byte order mark of this encoding.
    /// </summary>
    @Override
    public final byte[] getPreamble()
    {
        // Returns the shared static array itself rather than a copy, so a caller that writes into
        // it changes the preamble for every instance.
        return this.hasPreamble ? BOM : TextEncoding.EMPTY_BYTES;
    }

    /// <summary>
    /// Decodes a sequence of bytes from the specified byte array into the
    /// specified character array.
    /// </summary>
    @Override
    public final int decodeCore(byte[] source, int sourceIndex, int byteCount, AtomicReference<char[]> chars, int charIndex)
    {
        // When the reference holds an array, decoding starts at charIndex; when it is null, a
        // buffer of byteCount chars is allocated.
        CharBuffer charBuffer;
        if (chars.get() != null) {
            charBuffer = CharBuffer.wrap(chars.get(), charIndex, chars.get().length - charIndex);
        } else {
            // byteCount chars is always enough because each UTF-16 unit takes two bytes, e.g. 10
            // bytes yield at most 5 chars.
            charBuffer = CharBuffer.allocate(byteCount);
        }
        int startPosition = charBuffer.position();
        ByteBuffer byteBuffer = ByteBuffer.wrap(source, sourceIndex, byteCount);
        CharsetDecoder decoder = newDecoder();
        decoder.reset();

        // endOfInput is false, so a trailing incomplete unit is reported as underflow instead of
        // malformed input.
        while (byteBuffer.remaining() > 0 && charBuffer.remaining() > 0) {
            CoderResult result = decoder.decode(byteBuffer, charBuffer, false);

            if (result.isOverflow()) {
                break;
            }

            if (result.isUnderflow()) {
                // Underflow with bytes left means an incomplete unit. With two or more bytes, one
                // pair is dropped and one replacement written so the loop advances; a single odd
                // byte ends decoding and stays unconsumed.
                if (byteBuffer.remaining() > 1 && charBuffer.remaining() > 0) {
                    byteBuffer.get();
                    byteBuffer.get();
                    charBuffer.put(decoder.replacement());
                } else {
                    break;
                }
            } else {
                // Malformed or unmappable input is skipped one two-byte unit at a time, one
                // replacement per unit, whatever length the result reports.
                if (byteBuffer.remaining() > 1 && charBuffer.remaining() > 0) {
                    byteBuffer.get();
                    byteBuffer.get();
                    charBuffer.put(decoder.replacement());
                }
            }
        }

        ((Buffer) charBuffer).flip();

        // Only a caller-supplied null gets a new array, trimmed to the chars actually decoded.
        if (chars.get() == null) {
            char[] result = new char[charBuffer.limit()];
            charBuffer.get(result);
            chars.set(result);
        }

        // After the flip the limit marks the end of the decoded chars, so this is the count of
        // chars decoded from the starting position.
        return charBuffer.limit() - startPosition;
    }

    /**
     * Streaming decoder that carries bytes left undecoded at the end of one call into the next
     * call.
     */
    private static final class Utf16LeStreamDecoder extends ByteDecoder
    {
        Utf16LeStreamDecoder(TextEncoding encoding)
        {
            super(encoding);
        }

        @Override
        public final int decode(byte[] bytes, int index, int byteCount, char[] chars, int charIndex)
        {
            // All argument checks run before pending state is touched, so a rejected call keeps
            // the held-back bytes.
            if (chars == null || bytes == null) throw new NullPointerException(chars == null ? "chars" : "bytes");
            if (byteCount < 0 || charIndex < 0) throw new IndexOutOfBoundsException(byteCount >= 0 ? "charIndex" : "byteCount");
            if (charIndex > chars.length || byteCount < 0 || byteCount > bytes.length + index) throw new IndexOutOfBoundsException(charIndex > chars.length ? "charIndex" : "byteCount");

            // count is the room from charIndex to the end of chars; subtracting what is left gives
            // the chars written.
            int count = chars.length - charIndex;
            CharBuffer charBuffer = CharBuffer.wrap(chars, charIndex, count);
            ByteBuffer byteBuffer;
            // Held-back bytes go in front of the new input so a unit split across calls decodes
            // whole, e.g. 1 pending byte plus 5 new ones gives a 6-byte buffer.
            if (this.pendingCount > 0) {
                byteBuffer = ByteBuffer.allocate(this.pendingCount + byteCount);
                byteBuffer.put(this.pending);
                byteBuffer.put(bytes, index, byteCount);
                ((Buffer) byteBuffer).rewind();
                this.pending = null;
            } else {
                byteBuffer = ByteBuffer.wrap(bytes, index, byteCount);
            }

            CoderResult result = CoderResult.UNDERFLOW;

            while (byteBuffer.remaining() > 0 && charBuffer.remaining() > 0) {
                CoderResult decodeResult = super.decoder.decode(byteBuffer, charBuffer, false);

                if (decodeResult.isOverflow()) {
                    break;
                }

                if (decodeResult.isUnderflow()) {
                    // Bytes left after underflow are an incomplete unit, held for the next call.
                    break;
                } else {
                    if (byteBuffer.remaining() > 1 && charBuffer.remaining() > 0) {
                        byteBuffer.get();
                        byteBuffer.get();
                        charBuffer.put(decoder.replacement());
                    }
                }
            }

            // Bytes left undecoded are kept for the next call.
            int remaining = byteBuffer.remaining();
            // Leftovers include bytes not decoded because chars filled up, so they are not lost
            // but decoded next call.
            this.pendingCount = remaining;
            if (remaining > 0) {
                byteBuffer.get(this.pending = new byte[remaining]);
            }

            if (result.isError()) {
                int charCount = result.length();
                this.pending = new byte[charCount];
                ((Buffer) byteBuffer).position(byteBuffer.position() - charCount);
                byteBuffer.get(this.pending);
                this.pendingCount = charCount;
            }

            if (result.isOverflow()) {
                throw new IllegalArgumentException("Decode Overflow: insufficient space in the 'chars' array.");
            }
            return count - charBuffer.remaining();
        }
    }
}
