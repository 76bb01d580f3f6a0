/*
 * Represents a string operand in a formula token tree and writes it into a byte buffer in two
 * passes. First, measure advances state.pos by the number of bytes the token will take; then
 * encode writes type code 23, a length header and the text bytes into state.buf. The create and
 * ofSlice factories return the empty variant for zero-length input, and otherwise a literal or a
 * slice of the source char array. Literal and slice tokens encode their characters and delegate
 * both passes to a new BytesStringNode, which they return so the caller can keep the encoded node
 * in their place.
 */
package app.layout;

import app.text.codec.ByteEncoder;

abstract class StringFactory implements FormulaToken {

    /**
     * An empty string yields EmptyString, whose encoding carries no text bytes; any other text is
     * kept as a LiteralString.
     */
    public static StringFactory create(String string) {
        if (string.length() == 0) {
            return new EmptyString();
        }
        return new LiteralString(string);
    }

    /**
     * Lays out a buffer with start bytes left for the caller, a two-byte length at start, and
     * reserved zero bytes at the end. In the useUtf16 branch, a flag byte at start+2 is set to 1
     * when the byte count differs from the character count, and the text begins at start+3;
     * otherwise the text begins at start+2. For example, 2 characters encoding to 2 bytes with
     * start 1 and reserved 0 give a 5-byte ANSI buffer.
     */
    static byte[] encode(String text, boolean useUtf16, int start, int reserved) {
        byte[] buffer;
        int offset = start;
        if (useUtf16) {
            byte[] utf16Bytes = ByteWriter.toLatin1Bytes(text);
            buffer = new byte[start + 3 + utf16Bytes.length + reserved];
            if (utf16Bytes.length != text.length()) {
                buffer[offset + 2] = 1;
            }
            System.arraycopy(utf16Bytes, 0, buffer, offset + 3, utf16Bytes.length);
        } else {
            byte[] ansiBytes = TextDecoder.ansi().encode(text);
            buffer = new byte[start + 2 + ansiBytes.length + reserved];
            System.arraycopy(ansiBytes, 0, buffer, offset + 2, ansiBytes.length);
        }
        // The stored length is the character count, not the byte count, and the cast keeps only
        // its low 16 bits.
        ByteEncoder.writeShort(buffer, start, (short)text.length());
        return buffer;
    }

    /**
     * A zero count becomes EmptyString, so slices made here always cover at least one character.
     */
    public static StringFactory ofSlice(int start, int count) {
        if (count == 0) {
            return new EmptyString();
        }
        return new SliceString(start, count);
    }

    @Override
    public byte getTypeCode() {
        // Matches the first byte that every encode path writes.
        return 23;
    }

    @Override
    public int getValueClass() {
        return 64;
    }

    @Override
    public FormulaToken resolve(char[] source, ParseContext context) {
        // Strings need no further resolution, so the token stands for itself.
        return this;
    }

    @Override
    public void visit(ItemTransform visitor) {
    }

    @Override
    public Operand evaluate(char[] source, ParseContext context) {
        // Wraps the rendered text; EmptyString overrides this to return the shared EMPTY value.
        return new EmptyValue(this.render(source, context));
    }

    public abstract String render(char[] source, ParseContext context);

    public abstract int length();

