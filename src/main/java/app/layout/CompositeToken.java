/*
 * Parses a date/time number-format pattern into an ordered array of parts, then formats a date by
 * joining the output of those parts. parse walks the pattern once. Text between mark and pos is
 * pending, a buffer collects it, and two mode flags decide whether it is kept as raw pattern text
 * or as a literal. Each recognized field becomes a NumberFormat2 subclass, while runs left as
 * pattern letters become strings that are later turned into LocaleInfo parts. The
 * fractional-second width sets limit, from which cutoff is derived for the negative-value handling
 * in formatValueWithSign.
 */
package app.layout;

import java.util.ArrayList;

class CompositeToken extends DatePatternParser {

    /**
     * Point that splits negative dates: formatValueWithSign sends later dates to formatWithOffset
     * and shifts earlier ones. It is set at the end of parse as REFERENCE_DATE shifted by -limit,
     * and is left null when limit is 0, as in the second constructor.
     */
    private CalendarDate cutoff;

    /** The Chinese morning and afternoon markers of the "\u4e0a\u5348/\u4e0b\u5348" pattern. */
    private static final char[] AM_CHARS = {'\u4e0a', '\u5348'}, PM_CHARS = {'\u4e0b', '\u5348'};
    /**
     * Shift applied to negative values. parse starts it at 500 and lowers it to 50, 5 or 0 for
     * one, two, or three or more fractional-second digits. The second constructor leaves it 0,
     * which turns the negative branch of formatValueWithSign off.
     */
    private int limit;
    /**
     * optional is set once an elapsed-time [h], [m] or [s] field is parsed, and hasFraction
     * reports it. fixed is reported by hasSign and becomes true when any string part is built, or
     * when a nested type-3 part has a sign itself.
     */
    private boolean optional, fixed;
    /**
     * Parts in pattern order; when the superclass result has status 7, each is formatted in turn
     * and the texts are concatenated.
     */
    private TokenPart[] tokens;


    /**
     * Parses the given pattern, or the context's name when the pattern is null.
     */
    CompositeToken(PatternConfig context, String pattern) {
        super(context);
        parse(pattern == null ? context.getName() : pattern);
    }

    /**
     * Wraps parts that are already built; limit stays 0, so no cutoff is computed and negative
     * values are never shifted.
     */
    CompositeToken(PatternConfig context, TokenPart[] tokens, int flags) {
        super(context);
        this.flags = flags;
        this.tokens = tokens;
        this.optional = false;
        this.fixed = true;
    }

    /**
     * Removes double quotes but keeps the text between them, and removes each backslash but keeps
     * the character it escapes, because the index then steps past that character. An unclosed
     * quote keeps the rest of the text as it is. For example, "ab"\c yields abc. The builder is
     * emptied afterwards so the caller can reuse it.
     */
    private String unquote(StringBuilder sb) {
        for (int a = 0; a < sb.length(); a++) {
            char cp = sb.charAt(a);
            if (cp == '\"') {
                sb.deleteCharAt(a);
                while (a < sb.length()) {
                    if (sb.charAt(a) == '\"') {
                        // Deletes the closing quote and steps back, so the outer loop's increment
                        // lands on the character after it.
                        sb.deleteCharAt(a--);
                        break;
                    }
                    a++;
                }
            } else if (cp == '\\')
                sb.deleteCharAt(a);
        }
        String unquoted = BuilderResults.asString(sb);
        sb.setLength(0);
        return unquoted;
    }

