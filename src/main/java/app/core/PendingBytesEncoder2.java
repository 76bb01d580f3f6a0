/*
 * CharsetEncoder that wraps another encoder and hands the text it cannot encode to a converter
 * instead of failing. encodeLoop lets the wrapped encoder work until it reports malformed or
 * unmappable input. It then takes exactly those chars, lets the nested converter turn them into
 * replacement text, and encodes that text with this charset. Converted bytes that do not fit into
 * the output are queued and written at the start of the next call, ahead of any new input, so byte
 * order is kept.
 */
package app.core;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;
import java.util.LinkedList;

public final class PendingBytesEncoder2 extends CharsetEncoder {
    private final CharEncoder converter;
    private final CharsetEncoder encoder;
    private final LinkedList<byte[]> pending;
    private int pendingLength;

    public PendingBytesEncoder2(CharsetEncoder encoder, ConverterSource source) {
        this(encoder, new SurrogateAwareConverter2(source));
    }

    private PendingBytesEncoder2(CharsetEncoder encoder, CharEncoder converter) {
        // Takes the wrapped encoder's charset, size estimates and replacement, so this encoder
        // describes itself the same way.
        super(encoder.charset(), encoder.averageBytesPerChar(), encoder.maxBytesPerChar(), encoder.replacement());
        this.pending = new LinkedList<>();
        this.pendingLength = 0;
        this.converter = converter;
        this.encoder = encoder;
        // Unencodable input is reported so that it can be handed to the converter.
        encoder.onMalformedInput(CodingErrorAction.REPORT);
        encoder.onUnmappableCharacter(CodingErrorAction.REPORT);
    }

    @Override
    protected final CoderResult encodeLoop(CharBuffer charBuffer, ByteBuffer byteBuffer) {
        // Converted bytes that did not fit into the output last time are written first.
        if (this.pendingLength > byteBuffer.remaining()) {
            return CoderResult.OVERFLOW;
        }
        for (byte[] bytes : this.pending) {
            byteBuffer.put(bytes);
        }
        this.pending.clear();
        this.pendingLength = 0;
        while (charBuffer.remaining() > 0) {
            // endOfInput is false because this loop sees one buffer at a time; end of input is
            // handled by CharsetEncoder's own encode and flush steps.
            CoderResult result = this.encoder.encode(charBuffer, byteBuffer, false);
            // Underflow and overflow go straight back to the caller. Only an error result reaches
            // length(), which throws for those two results.
            if (result.isUnderflow()) {
                return result;
            }
            if (result.isOverflow()) {
                return result;
            }
            // result.length() is the count of chars the wrapped encoder rejected, and they are
            // still at the buffer's position, so reading them also consumes them.
            char[] chars = new char[result.length()];
            charBuffer.get(chars);
            byte[] converted = this.converter.encode(this, chars);
            // Bytes that do not fit are queued whole rather than split, and OVERFLOW makes the
            // caller drain the output before calling again.
            if (converted.length > byteBuffer.remaining()) {
                this.pending.add(converted);
                this.pendingLength += converted.length;
                return CoderResult.OVERFLOW;
            }
            byteBuffer.put(converted);
        }
        return CoderResult.UNDERFLOW;
    }

    private static final class SurrogateAwareConverter2 implements CharEncoder {
        private static final byte[] EMPTY_BYTES = new byte[0];
        private final StringBuilder buffer;
        private final Operand state;

        /**
         * The operand is created before the source is initialized, and each converter keeps its
         * own operand.
         */
        public SurrogateAwareConverter2(ConverterSource source) {
            this.state = source.createOperand();
            source.initialize();
            this.buffer = new StringBuilder();
        }

        @Override
        public final byte[] encode(PendingBytesEncoder2 pending, char[] characters) {
            // Each char, or each valid surrogate pair, is fed to the operand in order before any
            // output is collected.
            for (int index = 0; index < characters.length; index++) {
                char ch = characters[index];
                // A high surrogate always consumes the next char; an unpaired one is passed on alone.
                if (Character.isHighSurrogate(ch)) {
                    index++;
                    if (index < characters.length) {
                        char low = characters[index];
                        if (Character.isLowSurrogate(low)) {
                            this.state.matchesRange(ch, low);
                            continue;
                        }
                    }
                }
                this.state.matches(ch);
            }
            // Steps the operand until it stops reporting true.
            while (this.state.isEmpty()) {
            }
            // The builder is reused on every call, so it is emptied first.
            this.buffer.setLength(0);
            // Drains the operand, appending current() until length() reports nothing left.
            while (this.state.length() > 0) {
                this.buffer.append(this.state.current());
            }
            if (this.buffer.length() > 0) {
                // Charset.encode replaces anything it cannot map with the charset's default
                // replacement instead of throwing.
                ByteBuffer encoded = pending.charset().encode(this.buffer.toString());
                byte[] bytes = new byte[encoded.remaining()];
                encoded.get(bytes);
                return bytes;
            }
            // When the operand yields no text, a shared empty array is returned and nothing is
            // written for these chars.
            return SurrogateAwareConverter2.EMPTY_BYTES;
        }
    }
}
