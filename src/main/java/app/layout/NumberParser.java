/*
 * Parses text into a double while inferring the display format it was written in and a normalized
 * digit string. parse clears the two shared builders and the NumberFormatPattern. parseNumber then
 * strips blanks, sign, parentheses and one prefix or suffix literal, and reads integer digits in
 * three-digit groups, an optional decimal part and an optional exponent. The exponent goes to
 * parseExponent, which uses getDecimalExponent to rewrite the digits in d.ddd form. Meanwhile
 * outText collects the pattern and mantissa the kept digits; both end in the state as the
 * formatted pattern and the locale tag. Separators and literals are recognised by a Formatter2
 * taken from the model state, or else a DefaultFormatter. Since all buffers are fields, each call
 * overwrites the previous result.
 */
package app.layout;


class NumberParser implements ValueParser {
    /**
     * Pattern under construction: '0' for digits the format must always show (leading zeros,
     * trailing decimal zeros, exponent digits), '#' for optional ones, ',###' or ',000' for
     * grouping, plus literal text copied from the input.
     */
    private StringBuilder outText = new StringBuilder(50);
    /**
     * Kept digits: at most 15 significant ones, later integer digits as '0', then possibly '.',
     * 'E' and the exponent, and a leading '-' for negatives.
     */
    private StringBuilder mantissa = new StringBuilder(50);
    private NumberFormatPattern state = new NumberFormatPattern();
    /**
     * Consulted only through isVisible, which decides whether an opening parenthesis may mark a
     * negative number.
     */
    private ModelState context;
    private Formatter2 delegate;

    NumberParser(ModelState referent, CodecRegistry locale) {
        this.context = referent;
        // The model state's formatter takes precedence; a DefaultFormatter for the given locale is
        // built only when it supplies none.
        this.delegate = referent.getState();
        if (this.delegate == null) {
            this.delegate = new DefaultFormatter(referent, locale);
        }
    }