    /**
     * Text between mark and pos is copied into tmp only when a field is cut out of the pattern.
     * Each field reaches parsed through addToken, which decides how the pending text is stored.
     * After the loop, the leftover text is flushed and the string pieces are turned into
     * locale-aware parts.
     */
    private void parse(String pattern) {

        optional = false;
        fixed = false;
        // Kept when the pattern has no fractional seconds, so cutoff becomes
        // REFERENCE_DATE.shift(-500).
        limit = 500;

        char[] src = pattern.toCharArray();

        ArrayList parsed = new ArrayList(3);

        StringBuilder tmp = new StringBuilder(src.length);
        // Uses the normalized pattern only when normalizePattern reports a change and produced
        // text; tmp is then cleared so it can serve as the pending-text buffer.
        if (normalizePattern(src, 0, src.length, tmp) && tmp.length() > 0) {
            src = app.text.codec.StringUtils.toCharArray(tmp);
            tmp.setLength(0);
        }
        int pos, mark, len = src.length;
        pos = mark = 0;
        // backtick: tmp holds pattern text that is passed on as is
        boolean backtick = false;
        // forced: tmp holds literal text that becomes a format section
        boolean forced = false;
        // Set once a g era field is seen, which changes how later e and y runs are read.
        boolean withEra = false;

        while (pos < len) {
            switch (src[pos]) {
                case '*':
                case '_':
                    // fill and padding characters skip the character that follows them
                    if (backtick) {
                        // A raw pattern run ends here: it is stored as one string item together
                        // with the text up to this marker.
                        if (pos > mark) {
                            tmp.append(src, mark, pos - mark);
                        }
                        ListUtil.add(parsed, BuilderResults.asString(tmp));
                        tmp.setLength(0);
                        mark = pos;
                        backtick = false;
                    }
                    // Skips the marker and the character it applies to. Both stay in the pending
                    // span, and forced makes that text a literal FormatSection before the next
                    // field.
                    pos += 2;
                    forced = true;
                    break;

                case '.': {
                    // fractional seconds, only directly after 's'
                    if (pos <= 0 || src[pos - 1] != 's' || pos + 1 >= len || src[pos + 1] != '0') {
                        ++pos;
                        break;
                    }
                    if (pos > mark) {
                        tmp.append(src, mark, pos - mark);
                    }
                    int digitsStart = pos + 2;
                    // Counts the zeros after the first one; mark ends on the first character that
                    // is not 0.
                    for (mark = digitsStart; mark < len && src[mark] == '0'; ++mark) ;
                    // Number of fractional digits: s.0 gives 1, s.00 gives 2 and s.000 gives 3.
                    int digits = mark - digitsStart + 1;
                    addToken(parsed, tmp, backtick, forced, new NumberWithZeroes(context, null, null, digits));
                    // One digit caps limit at 50 and two digits cap it at 5. Three or more digits
                    // set it to 0, which turns both the cutoff and the shift off.
                    limit = digits == 1 ? Math.min(50, limit) : digits == 2 ? Math.min(5, limit) : 0;
                    pos = mark;
                    backtick = forced = false;
                    break;
                }

                case 'E':
                case 'e': {
                    if (pos > mark) {
                        tmp.append(src, mark, pos - mark);
                    }
                    mark = pos + 1;
                    boolean full;
                    // OR-ing with 0x20 compares case-insensitively, so E and e can mix. One letter
                    // gives the short form and two or more the full one.
                    if (mark < len && (src[mark] | 0x20) == 'e') {
                        if (++mark < len && (src[mark] | 0x20) == 'e') {
                            while (++mark != len && (src[mark] | 0x20) == 'e') ;
                        }
                        full = true;
                    } else {
                        full = false;
                    }
                    boolean localYear;
                    // Without an earlier era, any language id other than 17 or 1041 forces a full
                    // local year. For example, a single e under id 17 stays short with localYear
                    // false.
                    if (!withEra) {
                        short code = context.getLanguageId();
                        if (code == 0) {
                            // For id 0 the culture's id is used instead.
                            code = cultureLanguageId();
                        }
                        if (code != 17 && code != 1041) {
                            full = true;
                            localYear = true;
                        } else {
                            localYear = false;
                        }
                    } else {
                        localYear = false;
                    }
                    addToken(parsed, tmp, backtick, forced, new YearFieldFormat(context, null, null, full, localYear));
                    pos = mark;
                    backtick = forced = false;
                    break;
                }

                case 'M': {
                    int start = pos;
                    // Counts the run of capital M; pos ends after it.
                    for (pos = start + 1; pos < len && src[pos] == 'M'; ++pos) ;
                    int count = pos - start;
                    switch (count) {
                        // M and MM stay in the raw pattern text. A forced literal is closed off
                        // first, and backtick marks the span as raw pattern.
                        case 1:
                        case 2:
                            if (forced) {
                                if (start > mark) {
                                    tmp.append(src, mark, start - mark);
                                }
                                addLiteral(parsed, tmp);
                                mark = pos;
                                forced = false;
                            }
                            backtick = true;
                            break;
                        // MMM takes the text from selectMonthName and MMMM the text from
                        // selectDayName.
                        case 3:
                        case 4:
                            if (forced) {
                                if (start > mark) {
                                    tmp.append(src, mark, start - mark);
                                }
                                addLiteral(parsed, tmp);
                                tmp.append(count == 3 ? selectMonthName(flags) : selectDayName(flags));
                                mark = pos;
                                backtick = true;
                                forced = false;
                                break;
                            }
                            String sign;
                            String x;
                            if (count == 3) {
                                sign = selectMonthName(flags);
                                x = "MMM";
                            } else {
                                sign = selectDayName(flags);
                                x = "MMMM";
                            }
                            // A replacement of different length must go into tmp, with mark moved
                            // past the letters. One of equal length is written over src, so the
                            // span is later copied with the new letters.
                            if (sign.length() != x.length()) {
                                if (start > mark) {
                                    tmp.append(src, mark, start - mark);
                                }
                                tmp.append(sign);
                                mark = pos;
                            } else if (!sign.equals(x)) {
                                // write the locale's letters over the pattern letters
                                for (int i = sign.length() - 1; i > -1; --i)
                                    src[start + i] = sign.charAt(i);
                            }
                            backtick = true;
                            break;
                        // MMMMM becomes a field that prints the first letter of the month's name.
                        case 5:
                            if (start > mark) {
                                tmp.append(src, mark, start - mark);
                            }
                            addToken(parsed, tmp, backtick, forced, new MonthInitialField(context, null, null, flags));
                            mark = pos;
                            backtick = forced = false;
                            break;
                        // Six or more M are left alone: pos has already moved past them, so they
                        // stay in the pending span.
                        default:
                            break;
                    }
                    break;
                }

                case '[': {
                    if (pos > mark) {
                        tmp.append(src, mark, pos - mark);
                    }
                    // The letter after the bracket picks the elapsed unit: 0 for hours, 1 for
                    // minutes, 2 for seconds. Any other bracket is consumed by consumeLiteral.
                    int c = -1;
                    if (pos + 1 < len) {
                        switch (src[pos + 1]) {
                            case 'h':
                            case 'H':
                                c = 0;
                                break;
                            case 'm':
                            case 'M':
                                c = 1;
                                break;
                            case 's':
                            case 'S':
                                c = 2;
                                break;
                            default:
                                c = -1;
                        }
                    }
                    if (c <= -1) {
                        mark = pos = context.consumeLiteral(src, pos, len, tmp, false);
                        break;
                    }
                    // elapsed time [h], [m] or [s]
                    optional = true;
                    pos += 2;
                    int end;
                    // Finds the closing bracket. mark - pos then equals the letter count: [hh]
                    // gives width 2 and [h] gives 1.
                    for (end = pos; end < len && src[end] != ']'; ++end) ;
                    mark = end + 1;
                    ScaledNumberFormatter token = new ScaledNumberFormatter(context, null, null, c, mark - pos);
                    addToken(parsed, tmp, backtick, forced, token);
                    pos = mark;
                    backtick = forced = false;
                    break;
                }

                // Hour, minute and second letters stay in the raw pattern text, after any forced
                // literal is closed off.
                case 'H':
                case 'h':
                case 'm':
                case 's':
                    if (forced) {
                        if (pos > mark) {
                            tmp.append(src, mark, pos - mark);
                        }
                        addLiteral(parsed, tmp);
                        mark = pos;
                        forced = false;
                    }
                    ++pos;
                    backtick = true;
                    break;

                case 'y': {
                    // After an era, a y run always becomes a full era year and the whole run is
                    // consumed.
                    if (withEra) {
                        if (pos > mark) {
                            tmp.append(src, mark, pos - mark);
                        }
                        for (mark = ++pos; mark < src.length && src[mark] == 'y'; ++mark) ;
                        addToken(parsed, tmp, backtick, forced, new YearFieldFormat(context, null, null, true, false));
                        pos = mark;
                        backtick = forced = false;
                        break;
                    }
                    short code = context.getLanguageId();
                    if (code == 0) {
                        code = cultureLanguageId();
                    }
                    // Other languages keep y as raw pattern text; ids 17 and 1041 turn the run
                    // into a local year field.
                    if (code != 17 && code != 1041) {
                        if (forced) {
                            if (pos > mark) {
                                tmp.append(src, mark, pos - mark);
                            }
                            addLiteral(parsed, tmp);
                            mark = pos;
                            forced = false;
                        }
                        ++pos;
                        backtick = true;
                        break;
                    }
                    if (pos > mark) {
                        tmp.append(src, mark, pos - mark);
                    }
                    // Counts the y run: yy gives 2, a short year, and three or more give a full
                    // year.
                    int year = 1;
                    for (mark = ++pos; mark < src.length && src[mark] == 'y'; ++mark) {
                        ++year;
                    }
                    addToken(parsed, tmp, backtick, forced, new YearFieldFormat(
                            context, null, null, year > 2, true));
                    pos = mark;
                    backtick = forced = false;
                    break;
                }

                case '\u4e0a':
                    // Matches the five-character marker only when pos + 5 < len, so at least one
                    // character must follow it. Its two halves become the two LiteralField texts,
                    // and flag 256 is set.
                    if (pos + 5 < len && src[pos + 1] == AM_CHARS[1] && src[pos + 2] == '/'
                            && src[pos + 3] == PM_CHARS[0] && src[pos + 4] == PM_CHARS[1]) {
                        if (pos > mark) {
                            tmp.append(src, mark, pos - mark);
                        }
                        addToken(parsed, tmp, backtick, forced, new LiteralField(
                                context, null, null,
                                new String(src, pos, 2), new String(src, pos + 3, 2)));
                        addFlags(256);
                        pos += 5;
                        mark = pos;
                        backtick = forced = false;
                        break;
                    }
                    // Otherwise the character is plain text: the pending text and this character
                    // go into tmp, and mark moves past it.
                    if (pos > mark) {
                        tmp.append(src, mark, pos - mark);
                    }
                    tmp.append(src[pos]);
                    ++pos;
                    mark = pos;
                    break;

                case 'A':
                case 'a': {
                    int third = pos + 2;
                    if (third < len) {
                        char next = src[pos + 1];
                        if (next == '/') {
                            // a/p
                            if (src[third] == 'p' || src[third] == 'P') {
                                if (pos > mark) {
                                    tmp.append(src, mark, pos - mark);
                                }
                                LiteralField field;
                                // A pattern with a language id uses the culture's markers;
                                // otherwise the pattern's own letters are printed, keeping their
                                // case.
                                if (context.getLanguageId() != 0) {
                                    String[] par = cultureAmPm();
                                    field = new LiteralField(context, null, null, par[0], par[1]);
                                } else {
                                    field = new LiteralField(context, null, null, new String(src, pos, 1), new String(src, third, 1));
                                }
                                addToken(parsed, tmp, backtick, forced, field);
                                // Flag 256 later makes the string parts use h instead of H.
                                addFlags(256);
                                pos += 3;
                                mark = pos;
                                backtick = forced = false;
                                break;
                            }
                        } else if (next == 'M' || next == 'm') {
                            // am/pm
                            if (src[third] == '/' && pos + 4 < src.length
                                    && (src[pos + 3] == 'p' || src[pos + 3] == 'P')
                                    && (src[pos + 4] == 'm' || src[pos + 4] == 'M')) {
                                if (pos > mark) {
                                    tmp.append(src, mark, pos - mark);
                                }
                                LiteralField field;
                                if (context.getLanguageId() != 0) {
                                    String[] par = cultureAmPm();
                                    field = new LiteralField(context, null, null, par[0], par[1]);
                                } else {
                                    field = new LiteralField(
                                            context, null, null,
                                            new String(src, pos, 2), new String(src, pos + 3, 2));
                                }
                                addToken(parsed, tmp, backtick, forced, field);
                                addFlags(256);
                                pos += 5;
                                mark = pos;
                                backtick = forced = false;
                                break;
                            }
                        } else if (next == 'A' || next == 'a') {
                            // aaa gives the short form; aaaa or longer gives the full form and
                            // consumes the whole a run. Flag 1024 is set.
                            if ((src[third] | 0x20) == 'a') {
                                if (pos > mark) {
                                    tmp.append(src, mark, pos - mark);
                                }
                                pos += 3;
                                FormattedNumberPart era;
                                if (pos < len && (src[pos] | 0x20) == 'a') {
                                    era = new FormattedNumberPart(context, null, null, true, this.flags);
                                    while (++pos < len && (src[pos] | 0x20) == 'a') ;
                                } else {
                                    era = new FormattedNumberPart(context, null, null, false, this.flags);
                                }
                                mark = pos;
                                addToken(parsed, tmp, backtick, forced, era);
                                addFlags(1024);
                                backtick = forced = false;
                                break;
                            }
                        }
                    }
                    // Anything else goes to parseToken. A negative result -p-1 encodes position p,
                    // and mark moves to p as well, so the text before it is not copied again.
                    pos = parseToken(src, pos, len, mark, tmp);
                    if (pos < 0)
                        mark = pos = -pos - 1;
                    break;
                }

                case 'B':
                case 'b': {
                    if (pos > mark) {
                        tmp.append(src, mark, pos - mark);
                    }
                    int extra;
                    for (extra = pos + 1; extra < len && (src[extra] | 0x20) == 'b'; ++extra) ;
                    addToken(parsed, tmp, backtick, forced,
                            new ThaiDateField(context, null, null,
                                    (char) ((extra - pos) > 2 ? 'B' : 'b')));
                    addFlags(1);
                    mark = pos = extra;
                    backtick = forced = false;
                    break;
                }

                case 'G':
                case 'g': {
                    if (pos > mark) {
                        tmp.append(src, mark, pos - mark);
                    }
                    int extra;
                    // Counts 1, 2, or 3 or more g letters, consuming longer runs. The count picks
                    // initial, first character or full name in EraField.
                    if (++pos < len && (src[pos] | 0x20) == 'g') {
                        if (++pos < len && (src[pos] | 0x20) == 'g') {
                            if (++pos < len && (src[pos] | 0x20) == 'g') {
                                while (++pos != len && (src[pos] | 0x20) == 'g') ;
                            }
                            extra = 3;
                        } else {
                            extra = 2;
                        }
                    } else {
                        extra = 1;
                    }
                    mark = pos;
                    addToken(parsed, tmp, backtick, forced, new EraField(context, extra, null, null));
                    backtick = forced = false;
                    withEra = true;
                    break;
                }

                case 'd': {
                    // ddd and dddd or longer become name fields, handled like aaa; d and dd stay
                    // raw pattern text.
                    if (pos + 2 < len && src[pos + 1] == 'd' && src[pos + 2] == 'd') {
                        if (pos > mark) {
                            tmp.append(src, mark, pos - mark);
                        }
                        pos += 3;
                        FormattedNumberPart day;
                        if (pos < len && src[pos] == 'd') {
                            day = new FormattedNumberPart(context, null, null, true, this.flags);
                            while (++pos < len && src[pos] == 'd') ;
                        } else {
                            day = new FormattedNumberPart(context, null, null, false, this.flags);
                        }
                        mark = pos;
                        addToken(parsed, tmp, backtick, forced, day);
                        addFlags(1024);
                        backtick = forced = false;
                        break;
                    }
                    if (forced) {
                        if (pos > mark) {
                            tmp.append(src, mark, pos - mark);
                        }
                        addLiteral(parsed, tmp);
                        mark = pos;
                        forced = false;
                    }
                    ++pos;
                    backtick = true;
                    break;
                }

                default:
                    pos = parseToken(src, pos, len, mark, tmp);
                    if (pos < 0)
                        mark = pos = -pos - 1;
                    break;
            }
        }

        // Flushes the tail of the pattern into tmp.
        if (pos > mark) {
            tmp.append(src, mark, pos - mark);
        }
        if (!backtick) {
            if (forced) {
                addLiteral(parsed, tmp);
            } else if (tmp.length() > 0) { // remaining text becomes the suffix of the last item
                // Text after the last field becomes that field's suffix after unquoting. With no
                // field at all, it is stored as the only item, a string.
                if (parsed.size() > 0) {
                    ((NumberFormat2) parsed.get(parsed.size() - 1)).setSuffix(
                            unquote(tmp));
                } else {
                    ListUtil.add(parsed, BuilderResults.asString(tmp));
                }
            }
        } else {
            // A raw pattern run still in progress is stored whole as a string.
            ListUtil.add(parsed, BuilderResults.asString(tmp));
        }

        if (parsed.size() > 0) {
            tokens = new TokenPart[parsed.size()];
            LocaleInfo active = null;
            for (int i = 0; i < tokens.length; ++i) {
                if (parsed.get(i) instanceof String) {
                    String tk = (String) parsed.get(i);
                    // A lone h or H becomes a PatternToken instead of a LocaleInfo.
                    if (tk.length() == 1 && (tk.charAt(0) | 0x20) == 'h') {
                        fixed = true;
                        tokens[i] = new PatternToken(this, null, null, 32, false);
                        continue;
                    }
                    char[] v = tk.toCharArray();
                    // With flag 256, set by an AM/PM marker, every H becomes h; otherwise every h
                    // becomes H. The string is rebuilt only when replaceChar reports a change.
                    if (hasFlag(256)) {
                        if (BasePatternParser.replaceChar(v, 0, v.length, 'H', 'h'))
                            tk = new String(v);
                    } else if (BasePatternParser.replaceChar(v, 0, v.length, 'h', 'H'))
                        tk = new String(v);
                    LocaleInfo info;
                    // The first string part creates a LocaleInfo, and every later one is derived
                    // from that first one, since active is not reassigned.
                    if (active == null) {
                        info = new LocaleInfo(context, tk, flags);
                        active = info;
                    } else {
                        info = active.derive(tk, flags);
                    }
                    fixed = true;
                    // Wrapped contexts store the compact form of the part.
                    if (context.isWrapped()) {
                        tokens[i] = info.toCompact();
                    } else {
                        tokens[i] = info;
                    }
                } else {
                    tokens[i] = (TokenPart) parsed.get(i);
                    // Until a string part sets fixed, it can come from a nested type-3 parser's
                    // hasSign.
                    if (!fixed) {
                        if (tokens[i].getType() == 3)
                            fixed = ((DatePatternParser) tokens[i]).hasSign();
                    }
                }
            }
        }
        // A limit of 0 leaves cutoff unset.
        if (limit > 0) {
            cutoff = CalendarDate.REFERENCE_DATE.shift(-limit);
        }
    }

