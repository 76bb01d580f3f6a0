/*
 * Parses date and time format patterns, rewrites them, and formats values with them, keeping what
 * it learns about a pattern in one flags bit set. The flags bits are 1 for a year (E also sets
 * it), 2, 4 and 8 for the month forms, 16 day, 32 hour, 64 minute, 128 second, 256 am/pm and 512
 * for G, plus a count in bits 27..29. normalizePattern runs first: it folds field letters into
 * canonical case in place, decides whether a one- or two-letter m run means month or minutes, and
 * fills those bits. appendConverted then passes the normalized text through parseOperand and
 * parseToken, which swap month, day, separator and am/pm tokens for text from DateTimeUtils or the
 * context's date symbols. buildPattern turns a pattern into sample text and parsePattern turns it
 * into token parts. evaluate dispatches on a value type code and routes numbers and dates through
 * formatValueWithSign.
 */
package app.layout;

import app.text.codec.DateTimeUtils;
import java.util.ArrayList;

/**
 * Subclasses can override hasFraction and hasSign, which here return false and true; these two
 * steer how formatValue and formatDouble build the value and the sign check.
 */
abstract class DatePatternParser extends BasePatternParser {
    /**
     * A date 500 days before CalendarDate.ORIGIN, computed once and shared with subclasses.
     */
    protected static final CalendarDate NEGATIVE_LIMIT = CalendarDate.ORIGIN.addDays(-500.0d);
    // bits 27..29 (mask 939524096) hold the minimum number of digits
    protected int flags;

    /**
     * Copy constructor: uses the other parser's context and copies its flags, so every field bit
     * and the digit count carry over.
     */
    protected DatePatternParser(DatePatternParser parser) {
        super(parser.context);
        this.flags = parser.flags;
    }

    /**
     * Starts with no flags set; normalizePattern, parseOperand and addFlags fill them in later.
     */
    DatePatternParser(PatternConfig ctx) {
        super(ctx);
    }

    /**
     * Records the month form for a run of count letters: 1 or 2 sets bit 8, 3 or 5 sets bit 4,
     * anything else sets bit 2. In normalizePattern the pending run always has 1 or 2 letters,
     * because pos is only set for such runs, so bit 8 results there.
     */
    private void applyCountFlag(int count) {
        if (count == 1 || count == 2) {
            this.flags |= 8;
        } else if (count == 3 || count == 5) {
            this.flags |= 4;
        } else {
            this.flags |= 2;
        }
    }

    /**
     * Fills the digit bits only while all three are still zero: 4 when a year field was seen,
     * otherwise 3 when a day field was seen, otherwise they stay zero and getMinimumDigits falls
     * back to 2.
     */
    private void applyFieldFlags() {
        if ((this.flags & 939524096) != 0) {
            return;
        }
        if (hasFlag(1)) {
            this.flags |= 536870912;
        } else if (hasFlag(16)) {
            this.flags |= 402653184;
        }
    }

    /**
     * Sets the year bit and, if the digit bits are still empty, stores 6 when any month bit (mask
     * 14 covers 2, 4 and 8) is set, or 7 when only a day was seen.
     */
    private void markYearFlags() {
        this.flags |= 1;
        if ((this.flags & 939524096) != 0) {
            return;
        }
        if (hasFlag(14)) {
            this.flags |= 805306368;
        } else if (hasFlag(16)) {
            this.flags |= 939524096;
        }
    }

    /**
     * Formats a numeric serial value. Values above the limit go to the base formatter as type 14
     * and always get the error fill. Negative values with negative dates shown are formatted by
     * magnitude and then prefixed, so -3.0 is formatted as 3.0 and gains a leading '-'. Negative
     * values otherwise format an empty date with d still negative, so formatValueWithSign sets the
     * error fill when hasSign is true. Zero and positive values are converted with toNumber when
     * hasSign is true.
     */
    private FormattedValue formatDouble(FormatContext2 ctx, double d) {
        // beyond the largest supported serial date
        if (d > 2.958465999994E06) {
            FormattedValue fv = super.evaluate(ctx, 14, Double.valueOf(d));
            fv.setErrorFill(ctx.getErrorFill());
            return fv;
        } else if (d < 0.0d) {
            if (this.context.getSpace().showsNegativeDates()) {
                FormattedValue fv = formatValueWithSign(ctx, hasSign() ? toNumber(-d) : CalendarDate.EMPTY, -d, true);
                // Only a successful result gets the minus sign; an error result is returned
                // without it.
                if (!fv.isError()) {
                    fv.insert(0, '-');
                }
                return fv;
            }
            return formatValueWithSign(ctx, CalendarDate.EMPTY, d, true);
        } else {
            return formatValueWithSign(ctx, hasSign() ? toNumber(d) : CalendarDate.EMPTY, d, true);
        }
    }

    /**
     * Returns DateTimeUtils' short month-with-day pattern when day bit 16 is in flags, else the
     * plain short month pattern; parseOperand uses it for three-letter M runs.
     */
    static String selectMonthName(int flags) {
        return (16 & flags) != 0 ? DateTimeUtils.getShortMonthWithDayPattern() : DateTimeUtils.getShortMonthPattern();
    }

    private FormattedValue formatValue(FormatContext2 ctx, CalendarDate value) {
        return formatValueWithSign(ctx, value, hasFraction() ? toDouble(value) : 0.0d, true);
    }