    @Override
    public boolean isLeaf() {
        return true;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public boolean addChild(FormulaToken child, ParseContext context) {
        // Strings are leaves, so an attempt to attach a child is reported to the context and
        // refused.
        context.reportError("Simple string should not have child.");
        return false;
    }

    @Override
    public boolean isFunction() {
        return false;
    }

    private static class EmptyString
    extends StringFactory {
        @Override
        public void appendTo(char[] source, ParseContext context, StringBuilder builder) {
            builder.append("\"\"");
        }

        @Override
        public String render(char[] source, ParseContext context) {
            return "";
        }

        @Override
        public void appendTo(StringBuilder builder) {
            builder.append("\"\"");
        }

        @Override
        public int length() {
            return 0;
        }

        @Override
        public FormulaToken measure(char[] source, ParseContext context, ParseState2 state) {
            // Reserves three bytes: the type code plus two header bytes, with no text bytes.
            state.pos += 3;
            return this;
        }

        @Override
        public FormulaToken encode(char[] out, ParseContext context, ParseState2 state) {
            byte[] buffer = state.buf;
            int pos = state.pos;
            state.pos = pos + 1;
            // Writes the type code and then skips the two header bytes without writing them, so
            // they keep whatever state.buf already holds there; the total of three matches
            // measure.
            buffer[pos] = 23;
            ++state.pos;
            ++state.pos;
            return this;
        }

        @Override
        public String toString() {
            return "\"\"";
        }

        @Override
        public Operand evaluate(char[] source, ParseContext context) {
            return EmptyValue.EMPTY;
        }
    }

    private static class SliceString
    extends StringFactory {
        private final int start;
        private final int count;

        SliceString(int start, int count) {
            this.start = start;
            this.count = count;
        }

        @Override
        public void appendTo(char[] source, ParseContext context, StringBuilder builder) {
            // Quotes the raw characters from the source array. The single-argument appendTo has no
            // source, so it prints only a placeholder range, such as "...[4-7]..." for start 4 and
            // count 3.
            builder.append('\"');
            builder.append(source, this.start, this.count);
            builder.append('\"');
        }

        @Override
        public String render(char[] source, ParseContext context) {
            return new String(source, this.start, this.count);
        }

        @Override
        public void appendTo(StringBuilder builder) {
            builder.append("\"...[");
            builder.append(this.start);
            builder.append('-');
            builder.append(this.start + this.count);
            builder.append("]...\"");
        }

        @Override
        public int length() {
            return this.count;
        }

        @Override
        public FormulaToken measure(char[] source, ParseContext context, ParseState2 state) {
            if (this.count == 0) {
                state.pos += 3;
                return this;
            }
            // Encodes the sliced characters according to context.unicodeMode and hands back the
            // resulting node, so it can replace this slice for the encode pass.
            BytesStringNode node = new BytesStringNode(this.count, context.unicodeMode ? ByteWriter.encodeChars(source, this.start, this.count) : TextDecoder.ansi().encodeChars(source, this.start, this.count));
            node.measure(source, context, state);
            return node;
        }

        @Override
        public FormulaToken encode(char[] out, ParseContext context, ParseState2 state) {
            if (this.count == 0) {
                byte[] buffer = state.buf;
                int pos = state.pos;
                state.pos = pos + 1;
                buffer[pos] = 23;
                ++state.pos;
                ++state.pos;
                return this;
            }
            // Reads the characters from out, the array passed to encode, since the slice stores
            // only offsets.
            BytesStringNode node = new BytesStringNode(this.count, context.unicodeMode ? ByteWriter.encodeChars(out, this.start, this.count) : TextDecoder.ansi().encodeChars(out, this.start, this.count));
            node.encode(out, context, state);
            return node;
        }

        @Override
        public String toString() {
            StringBuilder result = new StringBuilder();
            this.appendTo(result);
            return BuilderResults.asString(result);
        }
    }

    private static class LiteralString
    extends StringFactory {
        private final String literal;

        LiteralString(String literal) {
            this.literal = literal;
        }

        @Override
        public void appendTo(char[] source, ParseContext context, StringBuilder builder) {
            // Appends the literal without surrounding quotes, unlike EmptyString and SliceString.
            builder.append(this.literal);
        }

        @Override
        public String render(char[] source, ParseContext context) {
            return this.literal;
        }

        @Override
        public void appendTo(StringBuilder builder) {
            builder.append(this.literal);
        }

        @Override
        public int length() {
            return this.literal.length();
        }

        @Override
        public FormulaToken measure(char[] source, ParseContext context, ParseState2 state) {
            // Each call builds a fresh node, so measure and encode produce the same byte count
            // only when context.unicodeMode is the same in both passes.
            BytesStringNode node = new BytesStringNode(this.literal.length(), context.unicodeMode ? ByteWriter.toLatin1Bytes(this.literal) : TextDecoder.ansi().encode(this.literal));
            node.measure(source, context, state);
            return node;
        }

        @Override
        public FormulaToken encode(char[] out, ParseContext context, ParseState2 state) {
            BytesStringNode node = new BytesStringNode(this.literal.length(), context.unicodeMode ? ByteWriter.toLatin1Bytes(this.literal) : TextDecoder.ansi().encode(this.literal));
            node.encode(out, context, state);
            return node;
        }

        @Override
        public String toString() {
            return this.literal;
        }
    }

    private static class BytesStringNode
    extends StringFactory {
        /**
         * Character count, compared with bytes.length to choose the decoder and the unicode-mode
         * flag.
         */
        private int charCount;
        private byte[] bytes;

        BytesStringNode(int length, byte[] bytes) {
            this.charCount = length;
            this.bytes = bytes;
        }

        @Override
        public void appendTo(char[] source, ParseContext context, StringBuilder builder) {
            builder.append(this.toString());
        }

        @Override
        public String render(char[] source, ParseContext context) {
            // A byte count that differs from the character count selects the ANSI decoder; equal
            // counts are decoded as Latin-1.
            if (this.bytes.length != this.charCount) {
                return TextDecoder.ansi().decode(this.bytes);
            }
            return TextDecoder.latin1().decode(this.bytes);
        }

        @Override
        public void appendTo(StringBuilder builder) {
            builder.append(this.toString());
        }

        @Override
        public int length() {
            return this.charCount;
        }

        @Override
        public FormulaToken measure(char[] source, ParseContext context, ParseState2 state) {
            // Three header bytes plus the text bytes, so 3 encoded bytes reserve 6.
            state.pos += 3 + this.bytes.length;
            return this;
        }

        @Override
        public FormulaToken encode(char[] out, ParseContext context, ParseState2 state) {
            byte[] buffer = state.buf;
            int idx = state.pos++;
            buffer[idx] = 23;
            if (context.unicodeMode) {
                // one length byte, then a flag byte that marks two-byte characters
                idx = state.pos++;
                // The cast keeps only the low 8 bits of the character count.
                buffer[idx] = (byte)this.charCount;
                if (this.bytes.length != this.charCount) {
                    buffer[state.pos++] = 1;
                } else {
                    // Equal counts leave the flag byte unwritten. With 3 characters in 3 bytes,
                    // this path writes 23 and 3, skips the flag and copies 3 bytes: 6 in all, as
                    // measure reserved.
                    ++state.pos;
                }
            } else {
                // Outside unicode mode the header is a short written by ByteEncoder, and state.pos
                // advances by the count it returns.
                state.pos += ByteEncoder.writeShort(buffer, state.pos, (short)this.charCount);
            }
            System.arraycopy(this.bytes, 0, state.buf, state.pos, this.bytes.length);
            state.pos += this.bytes.length;
            return this;
        }

        @Override
        public String toString() {
            if (this.bytes.length != this.charCount) {
                return TextDecoder.ansi().decode(this.bytes);
            }
            return TextDecoder.latin1().decode(this.bytes);
        }
    }
}
