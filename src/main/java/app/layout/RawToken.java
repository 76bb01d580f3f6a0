package app.layout;

/**
 * A token copied as it stands from another formula: its bytes in the token stream and, for the
 * tokens that have some, its bytes in the extra data after the tokens. The formula converter
 * (FormulaTokenHandler) keeps the tokens it need not change this way, so re-encoding writes them
 * back byte for byte. The bytes are copied, as the source buffer is reused for the next formula.
 */
final class RawToken implements FormulaToken {
    private final byte[] tokenBytes;
    private final byte[] extraBytes;

    private RawToken(byte[] tokenBytes, byte[] extraBytes) {
        this.tokenBytes = tokenBytes;
        this.extraBytes = extraBytes;
    }

    /** The token at data[offset .. offset + length) (id first), with no extra data. */
    static RawToken ofBytes(byte[] data, int offset, int length) {
        byte[] bytes = new byte[length];
        System.arraycopy(data, offset, bytes, 0, length);
        return new RawToken(bytes, new byte[0]);
    }

    /**
     * The token at data[offset .. offset + length) with its extra data at data[extraOffset ..
     * extraOffset + extraLength).
     */
    static RawToken ofBytesPair(byte[] data, int offset, int length, int extraOffset, int extraLength) {
        byte[] bytes = new byte[length];
        System.arraycopy(data, offset, bytes, 0, length);
        byte[] extra = new byte[extraLength];
        System.arraycopy(data, extraOffset, extra, 0, extraLength);
        return new RawToken(bytes, extra);
    }

    /** The token id as written (operand class bits included). */
    @Override
    public byte getTypeCode() {
        return this.tokenBytes[0];
    }

    /** The operand class bits of the token id (0x20 reference, 0x40 value, 0x60 array). */
    @Override
    public int getValueClass() {
        return this.tokenBytes[0] & 0x60;
    }

    @Override
    public FormulaToken measure(char[] formula, ParseContext context, ParseState2 state) {
        state.pos += this.tokenBytes.length;
        state.extraPos += this.extraBytes.length;
        return this;
    }

    @Override
    public FormulaToken encode(char[] formula, ParseContext context, ParseState2 state) {
        System.arraycopy(this.tokenBytes, 0, state.buf, state.pos, this.tokenBytes.length);
        state.pos += this.tokenBytes.length;
        System.arraycopy(this.extraBytes, 0, state.buf, state.extraPos, this.extraBytes.length);
        state.extraPos += this.extraBytes.length;
        return this;
    }

    /** The token has no text of its own here: it is written as its id in hex, as in messages. */
    @Override
    public void appendTo(char[] formula, ParseContext context, StringBuilder builder) {
        appendTo(builder);
    }

    @Override
    public void appendTo(StringBuilder builder) {
        builder.append("ptg[").append(app.core.TextUtil.toHexByte(this.tokenBytes[0])).append(']');
    }

    /** A token kept as bytes is not decoded, so it has no value of its own here: #REF!. */
    public Operand evaluate(char[] formula, ParseContext context) {
        return ErrorValue.REF;
    }
}
