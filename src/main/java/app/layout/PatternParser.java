/*
 * Turns a number, date or text format pattern into formatter objects, one per ';'-separated
 * section, merged into a MultiSectionFormat when there is more than one section. parsePattern
 * scans the pattern once and writes a rewritten copy of the current section into a builder.
 * Meanwhile the fields state, simple, decimalIndex and hasDigits, and the split and exponent
 * nodes, record what the section contains. At each section end parseSegment reads those fields to
 * choose a formatter class, and reset() clears them before the next section. Results are looked up
 * in the context's format cache by their source text and, when requested, stored there.
 */
package app.layout;

import app.layout.Format;

/**
 * Apart from context and defaultWidth, every field describes the section currently being scanned,
 * and parseSegment reads them. parsePattern does not clear them on entry. A new instance, or a
 * prior reset(), supplies the starting values: state 7, simple true, no split, no digits and
 * decimalIndex -1.
 */
class PatternParser {
    /**
     * Source of the language id, the separator symbols and locale, the default format and the
     * format cache used during parsing.
     */
    private PaletteSource context;
    /**
     * Language id copied once from the context. The E and G handling substitutes it when a
     * section's config reports language id 0.
     */
    private short defaultWidth;
    /**
     * Section kind. It stays 7 until a token decides it: a digit placeholder moves it to 2, date
     * or time letters to 3, '/' after digits to 4, 'E' to 5 and '@' to 1. parseSegment switches on
     * this value.
     */
    private int state = 7;
    /**
     * Starts true and is cleared by any construct the plain formatters do not cover, such as '%',
     * fill or padding characters, escaped separators, irregular digit runs or day names. While it
     * stays true, parseSegment picks the lighter DecimalFormatter or LocaleInfo paths.
     */
    private boolean simple = true;
    /**
     * Set when the G case finds a split marker. From then on parseSegment builds a
     * NumberFormatField from prefixNode and the text after the marker.
     */
    private boolean hasSplit = false;
    /**
     * Set in fraction state (4) when a digit placeholder or a literal digit follows the '/', which
     * makes parseSegment build a FractionFormat.
     */
    private boolean hasDigits = false;
    /**
     * Builder position of the section's first decimal point, or -1 when there is none.
     * createPlainNode and replaceHashes measure against it, and parseSegment uses it to treat a
     * digitless section as numeric.
     */
    private int decimalIndex = -1;
    /**
     * Mantissa formatter built when 'E' follows digit placeholders. It stays null when the
     * mantissa reports no integer digits, and parseSegment then falls back to
     * PlainExponentFormatter.
     */
    private AbstractFormatter exponentPattern;
    /**
     * Copy of the mantissa with its integer-part '#' and '?' turned into '0', or null when it had
     * none. It is passed to ExponentFormatter.
     */
    private AbstractFormatter exponentDigitsPattern;
    /**
     * Formatter for the text that came before the first split marker, or null when that text was
     * empty.
     */
    private BasePatternParser prefixNode;
    private BasePatternParser suffixNode;

    /**
     * The context must be non-null, since its language id is read here and its other services are
     * read throughout parsing.
     */
    PatternParser(PaletteSource context) {
        this.context = context;
        this.defaultWidth = context.getLanguageId();
    }

    /**
     * Builds the formatter for one section from the builder text and the fields left by the scan.
     * Besides choosing a class, it only moves state 7 to 2 and, in the split case, clears hasSplit
     * and sets suffixNode.
     */
    private BasePatternParser parseSegment(String text, PatternConfig config) {
        short languageId = config.getLanguageId();
        // Language ids -3072 and -2048 skip the state checks entirely and always produce
        // LocaleInfo. The '[' tag case also forces state 3 for these ids.
        if (languageId != -3072 && languageId != -2048) {
            if (this.hasSplit) {
                if (text.length() > 0) {
                    // hasSplit is cleared before the recursive call so that the call takes the
                    // normal state switch. Without this, the recursion would re-enter this branch
                    // endlessly.
                    this.hasSplit = false;
                    this.suffixNode = this.parseSegment(text, config);
                } else if (this.prefixNode == null && config.isDefaultColor()) {
                    return this.context.getDefaultFormat();
                }

                return new NumberFormatField(config, this.prefixNode, this.suffixNode);
            } else {
                // A decimal point with no digit placeholder leaves the state at 7. Moving it to 2
                // here makes a section such as "." build a number formatter.
                if (this.decimalIndex > -1 && this.state == 7) {
                    this.state = 2;
                }

                switch(this.state) {
                    case 2:
                        return this.createPlainNode(text, config);
                    case 3:
                        if (this.simple) {
                            // A one-letter date section, which can occur after a tag, keeps the
                            // letter's case. This differs from the single-character shortcut in
                            // parsePattern, which lowercases it.
                            if (text.length() == 1) {
                                return new ThaiDateField(config, null, null, text);
                            } else {
                                char[] chars = text.toCharArray();
                                String converted = text;
                                // replaceChar rewrites every 'h' in the copied array to 'H'. A new
                                // string is built only when it reports a change; otherwise the
                                // original text is reused.
                                if (BasePatternParser.replaceChar(chars, 0, chars.length, 'h', 'H')) {
                                    converted = new String(chars);
                                }

                                LocaleInfo info = new LocaleInfo(config, converted, 0);
                                // When the section's config carries tags, the LocaleInfo is
                                // returned through toLocalized.
                                if (config.getTagCount() > 0) {
                                    return info.toLocalized();
                                }

                                return info;
                            }
                        } else {
                            // Date sections that cleared simple go to CompositeToken. Examples are
                            // "AM/PM", elapsed units such as "[h]", fractional seconds and "ddd".
                            return new CompositeToken(config, text);
                        }
                    case 4:
                        // A '/' with no digits after it still reaches this state. The section then
                        // falls back to the same plain choice that createPlainNode would make from
                        // simple alone.
                        if (this.hasDigits) {
                            return new FractionFormat(config, text);
                        } else {
                            return this.simple ? new DecimalFormatter(config, text) : new GeneralNumberFormatter(config, text);
                        }
                    case 5:
                        // exponentPattern is null when the mantissa reported no integer digits, in
                        // which case the builder still holds the mantissa. It is also null when
                        // 'E' came after a decimal point outside numeric state. In both cases the
                        // whole text goes to PlainExponentFormatter.
                        if (this.exponentPattern == null) {
                            return new PlainExponentFormatter(config, text);
                        }

                        // The E case cleared the builder and then wrote 'E' and a sign, so the
                        // sign is at index 1 and the exponent digits start at 2. For example,
                        // "0.00E+00" leaves text "E+00": the sign is '+' and the exponent text is
                        // "00".
                        String exponentText = text.substring(2);
                        ExponentFormatter formatter;
                        formatter = new ExponentFormatter(config, text.charAt(1) == '+', this.exponentPattern, this.createPlainNode(exponentText, config), this.exponentDigitsPattern);
                        return formatter;
                    case 6:
                    default:
                        // Reached for '@' sections (state 1), sections with no placeholders (state
                        // 7) and anything else. An empty section that carried tags becomes an
                        // empty NumberFormatField; otherwise FormatSection takes the text.
                        if (config.getTagCount() > 0 && text.length() < 1) {
                            return new NumberFormatField(config, null, null);
                        }

                        return new FormatSection(config, text);
                }
            }
        } else {
            LocaleInfo info = new LocaleInfo(config, text, 0);
            if (config.getTagCount() > 0) {
                return info.toLocalized();
            } else {
                return info;
            }
        }
    }

