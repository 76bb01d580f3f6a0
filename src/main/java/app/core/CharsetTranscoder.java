/*
 * TextEncoding backed by a java.nio Charset, whose decoder and encoder run over an array range and
 * put the replacement in place of input the charset rejects. Output goes into the caller's array
 * in the AtomicReference when one is set; otherwise it goes into a new buffer whose trimmed
 * contents are stored back into the reference.
 */
package app.core;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.util.concurrent.atomic.AtomicReference;

class CharsetTranscoder extends TextEncoding {
    public CharsetTranscoder(CodePageInfo info) {
        super(info);
    }

    public CharsetTranscoder(CodePageInfo info, Charset charset) {
        super(info, charset);
    }

    @Override // app.core.TextEncoding
    public ByteEncoder createEncoderWrapper() {
        return new ReplacingEncoder(this);
    }

    @Override // app.core.TextEncoding
    public CharDecoder createDecoderWrapper() {
        return new ByteDecoder(this);
    }

    @Override // app.core.TextEncoding
    public int byteCountFor(int count) {
        // A truncating estimate from the ratio field: 10 at 1.5 gives 15.
        return (int) (count * this.maxCharsPerByte);
    }

    @Override // app.core.TextEncoding
    public int charCountFor(int count) {
        return (int) (count * this.maxBytesPerChar);
    }

    @Override // app.core.TextEncoding
    public int countBytes(char[] chars, int offset, int count) {
        // Counts the bytes by running a full encode of the range and taking the length of the
        // result.
        return encodeRange(chars, offset, count).length;
    }

    @Override // app.core.TextEncoding
    public int decodeCore(byte[] bytes, int offset, int count, AtomicReference<char[]> output, int outputOffset) {
        CharBuffer charBuffer;
        // A caller array is filled from outputOffset until full; otherwise a buffer of count chars
        // is allocated, one char per input byte.
        if (output.get() != null) {
            charBuffer = CharBuffer.wrap(output.get(), outputOffset, output.get().length - outputOffset);
        } else {
            charBuffer = CharBuffer.allocate(count);
        }
        // With a caller array the position starts at outputOffset, so the returned limit minus
        // this is the number of chars written: offset 5 with 3 chars decoded gives 8 - 5 = 3.
        int startPosition = charBuffer.position();
        ByteBuffer wrap = ByteBuffer.wrap(bytes, offset, count);
        CharsetDecoder newDecoder = newDecoder();
        newDecoder.reset();
        // An overflow (output full) or an underflow (input used up, or only an unfinished sequence
        // left, which stays undecoded) ends the loop. Malformed or unmappable input has its bytes
        // skipped one at a time, each replaced by the replacement string.
        while (wrap.remaining() > 0 && charBuffer.remaining() > 0) {
            CoderResult decode = newDecoder.decode(wrap, charBuffer, false);
            if (decode.isOverflow() || decode.isUnderflow()) {
                break;
            }
            for (int length = decode.length(); length > 0 && charBuffer.hasRemaining() && wrap.hasRemaining(); length--) {
                wrap.get();
                charBuffer.put(newDecoder.replacement());
            }
        }
        ((Buffer) charBuffer).flip();
        if (output.get() == null) {
            output.set(trimmedChars(charBuffer));
        }
        return charBuffer.limit() - startPosition;
    }

    @Override // app.core.TextEncoding
    public int encodeCore(char[] chars, int offset, int count, AtomicReference<byte[]> output, int outputOffset) {
        return encodeCoreRange(chars, offset, count, output, outputOffset, Integer.MAX_VALUE);
    }

    @Override // app.core.TextEncoding
    public int encodeCoreRange(char[] chars, int offset, int count, AtomicReference<byte[]> output, int outputOffset, int maxLength) {
        ByteBuffer byteBuffer;
        CharsetEncoder newEncoder = newEncoder();
        CharBuffer wrap = CharBuffer.wrap(chars, offset, count);
        // The starting size for a new buffer, for example 10 chars at 1.1 bytes each gives 11; it
        // also seeds the growth below.
        int remaining = (int) (wrap.remaining() * newEncoder.averageBytesPerChar());
        if (output.get() != null) {
            byteBuffer = ByteBuffer.wrap(output.get(), outputOffset, Math.min(output.get().length - outputOffset, maxLength));
        } else {
            byteBuffer = ByteBuffer.allocate(remaining);
        }
        while (wrap.hasRemaining()) {
            CoderResult encode = newEncoder.encode(wrap, byteBuffer, false);
            if (encode.isUnmappable()) {
                wrap.get();
                byteBuffer.put(newEncoder.replacement());
            }
            if (encode.isOverflow() && wrap.hasRemaining()) {
                // The new size is twice the larger of the estimate and the capacity, plus one, so
                // 11 becomes 23, and the bytes written so far are copied over.
                remaining = (Math.max(remaining, byteBuffer.capacity()) * 2) + 1;
                ByteBuffer allocate = ByteBuffer.allocate(remaining);
                ((Buffer) byteBuffer).flip();
                allocate.put(byteBuffer);
                byteBuffer = allocate;
            } else if (encode.isUnderflow() || encode.isMalformed()) {
                break;
            }
        }
        ((Buffer) byteBuffer).flip();
        // The reference is replaced when there was no caller array or when growth moved encoding
        // into a new buffer.
        if (output.get() == null || byteBuffer.array() != output.get()) {
            output.set(trimmedBytes(byteBuffer));
        }
        return byteBuffer.limit();
    }
}
