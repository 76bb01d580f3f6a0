/*
 * Decodes with a wrapped decoder, and where it reports malformed or unmappable bytes, skips them
 * and writes the characters a FieldDescriptor fallback yields instead, or nothing when the
 * fallback declines. Flushing and resetting go straight to the wrapped decoder.
 */
package app.core;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;

/**
 * Decoder that writes what a {@link FieldDescriptor} fallback offers in place of each byte run
 * the wrapped decoder cannot read. Bytes the fallback declines are dropped.
 */
final class FallbackDecoder extends CharsetDecoder {
    private final CharsetDecoder inner;
    private final FieldDescriptor fallback;

    FallbackDecoder(CharsetDecoder inner, FieldDescriptor fallback) {
        super(inner.charset(), inner.averageCharsPerByte(), Math.max(inner.maxCharsPerByte(), 1f));
        this.inner = inner;
        this.fallback = fallback;
        // REPORT makes the wrapped decoder return each error as a CoderResult, which decodeLoop
        // needs in order to find the bytes to replace.
        inner.onMalformedInput(CodingErrorAction.REPORT);
        inner.onUnmappableCharacter(CodingErrorAction.REPORT);
    }

    @Override
    protected CoderResult decodeLoop(ByteBuffer in, CharBuffer out) {
        while (true) {
            CoderResult result = inner.decode(in, out, false);
            if (!result.isError()) {
                return result;
            }
            int start = in.position();
            CalendarField buffer = fallback.getFieldRange();
            // The input stands at the bad bytes; for example, an error of length 2 at position 10
            // moves it to 12.
            in.position(start + result.length());
            if (!buffer.consume()) {
                continue;
            }
            if (out.remaining() < buffer.remaining()) {
                // Rewinding to the bad bytes lets the next call, with more output room, meet and
                // replace them again.
                in.position(start);
                return CoderResult.OVERFLOW;
            }
            while (buffer.remaining() > 0) {
                out.put(buffer.next());
            }
        }
    }

    @Override
    protected CoderResult implFlush(CharBuffer out) {
        return inner.flush(out);
    }

    @Override
    protected void implReset() {
        inner.reset();
    }
}