    /**
     * Turns the pending text into a FormatSection item and empties tmp.
     */
    private void addLiteral(ArrayList parsed, StringBuilder tmp) {
        FormatSection literal = new FormatSection(context, BuilderResults.asString(tmp));
        tmp.setLength(0);
        ListUtil.add(parsed, literal);
    }

    /**
     * Stores a new field and places the pending text before it according to the mode. Under
     * backtick it becomes a raw string item and under forced a literal FormatSection; otherwise it
     * is unquoted into the field's own leading literal.
     */
    private void addToken(
            ArrayList parsed, StringBuilder tmp, boolean backtick,
            boolean forced, NumberFormat2 token) {
        if (backtick) {
            ListUtil.add(parsed, BuilderResults.asString(tmp));
            tmp.setLength(0);
        } else if (forced) {
            addLiteral(parsed, tmp);
        } else if (tmp.length() > 0) {
            token.setLiteral(unquote(tmp));
        }
        ListUtil.add(parsed, token);
    }

    @Override
    public boolean hasFraction() {
        return optional;
    }

    @Override
    public boolean hasSign() {
        return fixed;
    }

    @Override
    public int getType() {
        return 3;
    }

    @Override
    FormattedValue formatValueWithSign(
            FormatContext2 cp, CalendarDate c, double value, boolean negative) {
        if (negative && value < 0 && limit != 0 && hasSign()) {
            if (c.compareTo(cutoff) > 0) {
                return formatWithOffset(cp, c);
            } else {
                c = c.shift(limit);
                value = toDouble(c);
            }
        }

        FormattedValue outcome = super.formatValueWithSign(cp, c, value, false);
        if (outcome.getStatus() != 7) {
            return outcome;
        } else {
            StringBuilder sb = new StringBuilder();
            for (int x = 0; x < tokens.length; ++x) {
                // Parts that are not type 1 are formatted as DatePatternParser with negative
                // false; type-1 parts are literal FormatSections, evaluated with 14 and 0.0.
                if (tokens[x].getType() != 1) {
                    FormattedValue next = ((DatePatternParser) tokens[x]).formatValueWithSign(
                            cp, c, value, false);
                    if (!next.isEmpty())
                        sb.append(next.getText());
                } else {
                    FormattedValue next = ((FormatSection) tokens[x]).evaluate(cp, 14, 0.0);
                    // appendAll receives the text length as it is before this section's text is
                    // appended.
                    appendAll(outcome, next, sb.length());
                    if (!next.isEmpty())
                        sb.append(next.getText());
                }

            }
            outcome.setText(3, BuilderResults.asString(sb));
        }
        return outcome;
    }

