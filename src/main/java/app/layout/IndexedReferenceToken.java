package app.layout;

/**
 * A parsed operand written with brackets, first[second]third, before it is resolved: an R1C1
 * reference with a relative part (R[2]C3: "R", "2", "C3") or an external prefix ('C:\dir\'
 * [Book.xlsx] Sheet1). Any part may be missing; the brackets are part of the text. Its type code is
 * -3; resolving it reads the text as a cell reference and, when that fails, as a name.
 */
class IndexedReferenceToken implements FormulaToken {
    /** The value the reference parsers give for text that is not a cell reference. */
    private static final long NOT_A_REFERENCE = 13510798882111488L;

    private final FormulaToken first;
    private final FormulaToken second;
    private final FormulaToken third;

    /** The range node the token was moved under while a sheet prefix was re-associated. */
    private Bounds3 owner;

    IndexedReferenceToken(FormulaToken first, FormulaToken second, FormulaToken third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /** The part before '[', or null. */
    FormulaToken getFirstOperand() {
        return this.first;
    }

    /** The part between the brackets, or null. */
    FormulaToken getSecondOperand() {
        return this.second;
    }

    /** The part after ']', or null. */
    FormulaToken getThirdOperand() {
        return this.third;
    }

    void setOwner(Bounds3 owner) {
        this.owner = owner;
    }

    Bounds3 getOwner() {
        return this.owner;
    }

    @Override
    public byte getTypeCode() {
        return -3;
    }

    @Override
    public int getValueClass() {
        return 32;
    }

    @Override
    public boolean isReference() {
        return true;
    }

    /** The token's text: first[second]third with the missing parts left empty. */
    private String text(char[] formula, ParseContext context) {
        StringBuilder sb = new StringBuilder();
        this.appendTo(formula, context, sb);
        return sb.toString();
    }

    /**
     * The text read as a cell reference in the packed form of the reference parsers (R1C1 or A1
     * notation as context says); 13510798882111488L when it is not one.
     */
    long toLongRef(char[] formula, ParseContext context) {
        char[] chars = this.text(formula, context).toCharArray();
        if (chars.length == 0) {
            return NOT_A_REFERENCE;
        }
        if (context.r1c1) {
            return PtgRefCodec.parseRefSpec(context, chars, 0, chars.length);
        }
        return PtgRefCodec.parseNameSpec(chars, 0, chars.length, context.maxRow + 1, context.maxColumn + 1);
    }

    /**
     * The token resolved under a sheet prefix (ref; null for none): a cell reference when the text
     * reads as one, else a name with that text.
     */
    FormulaToken resolveRef(ResolvedReference ref, char[] formula, ParseContext context) {
        long spec = this.toLongRef(formula, context);
        // As for a plain text operand: in R1C1 any reference counts, in A1 only a whole cell one.
        boolean isReference = context.r1c1 ? spec != NOT_A_REFERENCE : (spec & 0x30000000000000L) == 0L;
        if (isReference) {
            return ref == null ? PtgRefCodec.newRefPtg(spec) : PtgRefCodec.newExternSheetRefPtg(ref, spec);
        }
        return PtgRefCodec.resolveNameOperand(ref, this.text(formula, context), context);
    }

    @Override
    public FormulaToken resolve(char[] formula, ParseContext context) {
        return this.resolveRef(null, formula, context);
    }

    @Override
    public FormulaToken measure(char[] formula, ParseContext context, ParseState2 state) {
        FormulaToken token = this.resolve(formula, context);
        return token == null ? null : token.measure(formula, context, state);
    }

    @Override
    public FormulaToken encode(char[] formula, ParseContext context, ParseState2 state) {
        FormulaToken token = this.resolve(formula, context);
        return token == null ? null : token.encode(formula, context, state);
    }

    @Override
    public Operand evaluate(char[] formula, ParseContext context) {
        FormulaToken token = this.resolve(formula, context);
        return token == null ? null : token.evaluate(formula, context);
    }

    @Override
    public void appendTo(char[] formula, ParseContext context, StringBuilder builder) {
        if (this.first != null) {
            this.first.appendTo(formula, context, builder);
        }
        builder.append('[');
        if (this.second != null) {
            this.second.appendTo(formula, context, builder);
        }
        builder.append(']');
        if (this.third != null) {
            this.third.appendTo(formula, context, builder);
        }
    }

    @Override
    public void appendTo(StringBuilder builder) {
        if (this.first != null) {
            this.first.appendTo(builder);
        }
        builder.append('[');
        if (this.second != null) {
            this.second.appendTo(builder);
        }
        builder.append(']');
        if (this.third != null) {
            this.third.appendTo(builder);
        }
    }
}
