package app.layout;

/**
 * One field of a date/time number format (a year, month, day, hour ... part, an era year or an
 * elapsed-time count). CompositeToken keeps the fields of a pattern as its parts and asks each
 * for its text through formatValueWithSign; the field writes its value with formatValue,
 * preceded by its literal (the quoted text written before it) and followed by its suffix (plain
 * text after the last field).
 */
abstract class NumberFormat2 extends DatePatternParser {
    /** The format settings of the pattern the field belongs to (the same object as context). */
    protected final PatternConfig config;

    /** The pattern text the field was parsed from. */
    private final String pattern;

    /** The field's own token text as written in the pattern. */
    private final String token;

    /** Text written before the field's value; null when none. */
    private String literal;

    /** Text written after the field's value; null when none. */
    private String suffix;

    /**
     * A field of owner's pattern: it starts with owner's context and with every field bit owner
     * collected (the 12-hour clock bit 256, the digit count ...).
     */
    NumberFormat2(DatePatternParser owner, String pattern, String token) {
        super(owner);
        this.config = owner.getContext();
        this.pattern = pattern;
        this.token = token;
    }

    NumberFormat2(PatternConfig config, String pattern, String token) {
        super(config);
        this.config = config;
        this.pattern = pattern;
        this.token = token;
    }

    /** Writes the field's value for the date (and its serial number) to out. */
    protected abstract void formatValue(FormatContext2 context, CalendarDate date, double value,
            StringBuilder out);

    /**
     * The field's text: when the base result is a formatted value (status 7), its text is
     * replaced by literal + value + suffix.
     */
    @Override
    FormattedValue formatValueWithSign(FormatContext2 ctx, CalendarDate value, double d,
            boolean negative) {
        FormattedValue fv = super.formatValueWithSign(ctx, value, d, negative);
        if (fv.getStatus() != 7) {
            return fv;
        }
        StringBuilder sb = new StringBuilder();
        if (literal != null) {
            sb.append(literal);
        }
        formatValue(ctx, value, d, sb);
        if (suffix != null) {
            sb.append(suffix);
        }
        fv.setText(3, sb.toString());
        return fv;
    }

    /** Whether the field prints a plain count (an elapsed-time field); false unless it says so. */
    public boolean isNumeric() {
        return false;
    }

    /** Whether the field prints text rather than digits; false unless it says so. */
    public boolean isText() {
        return false;
    }

    String getPattern() {
        return this.pattern;
    }

    String getToken() {
        return this.token;
    }

    String getLiteral() {
        return this.literal;
    }

    void setLiteral(String literal) {
        this.literal = literal;
    }

    String getSuffix() {
        return this.suffix;
    }

    void setSuffix(String suffix) {
        this.suffix = suffix;
    }
}
