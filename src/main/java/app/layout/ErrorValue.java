/*
 * Represents the seven spreadsheet error constants as shared singletons that act both as parsed
 * formula tokens and as evaluated operands. Static lookups turn an index, a one-byte code, a
 * string or a char slice into the matching singleton, and textForCode maps a code to its display
 * text. As a token, an error encodes to two bytes, a type byte and then its code, and measure
 * reserves the same two bytes. As an operand it is constant and terminal and is equal only to
 * itself.
 */
package app.layout;

import app.text.codec.ByteEncoder;

/**
 * Each nested subclass is private and is instantiated once in the fields below; isEqualTo relies
 * on these singletons by comparing identity.
 */
abstract class ErrorValue extends BaseNode2 implements FormulaToken {

    /**
     * The aliases further down reuse these instances, so several names refer to one object and a
     * check such as INVALID_ARGUMENT == VALUE holds.
     */
    static final ErrorValue DIV_ZERO = new DivZeroError();
    static final ErrorValue NULL = new NullError();
    static final ErrorValue NAME = new NameError();
    static final ErrorValue REF = new RefError();
    static final ErrorValue VALUE = new ValueError();
    static final ErrorValue NUM = new NumError();
    static final ErrorValue NA = new NaError();

    /** A value of the wrong kind or outside what the function accepts (ROMAN(4000)): #VALUE!. */
    static final ErrorValue INVALID_VALUE = VALUE;
    /** An argument of the wrong shape (a multi-row argument where one row is taken): #VALUE!. */
    static final ErrorValue INVALID_ARGUMENT = VALUE;
    /** No value to give (a lookup that finds nothing): #N/A. */
    static final ErrorValue NOT_AVAILABLE = NA;
    /** An element past the end of an array that is expanded to a larger size: #N/A, as Excel. */
    static final ErrorValue OUT_OF_RANGE = NA;
    /** A function the engine does not know or cannot evaluate: #NAME?, as an unknown name. */
    static final ErrorValue UNSUPPORTED = NAME;
    /** An evaluation given up because the document's cancellation token asked to stop: no value, #N/A. */
    static final ErrorValue CANCELLED = NA;

    /**
     * Inverse of getIndex: 0 to 6 map in the order DIV_ZERO, NA, NAME, NULL, NUM, REF, VALUE, so 1
     * gives NA. Any other index returns null, and callers must check for it.
     */
    static ErrorValue fromIndex(int index) {
        switch (index) {
            case 0:
                return DIV_ZERO;
            case 1:
                return NA;
            case 2:
                return NAME;
            case 3:
                return NULL;
            case 4:
                return NUM;
            case 5:
                return REF;
            case 6:
                return VALUE;
            default:
                return null;
        }
    }

    /**
     * Inverse of getCode; for example, 0x2A gives NA and 0x00 gives NULL. An unknown code returns
     * null rather than throwing.
     */
    static ErrorValue fromCode(byte code) {
        switch (code) {
            case 0x00:
                return NULL;
            case 0x07:
                return DIV_ZERO;
            case 0x0F:
                return VALUE;
            case 0x17:
                return REF;
            case 0x1D:
                return NAME;
            case 0x24:
                return NUM;
            case 0x2A:
                return NA;
        }
        return null;
    }

