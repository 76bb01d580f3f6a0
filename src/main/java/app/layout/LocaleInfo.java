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
        this.pattern = this.toDateLetters(text);
        this.flags |= flags;
    }

    /** The section of config for the pattern text, with no field bits of its own (FormattedNumberPart's day names). */
    LocaleInfo(PatternConfig config, String text) {
        this(config, text, 0);
    }

    /**
     * The section's text in the date formatter's letters: the date letters as normalizePattern
     * decides them (an m run is a month, M, unless it follows an hour or comes before seconds; it
     * also collects the field bits) and the format code's literals quoted the formatter's way
     * (quoteLiterals). The number-format scanner hands the text on as it was written.
     */
    private String toDateLetters(String text) {
        if (text == null) {
            return null;
        }
        char[] chars = text.toCharArray();
        StringBuilder sb = new StringBuilder(chars.length);
        String letters = !this.normalizePattern(chars, 0, chars.length, sb) ? text
                : sb.length() > 0 ? sb.toString() : new String(chars);
        return quoteLiterals(letters);
    }

    /** The letters the date formatter (java.text.SimpleDateFormat) reads as fields. */
    private static final String JAVA_LETTERS = "GyYMLwWDdFEuaHkKhmsSzZX";

    /**
     * The format code's literals in the date formatter's quoting: "text" and \x become 'text' and
     * 'x' (a ' inside doubled); a ' of the code itself is written as ''. Other characters stay.
     */
    private static String quoteLiterals(String text) {
        StringBuilder out = new StringBuilder(text.length() + 4);
        int closed = -1;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (text.regionMatches(true, i, "AM/PM", 0, 5)) {
                out.append('a');
                i += 4;
            } else if (text.regionMatches(true, i, "A/P", 0, 3)) {
                out.append('a');
                i += 2;
            } else if ((c == 'd' || c == 'a') && text.startsWith(c == 'd' ? "ddd" : "aaa", i)) {
                int run = i;
                while (run < text.length() && text.charAt(run) == c) {
                    run++;
                }
                out.append(run - i == 3 ? "EEE" : "EEEE");
                i = run - 1;
            } else if ((c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z') && JAVA_LETTERS.indexOf(c) < 0) {
                openQuote(out, closed);
                out.append(c).append('\'');
                closed = out.length();
            } else if (c == '"') {
                openQuote(out, closed);
                while (++i < text.length() && text.charAt(i) != '"') {
                    char q = text.charAt(i);
                    out.append(q == '\'' ? "''" : String.valueOf(q));
                }
                out.append('\'');
                closed = out.length();
            } else if (c == '\\' && i + 1 < text.length()) {
                char q = text.charAt(++i);
                openQuote(out, closed);
                out.append(q == '\'' ? "''" : String.valueOf(q)).append('\'');
                closed = out.length();
            } else if (c == '\'') {
                out.append("''");
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    /** Opens a quoted piece, or reopens the one that closed at closedAt (a '' there reads as a quote). */
    private static void openQuote(StringBuilder out, int closedAt) {
        if (out.length() == closedAt) {
            out.setLength(closedAt - 1);
        } else {
            out.append('\'');
        }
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
     * The section with the tags of its bracketed codes (color, condition, locale) applied: the
     * section itself, whose config carries the tags (the base applies its color when it formats).
     * A number-format field around it would append the value as a General number after the date.
     */
    BasePatternParser toLocalized() {
        return this;
    }

    /** The date written with the section's pattern; the base applies the error fill to negatives. */
    @Override
    FormattedValue formatValueWithSign(FormatContext2 ctx, CalendarDate value, double d, boolean rtl) {
        FormattedValue fv = super.formatValueWithSign(ctx, value, d, rtl);
        if (fv.getStatus() != 7 || fv.isError()) {
            return fv;
        }
        if (value.getYear() == 1899 && value.getMonth() == 12 && value.getDay() == 31) {
            // Serial 0 is day 0 of January 1900 in the spreadsheet's calendar ("1/0/1900"), as
            // PatternToken writes it: the date fields show 1900-01 with the day of month 0.
            CalendarDate first = new CalendarDate(1900, 1, 1, value.getHour(), value.getMinute(), value.getSecond());
            fv.setText(3, this.formatDate(zeroDays(this.pattern), first));
            return fv;
        }
        fv.setText(3, this.formatDate(this.pattern, value));
        return fv;
    }

    /** pattern with its day-of-month fields (d, dd outside quotes) written as the literal 0 / 00. */
    private static String zeroDays(String pattern) {
        StringBuilder out = new StringBuilder(pattern.length() + 4);
        boolean quoted = false;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c == '\'') {
                quoted = !quoted;
                out.append(c);
            } else if (c == 'd' && !quoted) {
                int run = i;
                while (run < pattern.length() && pattern.charAt(run) == 'd') {
                    run++;
                }
                out.append(run - i == 1 ? "'0'" : "'00'");
                i = run - 1;
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }
}