    /** The section's culture, or the system's when the section has none. */
    private PaletteSource culture() {
        return context.getSpace() != null ? context.getSpace() : PaletteSource.getDefault();
    }

    /** The language id of the section's culture, for a section without a [$-xxxx] tag. */
    private short cultureLanguageId() {
        return culture().getLanguageId();
    }

    /**
     * The culture's AM and PM markers (e.g. "AM"/"PM"; "\u5348\u524d"/"\u5348\u5f8c" in Japanese).
     */
    private String[] cultureAmPm() {
        // Reads the AM/PM strings for the culture's locale through java.text.DateFormatSymbols; a
        // null result or fewer than two entries falls back to AM and PM.
        String[] markers = java.text.DateFormatSymbols.getInstance(culture().getLocale().getLocale()).getAmPmStrings();
        return markers != null && markers.length >= 2 ? markers : new String[] {"AM", "PM"};
    }

    /**
     * Fractional seconds ("s.0", "s.00", "s.000"): the decimal separator, then the first digits
     * of the milliseconds (the date was already rounded to that precision, see limit).
     */
    private static final class NumberWithZeroes extends NumberFormat2 {
        /**
         * Number of millisecond digits to print; values of 3 or more print all three.
         */
        private final int digits;

        NumberWithZeroes(PatternConfig config, String pattern, String token, int digits) {
            super(config, pattern, token);
            this.digits = digits;
        }