    /**
     * Parses the exponent that follows the 'e' at {@code start} and applies it to {@code base}.
     */
    private double parseExponent(char[] chars, int start, int len, double base, boolean percentFound) {
        // start points at the 'e'. The returns of base before setDefaultFormat(true) leave the
        // flag unset, and parseNumber rejects the input when it finds it unset, so an 'e' with
        // nothing after it fails the whole parse.
        int pos = start + 1;
        if (pos == len) {
            return base;
        }
        outText.append("");
        char sign = chars[pos];
        boolean dotFound = false;
        boolean prefixZero;
        boolean negativeExp;
        // An optional sign must be followed by a digit; prefixZero records a zero-padded exponent
        // such as 'E05', which the pattern keeps as one '0' per exponent digit.
        if (sign == '+') {
            if (++pos == len) {
                this.outText.setLength(0);
                return base;
            }
            prefixZero = chars[pos] == '0';
            negativeExp = false;
        } else if (sign == '-') {
            if (++pos == len) {
                return base;
            }
            prefixZero = chars[pos] == '0';
            negativeExp = true;
        } else {
            prefixZero = sign == '0';
            negativeExp = false;
        }
        // Upper bound for the exponent digits, chosen by whether the base is zero, the exponent's
        // sign and whether a suffix or percent was seen; for a nonzero base it is shifted by the
        // mantissa's decimal exponent below.
        int maxPower = 309;
        boolean zeroBase;
        if (base == 0.0d) {
            String pattern = this.state.getPattern();
            if (negativeExp) {
                maxPower = pattern != null ? 305 : 307;
            } else if (pattern != null) {
                maxPower = 311;
            }
            zeroBase = true;
        } else {
            if (negativeExp ? percentFound : !percentFound) {
                maxPower = 307;
            }
            zeroBase = false;
        }
        // The bound is fixed at the first digit from getDecimalExponent: for mantissa '123'
        // without a percent the offset is 2, so a positive exponent may reach 305 (307 − 2) and a
        // negative one 311 (309 + 2).
        int adjustPower = -1;
        int exponent = 0;
        int expOffset = 0;
        for (; pos < len; pos++) {
            // Any non-digit after the exponent marker, including a second sign, clears the whole
            // pattern and fails.
            if (chars[pos] < '0' || chars[pos] > '9') {
                this.outText.setLength(0);
                return base;
            }
            if (prefixZero) {
                this.outText.append('0');
            }
            exponent = exponent * 10 + (chars[pos] - '0');
            if (adjustPower < 0) {
                if (zeroBase) {
                    adjustPower = maxPower;
                } else {
                    expOffset = getDecimalExponent();
                    if (negativeExp) {
                        adjustPower = maxPower + expOffset;
                    } else {
                        adjustPower = maxPower - expOffset;
                    }
                }
            }
            if (exponent > adjustPower) {
                this.outText.setLength(0);
                return base;
            }
        }
        this.state.setDefaultFormat(true);
        if (!prefixZero) {
            this.outText.append("0");
        }
        // A zero base stays zero whatever the exponent; only a '0' is added to the mantissa.
        if (zeroBase) {
            this.mantissa.append('0');
            return base;
        }
        if (negativeExp) {
            exponent = -exponent;
        }
        // With percentFound, two is taken off the exponent, so digits '5' with exponent 3 end as
        // mantissa '5E1' and value 50.
        if (percentFound) {
            exponent -= 2;
        }
        // More than one integer digit: '123' with exponent 2 becomes '1.23E4' and the value 123 /
        // 10^2 · 10^4 = 12300. With a point, '123.45' is rewritten as '1.2345' by shifting the
        // digits before the old point one place right.
        if (expOffset > 0) {
            // move the decimal point right after the first digit
            for (int i = this.mantissa.length() - 1; i > 1; i--) {
                if (dotFound) {
                    this.mantissa.setCharAt(i + 1, this.mantissa.charAt(i));
                } else if (this.mantissa.charAt(i) == '.') {
                    dotFound = true;
                }
            }
            if (dotFound) {
                this.mantissa.setCharAt(2, this.mantissa.charAt(1));
                this.mantissa.setCharAt(1, '.');
            } else {
                this.mantissa.insert(1, '.');
            }
            int newExp = exponent + expOffset;
            this.mantissa.append('E');
            this.mantissa.append(newExp);
            return base / Math.pow(10.0d, expOffset) * Math.pow(10.0d, newExp);
        }
        // Value below one: '0.00123' has offset −3, so the leading '0.0' is deleted and the digits
        // rewritten as '1.23'; with exponent 2 this gives '1.23E-1' and the value 0.00123 / 10^-3
        // · 10^-1 = 0.123.
        if (expOffset < 0) {
            // skip the leading zeros and point before the first significant digit
            int i = 0;
            while (true) {
                char ch = this.mantissa.charAt(i);
                if (ch != '0' && ch != '.') {
                    this.mantissa.delete(0, i - 1);
                    this.mantissa.setCharAt(0, this.mantissa.charAt(1));
                    this.mantissa.setCharAt(1, '.');
                    int newExp = exponent + expOffset;
                    this.mantissa.append('E');
                    this.mantissa.append(newExp);
                    return base / Math.pow(10.0d, expOffset) * Math.pow(10.0d, newExp);
                }
                i++;
            }
        }
        // Offset zero means a single integer digit, so the exponent is appended unchanged, e.g.
        // '5E3'.
        this.mantissa.append('E');
        this.mantissa.append(exponent);
        return Math.pow(10.0d, exponent) * base;
    }

