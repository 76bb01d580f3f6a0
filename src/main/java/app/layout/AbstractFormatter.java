package app.layout;

/**
 * The base of the number sections of a format (DecimalFormatter, the digit-slot formatters,
 * FractionFormat, the exponent formats): a number field (type 0) that writes a number value in its
 * pattern. Its one writing step is met under three spellings -- writeFormatted, formatValue and
 * layoutInto -- which forward to each other: a section overrides one of them (overriding none
 * would make them forward without end). Its settings are the section's PatternConfig (settings and
 * patternConfig are the same object) and its pattern analysis (builder).
 */
abstract class AbstractFormatter extends BasePatternParser {
    /** The section's settings (colour, condition, locale source, DBNum level). */
    protected final PatternConfig settings;
    /** The same settings (FractionFormat's spelling). */
    protected final PatternConfig patternConfig;
    /** The analysis of the section's digit pattern. */
    protected final ColorValueParser builder;

    /** A section of pattern analysis builder (its settings are the analysis's). */
    AbstractFormatter(ColorValueParser builder) {
        super(builder.getConfig());
        this.settings = builder.getConfig();
        this.patternConfig = this.settings;
        this.builder = builder;
    }

    /** A section of settings over the pattern the settings hold. */
    AbstractFormatter(PatternConfig settings) {
        this(new ColorValueParser(settings, settings.getPattern()));
    }

    @Override
    public int getType() {
        return 0;
    }

    /** The analysis of the section's digit pattern (its integer digits, decimals, grouping). */
    ColorValueParser getLayout() {
        return this.builder;
    }

    /** The kind of number format: its type unless a section says otherwise (a fraction is 4). */
    public int getTypeId() {
        return this.getType();
    }

    /**
     * A number (type code 9 an Integer, 14 a Double) is written by the section's writing step, a
     * logical value (3) as TRUE or FALSE; other values as the base writes them.
     */
    @Override
    public FormattedValue evaluate(FormatContext2 ctx, int typeCode, Object value) {
        if ((typeCode == 9 || typeCode == 14) && value instanceof Number) {
            FormattedValue fv = super.evaluate(ctx, typeCode, value);
            if (fv.getStatus() != FormattedValue.PENDING) {
                return fv;
            }
            this.writeFormatted(ctx, ((Number) value).doubleValue(), fv);
            return fv;
        }
        if (typeCode == 3 && value instanceof Boolean) {
            // A logical value shows as TRUE or FALSE whatever the number pattern.
            FormattedValue fv = super.evaluate(ctx, typeCode, value);
            if (fv.getStatus() == FormattedValue.PENDING) {
                this.writeBool(ctx, ((Boolean) value).booleanValue(), fv);
            }
            return fv;
        }
        return super.evaluate(ctx, typeCode, value);
    }

    /** Writes value in the section's pattern into fv (see the class comment). */
    void writeFormatted(FormatContext2 ctx, double value, FormattedValue fv) {
        this.formatValue(ctx, value, fv);
    }

    void formatValue(FormatContext2 ctx, double value, FormattedValue fv) {
        this.layoutInto(ctx, value, fv);
    }

    void layoutInto(FormatContext2 ctx, double value, FormattedValue fv) {
        this.writeFormatted(ctx, value, fv);
    }

    /** value rounded as the section shows it: roundToPrecision. */
    public double roundValue(double value) {
        return this.roundToPrecision(value);
    }

    /** value rounded to the pattern's decimal places. */
    protected double roundToPrecision(double value) {
        return value == 0.0 ? 0.0 : PowerMath.round(value, this.builder.getPrecision());
    }