    /**
     * Returns DateTimeUtils' long month-with-day pattern when day bit 16 is set, else the long
     * month pattern; parseOperand uses it for M runs of four letters or of six and more.
     */
    static String selectDayName(int flags) {
        return (16 & flags) != 0 ? DateTimeUtils.getLongMonthWithDayPattern() : DateTimeUtils.getLongMonthPattern();
    }

    /**
     * Reads the three digit bits 27..29, so the result is at most 7; the values 0 and 1 fall back
     * to 2. Example: after markYearFlags stores 6 (flags containing 805306368) the result is 6,
     * and with no digit bits set it is 2.
     */
    int getMinimumDigits() {
        int flagDigits = (this.flags >> 27) & 7;
        return flagDigits > 1 ? flagDigits : 2;
    }

    /**
     * ORs extra bits in; nothing in this class ever clears a bit once it is set.
     */
    void addFlags(int flags) {
        this.flags |= flags;
    }

    public boolean hasFraction() {
        return false;
    }

    boolean hasFlag(int flag) {
        return (flag & this.flags) != 0;
    }

    /**
     * When true, formatDouble converts numbers with toNumber, and negative values get the error
     * fill in formatValueWithSign; when false, an empty date is formatted instead.
     */
    public boolean hasSign() {
        return true;
    }

    @Override
    public int getType() {
        return 3;
    }

    /**
     * Dispatches on the value type code: 9 (Integer) and 14 (Double) go through formatDouble, and
     * 16 (CalendarDate) goes through formatValue. For 3 and any other code the base result is kept
     * unless its status is 7, in which case writeBool or writeValue writes the value into it. The
     * casts assume the value matches its code; a mismatch throws ClassCastException.
     */
    @Override
    public FormattedValue evaluate(FormatContext2 ctx, int type, Object value) {
        switch (type) {
            case 3:
                FormattedValue fv = super.evaluate(ctx, type, value);
                if (fv.getStatus() != 7) {
                    return fv;
                }
                writeBool(ctx, (Boolean) value, fv);
                return fv;
            case 9:
                // The int widens to double, so whole serial numbers take the same path as doubles.
                return formatDouble(ctx, ((Integer) value).intValue());
            case 14:
                return formatDouble(ctx, ((Double) value).doubleValue());
            case 16:
                return formatValue(ctx, (CalendarDate) value);
            default:
                FormattedValue result = super.evaluate(ctx, type, value);
                if (result.getStatus() != 7) {
                    return result;
                }
                writeValue(value, type, result);
                return result;
        }
    }

    /**
     * Handles the token at start. The return value follows a convention shared with
     * appendConverted and normalizePattern: a non-negative result is the next index and means
     * nothing was written, while a negative result r means text was appended to sb and both
     * scanning and the copy start resume at -r - 1. Before appending, the unwritten literal text
     * pattern[end..start) is flushed so that sb stays in pattern order.
     */
    @Override
    protected int parseOperand(char[] pattern, int start, int length, int end, StringBuilder sb) {
        char ch = pattern[start];
        // '/' becomes the context's date separator; when that separator is '/' itself, the slash
        // is kept and skipped.
        if (ch == '/') {
            char dateSeparator = this.context.getSpace().getDateSymbols().getDateSeparator();
            if (dateSeparator == '/') {
                return start + 1;
            }
            if (end < start) {
                sb.append(pattern, end, start - end);
            }
            sb.append(dateSeparator);
            // -start - 2 decodes to start + 1, just past the slash.
            return (-start) - 2;
        } else if (ch == 'M') {
            int runEnd;
            // Counts the run of uppercase M letters; MMMM at start gives runEnd = start + 4 and
            // count 4.
            for (runEnd = start + 1; runEnd < length && pattern[runEnd] == 'M'; runEnd++) {
            }
            int count = runEnd - start;
            if (count == 1 || count == 2) {
                this.flags |= 8;
                return runEnd;
            } else if (count == 3) {
                this.flags |= 4;
                // Three letters are replaced by the short month pattern unless that pattern is
                // literally MMM. Because appendConverted runs normalizePattern first, bit 16 is
                // already set when the pattern has a day field, and that selects the with-day
                // variant.
                String[] monthNames = {selectMonthName(this.flags)};
                if ("MMM".equals(monthNames[0])) {
                    return runEnd;
                }
                if (end < start) {
                    sb.append(pattern, end, start - end);
                }
                sb.append(monthNames[0]);
                return (-runEnd) - 1;
            } else if (count == 5) {
                this.flags |= 4;
                return runEnd;
            } else {
                // Four letters, or six and more, take the long month pattern, which replaces the
                // run whenever it differs from the run in length or in any character, compared
                // from the last character back.
                this.flags |= 2;
                String[] dayNames = {selectDayName(this.flags)};
                if (dayNames[0].length() != count) {
                    if (end < start) {
                        sb.append(pattern, end, start - end);
                    }
                    sb.append(dayNames[0]);
                    return (-runEnd) - 1;
                }
                int len = dayNames[0].length();
                int k = len - 1;
                while (true) {
                    if (k <= -1) {
                        break;
                    } else if (pattern[start + k] != dayNames[0].charAt(k)) {
                        if (end < start) {
                            sb.append(pattern, end, start - end);
                        }
                        sb.append(dayNames[0]);
                        // -start - len - 1 resumes at start + len, which equals runEnd here
                        // because len == count.
                        return (-start) - len - 1;
                    } else {
                        k--;
                    }
                }
                // An exact match leaves the run untouched.
                return runEnd;
            }
        } else if (ch != 'd') {
            // Any other letter: an am/pm marker is skipped over unchanged, and anything else goes
            // to the base parser.
            int newIndex = DateTimeUtils.matchAmPm(pattern, start, length);
            return newIndex > start ? newIndex : super.parseOperand(pattern, start, length, end, sb);
        } else {
            // d and dd stay as they are. Exactly three d letters become the short day pattern and
            // four or more the long day pattern. For dddd at start 0, runEnd ends at 4 and -5 is
            // returned, so scanning resumes at 4.
            int afterFirst = start + 1;
            if (afterFirst < length && pattern[afterFirst] == 'd') {
                int afterSecond = afterFirst + 1;
                if (afterSecond >= length || pattern[afterSecond] != 'd') {
                    return afterSecond;
                }
                int runEnd = afterSecond + 1;
                if (end < start) {
                    sb.append(pattern, end, start - end);
                }
                if (runEnd >= length || pattern[runEnd] != 'd') {
                    sb.append(DateTimeUtils.getShortDayPattern());
                } else {
                    do {
                        runEnd++;
                        if (runEnd >= length) {
                            break;
                        }
                    } while (pattern[runEnd] == 'd');
                    sb.append(DateTimeUtils.getLongDayPattern());
                }
                return (-runEnd) - 1;
            }
            return afterFirst;
        }
    }