    /**
     * Parses the characters in [start, end) as a number, recording the detected
     * display format and the normalized digits in {@link #state}.
     */
    private Object parseNumber(char[] chars, int start, int end) {
        // signSeen is shared by '+', '-' and '(' so at most one of them is accepted; parenthesized
        // also permits a closing ')' and makes the value negative at the end.
        boolean signSeen = false;
        boolean parenthesized = false;
        boolean negative = false;
        // leading blanks, sign, opening parenthesis and prefix literal
        while (start < end) {
            char c = chars[start];
            if (c == ' ') {
                this.outText.append(' ');
                start++;
                continue;
            }
            if (c == '(') {
                if (!signSeen && context.isVisible()) {
                    this.outText.append('(');
                    start++;
                    signSeen = true;
                    parenthesized = true;
                    continue;
                }
                return null;
            }
            if (c == '+') {
                if (signSeen) {
                    return null;
                }
                start++;
                signSeen = true;
                continue;
            }
            if (c == '-') {
                if (signSeen) {
                    return null;
                }
                start++;
                signSeen = true;
                negative = true;
                continue;
            }
            // A non-digit that is not a sign may open a prefix literal recognised by the delegate.
            // Only one literal is allowed per input, since a non-null code also stops the suffix
            // search, and a literal reaching the end of the input fails.
            if ((c < '0' || c > '9') && this.state.getCode() == null) {
                int matched = delegate.matchLiteral(chars, start, false);
                if (matched > 0) {
                    int next = start + matched;
                    if (next >= chars.length) {
                        return null;
                    }
                    this.state.setCode(new String(chars, start, matched));
                    this.outText.append(chars, start, matched);
                    start = next;
                    continue;
                }
            }
            break;
        }
        // trailing blanks, closing parenthesis, suffix literal and percent suffix
        int suffixEnd = -1;
        // Scanning backwards, blanks are dropped and ')' is accepted only after an opening '('.
        // Until a suffix is found, the delegate may recognise a trailing literal or a suffix; any
        // other character ends the scan.
        while (end > start) {
            int last = end - 1;
            char c = chars[last];
            if (c != ' ') {
                if (c != ')') {
                    if (suffixEnd <= -1 && this.state.getCode() == null) {
                        int matched = delegate.matchLiteral(chars, last, true);
                        if (matched > 0) {
                            end -= matched;
                            if (end <= start) {
                                return null;
                            }
                            this.state.setCode(new String(chars, end, matched));
                            continue;
                        }
                        int suffixLength = delegate.matchSuffix(chars, last, true);
                        if (suffixLength > 0) {
                            int suffixStart = end - suffixLength;
                            if (suffixStart <= start) {
                                return null;
                            }
                            // The suffix text goes into the state's pattern; suffixEnd remembers
                            // where it ended so the text can be copied into the format later, and
                            // its presence turns on percent handling.
                            this.state.setPattern(new String(chars, suffixStart, suffixLength));
                            suffixEnd = end;
                            end = suffixStart;
                            continue;
                        }
                    }
                    break;
                }
                if (!parenthesized) {
                    return null;
                }
            }
            end--;
        }
        if (start >= end) {
            return null;
        }
        // Pattern length produced by the prefix alone; comparing with it later tells whether any
        // digit placeholder has been added.
        int prefixLength = this.outText.length();
        // Each leading zero becomes a '0' placeholder, but only when more characters follow the
        // first one; the zeros never reach the mantissa. With '007' the zeros give '00' and the 7
        // adds a third '0' below.
        boolean leadingZero = chars[start] == '0';
        if (leadingZero && ++start < end) {
            this.outText.append('0');
            do {
                if (chars[start] != '0') {
                    break;
                }
                this.outText.append('0');
            } while (++start != end);
        }
        double value = 0.0d;
        boolean percent = suffixEnd > -1;
        int digitCount;
        if (start < end) {
            long intPart = 0L;
            digitCount = 0;
            int groupPos = -1;
            int droppedDigits = 0;
            while (true) {
                int ch = chars[start];
                int fracStart;
                int lastGroup;
                integerPart: {
                    if (ch >= '0' && ch <= '9') {
                        // only 15 significant digits are kept, the rest become zeros
                        if (digitCount < 15) {
                            this.mantissa.append((char) ch);
                            ch -= '0';
                            intPart = intPart * 10L + ch;
                            digitCount++;
                        } else {
                            this.mantissa.append('0');
                            droppedDigits++;
                        }
                        // After leading zeros, every integer digit before the first group
                        // separator also becomes a '0' placeholder.
                        if (leadingZero && groupPos < 0) {
                            this.outText.append('0');
                        }
                        if (++start < end) {
                            continue;
                        }
                        double whole = intPart;
                        // Digits past the fifteenth still count as powers of ten: with 17 digits,
                        // 15 stay in intPart and the value is multiplied by 10^2.
                        value = droppedDigits > 0 ? whole * Math.pow(10.0d, droppedDigits) : whole;
                        fracStart = start;
                        lastGroup = groupPos;
                    } else {
                        // A non-digit that is not the decimal separator must be a group separator
                        // or an exponent marker; with no integer digits and no leading zero it
                        // fails at once.
                        int decimalLength = delegate.matchDecimalSeparator(chars, start);
                        if (decimalLength <= 0) {
                            if (digitCount < 1) {
                                if (!leadingZero) {
                                    return null;
                                }
                            } else {
                                int groupLength = delegate.matchGroupSeparator(chars, start);
                                if (groupLength > 0) {
                                    // The first separator writes the grouping mark once: '1,234'
                                    // gives '#,###', or ',000' after leading zeros; later
                                    // separators only check the spacing.
                                    if (groupPos < 0) {
                                        if (!leadingZero) {
                                            if (this.outText.length() < 1
                                                    || this.outText.charAt(this.outText.length() - 1) != '#') {
                                                this.outText.append('#');
                                            }
                                        }
                                        this.outText.append(leadingZero ? ",000" : ",###");
                                    } else {
                                        // digit groups must have exactly three digits
                                        if (start - groupPos != 4) {
                                            return null;
                                        }
                                        if (leadingZero) {
                                            this.outText.append(",000");
                                        }
                                    }
                                    // A separator at the very end still sets the integer value,
                                    // but the width check after the block then measures from the
                                    // separator itself, which fails for a one-character separator.
                                    fracStart = groupLength + start;
                                    if (fracStart >= end) {
                                        if (droppedDigits > 0) {
                                            value = intPart * Math.pow(10.0d, droppedDigits);
                                        } else {
                                            value = intPart;
                                        }
                                        lastGroup = start;
                                        break integerPart;
                                    }
                                    groupPos = start;
                                    start = fracStart;
                                    continue;
                                }
                            }
                            // An open group must also be three digits wide before an exponent; (ch
                            // | 0x20) folds 'E' to 'e', and any other character rejects the input.
                            if (groupPos > -1) {
                                if (start - groupPos != 4) {
                                    return null;
                                }
                                groupPos = -1;
                            }
                            if ((ch | 0x20) != 'e') {
                                return null;
                            }
                            if (this.outText.length() == prefixLength) {
                                this.outText.append("#");
                            }
                            double whole;
                            if (droppedDigits > 0) {
                                whole = intPart * Math.pow(10.0d, droppedDigits);
                            } else {
                                whole = intPart;
                            }
                            // parseExponent has already folded any percent suffix into the
                            // exponent, so percent is cleared to keep it from being applied again.
                            value = parseExponent(chars, start, end, whole, percent);
                            if (!this.state.isDefaultFormat()) {
                                return null;
                            }
                            fracStart = end;
                            percent = false;
                            lastGroup = groupPos;
                        } else {
                            if (groupPos > -1) {
                                if (start - groupPos != 4) {
                                    return null;
                                }
                                groupPos = -1;
                            }
                            // The pattern gets '.' after existing placeholders, or '#.' when none
                            // were written yet and there is a prefix, text stripped from the end,
                            // no digit after the point, or no digit before it.
                            start += decimalLength;
                            if (digitCount < 15) {
                                if (this.outText.length() > prefixLength) {
                                    this.outText.append('.');
                                } else if (prefixLength > 0 || end < chars.length || start == end
                                        || !leadingZero && digitCount < 1) {
                                    this.outText.append("#.");
                                }
                            }
                            // With a suffix, the integer part is divided by 100 here and the
                            // mantissa point moved two places: '12.5%' gives 0.12 now and 0.125
                            // after the fraction, which is scaled by two extra places.
                            if (percent) {
                                padFraction();
                                if (droppedDigits == 2) {
                                    value = intPart;
                                } else {
                                    value = intPart * Math.pow(10.0d, droppedDigits - 2);
                                }
                                percent = false;
                            } else if (digitCount < 1) {
                                this.mantissa.append("0.");
                            } else {
                                // At 15 digits or more the mantissa gets no point, since no
                                // fraction digit will be kept.
                                value = intPart;
                                if (digitCount < 15) {
                                    this.mantissa.append('.');
                                } else if (droppedDigits > 0) {
                                    value *= Math.pow(10.0d, droppedDigits);
                                }
                            }
                            fracStart = start;
                            lastGroup = groupPos;
                        }
                    }
                }
                // The last group before the point or the end must be three digits wide, so '1,23'
                // fails.
                if (lastGroup > -1 && fracStart - lastGroup != 4) {
                    return null;
                }
                if (fracStart >= end) {
                    // Nothing follows the integer part: a lone '.' is rejected because it has no
                    // digits, no leading zero and no exponent.
                    if (!leadingZero && !this.state.isDefaultFormat() && digitCount < 1) {
                        return null;
                    }
                    break;
                }
                // fraction digits and an optional exponent
                long fraction = 0L;
                int fracDigits = 0;
                // With no integer digits, fraction digits count as significant only from the first
                // nonzero one, so '0.0001' uses one of the 15; digits past the limit are dropped.
                do {
                    int fracChar = chars[fracStart];
                    if (fracChar < '0' || fracChar > '9') {
                        // Only 'e' or 'E' may follow the fraction, and only after some digit or
                        // leading zero.
                        if (!leadingZero && fracDigits < 1 && digitCount < 1 || (fracChar | 0x20) != 'e') {
                            return null;
                        }
                        if (this.outText.length() == prefixLength) {
                            this.outText.append("#.");
                        }
                        double fractionValue = fraction;
                        double scale;
                        // percent is already false here, so a suffix means the integer part was
                        // divided by 100 at the point and the fraction takes two extra places.
                        if (!percent && suffixEnd > -1) {
                            scale = fracDigits + 2;
                        } else {
                            scale = fracDigits;
                        }
                        double expBase = value + fractionValue / Math.pow(10.0d, scale);
                        // One placeholder per fraction digit: '0' if the digit before the exponent
                        // is zero, '#' otherwise.
                        CharBuilderUtil.appendRepeated(this.outText, chars[fracStart - 1] == '0' ? '0' : '#', fracDigits);
                        value = parseExponent(chars, fracStart, end, expBase, percent);
                        if (!this.state.isDefaultFormat()) {
                            return null;
                        }
                        fracStart = end;
                        percent = false;
                        break;
                    }
                    if (digitCount < 15) {
                        this.mantissa.append((char) fracChar);
                        if (fraction > 0L) {
                            fracChar -= '0';
                            fraction = fraction * 10L + fracChar;
                            digitCount++;
                        } else {
                            fracChar -= '0';
                            fraction = fracChar;
                            if (fraction > 0L || digitCount > 0) {
                                digitCount++;
                            }
                        }
                        fracDigits++;
                    }
                } while (++fracStart < end);
                // Without an exponent, a trailing zero fixes the decimal places, so '3.50' gives
                // '#.00'. Otherwise '#' placeholders are used, and if the pattern is still empty
                // the input gets no pattern at all, as with a plain '3.5'.
                if (!this.state.isDefaultFormat()) {
                    value += fraction / Math.pow(10.0d, !percent && suffixEnd > -1 ? (double) (fracDigits + 2) : fracDigits);
                    char lastChar = chars[fracStart - 1];
                    char fill = '0';
                    if (lastChar == '0') {
                        if (this.outText.length() == prefixLength) {
                            this.outText.append("#.");
                        }
                    } else {
                        if (this.outText.length() <= 0) {
                            break;
                        }
                        if (this.outText.length() == prefixLength) {
                            this.outText.append("#.");
                        }
                        fill = '#';
                    }
                    CharBuilderUtil.appendRepeated(this.outText, fill, fracDigits);
                }
                break;
            }
        } else {
            digitCount = 0;
        }
        // Text was stripped from the end (blanks, ')', a literal or a suffix); it is copied into
        // the pattern, after a '0' placeholder if there is none yet.
        if (end < chars.length) {
            if (this.outText.length() == prefixLength) {
                this.outText.append('0');
            }
            int copyEnd = chars.length;
            if (suffixEnd > -1) {
                // After an exponent the suffix text is left out of the pattern. Without a point or
                // exponent, a pending percent divides the value by 100 here, so if '%' is the
                // suffix, '25%' gives 0.25, mantissa '0.25' and pattern '0%'.
                if (this.state.isDefaultFormat()) {
                    copyEnd = suffixEnd - this.state.getPattern().length();
                } else if (percent) {
                    value /= 100.0d;
                    padFraction();
                }
            }
            for (; end < copyEnd; end++) {
                this.outText.append(chars[end]);
            }
            if (copyEnd < chars.length && suffixEnd < chars.length) {
                int total = chars.length;
                for (; suffixEnd < total; suffixEnd++) {
                    this.outText.append(chars[suffixEnd]);
                }
            }
        }
        if (this.outText.length() > 0) {
            if (this.outText.length() == prefixLength) {
                this.outText.append('0');
            }
            this.state.setFormatted(BuilderResults.asString(this.outText));
            // '(1,234)' first gives '(#,###)' and then '#,###;(#,###)'.
            if (parenthesized) {
                // positive section without parentheses, negative section with them
                CharBuilderUtil.replaceAll(this.outText, "(", "");
                CharBuilderUtil.replaceAll(this.outText, ")", "");
                this.outText.append(";");
                this.outText.append(this.state.getFormatted());
                this.state.setFormatted(BuilderResults.asString(this.outText));
            }
        }
        // Input of zeros only yields mantissa '0' and is never negated, so '-0' parses to 0;
        // otherwise a '-' or parentheses negate the value and prefix the mantissa.
        if (leadingZero && digitCount < 1) {
            this.mantissa.append("0");
        } else if (negative || parenthesized) {
            this.mantissa.insert(0, '-');
            value = -value;
        }
        this.state.setLocaleTag(BuilderResults.asString(this.mantissa));
        this.state.setNumber(value);
        return value;
    }

