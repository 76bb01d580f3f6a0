/*
 * Shared base for format-pattern parsers. Static scanners walk a format string held as a char
 * array, stepping over escaped characters, bracketed sections and quoted text, so that only
 * unquoted characters count as pattern symbols. Each instance keeps its PatternConfig and one
 * FormattedValue, which evaluate clears and refills on every call; the returned object therefore
 * holds only until the next evaluation. Subclasses supply getType and build on parseOperand, which
 * copies literal text into a StringBuilder and reports its next position as a negative number, and
 * on appendAll, which merges placeholder positions.
 */
package app.layout;

import app.text.codec.DateTimeUtils;

abstract class BasePatternParser implements TokenPart {
    protected PatternConfig context;
    protected FormattedValue output;

    BasePatternParser(PatternConfig context) {
        this.output = new FormattedValue();
        this.context = context;
    }

    /**
     * Returns the position just after the token at pos: an escape char plus the char after it, a
     * whole bracketed or quoted section with its closing mark, or any other single char. For the
     * text "ab"x at 0 it returns 4, and an unclosed bracket or quote returns end + 1.
     */
    static int skipToken(char[] chars, int pos, int end) {
        switch (chars[pos]) {
            case '\\':
            case '*':
            case '_':
                if (++pos >= end) break;
                ++pos;
                break;
            case '[':
                do {
                    if (++pos >= end) break;
                } while (chars[pos] != ']');
                ++pos;
                break;
            case '"':
                do {
                    if (++pos >= end) break;
                } while (chars[pos] != '\"');
                ++pos;
                break;
            default:
                ++pos;
        }
        return pos;
    }

    /**
     * Replaces, in place, each occurrence of from that is not quoted or escaped, and reports
     * whether any was changed; 0.00 with '.' to ',' becomes 0,00 and returns true, while a '.'
     * inside quotes is left alone.
     */
    static boolean replaceChar(char[] chars, int pos, int end, char from, char to) {
        boolean found = false;
        while (pos < end) {
            switch (chars[pos]) {
                case '"':
                    do {
                        if (++pos >= end) break;
                    } while (chars[pos] != '\"');
                    ++pos;
                    break;
                case '\\':
                case '*':
                case '_':
                    if (++pos >= end) break;
                    ++pos;
                    break;
                default:
                    if (chars[pos] == from) {
                        chars[pos] = to;
                        found = true;
                    }
                    ++pos;
            }
        }
        return found;
    }

    // A negative result encodes the next position as -(next + 1) after pending literal text was appended to sb.
    static int scanToken(char[] chars, int pos, int end, int literalStart, StringBuilder sb) {
        switch (chars[pos]) {
            case '"': {
                int quotePos = pos + 1;
                // A quote as the last char flushes the pending literal and ends the scan at end.
                if (quotePos == end) {
                    if (literalStart < pos) {
                        sb.append(chars, literalStart, pos - literalStart);
                    }
                    return -quotePos - 1;
                }
                // A doubled quote flushes the pending literal and resumes two chars on, at
                // quotePos + 1.
                if (chars[quotePos] == '\"') {
                    if (literalStart < pos) {
                        sb.append(chars, literalStart, pos - literalStart);
                    }
                    return -quotePos - 2;
                }
                // A quoted run returns a plain positive position after its closing quote and
                // leaves the literal pending; an unclosed one returns end.
                while (++quotePos < end) {
                    if (chars[quotePos] == '\"') {
                        return quotePos + 1;
                    }
                }
                return quotePos;
            }
            case '\\':
            case '*':
            case '_':
                pos += 2;
                break;
            case '[':
                // Advances to just past the closing ], or to end if there is none.
                do {
                    if (pos >= end) break;
                } while (chars[pos++] != ']');
                break;
            default:
                ++pos;
        }
        return pos;
    }

    @Override
    public abstract int getType();

    /**
     * The category of the format the part belongs to: its type (0 number, 1 text, 3 date);
     * DatePatternParser tells a time-only section (4) from a date one.
     */
    public int getCategory() {
        return getType();
    }

    @Override
    public PatternConfig getContext() {
        return context;
    }

    @Override
    public FormattedValue evaluate(FormatContext2 ctx, int typeCode, Object value) {
        // Clearing first is needed because the same output object is reused on every call.
        output.clear();

        // Type code 18 with a non-null value is written as category-1 text, localized when the
        // context has a locale format, and returns before any color is set.
        boolean isCellRef = typeCode == 18 && value != null;
        if (isCellRef) {
            String text;
            if (ctx.getLocaleFormat() == null) {
                text = BuilderResults.asString(value);
            } else {
                text = BuilderResults.asString(value);
                text = ctx.getLocaleFormat().localize(text);
            }
            output.setText(1, text);
            return output;
        }

        // In every other case only the section color is applied; no text is written here.
        if (!context.getColor().isEmpty()) {
            output.setColor(context.getColor());
        }
        return output;
    }