    @Override
    public int getCategory() {
        // Returns 3 when any date bit is set (year 1, month 2, 4 or 8, day 16, or 512; mask 543)
        // and 4 when only time bits or none are set. For example, h:mm sets only 32 and 64 and so
        // gives 4.
        return (this.flags & 543) != 0 ? 3 : 4;
    }

    @Override
    protected int parseToken(char[] pattern, int start, int length, int end, StringBuilder sb) {
        // Escapes an am/pm marker: after pattern[end..start) is flushed, each character of the
        // marker is written with a leading backslash, and -newIndex - 1 sends the caller past it.
        // Anything else goes to the base parser, whose result normalizePattern reads with the same
        // sign convention.
        int newIndex = DateTimeUtils.matchAmPm(pattern, start, length);
        if (newIndex <= start) {
            return super.parseToken(pattern, start, length, end, sb);
        }
        if (end < start) {
            sb.append(pattern, end, start - end);
        }
        int i = start;
        while (i < newIndex) {
            sb.append('\\');
            sb.append(pattern[i]);
            i++;
        }
        return (-newIndex) - 1;
    }

    /**
     * Formats a CalendarDate as type 16 and, when the base status is 7, always sets the context's
     * error fill; any other status is returned untouched.
     */
    protected FormattedValue formatWithOffset(FormatContext2 ctx, CalendarDate value) {
        FormattedValue fv = super.evaluate(ctx, 16, value);
        if (fv.getStatus() != 7) {
            return fv;
        }
        fv.setErrorFill(ctx.getErrorFill());
        return fv;
    }

    /**
     * Shared tail of formatDouble and formatValue: value is formatted as type 16, and d only
     * supplies the sign. When the status is 7 and d is negative with hasSign true, the error fill
     * is set. For example, -2.0 with negative dates hidden formats CalendarDate.EMPTY and is
     * marked with the error fill.
     */
    FormattedValue formatValueWithSign(FormatContext2 ctx, CalendarDate value, double d, boolean rtl) {
        FormattedValue fv = super.evaluate(ctx, 16, value);
        if (fv.getStatus() != 7) {
            return fv;
        }
        if (d < 0.0d && hasSign()) {
            fv.setErrorFill(ctx.getErrorFill());
        }
        return fv;
    }