    /**
     * Returns the power of ten of the first significant digit in the mantissa.
     */
    private int getDecimalExponent() {
        boolean leadingZeros;
        int stop;
        int length = this.mantissa.length();
        int i;
        // A leading '0' not followed by a point, as in '0012', skips the zeros and counts digits
        // up to the point or the end, giving 1.
        if (this.mantissa.charAt(0) == '0') {
            if (this.mantissa.charAt(1) != '.') {
                i = 1;
                leadingZeros = true;
                stop = 0;
                while (i < length) {
                    char c = this.mantissa.charAt(i);
                    if (leadingZeros) {
                        if (c != '0') {
                            if (this.mantissa.charAt(i) == '.') {
                                break;
                            }
                            stop = i;
                            leadingZeros = false;
                        }
                    } else if (c == '.') {
                        return (i - stop) - 1;
                    }
                    i++;
                }
                if (!leadingZeros) {
                    return (i - stop) - 1;
                }
            } else {
                i = 2;
            }
            // For '0.0012' the zeros after the point are skipped up to index 4, giving 1 − 4 = −3.
            while (i < length && this.mantissa.charAt(i) == '0') {
                i++;
            }
            return 1 - i;
        }
        // Otherwise the result is the number of digits before the point, less one: '123.4' gives 2
        // and '7' gives 0.
        for (stop = 1; stop < length; stop++) {
            if (this.mantissa.charAt(stop) == '.') {
                return stop - 1;
            }
        }
        return length - 1;
    }