        @Override
        protected void formatValue(FormatContext2 context, CalendarDate date, double value, StringBuilder out) {
            // Adding 1000 and dropping the first character gives three zero-padded digits: 45 ms
            // gives 1045, then 045, and 04 with two digits.
            String millis = Integer.toString(1000 + date.getMillisecond()).substring(1);
            String text = this.digits >= 3 ? millis : millis.substring(0, this.digits);
            PaletteSource culture = config.getSpace() != null ? config.getSpace() : PaletteSource.getDefault();
            out.append(culture.getSymbols().getDecimalSeparator());
            // Digits go through the config's digit mapper when one exists.
            PaletteCache mapper = config.getDigitMapper();
            out.append(mapper != null ? mapper.mapText(text) : text);
        }
    }

    /** "mmmmm": the first letter of the month's name (J for January). */
    private static final class MonthInitialField extends NumberFormat2 {
        MonthInitialField(PatternConfig config, String pattern, String token, int flags) {
            super(config, pattern, token);
        }

        @Override
        protected void formatValue(FormatContext2 context, CalendarDate date, double value, StringBuilder out) {
            // Alternate calendars take the month from PatternCalendar.
            int month = config.isAlternateCalendar() ? PatternCalendar.getMonth(date) : date.getMonth();
            String name = config.getMonthName(month, false);
            // A missing or empty name prints nothing.
            if (name != null && !name.isEmpty()) {
                out.append(name.charAt(0));
            }
        }
    }

