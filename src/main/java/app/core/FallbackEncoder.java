package app.core;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;

/**
 * Encoder that writes what a {@link CharSourceBase} fallback offers in place of each character
 * (or surrogate pair) the wrapped encoder cannot encode. A character the fallback declines is
 * dropped.
 */
final class FallbackEncoder extends CharsetEncoder {
    private final CharsetEncoder inner;
    private final CharSourceBase fallback;
    /** Encodes the replacement text; characters it cannot encode either become its replacement. */
    private final CharsetEncoder replacementEncoder;

    FallbackEncoder(CharsetEncoder inner, CharSourceBase fallback) {
        super(inner.charset(), inner.averageBytesPerChar(), inner.maxBytesPerChar(), inner.replacement());
        this.inner = inner;
        this.fallback = fallback;
        inner.onMalformedInput(CodingErrorAction.REPORT);
        inner.onUnmappableCharacter(CodingErrorAction.REPORT);
        replacementEncoder = inner.charset().newEncoder();
        replacementEncoder.onMalformedInput(CodingErrorAction.REPLACE);
        replacementEncoder.onUnmappableCharacter(CodingErrorAction.REPLACE);
    }

    @Override
    protected CoderResult encodeLoop(CharBuffer in, ByteBuffer out) {
        while (true) {
            CoderResult result = inner.encode(in, out, false);
            if (!result.isError()) {
                return result;
            }
            int start = in.position();
            int length = result.length();
            char first = in.get();
            CharCursor cursor = fallback.cursor();
            boolean replaced = length > 1 ? cursor.matchesRange(first, in.get()) : cursor.matches(first);
            if (!replaced) {
                continue;
            }
            StringBuilder text = new StringBuilder();
            while (cursor.length() > 0) {
                text.append(cursor.current());
            }
            ByteBuffer bytes;
            try {
                bytes = replacementEncoder.encode(CharBuffer.wrap(text));
            } catch (CharacterCodingException e) {
                // REPLACE actions make this unreachable; keep the error at its place.
                in.position(start);
                return result;
            }
            if (out.remaining() < bytes.remaining()) {
                in.position(start);
                return CoderResult.OVERFLOW;
            }
            out.put(bytes);
        }
    }

    @Override
    protected CoderResult implFlush(ByteBuffer out) {
        return inner.flush(out);
    }

    @Override
    protected void implReset() {
        inner.reset();
    }
}