    /**
     * Inserts a decimal point two places from the end of the mantissa, padding with zeros.
     */
    private void padFraction() {
        int length = this.mantissa.length();
        // Divides the digit string by 100 for percent input: '' becomes '0.00', '5' becomes
        // '0.05', '12' becomes '0.12' and '1234' becomes '12.34'.
        if (length == 0) {
            this.mantissa.append("0.00");
        } else if (length == 1) {
            this.mantissa.insert(0, "0.0");
        } else if (length != 2) {
            StringBuilder stringBuilder = this.mantissa;
            stringBuilder.insert(stringBuilder.length() - 2, '.');
        } else {
            this.mantissa.insert(0, "0.");
        }
    }

    @Override
    public Object parse(String string) {
        // Both builders and the state are cleared before every parse because they are shared
        // fields; blank input returns null without parsing.
        StringBuilder stringBuilder = this.outText;
        stringBuilder.setLength(0);
        stringBuilder = this.mantissa;
        stringBuilder.setLength(0);
        this.state.reset();
        if (StringUtil.isBlank(string)) {
            return null;
        }
        char[] chars = string.toCharArray();
        return parseNumber(chars, 0, chars.length);
    }

    @Override
    public String getFormatted() {
        // Returns whatever pattern the most recent parse stored in the state.
        return this.state.getFormatted();
    }

    NumberFormatPattern getState() {
        // Returns the shared state object itself, so its contents change with the next parse.
        return this.state;
    }
}
