package app.layout;

/**
 * A function argument that was left out ("=IF(A1,,2)"): token id 0x16, no bytes of its own, no
 * text, and the missing-argument value when evaluated. The converters and parsers push the one
 * instance wherever an operand is expected but none was written.
 */
final class NullValue implements FormulaToken {
    static final NullValue INSTANCE = new NullValue();

    private NullValue() {
    }

    @Override
    public byte getTypeCode() {
        return 22;
    }

    @Override
    public FormulaToken measure(char[] formula, ParseContext context, ParseState2 state) {
        state.pos += 1;
        return this;
    }

    @Override
    public FormulaToken encode(char[] formula, ParseContext context, ParseState2 state) {
        state.buf[state.pos++] = 22;
        return this;
    }

    /** A left-out argument has no text: the separators around it are all that is written. */
    @Override
    public void appendTo(char[] formula, ParseContext context, StringBuilder builder) {
    }

    @Override
    public void appendTo(StringBuilder builder) {
        builder.append(this);
    }

    @Override
    public boolean isConstant() {
        return true;
    }

    /** The value of a left-out argument, which the functions recognise by identity. */
    public Operand evaluate(char[] formula, ParseContext context) {
        return EmptyValue.MISSING;
    }

    @Override
    public String toString() {
        return "";
    }
}