    /**
     * Switches on length first, so each branch tests only the spellings of that length. '#' and
     * the punctuation must match exactly, while letters are compared case-insensitively by OR-ing
     * with 0x20, which turns an ASCII capital into its lower-case form. For example, "#n/A" gives
     * NA, but "#N/A " has length 5 and gives null. text must not be null, since its length is read
     * first.
     */
    static ErrorValue fromString(String text) {
        int n = text.length();
        switch (n) {
            case 4: {
                if (text.charAt(0) == '#'
                        && text.charAt(2) == '/'
                        && (text.charAt(1) | 0x20) == 'n'
                        && (text.charAt(3) | 0x20) == 'a') {
                    return NA;
                }
                break;
            }
            case 5: {
                if (text.charAt(0) == '#' && text.charAt(4) == '!') {
                    // At length 5 the second character decides between #NUM! and #REF!.
                    if ((text.charAt(1) | 0x20) == 'n') {
                        if ((text.charAt(2) | 0x20) == 'u' && (text.charAt(3) | 0x20) == 'm') {
                            return NUM;
                        }
                    } else if ((text.charAt(1) | 0x20) == 'r'
                            && (text.charAt(2) | 0x20) == 'e'
                            && (text.charAt(3) | 0x20) == 'f') {
                        return REF;
                    }
                }
                break;
            }
            case 6: {
                if (text.charAt(0) == '#') {
                    // At length 6 the last character separates #NAME? from #NULL!.
                    if (text.charAt(5) == '?') {
                        if ((text.charAt(1) | 0x20) == 'n'
                                && (text.charAt(2) | 0x20) == 'a'
                                && (text.charAt(3) | 0x20) == 'm'
                                && (text.charAt(4) | 0x20) == 'e') {
                            return NAME;
                        }
                    } else if (text.charAt(5) == '!'
                            && (text.charAt(1) | 0x20) == 'n'
                            && (text.charAt(2) | 0x20) == 'u'
                            && (text.charAt(3) | 0x20) == 'l'
                            && (text.charAt(4) | 0x20) == 'l') {
                        return NULL;
                    }
                }
                break;
            }
            case 7: {
                if (text.charAt(0) == '#' && text.charAt(6) == '!') {
                    // At length 7 the sixth character is '0' only for #DIV/0!, which splits it
                    // from #VALUE!.
                    if (text.charAt(5) == '0') {
                        if (text.charAt(4) == '/'
                                && (text.charAt(1) | 0x20) == 'd'
                                && (text.charAt(2) | 0x20) == 'i'
                                && (text.charAt(3) | 0x20) == 'v') {
                            return DIV_ZERO;
                        }
                    } else if ((text.charAt(1) | 0x20) == 'v'
                            && (text.charAt(2) | 0x20) == 'a'
                            && (text.charAt(3) | 0x20) == 'l'
                            && (text.charAt(4) | 0x20) == 'u'
                            && (text.charAt(5) | 0x20) == 'e') {
                        return VALUE;
                    }
                }
                break;
            }
        }
        return null;
    }

    /**
     * Applies the same matching as fromString to chars[offset] through chars[offset + len - 1], so
     * a parser can test a slice without building a String. For a length of 4 to 7, a slice that
     * runs past the end of the array can throw ArrayIndexOutOfBoundsException.
     */
    static ErrorValue fromChars(char[] chars, int offset, int len) {
        switch (len) {
            case 4: {
                if (chars[offset + 0] == '#'
                        && chars[offset + 2] == '/'
                        && (chars[offset + 1] | 0x20) == 'n'
                        && (chars[offset + 3] | 0x20) == 'a') {
                    return NA;
                }
                break;
            }
            case 5: {
                if (chars[offset + 0] == '#' && chars[offset + 4] == '!') {
                    if ((chars[offset + 1] | 0x20) == 'n') {
                        if ((chars[offset + 2] | 0x20) == 'u' && (chars[offset + 3] | 0x20) == 'm') {
                            return NUM;
                        }
                    } else if ((chars[offset + 1] | 0x20) == 'r'
                            && (chars[offset + 2] | 0x20) == 'e'
                            && (chars[offset + 3] | 0x20) == 'f') {
                        return REF;
                    }
                }
                break;
            }
            case 6: {
                if (chars[offset + 0] == '#') {
                    if (chars[offset + 5] == '?') {
                        if ((chars[offset + 1] | 0x20) == 'n'
                                && (chars[offset + 2] | 0x20) == 'a'
                                && (chars[offset + 3] | 0x20) == 'm'
                                && (chars[offset + 4] | 0x20) == 'e') {
                            return NAME;
                        }
                    } else if (chars[offset + 5] == '!'
                            && (chars[offset + 1] | 0x20) == 'n'
                            && (chars[offset + 2] | 0x20) == 'u'
                            && (chars[offset + 3] | 0x20) == 'l'
                            && (chars[offset + 4] | 0x20) == 'l') {
                        return NULL;
                    }
                }
                break;
            }
            case 7: {
                if (chars[offset + 0] == '#' && chars[offset + 6] == '!') {
                    if (chars[offset + 5] == '0') {
                        if (chars[offset + 4] == '/'
                                && (chars[offset + 1] | 0x20) == 'd'
                                && (chars[offset + 2] | 0x20) == 'i'
                                && (chars[offset + 3] | 0x20) == 'v') {
                            return DIV_ZERO;
                        }
                    } else if ((chars[offset + 1] | 0x20) == 'v'
                            && (chars[offset + 2] | 0x20) == 'a'
                            && (chars[offset + 3] | 0x20) == 'l'
                            && (chars[offset + 4] | 0x20) == 'u'
                            && (chars[offset + 5] | 0x20) == 'e') {
                        return VALUE;
                    }
                }
                break;
            }
        }
        return null;
    }

    /**
     * Gives the same text as getText on fromCode(code) without looking up the singleton; an
     * unknown code returns null.
     */
    static String textForCode(byte code) {
        switch (code) {
            case 0x00:
                return "#NULL!";
            case 0x07:
                return "#DIV/0!";
            case 0x0F:
                return "#VALUE!";
            case 0x17:
                return "#REF!";
            case 0x1D:
                return "#NAME?";
            case 0x24:
                return "#NUM!";
            case 0x2A:
                return "#N/A";
        }
        return null;
    }