    /**
     * Only '0' and '#' count here, not '?'. createPlainNode uses this to check the characters on
     * both sides of the decimal point.
     */
    private boolean isPlaceholder(char ch) {
        return ch == '0' || ch == '#';
    }

    /**
     * Each section, and the combined result, gets its own PatternConfig. This keeps the tags,
     * language id and extra flag read in one section out of the others.
     */
    private PatternConfig newContext() {
        PatternConfig config = new PatternConfig();
        config.setSpace(this.context);
        return config;
    }

    /**
     * Builds the formatter for the mantissa's minimum integer digits by turning its integer-part
     * placeholders into zeros. For example, "##0.0" with decimalIndex 3 becomes "000.0".
     */
    private AbstractFormatter replaceHashes(String text, PatternConfig config) {
        // Searches for '#' first and falls back to '?'. It returns null when neither occurs before
        // the decimal point.
        int position = text.indexOf(35);
        if (position < 0 || this.decimalIndex > -1 && position > this.decimalIndex) {
            position = text.indexOf(63);
            if (position < 0) {
                return null;
            }

            if (this.decimalIndex > -1 && position > this.decimalIndex) {
                return null;
            }
        }

        char[] chars = text.toCharArray();
        // Only the integer part is rewritten. Without a decimal point the limit is the whole text.
        int limit = this.decimalIndex;
        if (limit < 0) {
            limit = chars.length;
        }

        boolean replaced = false;
        boolean inQuote = false;
        // closing holds the character that ends the current skipped run: '"' for quoted text, ']'
        // for a bracket. This keeps placeholders inside literals or conditions unchanged.
        char closing = 34;

        for(int index = 0; index < limit; ++index) {
            if (inQuote) {
                if (chars[index] == closing) {
                    inQuote = false;
                }
            } else {
                char ch = chars[index];
                if (ch != '"') {
                    if (ch != '#' && ch != '?') {
                        if (ch != '[') {
                            if (ch == '\\') {
                                // A backslash skips the escaped character so it is never
                                // rewritten.
                                ++index;
                            }
                        } else {
                            inQuote = true;
                            closing = 93;
                        }
                    } else {
                        chars[index] = '0';
                        replaced = true;
                    }
                } else {
                    inQuote = true;
                    closing = 34;
                }
            }
        }

        // Returns null when every placeholder sat inside quotes or brackets.
        if (replaced) {
            return this.createPlainNode(new String(chars), config);
        } else {
            return null;
        }
    }

    /**
     * Picks GeneralNumberFormatter when simple was cleared, when the point is first or last, or
     * when a neighbor of the point is not '0' or '#'; otherwise it picks DecimalFormatter. For
     * example, "#,##0.00" with decimalIndex 5 has '0' on both sides and yields DecimalFormatter,
     * while "0." yields GeneralNumberFormatter. The order of the tests keeps the neighbor reads
     * inside the text.
     */
    private AbstractFormatter createPlainNode(String text, PatternConfig config) {
        return !this.simple || this.decimalIndex == 0 || this.decimalIndex == text.length() - 1 || this.decimalIndex > 0 && (!this.isPlaceholder(text.charAt(this.decimalIndex - 1)) || !this.isPlaceholder(text.charAt(this.decimalIndex + 1))) ? new GeneralNumberFormatter(config, text) : new DecimalFormatter(config, text);
    }