    /**
     * "g", "gg", "ggg": the Japanese era of the date, by the same serial bounds as YearFieldFormat's
     * era years -- its Latin initial (M, T, S, H, R), its first kanji, or its full name.
     */
    private static final class EraField extends NumberFormat2 {
        private static final String[] INITIALS = {"M", "T", "S", "H", "R"};
        private static final String[] NAMES = {
                "\u660e\u6cbb", "\u5927\u6b63", "\u662d\u548c", "\u5e73\u6210", "\u4ee4\u548c"};
        private final int length;

        EraField(PatternConfig config, int length, String pattern, String token) {
            super(config, pattern, token);
            this.length = length;
        }

        @Override
        protected void formatValue(FormatContext2 context, CalendarDate date, double serialDate, StringBuilder out) {
            // Picks the era index by comparing the serial value with ascending bounds. For
            // example, 40000 is below 43586 but not below 32516, so it gives index 3, printed as H
            // for length 1.
            int era = serialDate < 4595.0D ? 0 : serialDate < 9856.0D ? 1 : serialDate < 32516.0D ? 2
                    : serialDate < 43586.0D ? 3 : 4;
            if (this.length == 1) {
                out.append(INITIALS[era]);
            } else if (this.length == 2) {
                out.append(NAMES[era].charAt(0));
            } else {
                out.append(NAMES[era]);
            }
        }
    }
}