    @Override
    public FormattedValue evaluateValue(FormatContext2 ctx, Object value) {
        // value must be non-null, since its class picks the type code.
        return evaluate(ctx, TypeCodes.typeCodeFor(value.getClass()), value);
    }

    double passThrough(double value) {
        return value;
    }

    protected double toDouble(CalendarDate date) {
        // Both conversions pass true only when the space's date system is 1, so serial numbers and
        // dates round-trip under the same setting.
        return CellReferences.toSerial(date, context.getSpace().getDateSystem() == 1);
    }

    protected CalendarDate toNumber(double value) {
        return CellReferences.fromSerial(value, context.getSpace().getDateSystem() == 1);
    }

    // Always returns a negative result encoding the next position as -(next + 1).
    protected int parseOperand(char[] chars, int pos, int end, int literalStart, StringBuilder literal) {
        int nextPos;
        switch (chars[pos]) {
            // Flushes pending literal text, appends the quoted body through appendQuotedChars and
            // resumes after the closing quote; "ab" at 0 returns -5, meaning next position 4, and
            // an unclosed quote consumes to end.
            case '"': {
                if (literalStart < pos) {
                    literal.append(chars, literalStart, pos - literalStart);
                }
                nextPos = pos + 1;
                for (int i = nextPos; i < end; ++i) {
                    if (chars[i] != '\"') continue;
                    DateTimeUtils.appendQuotedChars(literal, chars, nextPos, i);
                    return -i - 2;
                }
                DateTimeUtils.appendQuotedChars(literal, chars, nextPos, end);
                return -end - 1;
            }
            case '[': {
                if (literalStart < pos) {
                    literal.append(chars, literalStart, pos - literalStart);
                }
                // The context's own parser handles bracketed sections and returns the next
                // position directly.
                nextPos = context.parseToken(chars, pos, end, literal, true);
                return -nextPos - 1;
            }
            case '\\': {
                if (literalStart < pos) {
                    literal.append(chars, literalStart, pos - literalStart);
                }
                ++pos;
                // A trailing backslash adds nothing and ends the scan.
                if (pos == end) {
                    return -end - 1;
                }
                DateTimeUtils.appendQuotedChar(literal, chars[pos]);
                return -pos - 2;
            }
            default: {
                if (literalStart < pos) {
                    literal.append(chars, literalStart, pos - literalStart);
                }
                // Any other char is added as a quoted literal, and the scan moves one char on.
                DateTimeUtils.appendQuotedChar(literal, chars[pos]);
                return -pos - 2;
            }
        }
    }

    protected int parseToken(char[] chars, int pos, int end, int literalStart, StringBuilder literal) {
        return BasePatternParser.scanToken(chars, pos, end, literalStart, literal);
    }

    protected void writeValue(Object value, int typeCode, FormattedValue result) {
        String text = BuilderResults.asString(value);
        result.setText(1, text);
    }

    protected void writeBool(FormatContext2 ctx, boolean value, FormattedValue result) {
        String text;
        if (ctx.getLocaleFormat() == null) {
            // Without a locale format the fixed English words are used.
            text = value ? "TRUE" : "FALSE";
        } else {
            text = ctx.getLocaleFormat().formatBoolean(value);
        }
        result.setText(1, text);
    }

    /**
     * Appends src's placeholder positions to dst, each shifted by offset; dst [2], src [0, 3] and
     * offset 5 give [2, 5, 8], and nothing changes when src has no placeholders.
     */
    protected void appendAll(FormattedValue dst, FormattedValue src, int offset) {
        int srcCount = src.placeholderCount();
        if (srcCount > 0) {
            int dstCount = dst.placeholderCount();
            int[] merged = new int[dstCount + srcCount];
            if (dstCount > 0) {
                System.arraycopy(dst.placeholders(), 0, merged, 0, dstCount);
            }
            dst.setPlaceholders(merged);
            System.arraycopy(src.placeholders(), 0, merged, dstCount, srcCount);
            for (int i = 0; i < srcCount; ++i) {
                dst.setPlaceholder(dstCount + i, src.getPlaceholder(i) + offset);
            }
        }
    }
}
