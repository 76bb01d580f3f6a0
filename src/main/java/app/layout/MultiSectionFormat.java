package app.layout;

/**
 * A format of several ';'-separated sections: each number section has the condition it applies
 * under (SectionCondition: 1 '=', 2 '>', 3 '>=', 4 '<', 5 '<=', 8 '<>', 6 any value), tried in
 * order; the text section writes text. A number is written by the first section whose condition
 * holds; the negative section of the plain sign split (condition '<' 0 or '<=' 0) writes the
 * value without its sign, as that section carries its own. With no section for the value the
 * cell is filled with the error fill.
 */
class MultiSectionFormat extends BasePatternParser {
    private final TokenPart[] sections;
    private final SectionCondition[] conditions;
    /** The section for text values, or null. */
    private final TokenPart textSection;

    MultiSectionFormat(PatternConfig config, TokenPart[] sections, SectionCondition[] conditions, TokenPart textSection) {
        super(config);
        this.sections = sections;
        this.conditions = conditions;
        this.textSection = textSection;
    }

    /** The type of the first section (a number, date or text format). */
    @Override
    public int getType() {
        return this.sections.length > 0 ? this.sections[0].getType() : 1;
    }

    private static boolean holds(SectionCondition c, double v) {
        if (c == null) {
            return true;
        }
        switch (c.operator) {
            case 1:
                return v == c.value;
            case 2:
                return v > c.value;
            case 3:
                return v >= c.value;
            case 4:
                return v < c.value;
            case 5:
                return v <= c.value;
            case 8:
                return v != c.value;
            default:
                return true;
        }
    }

    @Override
    public FormattedValue evaluate(FormatContext2 ctx, int typeCode, Object value) {
        if ((typeCode == 9 || typeCode == 14) && value instanceof Number) {
            double v = ((Number) value).doubleValue();
            for (int i = 0; i < this.sections.length; i++) {
                SectionCondition c = i < this.conditions.length ? this.conditions[i] : null;
                if (this.sections[i] != null && holds(c, v)) {
                    boolean dropSign = c != null && (c.operator == 4 || c.operator == 5) && c.value == 0.0;
                    return this.sections[i].evaluate(ctx, 14, dropSign ? Math.abs(v) : v);
                }
            }
            // The one section without a condition beside conditioned ones is kept as textSection
            // (PatternParser); when it is a number or date section it is the "otherwise" section of
            // the conditions ("[>100][Red]0;[Blue]0": -5 is written by the second section); so is a
            // literal section without '@' ("[>=100]\"big\";\"small\"").
            if (this.textSection != null && (this.textSection.getType() != 1
                    || this.textSection instanceof FormatSection && ((FormatSection) this.textSection).isSingleSegment())) {
                return this.textSection.evaluate(ctx, 14, v);
            }
            FormattedValue fv = super.evaluate(ctx, typeCode, value);
            fv.setErrorFill(ctx.getErrorFill());
            return fv;
        }
        if (typeCode == 18 && this.textSection != null) {
            return this.textSection.evaluate(ctx, typeCode, value);
        }
        if (this.sections.length > 0 && this.sections[0] != null && typeCode != 18) {
            return this.sections[0].evaluate(ctx, typeCode, value);
        }
        return super.evaluate(ctx, typeCode, value);
    }
}