    @Override
    public void appendTo(char[] working, ParseContext ctx, StringBuilder sb) {
        // The formula text is the error's own text; the working buffer and the context are not
        // consulted.
        sb.append(getText());
    }

    @Override
    public BooleanValue resolve(EvalContext ctx) {
        // No boolean form exists for an error, so callers get null here.
        return null;
    }

    @Override
    public Object getValue() {
        // The raw value is the boxed one-byte code, not the text; valueAt gives the text instead.
        return ByteEncoder.boxByte(getCode());
    }

    @Override
    public FormulaToken resolve(char[] chars, ParseContext ctx) {
        // The token is already fully parsed, so resolving it yields the same singleton.
        return this;
    }

    /**
     * An error is a constant: as an operand, resolving it ends with itself, and as a token it is a
     * leaf. (Operand and FormulaToken both declare this default; the error value is both.)
     */
    @Override
    public boolean isTerminal() {
        return true;
    }

    /** An error value is a constant literal (Operand's reading; the token default says false). */
    @Override
    public boolean isLiteral() {
        return true;
    }

    @Override
    public boolean isFunction() {
        return false;
    }

    @Override
    public Operand evaluate(char[] chars, ParseContext ctx) {
        return this;
    }

    @Override
    public String formatValue(FormulaPrinter printer) {
        // With a printer, the printer is told the text is an error before the text is returned;
        // without one, only the text comes back. appendTo(StringBuilder, FormulaPrinter) follows
        // the same rule.
        if (printer != null) {
            String text = getText();
            printer.markError(text);
            return text;
        }
        return getText();
    }

    @Override
    public boolean isEqualTo(Operand other) {
        // Identity is enough because each error kind exists as one shared instance.
        return other == this;
    }

    /**
     * All errors compare equal to each other. Against other types the result is 4 minus the
     * other's value type. For example, a number of type 1 gives 3, so errors sort after it. A
     * non-Operand argument throws ClassCastException.
     */
    @Override
    public int compareTo(Object other) {
        if (other == this) return 0;
        Operand i = (Operand) other;
        if (i.isError()) return 0;
        return 4 - i.getValueType();
    }

    @Override
    public String toString() {
        return getText();
    }

    public abstract String getText();

    public abstract byte getCode();

    public abstract int getIndex();

    @Override
    public FormulaToken measure(char[] chars, ParseContext ctx, ParseState2 cur) {
        // Reserves exactly the two bytes that encode writes; the two methods must change together,
        // or later tokens land at the wrong offsets.
        cur.pos += 2;
        return this;
    }

    /**
     * Writes the getTypeCode() value and then the code, and advances pos by 2. The caller must leave
     * room for both bytes in buffer.
     */
    @Override
    public FormulaToken encode(char[] chars, ParseContext ctx, ParseState2 cur) {
        byte[] data = cur.buf;
        // This literal must stay equal to what getTypeCode returns.
        data[cur.pos++] = 28;
        data[cur.pos++] = getCode();
        return this;
    }

    @Override
    public byte getTypeCode() {
        return 28;
    }

    @Override
    public int getValueType() {
        return 4;
    }

    @Override
    public int getValueClass() {
        // Value class shared by the errors; RefError overrides it with 32.
        return 64;
    }

    @Override
    public boolean isError() {
        return true;
    }

    /**
     * An error stops the evaluation that meets it: the evaluator's idiom 'if (x.isModified()) return x;' (aggregations,
     * toNumber's "an error stays the error", comparisons) hands the error on as the result. Only errors answer true.
     */
    @Override
    public boolean isModified() {
        return true;
    }

    @Override
    public boolean isOperator() {
        return false;
    }

    @Override
    public boolean addChild(FormulaToken child, ParseContext ctx) {
        // Errors are leaves, so any child is reported through the context and refused.
        ctx.reportError("ERROR operand should not have child.");
        return false;
    }

    @Override
    public boolean isConstant() {
        return true;
    }

    /**
     * An error constant is never an empty value (both the operand and the token contract ask).
     */
    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public boolean isVolatile() {
        return false;
    }

    @Override
    public NumberValue2 getCoefficient(EvalContext ctx, int n) {
        // An error has no coefficient, so null is returned.
        return null;
    }

    @Override
    public void appendTo(StringBuilder sb, FormulaPrinter printer) {
        if (printer != null) {
            String text = getText();
            printer.markError(text);
            sb.append(text);
        } else {
            sb.append(getText());
        }
    }

    @Override
    public void appendTo(StringBuilder sb) {
        sb.append(getText());
    }

    public abstract NumberValue2 toNumberValue();