    /**
     * Rewrites chars[start, end) into out as a java.text.DecimalFormat pattern: the digit
     * characters are kept, quoted text and escaped or other literal characters become quoted
     * literals, a '_x' space becomes a quoted space and a '*x' fill is left out (the renderer fills).
     * Returns whether anything was rewritten (out then holds the whole pattern).
     */
    protected boolean convertPattern(char[] chars, int start, int end, StringBuilder out) {
        boolean changed = false;
        int literalStart = start;
        int pos = start;
        while (pos < end) {
            char c = chars[pos];
            if (isPatternChar(c)) {
                pos++;
                continue;
            }
            if (c == '_' || c == '*') {
                if (literalStart < pos) {
                    out.append(chars, literalStart, pos - literalStart);
                }
                if (c == '_') {
                    app.text.codec.DateTimeUtils.appendQuotedChar(out, ' ');
                }
                pos = Math.min(end, pos + 2);
                literalStart = pos;
                changed = true;
                continue;
            }
            int next = this.parseOperand(chars, pos, end, literalStart, out);
            pos = -next - 1;
            literalStart = pos;
            changed = true;
        }
        if (changed && literalStart < end) {
            out.append(chars, literalStart, end - literalStart);
        }
        return changed;
    }

    /**
     * Rewrites chars[start, end) into out with every escaped character (\\x, outside quotes) written
     * as quoted text ("x"), so the pattern's literals all have the quoted form; digit placeholders,
     * spaces, '/' and the other characters stay as they are (FractionFormat scans them itself).
     * Returns whether anything was rewritten (out then holds the whole pattern).
     */
    protected boolean unescapeInto(char[] chars, int start, int end, StringBuilder out) {
        boolean changed = false;
        boolean quoted = false;
        int copied = start;
        for (int pos = start; pos < end; pos++) {
            char c = chars[pos];
            if (c == '"') {
                quoted = !quoted;
            } else if (c == '\\' && !quoted && pos + 1 < end) {
                out.append(chars, copied, pos - copied);
                out.append('"').append(chars[pos + 1]).append('"');
                pos++;
                copied = pos + 1;
                changed = true;
            }
        }
        if (changed && copied < end) {
            out.append(chars, copied, end - copied);
        }
        return changed;
    }

    /**
     * Copies the literal at pos into out as it is written in the format code (a quoted run, an
     * escaped character or one plain character; pending text from literalStart first) and returns
     * the next position as -next - 1. FractionFormat builds its part patterns from these pieces
     * and hands them to formatters that read the format-code syntax themselves.
     */
    protected int parseLiteral(char[] chars, int pos, int end, int literalStart, StringBuilder out) {
        if (literalStart < pos) {
            out.append(chars, literalStart, pos - literalStart);
        }
        int next = Math.min(BasePatternParser.skipToken(chars, pos, end), end);
        out.append(chars, pos, next - pos);
        return -next - 1;
    }

    /** The same as parseLiteral (the digit-slot formatters' spelling). */
    protected int scanLiteralChar(char[] chars, int pos, int end, int literalStart, StringBuilder out) {
        return this.parseLiteral(chars, pos, end, literalStart, out);
    }

    /** Whether c is a character of a number pattern kept as it is. */
    private static boolean isPatternChar(char c) {
        switch (c) {
            case '0':
            case '#':
            case '?':
            case ',':
            case '.':
            case '%':
            case 'E':
            case 'e':
            case '+':
            case '-':
                return true;
            default:
                return false;
        }
    }

    /**
     * Takes part's placeholders (spaces and fills of a part written into target at offset) into
     * target, moved by offset; target's own placeholders stay first.
     */
    protected void padTo(FormattedValue target, FormattedValue part, int offset) {
        int count = part.placeholderCount();
        if (count == 0) {
            return;
        }
        int[] own = target.placeholders();
        int ownCount = own == null ? 0 : own.length;
        int[] merged = new int[ownCount + count];
        if (own != null) {
            System.arraycopy(own, 0, merged, 0, ownCount);
        }
        int[] theirs = part.placeholders();
        for (int i = 0; i < count; i++) {
            int p = theirs[i];
            merged[ownCount + i] = FormattedValue.encodePlaceholder(p < 0, part.getPlaceholder(i) + offset, (char) (p & 0xFFFF));
        }
        target.setPlaceholders(merged);
    }
}