    /**
     * Produces sample text by putting fixed values in place of fields: d becomes 0, dd becomes 00,
     * one to three y letters become 00, four or more become 1900, M becomes 1, MM becomes 01, and
     * three or more M letters are formatted by li for CalendarDate(1900, 1, 1). Runs of three or
     * more d letters and all other text are kept. For dd/MM/yyyy the fields become 00, 01 and
     * 1900, with the slashes copied between them. Returns null when no field was replaced.
     */
    protected String buildPattern(char[] pattern, LocaleInfo li) {
        StringBuilder sb = null;
        int i = 0;
        // copyPos is the first pattern index not yet copied. It stays 0 until the first
        // replacement, so copyPos == 0 both triggers creating sb and, at the end, means nothing
        // was replaced.
        int copyPos = 0;
        while (i < pattern.length) {
            char ch = pattern[i];
            // extended stays true only for a run of four or more y letters.
            boolean extended = true;
            if (ch != 'M') {
                if (ch == 'd') {
                    int nextPos = i + 1;
                    int endPos;
                    if (nextPos < pattern.length && pattern[nextPos] == 'd') {
                        endPos = nextPos + 1;
                        if (endPos < pattern.length && pattern[endPos] == 'd') {
                            // weekday names are left as they are
                            endPos++;
                            for (i = endPos; i < pattern.length && pattern[i] == 'd'; i++) {
                            }
                            continue;
                        }
                    } else {
                        endPos = nextPos;
                    }
                    if (copyPos == 0) {
                        sb = new StringBuilder(pattern.length);
                    }
                    if (i > copyPos) {
                        DateTimeUtils.appendLiteral(sb, pattern, copyPos, i);
                    }
                    // One d gives 0 and two give 00.
                    DateTimeUtils.appendLiteralChar(sb, '0');
                    if (endPos > nextPos) {
                        DateTimeUtils.appendLiteralChar(sb, '0');
                    }
                    i = endPos;
                    copyPos = i;
                    continue;
                }
                if (ch != 'y') {
                    // Any other character, quoted text included, is stepped over by skipQuoted and
                    // later copied as part of pattern[copyPos..i).
                    i = DateTimeUtils.skipQuoted(pattern, i, pattern.length);
                    continue;
                }
                if (copyPos == 0) {
                    sb = new StringBuilder(pattern.length);
                }
                if (i > copyPos) {
                    DateTimeUtils.appendLiteral(sb, pattern, copyPos, i);
                }
                // Counts the y run by hand: one to three letters turn extended false, while four
                // or more keep it true. yyy stops three places past its start and emits 00.
                i++;
                if (i < pattern.length && pattern[i] == 'y') {
                    i++;
                    if (i < pattern.length && pattern[i] == 'y') {
                        i++;
                        if (i < pattern.length && pattern[i] == 'y') {
                            i++;
                            if (i < pattern.length && pattern[i] == 'y') {
                                do {
                                    i++;
                                } while (i < pattern.length && pattern[i] == 'y');
                            }
                            copyPos = i;
                        } else {
                            copyPos = i;
                            extended = false;
                        }
                    } else {
                        copyPos = i;
                        extended = false;
                    }
                } else {
                    copyPos = i;
                    extended = false;
                }
                if (extended) {
                    DateTimeUtils.appendLiteral(sb, new char[]{'1', '9', '0', '0'}, 0, 4);
                } else {
                    DateTimeUtils.appendLiteral(sb, new char[]{'0', '0'}, 0, 2);
                }
            } else {
                if (copyPos == 0) {
                    sb = new StringBuilder(pattern.length);
                }
                if (i > copyPos) {
                    DateTimeUtils.appendLiteral(sb, pattern, copyPos, i);
                }
                i++;
                String monthPart;
                // Month runs: M gives 1 and MM gives 01, while three or more letters are passed
                // whole to li.formatDate, so MMM yields that locale's month text.
                if (i < pattern.length && pattern[i] == 'M') {
                    i++;
                    if (i < pattern.length && pattern[i] == 'M') {
                        int startPos = i - 2;
                        do {
                            i++;
                        } while (i < pattern.length && pattern[i] == 'M');
                        monthPart = li.formatDate(new String(pattern, startPos, i - startPos), new CalendarDate(1900, 1, 1));
                    } else {
                        monthPart = "01";
                    }
                } else {
                    monthPart = "1";
                }
                copyPos = i;
                if (monthPart.length() == 1) {
                    DateTimeUtils.appendLiteralChar(sb, monthPart.charAt(0));
                } else {
                    char[] chars = monthPart.toCharArray();
                    DateTimeUtils.appendLiteral(sb, chars, 0, chars.length);
                }
            }
            // Resume after the replaced field; the y and M branches both leave copyPos at the end
            // of the run.
            i = copyPos;
        }
        if (copyPos == 0) {
            return null;
        }
        // Copy the literal tail after the last field.
        if (copyPos < pattern.length) {
            DateTimeUtils.appendLiteral(sb, pattern, copyPos, pattern.length);
        }
        return BuilderResults.asString(sb);
    }