    /**
     * Nothing is visited, since an error takes no child tokens.
     */
    @Override
    public void visit(ItemTransform visitor) {

    }

    @Override
    public Object valueAt(EvalContext ctx) {
        // The evaluated value is the display text, unlike getValue, which gives the code.
        return getText();
    }

    /**
     * Each nested class fixes one error's text, code, index, number and empty-cell counterpart,
     * and the code and index must match the cases in fromCode, textForCode and fromIndex. #VALUE!
     * has code 0x0F, index 6 and number 3, and is also reached through INVALID_VALUE and
     * INVALID_ARGUMENT.
     */
    private static class ValueError extends ErrorValue {
        @Override
        public String getText() {
            return "#VALUE!";
        }

        @Override
        public byte getCode() {
            return 0x0F;
        }

        @Override
        public int getIndex() {
            return 6;
        }

        @Override
        public NumberValue2 toNumberValue() {
            return new NumberValue2(3.0);
        }

        @Override
        public EmptyValue getCell(EvalContext ctx) {
            return EmptyValue.VALUE_ERROR;
        }
    }

    /**
     * #REF! has code 0x17, index 5 and number 4, and it is the only subclass that changes
     * getValueClass.
     */
    private static class RefError extends ErrorValue {
        @Override
        public String getText() {
            return "#REF!";
        }

        @Override
        public byte getCode() {
            return 0x17;
        }

        @Override
        public int getIndex() {
            return 5;
        }

        @Override
        public NumberValue2 toNumberValue() {
            return new NumberValue2(4.0);
        }

        @Override
        public int getValueClass() {
            // Returns 32 instead of the base 64, so a #REF! differs from the other errors by value
            // class.
            return 32;
        }

        @Override
        public EmptyValue getCell(EvalContext ctx) {
            return EmptyValue.REF_ERROR;
        }
    }

    /**
     * #NUM! has code 0x24, index 4 and number 6.
     */
    private static class NumError extends ErrorValue {
        @Override
        public String getText() {
            return "#NUM!";
        }

        @Override
        public byte getCode() {
            return 0x24;
        }

        @Override
        public int getIndex() {
            return 4;
        }

        @Override
        public NumberValue2 toNumberValue() {
            return new NumberValue2(6.0);
        }

        @Override
        public EmptyValue getCell(EvalContext ctx) {
            return EmptyValue.NUM_ERROR;
        }
    }

    /**
     * #NULL! has code 0x00 and index 3; its number is the shared NumberValue2.ONE rather than a
     * new instance.
     */
    private static class NullError extends ErrorValue {
        @Override
        public String getText() {
            return "#NULL!";
        }

        @Override
        public byte getCode() {
            return 0x00;
        }

        @Override
        public int getIndex() {
            return 3;
        }

        @Override
        public NumberValue2 toNumberValue() {
            return NumberValue2.ONE;
        }

        @Override
        public EmptyValue getCell(EvalContext ctx) {
            return EmptyValue.NULL_ERROR;
        }
    }

    /**
     * #NAME? has code 0x1D, index 2 and number 5, and is also reached through UNSUPPORTED.
     */
    private static class NameError extends ErrorValue {
        @Override
        public String getText() {
            return "#NAME?";
        }

        @Override
        public byte getCode() {
            return 0x1D;
        }

        @Override
        public int getIndex() {
            return 2;
        }

        @Override
        public NumberValue2 toNumberValue() {
            return new NumberValue2(5.0);
        }

        @Override
        public EmptyValue getCell(EvalContext ctx) {
            return EmptyValue.NAME_ERROR;
        }
    }

    /**
     * #N/A has code 0x2A, index 1 and number 7, and is also reached through NOT_AVAILABLE,
     * OUT_OF_RANGE and CANCELLED.
     */
    private static class NaError extends ErrorValue {
        @Override
        public String getText() {
            return "#N/A";
        }

        @Override
        public byte getCode() {
            return 0x2A;
        }

        @Override
        public int getIndex() {
            return 1;
        }

        @Override
        public NumberValue2 toNumberValue() {
            return new NumberValue2(7.0);
        }

        @Override
        public EmptyValue getCell(EvalContext ctx) {
            return EmptyValue.NA_ERROR;
        }
    }

    /**
     * #DIV/0! has code 0x07, index 0 and number 2.
     */
    private static class DivZeroError extends ErrorValue {
        @Override
        public String getText() {
            return "#DIV/0!";
        }

        @Override
        public byte getCode() {
            return 0x07;
        }

        @Override
        public int getIndex() {
            return 0;
        }

        @Override
        public NumberValue2 toNumberValue() {
            return new NumberValue2(2.0);
        }

        @Override
        public EmptyValue getCell(EvalContext ctx) {
            return EmptyValue.DIV_ZERO_ERROR;
        }
    }
}