    /**
     * Returns the single section's formatter, or a MultiSectionFormat when ';' splits the pattern.
     * Cache lookups happen whenever the context has a cache. Stores happen only when cache is
     * true: each section under its source text, and the combined result under the whole pattern.
     */
    TokenPart parsePattern(String pattern, boolean cache) {
        PatternConfig config = this.newContext();
        // Single-character patterns bypass the scan and the cache. Uppercase date letters are
        // lowercased by OR-ing with 32, so 'Y' becomes 'y'. Any other single character falls
        // through to the full scan.
        if (pattern.length() == 1) {
            switch(pattern.charAt(0)) {
                case '#':
                case '0':
                    return new DecimalFormatter(config, pattern);
                case '@':
                    return new FormatSection(config, pattern);
                case 'B':
                case 'D':
                case 'H':
                case 'M':
                case 'S':
                case 'Y':
                    return new ThaiDateField(config, null, null, (char)(pattern.charAt(0) | 32));
                case 'b':
                case 'd':
                case 'h':
                case 'm':
                case 's':
                case 'y':
                    return new ThaiDateField(config, null, null, pattern.charAt(0));
                default:
            }
        }

        char decimalSeparator;
        // Both separators are resolved once per call, from the locale or from explicit symbols.
        // They only serve to detect quoted or escaped separators, which clear simple. The decimal
        // one is also written into an exponent's fraction part.
        if (this.context.getSymbols().useSystemDecimalSeparator()) {
            decimalSeparator = LocaleDatePattern.extractDecimalSeparator(this.context.getLocale());
        } else {
            decimalSeparator = this.context.getSymbols().getDecimalSeparator();
        }

        char groupingSeparator;
        if (this.context.getSymbols().useSystemGroupingSeparator()) {
            groupingSeparator = LocaleDatePattern.extractGroupSeparator(this.context.getLocale());
        } else {
            groupingSeparator = this.context.getSymbols().getGroupingSeparator();
        }

        char[] chars = pattern.toCharArray();
        // Four fixed slots, indexed by sectionCount. A bracket condition lands in the slot of the
        // section in which it appears.
        TokenPart[] sections = new TokenPart[4];
        SectionCondition[] conditions = new SectionCondition[4];
        StringBuilder builder = new StringBuilder(chars.length);
        int index;
        // a leading "b1" or "b2" prefix switches to date mode
        if (chars.length > 2 && (chars[0] | 32) == 'b') {
            this.state = 3;
            if (chars[1] == '2') {
                config.setExtraFlag(true);
                index = 2;
            } else if (chars[1] != '1') {
                index = 0;
            } else {
                index = 2;
            }
        } else {
            index = 0;
        }

        // Source offset of the current section. The slice from here to the ';' becomes the
        // section's pattern text and its cache key.
        int sectionStart = index;
        int sectionCount = 0;
        TokenPart result = null;

        // Each case either breaks to the shared increment at the bottom or continues with index
        // already moved past what it consumed.
        scan:
        while (index < chars.length) {
            char ch = chars[index];
            switch (ch) {
                case '"':
                    // An empty pair "" appends nothing and the bottom increment skips its second
                    // quote. Otherwise the opening quote, the content and the closing quote are
                    // copied. An unterminated quote copies up to the end and ends the scan.
                    index++;
                    if (index < chars.length && chars[index] != '"') {
                        builder.append('"');
                        while (true) {
                            if (index >= chars.length) {
                                continue scan;
                            }

                            builder.append(chars[index]);
                            if (chars[index] == '"') {
                                break;
                            }

                            // A decimal separator inside quotes clears simple, and so does the
                            // grouping separator when system grouping is in use.
                            if (this.simple && (chars[index] == decimalSeparator || this.context.getSymbols().useSystemGroupingSeparator() && chars[index] == groupingSeparator)) {
                                this.simple = false;
                            }

                            index++;
                        }
                    }
                    break;
                case '#':
                case '0': {
                    int current = this.state;
                    if (current == 2) {
                        // A placeholder after numeric state has already been entered means a
                        // second digit run. For example, in "0 0" the second '0' clears simple.
                        this.simple = false;
                    } else if (current == 4) {
                        this.hasDigits = true;
                    } else if (current == 7) {
                        this.state = 2;
                        // While the section is still simple, the whole run of '#', '0', ',' and
                        // '.' is consumed here at once, so its shape can be judged.
                        if (this.simple) {
                            boolean atStart = index == 0;
                            // before the point: a zero was seen; after it: a hash was seen
                            boolean markerSeen;
                            boolean noIntegerZero;
                            boolean noFractionZero;
                            // A leading '0' normally counts as an integer zero. When a decimal
                            // point was already recorded, as in ".00", it counts as a fraction
                            // zero instead.
                            if (chars[index] == '0') {
                                builder.append('0');
                                if (this.decimalIndex > -1) {
                                    markerSeen = false;
                                    noIntegerZero = true;
                                    noFractionZero = false;
                                } else {
                                    markerSeen = true;
                                    noIntegerZero = false;
                                    noFractionZero = true;
                                }
                            } else {
                                builder.append('#');
                                markerSeen = this.decimalIndex > -1;
                                noIntegerZero = true;
                                noFractionZero = true;
                            }

                            index++;
                            digits:
                            for (; index < chars.length; index++) {
                                switch (chars[index]) {
                                    case '#':
                                        if (this.decimalIndex > -1) {
                                            markerSeen = true;
                                        } else if (markerSeen) {
                                            this.simple = false;
                                        }
                                        builder.append('#');
                                        break;
                                    case ',':
                                        builder.append(',');
                                        break;
                                    case '.':
                                        // A second decimal point clears simple. The first records
                                        // its builder position and restarts markerSeen so it can
                                        // track hashes in the fraction.
                                        if (this.decimalIndex > -1) {
                                            this.simple = false;
                                        } else {
                                            this.decimalIndex = builder.length();
                                            markerSeen = false;
                                        }
                                        builder.append('.');
                                        break;
                                    case '0':
                                        if (this.decimalIndex > -1) {
                                            // A '0' after a fraction '#', as in ".#0", clears
                                            // simple.
                                            if (markerSeen) {
                                                this.simple = false;
                                            }
                                            noFractionZero = false;
                                        } else {
                                            markerSeen = true;
                                            noIntegerZero = false;
                                        }
                                        builder.append('0');
                                        break;
                                    default:
                                        break digits;
                                }
                            }

                            // Simple is cleared when the integer part has no zero, or when a point
                            // exists but the fraction has no zero, unless the run covers the whole
                            // pattern. Tracing "#,##0.00": both parts have zeros, so it stays
                            // simple. "#" alone stays simple because it starts at 0 and reaches
                            // the end. "# x" loses simple.
                            if (this.simple && (noIntegerZero || this.decimalIndex > -1 && noFractionZero) && (!atStart || index < chars.length)) {
                                this.simple = false;
                            }
                            // No shared increment here, because index already sits on the first
                            // character after the run.
                            continue;
                        }
                    }

                    // In other states, or once simple is false, placeholders are copied one at a
                    // time.
                    builder.append(chars[index]);
                    break;
                }
                case '%':
                    builder.append('%');
                    this.simple = false;
                    break;
                case '*':
                    // '*' takes the next character with it as a pair and clears simple. A trailing
                    // '*' is dropped and ends the scan.
                    index++;
                    if (index < chars.length) {
                        this.simple = false;
                        builder.append('*');
                        builder.append(chars[index]);
                        break;
                    }
                    continue;
                case ';': {
                    // The section's pattern text comes from the source characters, not the
                    // rewritten builder, so cache keys match what callers pass in.
                    config.setPattern(new String(chars, sectionStart, index - sectionStart));
                    Object cached;
                    if (this.context.getFormatCache() != null && (cached = this.context.getFormatCache().get(config.getPattern())) != null) {
                        result = (TokenPart) cached;
                    } else {
                        result = null;
                    }

                    if (result == null) {
                        result = this.parseSegment(BuilderResults.asString(builder), config);
                        if (cache) {
                            this.context.getFormatCache().put(config.getPattern(), result);
                        }
                    }

                    builder.setLength(0);
                    config = this.newContext();
                    // reset() runs only after parseSegment, because parseSegment reads the very
                    // fields it clears.
                    this.reset();
                    sections[sectionCount] = result;
                    sectionCount++;
                    // After a fourth section the rest of the pattern is ignored. Setting index to
                    // the length ends the loop, and the trailing block below is skipped.
                    if (sectionCount >= 4) {
                        index = chars.length;
                        continue;
                    }

                    index++;
                    sectionStart = index;
                    continue;
                }
                case 'M':
                case 'm': {
                    // Month or minute letters enter date mode only from state 7. While simple, a
                    // whole run is consumed, and exactly five letters clears simple. Otherwise the
                    // letters are taken one per pass.
                    if (this.state == 7) {
                        this.state = 3;
                    }

                    builder.append(chars[index]);
                    index++;
                    if (this.simple) {
                        int count = 1;
                        while (index < chars.length && (chars[index] | 32) == 'm') {
                            builder.append(chars[index]);
                            index++;
                            count++;
                        }

                        if (count == 5) {
                            this.simple = false;
                        }
                    }
                    continue;
                }
                case 'S':
                case 's': {
                    if (this.state == 7) {
                        this.state = 3;
                    }

                    // Spaces between second letters are absorbed into the run. A '.' followed by
                    // zeros, as in "ss.00", is copied and clears simple. This '.' never sets
                    // decimalIndex.
                    char current = chars[index];
                    while (true) {
                        builder.append(current);
                        index++;
                        if (index >= chars.length) {
                            continue scan;
                        }

                        char next = chars[index];
                        if (next != ' ') {
                            if (next == '.') {
                                builder.append(chars[index]);
                                index++;
                                while (index < chars.length && chars[index] == '0') {
                                    this.simple = false;
                                    index++;
                                    builder.append('0');
                                }
                                continue scan;
                            }

                            if (next != 'S' && next != 's') {
                                continue scan;
                            }
                        }

                        current = chars[index];
                    }
                }
                case 'Y':
                case 'y':
                case 'H':
                case 'h':
                    // These letters switch to date mode only from state 7; inside a numeric
                    // section they are copied as they are.
                    if (this.state == 7) {
                        this.state = 3;
                    }

                    builder.append(chars[index]);
                    break;
                case '_':
                    // '_' works like '*': it takes the next character with it, clears simple, and
                    // a trailing '_' is dropped.
                    index++;
                    if (index < chars.length) {
                        this.simple = false;
                        builder.append('_');
                        builder.append(chars[index]);
                        break;
                    }
                    continue;
                case 'D':
                case 'd': {
                    // Day runs: "d" keeps one letter and "dd" keeps two source letters with their
                    // case. "ddd" writes "aaa", and four or more write "aaaa" with the extra
                    // letters dropped. Three or more force state 3 and clear simple, even from
                    // numeric state.
                    index++;
                    if (this.state == 7) {
                        this.state = 3;
                    }

                    if (index < chars.length && (chars[index] | 32) == 'd') {
                        index++;
                        if (index < chars.length && (chars[index] | 32) == 'd') {
                            this.state = 3;
                            this.simple = false;
                            index++;
                            if (index < chars.length && (chars[index] | 32) == 'd') {
                                builder.append("aaaa");
                                index++;
                                while (index < chars.length && (chars[index] | 32) == 'd') {
                                    index++;
                                }
                                continue;
                            }

                            builder.append("aaa");
                            continue;
                        }

                        builder.append(chars, index - 2, 2);
                        continue;
                    }

                    builder.append(chars[index - 1]);
                    continue;
                }
                case 'E':
                case 'e': {
                    // Scientific notation is recognized only after digit placeholders (state 2).
                    if (this.state == 2) {
                        this.state = 5;
                        String mantissa = BuilderResults.asString(builder);
                        this.exponentPattern = this.createPlainNode(mantissa, config);
                        // When the mantissa formatter reports fewer than one integer digit, the
                        // builder keeps the mantissa and the exponent text is appended after it.
                        if (this.exponentPattern.getLayout().getIntegerDigits() < 1) {
                            this.exponentPattern = null;
                        } else {
                            this.exponentDigitsPattern = this.replaceHashes(mantissa, config);
                            builder.setLength(0);
                        }

                        // simple and decimalIndex start over, so that the exponent part is judged
                        // on its own.
                        this.simple = true;
                        this.decimalIndex = -1;
                        builder.append('E');
                        index++;
                        // Sign normalization: a bare trailing "E" becomes "E-0" and a trailing
                        // "E+" becomes "E+0". With no sign, '-' is written and the current
                        // character is left for the loop; an explicit '-' is consumed.
                        if (index == chars.length) {
                            builder.append("-0");
                            continue;
                        }

                        if (chars[index] == '+') {
                            builder.append('+');
                            index++;
                            if (index == chars.length) {
                                builder.append('0');
                                continue;
                            }
                        } else {
                            builder.append('-');
                            if (chars[index] == '-') {
                                index++;
                                if (index == chars.length) {
                                    builder.append('0');
                                    continue;
                                }
                            }
                        }

                        // In the loop below, inFraction turns true after '.'. questionIndex is the
                        // builder position of a pending '#' or '?'. quoted tells whether the
                        // builder has an open quote, onlyPlaceholders whether no literal came
                        // before the fraction, and noZero whether no '0' digit was seen.
                        boolean inFraction = false;
                        int questionIndex = -1;
                        boolean quoted = false;
                        boolean onlyPlaceholders = true;
                        boolean noZero = true;

                        exponent:
                        for (; index < chars.length; index++) {
                            char current = chars[index];
                            char output;
                            switch (current) {
                                case '"':
                                    // A '"' with nothing after it ends the loop. Outside the
                                    // fraction the quoted text is copied with its quotes. Inside
                                    // it, the text joins the single open quote.
                                    index++;
                                    if (index == chars.length) {
                                        break exponent;
                                    }

                                    output = '"';
                                    if (!inFraction) {
                                        builder.append('"');
                                        onlyPlaceholders = false;
                                    } else if (!quoted) {
                                        builder.append('"');
                                        quoted = true;
                                    }

                                    for (; index < chars.length && chars[index] != '"'; index++) {
                                        builder.append(chars[index]);
                                    }

                                    // In the fraction the content stays inside the open quote, and
                                    // the for-increment skips the closing '"'.
                                    if (inFraction) {
                                        continue;
                                    }
                                    break;
                                case '#':
                                case '?':
                                    // Placeholders in the exponent's fraction are dropped.
                                    if (inFraction) {
                                        continue;
                                    }

                                    // A placeholder following a '?', or following a literal,
                                    // clears simple.
                                    if (onlyPlaceholders) {
                                        if (questionIndex > -1 && builder.charAt(questionIndex) == '?') {
                                            this.simple = false;
                                            onlyPlaceholders = false;
                                        }
                                    } else {
                                        this.simple = false;
                                    }

                                    questionIndex = builder.length();
                                    builder.append(chars[index]);
                                    continue;
                                case '.':
                                    // The point and everything after it become literal text: a
                                    // quote is opened once and the configured decimal separator is
                                    // written.
                                    if (!quoted) {
                                        builder.append('"');
                                        quoted = true;
                                    }

                                    builder.append(decimalSeparator);
                                    inFraction = true;
                                    continue;
                                case '0':
                                    if (inFraction) {
                                        if (!quoted) {
                                            builder.append('"');
                                            quoted = true;
                                        }
                                        output = '0';
                                        break;
                                    }

                                    // A '0' resolves a pending placeholder, clearing simple if
                                    // that placeholder was a '?' or a literal came earlier, and
                                    // marks that a real zero exists.
                                    if (questionIndex > -1) {
                                        if (onlyPlaceholders) {
                                            if (builder.charAt(questionIndex) == '?') {
                                                this.simple = false;
                                                onlyPlaceholders = false;
                                            }
                                        } else {
                                            this.simple = false;
                                        }
                                        questionIndex = -1;
                                    } else if (!onlyPlaceholders) {
                                        this.simple = false;
                                    }

                                    builder.append('0');
                                    noZero = false;
                                    continue;
                                case ';':
                                    // ';' stops the exponent loop without consuming it, so the
                                    // outer scan closes the section.
                                    break exponent;
                                case '\\':
                                    // Inside an open quote an escaped character is written bare,
                                    // except an escaped '"', which closes the quote first. Outside
                                    // a quote, the backslash and the character are both kept.
                                    index++;
                                    if (index == chars.length) {
                                        break exponent;
                                    }

                                    if (!inFraction) {
                                        onlyPlaceholders = false;
                                    }

                                    output = chars[index];
                                    if (quoted) {
                                        if (output != '"') {
                                            break;
                                        }

                                        builder.append('"');
                                        quoted = false;
                                    }

                                    builder.append('\\');
                                    break;
                                default:
                                    if (!inFraction) {
                                        onlyPlaceholders = false;
                                    }

                                    output = chars[index];
                                    break;
                            }

                            builder.append(output);
                        }

                        // A trailing placeholder becomes '0'. When no digit appeared at all, a '0'
                        // is inserted at index 2, which follows 'E' and the sign once the mantissa
                        // has left the builder. For example, "0E+#" gives "E+0" and "0E+x" gives
                        // "E+0x".
                        if (questionIndex > -1) {
                            builder.setCharAt(questionIndex, '0');
                        } else if (noZero) {
                            builder.insert(2, '0');
                        }

                        // Any quote still open is closed so the builder text stays balanced.
                        if (quoted) {
                            builder.append('"');
                        }
                        continue;
                    }

                    // An 'E' after a decimal point outside numeric state is copied as exponent
                    // text, and parseSegment then takes case 5.
                    if (this.decimalIndex > -1) {
                        this.state = 5;
                        builder.append('E');
                        break;
                    }

                    // The e and g handling depends on the language id, using defaultWidth when the
                    // config has none.
                    short languageId = config.getLanguageId();
                    if (languageId == 0) {
                        languageId = this.defaultWidth;
                    }

                    index++;
                    // For ids other than 17 and 1041, an 'e' right after a 'y' in date mode
                    // becomes one 'e'. Any other run of e's becomes "yyyy", or "ey" when a 'y'
                    // follows the run, in which case one 'y' is consumed. For example, "ee" gives
                    // "yyyy" and "eey" gives "ey".
                    if (languageId != 17 && languageId != 1041) {
                        if (this.state != 3 || index < 2 || (chars[index - 2] | 32) != 'y') {
                            boolean yearOnly = true;
                            while (index < chars.length) {
                                if ((chars[index] | 32) == 'e') {
                                    index++;
                                    continue;
                                }

                                if ((chars[index] | 32) == 'y') {
                                    index++;
                                    yearOnly = false;
                                }
                                break;
                            }

                            if (yearOnly) {
                                builder.append("yyyy");
                            } else {
                                this.simple = false;
                                builder.append("ey");
                            }
                        } else {
                            this.simple = false;
                            builder.append('e');
                            while (index < chars.length && (chars[index] | 32) == 'e') {
                                index++;
                            }
                        }
                    } else {
                        // For ids 17 and 1041, runs of two or more e's collapse to "ee" and a
                        // single one stays "e".
                        this.simple = false;
                        if (index < chars.length && (chars[index] | 32) == 'e') {
                            builder.append("ee");
                            index++;
                            while (index < chars.length && (chars[index] | 32) == 'e') {
                                index++;
                            }
                        } else {
                            builder.append('e');
                        }
                    }

                    this.state = 3;
                    continue;
                }
                case 'G':
                case 'g': {
                    // The marker is matched against the context's language id, not the section
                    // config's.
                    int markerLength = SplitMarker.match(chars, index, chars.length, this.context.getLanguageId());
                    if (markerLength > 0) {
                        // Only the first marker counts. The text so far is parsed as prefixNode
                        // under the current state, and the state returns to 7 so the text after
                        // the marker is classified afresh. Later markers are only skipped.
                        if (!this.hasSplit) {
                            if (builder.length() > 0) {
                                this.prefixNode = this.parseSegment(BuilderResults.asString(builder), config);
                                builder.setLength(0);
                            }

                            this.state = 7;
                            this.hasSplit = true;
                        }

                        index += markerLength;
                    } else {
                        // A plain 'g' enters date mode. For ids other than 17 and 1041 the whole
                        // run is dropped from the builder; otherwise up to three g's are kept.
                        this.state = 3;
                        short languageId = config.getLanguageId();
                        if (languageId == 0) {
                            languageId = this.defaultWidth;
                        }

                        index++;
                        if (languageId != 17 && languageId != 1041) {
                            while (index < chars.length && (chars[index] | 32) == 'g') {
                                index++;
                            }
                        } else {
                            this.simple = false;
                            builder.append('g');
                            int count = 1;
                            while (index < chars.length && (chars[index] | 32) == 'g') {
                                index++;
                                if (count < 3) {
                                    count++;
                                    builder.append('g');
                                }
                            }
                        }
                    }
                    continue;
                }
                case '[': {
                    // bracketed condition, tag or elapsed time unit
                    index++;
                    if (index < chars.length) {
                        char next = chars[index];
                        if (next != 'H' && next != 'M' && next != 'S' && next != 'h' && next != 'm' && next != 's') {
                            int operator;
                            // Operator codes: '=' is 1, '>' is 2, '>=' is 3, '<' is 4, '<=' is 5
                            // and '<>' is 8. A '<' or '>' that ends the pattern gets 6. After a
                            // bare '<', the next character is left for the value text.
                            switch (next) {
                                case '<':
                                    index++;
                                    if (index < chars.length) {
                                        char second = chars[index];
                                        if (second == '=') {
                                            operator = 5;
                                        } else if (second == '>') {
                                            operator = 8;
                                        } else {
                                            operator = 4;
                                            break;
                                        }

                                        index++;
                                        break;
                                    }

                                    operator = 6;
                                    break;
                                case '=':
                                    index++;
                                    operator = 1;
                                    break;
                                case '>':
                                    index++;
                                    if (index < chars.length) {
                                        if (chars[index] == '=') {
                                            index++;
                                            operator = 3;
                                            break;
                                        }

                                        operator = 2;
                                        break;
                                    }

                                    operator = 6;
                                    break;
                                default: {
                                    // Any other bracket is a tag. config.parseToken may write into
                                    // the builder and returns the index at which scanning resumes.
                                    int tagEnd = config.parseToken(chars, index, chars.length, builder, false);
                                    short languageId = config.getLanguageId();
                                    if (languageId == -3072 || languageId == -2048) {
                                        this.state = 3;
                                    }

                                    // "b2" right after a tag, followed by a non-digit, sets the
                                    // extra flag and is skipped. When a digit follows, index goes
                                    // back to tagEnd and the "b2" is scanned normally. The length
                                    // test keeps index + 2 inside the array.
                                    if (tagEnd < chars.length - 2 && chars[tagEnd + 1] == '2' && (chars[tagEnd] | 32) == 'b') {
                                        index = tagEnd + 2;
                                        if (chars[index] < '0' || chars[index] > '9') {
                                            config.setExtraFlag(true);
                                            continue;
                                        }
                                    }

                                    index = tagEnd;
                                    continue;
                                }
                            }

                            // The value is the trimmed text up to ']' and is parsed with
                            // Format.parse. A parse failure leaves 0.0, and a missing ']' also
                            // leaves 0.0 and ends the scan.
                            int valueEnd = index;
                            while (valueEnd < chars.length && chars[valueEnd] != ']') {
                                valueEnd++;
                            }

                            double value = 0.0;
                            if (valueEnd < chars.length) {
                                try {
                                    value = Format.parse(new String(chars, index, valueEnd - index).trim());
                                } catch (Exception ignored) {
                                }
                                valueEnd++;
                            }

                            index = valueEnd;
                            // The condition is stored in the current section's slot, so a second
                            // condition in the same section replaces the first.
                            conditions[sectionCount] = new SectionCondition(operator, value);
                        } else {
                            char unit = chars[index];
                            // Unless matchesMagenta accepts an 'm' bracket, this is an
                            // elapsed-time unit. Only letters matching the first unit, ignoring
                            // case, are kept between the brackets, so "[hH:x]" gives "[hH]". This
                            // sets date mode and clears simple.
                            if (unit != 'm' && unit != 'M' || !config.matchesMagenta(chars, index, chars.length)) {
                                this.state = 3;
                                this.simple = false;
                                builder.append('[');
                                builder.append(unit);
                                char lowerUnit = (char) (unit | 32);
                                index++;
                                while (index < chars.length) {
                                    char bracketChar = chars[index];
                                    index++;
                                    if (bracketChar == ']') {
                                        break;
                                    }

                                    if ((bracketChar | 32) == lowerUnit) {
                                        builder.append(bracketChar);
                                    }
                                }

                                builder.append(']');
                                continue;
                            }

                            // An accepted bracket skips eight characters from the unit letter and
                            // writes nothing.
                            index += 8;
                        }
                    }
                    continue;
                }
                case '\\':
                    builder.append('\\');
                    index++;
                    if (index >= chars.length) {
                        continue;
                    }

                    // An escaped decimal separator, or an escaped grouping separator under system
                    // grouping, clears simple. A trailing backslash is kept alone.
                    if (this.simple && (chars[index] == decimalSeparator || this.context.getSymbols().useSystemGroupingSeparator() && chars[index] == groupingSeparator)) {
                        this.simple = false;
                    }

                    builder.append(chars[index]);
                    break;
                case 'A':
                case 'a': {
                    builder.append(chars[index]);
                    index++;
                    if (index >= chars.length) {
                        continue;
                    }

                    char next = chars[index];
                    // "a/p" in any case enters date mode. "a/" followed by anything else keeps
                    // "a/" without changing state.
                    if (next == '/') {
                        builder.append('/');
                        index++;
                        if (index >= chars.length || (chars[index] | 32) != 'p') {
                            continue;
                        }

                        this.state = 3;
                        this.simple = false;
                        builder.append(chars[index]);
                        break;
                    }

                    if (next == 'M' || next == 'm') {
                        // AM/PM marker
                        int last = index + 3;
                        // Only a complete "AM/PM" is copied as four characters. Otherwise the
                        // character after 'A' is left for the next pass.
                        if (last < chars.length && chars[index + 1] == '/' && (chars[index + 2] | 32) == 'p' && (chars[last] | 32) == 'm') {
                            this.state = 3;
                            this.simple = false;
                            builder.append(chars, index, 4);
                            index += 4;
                        }
                        continue;
                    }

                    // Any other follower is left for the next pass, and the 'A' stays a literal.
                    if (next != 'A' && next != 'a') {
                        continue;
                    }

                    builder.append(chars[index]);
                    index++;
                    // "aa" alone changes nothing. Three letters keep three in the builder, and
                    // four or more keep four with the extras dropped. Either case enters date mode
                    // and clears simple.
                    if (index < chars.length && (chars[index] | 32) == 'a') {
                        this.state = 3;
                        this.simple = false;
                        index++;
                        if (index < chars.length && (chars[index] | 32) == 'a') {
                            builder.append("aa");
                            index++;
                            while (index < chars.length && (chars[index] | 32) == 'a') {
                                index++;
                            }
                            continue;
                        }

                        builder.append("a");
                    }
                    continue;
                }
                case 'B':
                case 'b':
                    // 'b' always clears simple and enters date mode from state 7.
                    if (this.state == 7) {
                        this.state = 3;
                    }

                    this.simple = false;
                    builder.append(chars[index]);
                    break;
                case '.':
                    builder.append('.');
                    // In date mode a point is literal and does not touch decimalIndex. Otherwise
                    // the first point records a builder position and a second one clears simple.
                    if (this.state != 3) {
                        if (this.decimalIndex < 0) {
                            this.decimalIndex = builder.length();
                        } else {
                            this.simple = false;
                        }
                    }
                    break;
                case '/':
                    builder.append('/');
                    // After digits a slash starts a fraction. Elsewhere it enters date mode when
                    // the two characters before it match the start of DayPeriodMarkers.MORNING and
                    // the two after it match the start of AFTERNOON, with bounds checked on both
                    // sides.
                    if (this.state == 2) {
                        this.state = 4;
                    } else if (index > 1) {
                        int after = index + 2;
                        if (after < chars.length) {
                            char[] morning = DayPeriodMarkers.MORNING;
                            if (chars[index - 2] == morning[0] && chars[index - 1] == morning[1]) {
                                char[] afternoon = DayPeriodMarkers.AFTERNOON;
                                if (chars[index + 1] == afternoon[0] && chars[after] == afternoon[1]) {
                                    this.state = 3;
                                    this.simple = false;
                                }
                            }
                        }
                    }
                    break;
                case '?':
                    // '?' behaves like a digit placeholder, except that in state 2 or 7 it clears
                    // simple.
                    if (this.state == 2) {
                        this.simple = false;
                    } else if (this.state == 4) {
                        this.hasDigits = true;
                    } else if (this.state == 7) {
                        this.state = 2;
                        this.simple = false;
                    }

                    builder.append('?');
                    break;
                case '@':
                    // '@' sets state 1 regardless of what came before, so parseSegment builds a
                    // FormatSection.
                    this.state = 1;
                    builder.append('@');
                    break;
                default:
                    builder.append(chars[index]);
                    // A literal digit after '/', such as the '8' in "# ?/8", counts as a
                    // denominator digit.
                    if (!this.hasDigits && this.state == 4 && chars[index] >= '0' && chars[index] <= '9') {
                        this.hasDigits = true;
                    }
                    break;
            }

            index++;
        }

        if (sectionCount < 4) {
            // A lone section is keyed by the whole pattern, and the last of several by the text
            // after the last ';'. An empty tail, as in "0;", still yields a section parsed from an
            // empty builder.
            config.setPattern(sectionCount == 0 ? pattern : new String(chars, sectionStart, index - sectionStart));
            Object cached;
            if (this.context.getFormatCache() != null && (cached = this.context.getFormatCache().get(config.getPattern())) != null) {
                result = (TokenPart) cached;
            } else {
                result = null;
            }

            if (result == null) {
                result = this.parseSegment(BuilderResults.asString(builder), config);
                if (cache) {
                    this.context.getFormatCache().put(config.getPattern(), result);
                }
            }

            sections[sectionCount] = result;
            sectionCount++;
        }

        if (sectionCount > 1) {
            // Counts the sections that have no bracket condition and remembers the last one. The
            // number of such sections decides how the default conditions are filled in.
            int unconditioned = 0;
            int lastUnconditioned = -1;
            for (int section = 0; section < sectionCount; section++) {
                if (conditions[section] == null) {
                    unconditioned++;
                    lastUnconditioned = section;
                }
            }

            TokenPart[] finalSections;
            SectionCondition[] finalConditions;
            TokenPart textSection;
            // With every section conditioned, the arrays are trimmed to sectionCount and there is
            // no text section.
            if (unconditioned == 0) {
                if (sectionCount < 4) {
                    finalSections = new TokenPart[sectionCount];
                    finalConditions = new SectionCondition[sectionCount];
                    System.arraycopy(sections, 0, finalSections, 0, sectionCount);
                    System.arraycopy(conditions, 0, finalConditions, 0, sectionCount);
                } else {
                    finalConditions = conditions;
                    finalSections = sections;
                }

                textSection = null;
            } else if (unconditioned == 1) {
                textSection = sections[lastUnconditioned];
                int remaining = sectionCount - 1;
                finalSections = new TokenPart[remaining];
                finalConditions = new SectionCondition[remaining];
                if (lastUnconditioned > 0) {
                    System.arraycopy(sections, 0, finalSections, 0, lastUnconditioned);
                    System.arraycopy(conditions, 0, finalConditions, 0, lastUnconditioned);
                }

                if (lastUnconditioned < remaining) {
                    int from = lastUnconditioned + 1;
                    int count = sectionCount - lastUnconditioned - 1;
                    System.arraycopy(sections, from, finalSections, lastUnconditioned, count);
                    System.arraycopy(conditions, from, finalConditions, lastUnconditioned, count);
                }
            } else if (sectionCount == 2) {
                if (sections[1].getType() == 1 && !((FormatSection) sections[1]).isSingleSegment()) {
                    textSection = sections[1];
                    finalSections = new TokenPart[]{sections[0]};
                    finalConditions = new SectionCondition[]{new SectionCondition(6, 1.0D)};
                } else {
                    finalSections = new TokenPart[]{sections[0], sections[1]};
                    finalConditions = new SectionCondition[]{new SectionCondition(3, 0.0D), new SectionCondition(4, 0.0D)};
                    textSection = null;
                }
            } else if (sectionCount == 3) {
                // The same text-section test is applied to the third of three sections.
                if (sections[2].getType() == 1 && !((FormatSection) sections[2]).isSingleSegment()) {
                    textSection = sections[2];
                    finalSections = new TokenPart[]{sections[0], sections[1]};
                    // Fewer unconditioned sections than sections means exactly one of the three
                    // carried a condition.
                    if (unconditioned < sectionCount) {
                        finalConditions = new SectionCondition[2];
                        if (conditions[0] != null) {
                            finalConditions[0] = conditions[0];
                            // The value for code 6 is 0.0 when the supplied condition's value is
                            // near zero, and 2.0 otherwise.
                            finalConditions[1] = new SectionCondition(6, app.core.MathUtil.isNearZero(conditions[0].getValue()) ? 0.0D : 2.0D);
                        } else {
                            finalConditions[0] = new SectionCondition(3, 0.0D);
                            if (conditions[1] != null) {
                                finalConditions[1] = conditions[1];
                            } else {
                                finalConditions[1] = new SectionCondition(6, 0.0D);
                            }
                        }
                    } else {
                        finalConditions = new SectionCondition[]{new SectionCondition(3, 0.0D), new SectionCondition(6, 0.0D)};
                    }
                } else {
                    finalSections = new TokenPart[]{sections[0], sections[1], sections[2]};
                    // A lone condition on the third section is discarded in favor of the defaults:
                    // '>' 0, '<' 0 and code 6 with 0.
                    if (unconditioned < sectionCount && conditions[2] == null) {
                        finalConditions = new SectionCondition[3];
                        if (conditions[0] != null) {
                            finalConditions[0] = conditions[0];
                            finalConditions[1] = new SectionCondition(4, 0.0D);
                            finalConditions[2] = new SectionCondition(6, app.core.MathUtil.isNearZero(conditions[0].getValue()) ? 0.0D : 2.0D);
                        } else {
                            finalConditions[0] = new SectionCondition(2, 0.0D);
                            finalConditions[1] = conditions[1];
                            finalConditions[2] = new SectionCondition(6, app.core.MathUtil.isNearZero(conditions[1].getValue()) ? 0.0D : 2.0D);
                        }
                    } else {
                        finalConditions = new SectionCondition[]{new SectionCondition(2, 0.0D), new SectionCondition(4, 0.0D), new SectionCondition(6, 0.0D)};
                    }

                    textSection = null;
                }
            } else if (sectionCount == 4) {
                // With four sections the fourth is always the text section, and any condition it
                // had is ignored.
                textSection = sections[3];
                finalSections = new TokenPart[]{sections[0], sections[1], sections[2]};
                if (conditions[0] != null) {
                    finalConditions = new SectionCondition[3];
                    finalConditions[0] = conditions[0];
                    if (conditions[1] != null) {
                        finalConditions[1] = conditions[1];
                        finalConditions[2] = new SectionCondition(6, app.core.MathUtil.isNearZero(conditions[0].getValue()) && app.core.MathUtil.isNearZero(conditions[1].getValue()) ? 0.0D : 2.0D);
                    } else {
                        finalConditions[1] = new SectionCondition(4, 0.0D);
                        finalConditions[2] = new SectionCondition(6, app.core.MathUtil.isNearZero(conditions[0].getValue()) ? 0.0D : 2.0D);
                    }
                } else if (conditions[1] != null) {
                    finalConditions = new SectionCondition[3];
                    finalConditions[0] = new SectionCondition(2, 0.0D);
                    finalConditions[1] = conditions[1];
                    finalConditions[2] = new SectionCondition(6, app.core.MathUtil.isNearZero(conditions[1].getValue()) ? 0.0D : 2.0D);
                } else {
                    finalConditions = new SectionCondition[]{new SectionCondition(2, 0.0D), new SectionCondition(4, 0.0D), new SectionCondition(6, 0.0D)};
                }
            } else {
                finalConditions = conditions;
                finalSections = sections;
                textSection = null;
            }

            // The combined format gets a fresh config carrying the whole pattern and is cached
            // under the whole pattern, separately from the per-section entries.
            PatternConfig combinedConfig = this.newContext();
            combinedConfig.setPattern(pattern);
            MultiSectionFormat combined = new MultiSectionFormat(combinedConfig, finalSections, finalConditions, textSection);
            if (cache) {
                this.context.getFormatCache().put(pattern, combined);
            }

            result = combined;
        }

        return result;
    }

    /**
     * Restores the per-section fields to their starting values. parsePattern calls it at each ';'.
     * A caller reusing the instance for another pattern relies on it, because the fields from the
     * last section remain after parsePattern returns.
     */
    void reset() {
        this.state = 7;
        this.prefixNode = null;
        this.suffixNode = null;
        this.simple = true;
        this.hasSplit = false;
        this.hasDigits = false;
        this.decimalIndex = -1;
        this.exponentPattern = null;
    }
}
