package app.layout;

import app.text.codec.DateTimeUtils;

/**
 * A date/time section (or the plain text of one) that is written with the date formatter of the
 * platform: its pattern, in the .NET-style letters the number-format parsers leave behind (yyyy,
 * MM month, dd, HH 24-hour / hh 12-hour, mm minutes, ss, tt), is handed to DateTimeUtils.format for
 * the date of the value. Literal text between the fields of a split pattern (createLiteral) is
 * kept as it is by quoting it.
 */
class LocaleInfo extends DatePatternParser {
    /** The pattern the section formats dates with. */
    private final String pattern;

    /**
     * The section of config for the pattern text; flags are the field bits the parser collected
     * (256: the 12-hour clock ...).
     */
    LocaleInfo(PatternConfig config, String text, int flags) {
        super(config);
        this.pattern = text;
        this.flags |= flags;
    }

    /** A section of the same pattern as owner (its context and every field bit it collected). */
    private LocaleInfo(LocaleInfo owner, String text) {
        super(owner);
        this.pattern = text;
    }

    /** The pattern the section formats with. */
    String getPattern() {
        return this.pattern;
    }

    /**
     * A further piece of the same pattern (CompositeToken builds the first one and derives the
     * others): this section's context and bits, plus flags.
     */
    LocaleInfo derive(String text, int flags) {
        LocaleInfo info = new LocaleInfo(this, text);
        info.flags |= flags;
        return info;
    }

    /**
     * A section that writes text as it is: the text is quoted (a quote doubled), so no letter of it
     * is read as a field.
     */
    LocaleInfo createLiteral(String text) {
        StringBuilder sb = new StringBuilder(text.length() + 2);
        sb.append('\'');
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\'') {
                sb.append('\'');
            }
            sb.append(c);
        }
        sb.append('\'');
        return new LocaleInfo(this, sb.toString());
    }

    /** date written with pattern (the same letters as the section's own pattern). */
    String formatDate(String pattern, CalendarDate date) {
        return DateTimeUtils.format(date, pattern);
    }

    /**
     * The section split into its fields (PatternToken) and literal pieces, for a context that lays
     * the parts out one by one (a wrapped section); the section itself when the pattern has no
     * field to split at.
     */
    TokenPart toCompact() {
        DatePatternParser parts = this.parsePattern(this.pattern.toCharArray(), this);
        return parts != null ? parts : this;
    }

    /**
     * The section with the tags of its bracketed codes (color, condition, locale) applied: a
     * number-format field around it, as an empty tagged section becomes one.
     */
    BasePatternParser toLocalized() {
        return new NumberFormatField(this.context, this, null);
    }

    /** The date written with the section's pattern; the base applies the error fill to negatives. */
    @Override
    FormattedValue formatValueWithSign(FormatContext2 ctx, CalendarDate value, double d, boolean rtl) {
        FormattedValue fv = super.formatValueWithSign(ctx, value, d, rtl);
        if (fv.getStatus() != 7 || fv.isError()) {
            return fv;
        }
        fv.setText(3, this.formatDate(this.pattern, value));
        return fv;
    }
}