    /**
     * Normalizes pattern[start..length) and appends a converted form to sb, returning true when
     * something was appended. normalizePattern may rewrite the caller's array in place, and it may
     * also write a fresh copy into sb; in that case the copy is taken back out of sb and becomes
     * the pattern to convert. The scan then covers that whole array from index 0, with i as the
     * copy start, while parseOperand replaces fields. If nothing was replaced but normalizing
     * changed letters, the whole pattern is appended.
     */
    protected boolean appendConverted(char[] pattern, int start, int length, StringBuilder sb) {
        int replacementStartIndex = sb.length();
        boolean modified = normalizePattern(pattern, start, length, sb);
        if (modified) {
            if (sb.length() > replacementStartIndex) {
                // This is the same as sb.substring(replacementStartIndex), the text
                // normalizePattern appended; it is then cut from sb so it is not emitted twice.
                String newPattern = sb.substring(replacementStartIndex, (sb.length() - replacementStartIndex) + replacementStartIndex);
                sb.setLength(replacementStartIndex);
                pattern = newPattern.toCharArray();
            }
        }
        length = pattern.length;
        int i = 0;
        int pos = 0;
        while (pos < length) {
            // (c | ' ') folds A to a (97), so a marker starting in either case is tried before
            // parseOperand.
            if ((pattern[pos] | ' ') == 97) {
                int newIndex = DateTimeUtils.matchAmPm(pattern, pos, length);
                if (newIndex > pos) {
                    if (i < pos) {
                        sb.append(pattern, i, pos - i);
                    }
                    // The marker is copied through appendLiteral rather than parsed, so its m is
                    // never read as a month.
                    DateTimeUtils.appendLiteral(sb, pattern, pos, newIndex);
                    i = newIndex;
                    pos = i;
                    continue;
                }
            }
            // A negative result means text was written, so both the copy start and the scan
            // position move to -newIndex - 1.
            int newIndex = parseOperand(pattern, pos, length, i, sb);
            if (newIndex < 0) {
                i = (-newIndex) - 1;
                pos = i;
            } else {
                pos = newIndex;
            }
        }
        // i > 0 means at least one replacement or marker was written, so only the unwritten tail
        // remains to copy.
        if (i > 0) {
            if (i < length) {
                sb.append(pattern, i, length - i);
            }
            return true;
        } else if (modified) {
            sb.append(pattern);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Splits a pattern into token parts. Each field becomes a PatternToken carrying the literal
     * text before it as its prefix: M and MM are phase 8, MMM is 4, longer M runs are 2, d and dd
     * are 16, y runs are 1, and with time support h is 32, m is 64 and s is 128. Text that runs
     * from a kept-literal element up to the next field becomes a literal from li.createLiteral. A
     * single field returns its token alone, and several parts return a CompositeToken that shares
     * this parser's flags. A pattern with no field returns null unless a kept-literal run follows
     * earlier parts.
     */
    DatePatternParser parsePattern(char[] pattern, LocaleInfo li) {
        ArrayList<TokenPart> parts = new ArrayList<>();
        int i = 0;
        int start = 0;
        // State: start is the first index not yet in a part, key is the start of the current field
        // or kept run (-1 for none), phase is the current field's bit (0 for none), and
        // patternReplacementLen is the length of the field's run.
        int phase = 0;
        int patternReplacementLen = 0;
        int key = -1;
        while (i < pattern.length) {
            char ch = pattern[i];
            int newpos;
            if (ch == 'M') {
                if (phase != 0) {
                    // A new field closes the open one. The token's prefix is pattern[start..key),
                    // or null when that is empty. Its last argument is true when the run has more
                    // than 2 letters for years (phase 1) or more than 1 for other fields. start
                    // then moves just past the closed field.
                    ListUtil.add(parts, new PatternToken(this.context, start != key ? DateTimeUtils.substring(pattern, start, key) : null, null, phase, patternReplacementLen > (phase != 1 ? 1 : 2)));
                    start = key + patternReplacementLen;
                    phase = 0;
                    key = -1;
                }
                i++;
                if (i < pattern.length && pattern[i] == 'M') {
                    i++;
                    if (i < pattern.length && pattern[i] == 'M') {
                        if (!this.context.supportsMonthNames()) {
                            // month names are kept as literal text
                            key = i - 2;
                            do {
                                i++;
                            } while (i < pattern.length && pattern[i] == 'M');
                            continue;
                        }
                        // A pending kept run (key set while phase is 0) is first emitted as a
                        // literal part covering start up to this field.
                        if (key > -1) {
                            int partEnd = i - 2;
                            ListUtil.add(parts, li.createLiteral(new String(pattern, start, partEnd - start)));
                            start = partEnd;
                            key = start;
                        } else {
                            key = i - 2;
                        }
                        do {
                            i++;
                        } while (i < pattern.length && pattern[i] == 'M');
                        // Exactly three letters give phase 4 and four or more give phase 2,
                        // matching the month bits set in normalizePattern.
                        if (i - key < 4) {
                            phase = 4;
                            continue;
                        }
                        phase = 2;
                        continue;
                    }
                    patternReplacementLen = 2;
                } else {
                    patternReplacementLen = 1;
                }
                if (key > -1) {
                    int partEnd = i - patternReplacementLen;
                    ListUtil.add(parts, li.createLiteral(new String(pattern, start, partEnd - start)));
                    start = partEnd;
                    key = start;
                } else {
                    key = i - patternReplacementLen;
                }
                phase = 8;
                continue;
            }
            if (ch == 'd') {
                if (phase != 0) {
                    ListUtil.add(parts, new PatternToken(this.context, start != key ? DateTimeUtils.substring(pattern, start, key) : null, null, phase, patternReplacementLen > (phase != 1 ? 1 : 2)));
                    start = key + patternReplacementLen;
                    phase = 0;
                    key = -1;
                }
                i++;
                if (i < pattern.length && pattern[i] == 'd') {
                    i++;
                    if (i < pattern.length && pattern[i] == 'd') {
                        // weekday names are kept as literal text
                        key = i - 2;
                        do {
                            i++;
                        } while (i < pattern.length && pattern[i] == 'd');
                        patternReplacementLen = 1;
                        continue;
                    }
                    patternReplacementLen = 2;
                } else {
                    patternReplacementLen = 1;
                }
                if (key > -1) {
                    int partEnd = i - patternReplacementLen;
                    ListUtil.add(parts, li.createLiteral(new String(pattern, start, partEnd - start)));
                    start = partEnd;
                    key = start;
                } else {
                    key = i - patternReplacementLen;
                }
                phase = 16;
                continue;
            }
            // A year may directly follow a field. The open token is closed and start moves past
            // it, and phase is overwritten below instead of being reset.
            if (ch == 'y') {
                if (phase != 0) {
                    ListUtil.add(parts, new PatternToken(this.context, start != key ? DateTimeUtils.substring(pattern, start, key) : null, null, phase, patternReplacementLen > (phase != 1 ? 1 : 2)));
                    start = key + patternReplacementLen;
                } else if (key > -1) {
                    ListUtil.add(parts, li.createLiteral(new String(pattern, start, i - start)));
                    start = i;
                }
                newpos = i + 1;
                if (newpos < pattern.length && pattern[newpos] == 'y') {
                    newpos++;
                    if (newpos < pattern.length && pattern[newpos] == 'y') {
                        newpos++;
                        if (newpos < pattern.length && pattern[newpos] == 'y') {
                            newpos++;
                            if (newpos < pattern.length && pattern[newpos] == 'y') {
                                do {
                                    newpos++;
                                } while (newpos < pattern.length && pattern[newpos] == 'y');
                            }
                        }
                    }
                }
                // yyyy gives patternReplacementLen 4, so its token is marked long because 4 > 2.
                patternReplacementLen = newpos - i;
                key = i;
                phase = 1;
                i = newpos;
                continue;
            }
            // Hour, minute and second fields are split out only when the context's time support
            // level is at least 1; otherwise these letters fall through as literal text.
            if ((ch == 'H' || ch == 'h') && this.context.getTimeSupportLevel() >= 1) {
                if (phase != 0) {
                    ListUtil.add(parts, new PatternToken(this.context, start != key ? DateTimeUtils.substring(pattern, start, key) : null, null, phase, patternReplacementLen > (phase != 1 ? 1 : 2)));
                    start = key + patternReplacementLen;
                } else if (key > -1) {
                    ListUtil.add(parts, li.createLiteral(new String(pattern, start, i - start)));
                    start = i;
                }
                newpos = i + 1;
                // (c | ' ') == 104 accepts h or H, and at most four letters join the run.
                if (newpos < pattern.length && (pattern[newpos] | ' ') == 104) {
                    newpos++;
                    if (newpos < pattern.length && (pattern[newpos] | ' ') == 104) {
                        newpos++;
                        if (newpos < pattern.length && (pattern[newpos] | ' ') == 104) {
                            newpos++;
                        }
                    }
                }
                patternReplacementLen = newpos - i;
                key = i;
                phase = 32;
                i = newpos;
                continue;
            }
            if (ch == 'm' && this.context.getTimeSupportLevel() >= 1) {
                if (phase != 0) {
                    ListUtil.add(parts, new PatternToken(this.context, start != key ? DateTimeUtils.substring(pattern, start, key) : null, null, phase, patternReplacementLen > (phase != 1 ? 1 : 2)));
                    start = key + patternReplacementLen;
                } else if (key > -1) {
                    ListUtil.add(parts, li.createLiteral(new String(pattern, start, i - start)));
                    start = i;
                }
                phase = 64;
                newpos = i + 1;
                if (newpos < pattern.length && pattern[newpos] == 'm') {
                    newpos++;
                    if (newpos < pattern.length && pattern[newpos] == 'm') {
                        do {
                            newpos++;
                        } while (newpos < pattern.length && pattern[newpos] == 'm');
                    }
                }
                patternReplacementLen = newpos - i;
                key = i;
                i = newpos;
                continue;
            }
            if (ch == 's' && this.context.getTimeSupportLevel() >= 1) {
                if (phase != 0) {
                    ListUtil.add(parts, new PatternToken(this.context, start != key ? DateTimeUtils.substring(pattern, start, key) : null, null, phase, patternReplacementLen > (phase != 1 ? 1 : 2)));
                    start = key + patternReplacementLen;
                } else if (key > -1) {
                    ListUtil.add(parts, li.createLiteral(new String(pattern, start, i - start)));
                    start = i;
                }
                phase = 128;
                newpos = i + 1;
                if (newpos < pattern.length && pattern[newpos] == 's') {
                    newpos++;
                    if (newpos < pattern.length && pattern[newpos] == 's') {
                        do {
                            newpos++;
                        } while (newpos < pattern.length && pattern[newpos] == 's');
                    }
                }
                patternReplacementLen = newpos - i;
                key = i;
                i = newpos;
                continue;
            }
            // any other text: an AM/PM marker ends the current field, the rest is literal
            if (phase != 0) {
                newpos = DateTimeUtils.matchAmPm(pattern, i, pattern.length);
                if (newpos <= i) {
                    i = DateTimeUtils.skipQuoted(pattern, i, pattern.length);
                    continue;
                }
                // The field ends here. key points at the marker, so the text from the field's end
                // through the marker becomes a literal part ahead of the next field.
                ListUtil.add(parts, new PatternToken(this.context, start != key ? DateTimeUtils.substring(pattern, start, key) : null, null, phase, patternReplacementLen > (phase != 1 ? 1 : 2)));
                start = key + patternReplacementLen;
                key = i;
                phase = 0;
            } else {
                // With no field open, text is skipped unless an am/pm marker appears while no kept
                // run is pending; then key marks where the marker starts.
                if (key >= 0 || (newpos = DateTimeUtils.matchAmPm(pattern, i, pattern.length)) <= i) {
                    i = DateTimeUtils.skipQuoted(pattern, i, pattern.length);
                    continue;
                }
                key = i;
            }
            i = newpos;
        }
        // A field still open at the end becomes the last token, with the text after it as its
        // suffix. When the slashes pass as literal text, dd/MM/yyyy yields tokens for dd (no
        // prefix), MM (prefix /) and yyyy (prefix /, no suffix) inside a CompositeToken.
        if (phase != 0) {
            int suffixStart = key + patternReplacementLen;
            PatternToken lastToken = new PatternToken(this.context, start == key ? null : DateTimeUtils.substring(pattern, start, key), suffixStart < pattern.length ? DateTimeUtils.substring(pattern, suffixStart, pattern.length) : null, phase, patternReplacementLen > (phase != 1 ? 1 : 2));
            if (parts.size() < 1) {
                return lastToken;
            }
            // The collected parts are copied into an array, with the closing token placed last.
            TokenPart[] bits = new TokenPart[parts.size() + 1];
            for (int k = bits.length - 2; k > -1; k--) {
                bits[k] = parts.get(k);
            }
            bits[bits.length - 1] = lastToken;
            return new CompositeToken(this.context, bits, this.flags);
        } else if (key <= -1 || parts.size() <= 0) {
            return null;
        } else {
            // Only kept-literal text remains after the last part, so it is wrapped as a final
            // literal.
            LocaleInfo lastBit = li.createLiteral(new String(pattern, start, pattern.length - start));
            if (parts.size() < 1) {
                return lastBit;
            }
            TokenPart[] bits = new TokenPart[parts.size() + 1];
            for (int k = bits.length - 2; k > -1; k--) {
                bits[k] = parts.get(k);
            }
            bits[bits.length - 1] = lastBit;
            return new CompositeToken(this.context, bits, this.flags);
        }
    }

    /**
     * Scans pattern[start..length), rewrites field letters into canonical case in the caller's
     * array, and records field bits in flags. modified turns true when any letter changes.
     * writePos is the first index not yet copied into sb; it moves only when text is written to
     * sb, either for a run of six or more M letters or through a negative result from parseToken.
     * Returns true when sb received the rewritten pattern or the array was changed in place.
     */
    protected boolean normalizePattern(char[] pattern, int start, int length, StringBuilder sb) {
        int i = start;
        boolean modified = false;
        int writePos = start;
        // lastLetter is the last field letter seen; a one- or two-letter m run that follows h or s
        // is read as minutes.
        char lastLetter = ' ';
        // pos is -1, or the output index of a one- or two-letter run still taken for a month;
        // count keeps that run's length for a later correction.
        int pos = -1;
        int count = 0;
        // Set once a minute field has been recorded.
        boolean added2ndTimeSelector = false;
        while (i < length) {
            char ch = pattern[i];
            if (ch == 'M' || ch == 'm') {
                // skip an "am/pm" marker
                if (i > 0) {
                    // Matches am/pm text around this m: characters i-1 through i+3 must read a, m,
                    // /, p, m in any case. In h AM/PM the M at index 3 matches, and scanning jumps
                    // four places to just past the final M.
                    int amPmEnd = i + 3;
                    if (amPmEnd < length && pattern[i + 1] == '/' && (pattern[i - 1] | ' ') == 97
                            && (pattern[i + 2] | ' ') == 112 && (pattern[amPmEnd] | ' ') == 109) {
                        this.flags |= 256;
                        i += 4;
                        continue;
                    }
                }
                int runEnd;
                // The run counts m and M together (109 is m), so a mixed-case run such as mM
                // counts as one run of two.
                for (runEnd = i + 1; runEnd < length && (pattern[runEnd] | ' ') == 109; runEnd++) {
                }
                count = runEnd - i;
                // Three or more letters are always a month: three or five become uppercase with
                // bit 4, four become uppercase with bit 2, and six or more are replaced in sb by
                // MMMM with bit 2. applyFieldFlags then fills the digit bits.
                if (count != 1 && count != 2) {
                    if (count == 3) {
                        int third = runEnd - 1;
                        if (pattern[third] != 'M') {
                            pattern[third] = 'M';
                            modified = true;
                        }
                        int second = runEnd - 2;
                        if (pattern[second] != 'M') {
                            pattern[second] = 'M';
                            modified = true;
                        }
                        int first = runEnd - 3;
                        if (pattern[first] != 'M') {
                            pattern[first] = 'M';
                            modified = true;
                        }
                        this.flags |= 4;
                        applyFieldFlags();
                        i = runEnd;
                    } else if (count == 4) {
                        int fourth = runEnd - 1;
                        if (pattern[fourth] != 'M') {
                            pattern[fourth] = 'M';
                            modified = true;
                        }
                        int third = runEnd - 2;
                        if (pattern[third] != 'M') {
                            pattern[third] = 'M';
                            modified = true;
                        }
                        int second = runEnd - 3;
                        if (pattern[second] != 'M') {
                            pattern[second] = 'M';
                            modified = true;
                        }
                        int first = runEnd - 4;
                        if (pattern[first] != 'M') {
                            pattern[first] = 'M';
                            modified = true;
                        }
                        this.flags |= 2;
                        applyFieldFlags();
                        i = runEnd;
                    } else if (count != 5) {
                        int newpos = runEnd - count;
                        if (writePos < newpos) {
                            sb.append(pattern, writePos, newpos - writePos);
                        }
                        sb.append("MMMM");
                        this.flags |= 2;
                        applyFieldFlags();
                        i = runEnd;
                        writePos = i;
                    } else {
                        int fifth = runEnd - 1;
                        if (pattern[fifth] != 'M') {
                            pattern[fifth] = 'M';
                            modified = true;
                        }
                        int fourth = runEnd - 2;
                        if (pattern[fourth] != 'M') {
                            pattern[fourth] = 'M';
                            modified = true;
                        }
                        int third = runEnd - 3;
                        if (pattern[third] != 'M') {
                            pattern[third] = 'M';
                            modified = true;
                        }
                        int second = runEnd - 4;
                        if (pattern[second] != 'M') {
                            pattern[second] = 'M';
                            modified = true;
                        }
                        int first = runEnd - 5;
                        if (pattern[first] != 'M') {
                            pattern[first] = 'M';
                            modified = true;
                        }
                        this.flags |= 4;
                        applyFieldFlags();
                        i = runEnd;
                    }
                    pos = -1;
                    continue;
                }
                // one or two letters: minutes after hours or before seconds, else month
                int hour_type = 77;
                boolean isMinute;
                char nextLetter = 'm';
                // After h or H the run is minutes. In h:mm, lastLetter is still h when the run
                // arrives, so it becomes mm and sets bit 64.
                if (lastLetter == 'H' || lastLetter == 'h') {
                    this.flags |= 64;
                    isMinute = true;
                    hour_type = 109;
                    added2ndTimeSelector = true;
                } else if (lastLetter == 's') {
                    if (!added2ndTimeSelector) {
                        this.flags |= 64;
                        hour_type = 109;
                        added2ndTimeSelector = true;
                    }
                    isMinute = true;
                } else {
                    // Otherwise the run is provisionally a month, written as uppercase M, and
                    // lastLetter is kept.
                    nextLetter = lastLetter;
                    isMinute = false;
                }
                // Writes the chosen letter into the last one or two positions of the run.
                if (!modified && pattern[runEnd - 1] != hour_type) {
                    modified = true;
                }
                pattern[runEnd - 1] = (char) hour_type;
                if (count > 1) {
                    if (!modified && pattern[runEnd - 2] != hour_type) {
                        modified = true;
                    }
                    pattern[runEnd - 2] = (char) hour_type;
                }
                if (isMinute) {
                    i = runEnd;
                    lastLetter = nextLetter;
                    pos = -1;
                    continue;
                }
                // remember where an ambiguous month field sits in the output
                pos = sb.length() + runEnd - writePos - count;
                i = runEnd;
                lastLetter = nextLetter;
                continue;
            } else if (ch == 'S' || ch == 's') {
                // A pending month followed by seconds turns out to be minutes. If the run was
                // already copied into sb its letters are changed there; otherwise its pattern
                // index is pos + writePos - sb.length(). In mm:ss the run at 0 was taken as MM
                // with pos 0 and sb empty, so pattern[0..2) becomes mm again.
                if (pos > -1) {
                    // the preceding month field is really minutes
                    this.flags |= 64;
                    if (pos < sb.length()) {
                        int runEnd = pos + count;
                        for (; pos < runEnd; pos++) {
                            sb.setCharAt(pos, 'm');
                        }
                    } else {
                        int runStart = pos + (writePos - sb.length());
                        int end = runStart + count;
                        for (int p = runStart; p < end; p++) {
                            pattern[p] = 'm';
                        }
                        modified = true;
                    }
                    pos = -1;
                    added2ndTimeSelector = true;
                }
                if (!modified && pattern[i] != 's') {
                    modified = true;
                }
                pattern[i] = 's';
                this.flags |= 128;
                lastLetter = 's';
            } else if (ch == 'Y' || ch == 'y') {
                // A pending month before a year is confirmed: bit 8 is set for its one or two
                // letters and, when the digit bits are empty, 3 is stored if a day was seen or
                // else 6.
                if (pos > -1) {
                    applyCountFlag(count);
                    if ((this.flags & 939524096) == 0) {
                        this.flags |= hasFlag(16) ? 402653184 : 805306368;
                    }
                    pos = -1;
                }
                if (!modified && pattern[i] != 'y') {
                    modified = true;
                }
                pattern[i] = 'y';
                markYearFlags();
                lastLetter = 'y';
            } else if (ch == '[') {
                // elapsed time such as [h] or [m]
                int afterBracket = i + 1;
                // An [h] makes a following m run count as minutes through lastLetter, and an [m]
                // counts as the minute field.
                if (afterBracket < length) {
                    char bracketLetter = pattern[afterBracket];
                    if (bracketLetter == 'H' || bracketLetter == 'h') {
                        lastLetter = pattern[afterBracket];
                        this.flags |= 32;
                    } else if (bracketLetter == 'M' || bracketLetter == 'm') {
                        this.flags |= 64;
                        added2ndTimeSelector = true;
                    }
                }
                // The bracket text itself goes through parseToken, and its sign-coded result moves
                // writePos when text was written.
                int newpos = parseToken(pattern, i, length, writePos, sb);
                if (newpos >= 0) {
                    i = newpos;
                    continue;
                }
                writePos = (-newpos) - 1;
                i = writePos;
                continue;
            } else if (ch == 'D' || ch == 'd') {
                // A pending month before a day is confirmed with bit 8 and, when the digit bits
                // are empty, 4 is stored if a year was seen or else 2.
                if (pos > -1) {
                    applyCountFlag(count);
                    if ((this.flags & 939524096) == 0) {
                        this.flags = hasFlag(1) ? this.flags | 536870912 : this.flags | 268435456;
                    }
                    pos = -1;
                }
                if (!modified && pattern[i] != 'd') {
                    modified = true;
                }
                pattern[i] = 'd';
                this.flags |= 16;
                // Digits for the day itself: 2 when a month was seen, otherwise 5 when only a year
                // was seen.
                if ((this.flags & 939524096) == 0) {
                    if (hasFlag(14)) {
                        this.flags |= 268435456;
                    } else if (hasFlag(1)) {
                        this.flags = this.flags | 536870912 | 134217728;
                    }
                }
                lastLetter = 'd';
            } else if (ch == 'E' || ch == 'e') {
                markYearFlags();
            } else if (ch == 'G' || ch == 'g') {
                // G sets bit 512, which getCategory counts as a date field.
                this.flags |= 512;
            } else if (ch == 'H' || ch == 'h') {
                // A pending month before an hour is confirmed as a month; lastLetter then lets a
                // following m run become minutes.
                if (pos > -1) {
                    applyCountFlag(count);
                    applyFieldFlags();
                    pos = -1;
                }
                lastLetter = pattern[i];
                this.flags |= 32;
            } else if (ch != 'A' && ch != 'a') {
                int newpos = parseToken(pattern, i, length, writePos, sb);
                if (newpos < 0) {
                    writePos = (-newpos) - 1;
                    i = writePos;
                } else {
                    i = newpos;
                }
                continue;
            }
            i++;
        }
        // A month guess still pending at the end stays a month.
        if (pos > -1) {
            applyCountFlag(count);
            applyFieldFlags();
        }
        // Once anything has gone to sb, the rest of the pattern must follow it so that sb holds
        // the whole rewrite.
        if (writePos > start) {
            if (writePos < length) {
                sb.append(pattern, writePos, length - writePos);
            }
            return true;
        }
        return modified;
    }
}
