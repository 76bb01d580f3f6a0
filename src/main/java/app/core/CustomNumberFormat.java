/*
 * Formats a double with a custom pattern. format picks the section and handles the sign, and
 * formatSection runs two passes over that section. The first pass only counts placeholders and
 * collects grouping, scaling, the percent or per-mille shift and the exponent layout. The number
 * is then scaled, rounded and split into integer and fraction digit strings. The second pass walks
 * the pattern again, fills placeholders from those strings and copies literals. isStandard tells
 * standard specs apart from custom ones.
 */
package app.core;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Custom numeric format strings in the invariant culture, as .NET reads them: up to three
 * sections separated by ';' (positive and zero; negative, written without its minus sign; zero),
 * '0' and '#' digit placeholders, '.' (the first one) as the decimal point, ',' between integer
 * placeholders for thousands grouping and right before the decimal point (or at the end) for
 * scaling by 1000, '%' and '‰' multiplying by 100 and 1000, 'E0' / 'E+0' / 'E-0' (or 'e')
 * for scientific notation, '...' and "..." literals and backslash escapes; anything else is
 * copied.
 */
final class CustomNumberFormat {
    private CustomNumberFormat() {
    }

    /** Whether the spec is a standard format (a letter and at most two digits) rather than custom. */
    static boolean isStandard(String spec) {
        // Null or empty counts as standard; otherwise a non-letter start or more than three
        // characters makes the spec custom, so "N2" is standard while "#,##0" and "Total" are not.
        if (spec == null || spec.isEmpty() || !Character.isLetter(spec.charAt(0)) || spec.length() > 3) {
            return spec == null || spec.isEmpty();
        }
        for (int i = 1; i < spec.length(); i++) {
            if (!Character.isDigit(spec.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    static String format(double value, String spec) {
        // NaN and infinities bypass the pattern and come out as Double.toString writes them.
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return Double.toString(value);
        }
        String[] sections = splitSections(spec);
        String section = sections[0];
        boolean negative = value < 0;
        boolean signInSection = false;
        // A non-empty negative section replaces the first and supplies its own sign, so no minus
        // is added later; an empty one, as in "0;;zero", falls back to the first section.
        if (negative && sections.length > 1 && !sections[1].isEmpty()) {
            section = sections[1];
            signInSection = true;
        }
        String result = formatSection(Math.abs(value), section);
        boolean zero = isZero(result);
        // The zero section is chosen from the formatted result, not the input, so 0.004 with
        // "0.00;;nil" yields "nil".
        if (zero && sections.length > 2 && !sections[2].isEmpty()) {
            return formatSection(0, sections[2]);
        }
        // A negative value that rounds to all zeros gets no minus sign: -0.001 with "0.0" gives
        // "0.0".
        return negative && !signInSection && !zero ? "-" + result : result;
    }

    private static boolean isZero(String text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '1' && c <= '9') {
                return false;
            }
        }
        return true;
    }

    private static String[] splitSections(String spec) {
        java.util.List<String> parts = new java.util.ArrayList<>();
        StringBuilder current = new StringBuilder();
        for (int i = 0; i < spec.length(); i++) {
            char c = spec.charAt(i);
            // Quoted text is copied with its quotes and skipped whole so a ';' inside it does not
            // split; an unclosed quote runs to the end.
            if (c == '\'' || c == '"') {
                int end = spec.indexOf(c, i + 1);
                end = end < 0 ? spec.length() - 1 : end;
                current.append(spec, i, end + 1);
                i = end;
            } else if (c == '\\' && i + 1 < spec.length()) {
                current.append(c).append(spec.charAt(++i));
            } else if (c == ';') {
                parts.add(current.toString());
                current.setLength(0);
            } else {
                current.append(c);
            }
        }
        // The last section is added even when empty, so "0;" yields two sections, the second one
        // empty.
        parts.add(current.toString());
        return parts.toArray(new String[0]);
    }

    /**
     * value is never negative here, since format passes either Math.abs of the input or 0.
     */
    private static String formatSection(double value, String pattern) {
        // First pass: the placeholders.
        int integerPlaceholders = 0;
        int firstZero = -1;
        int decimalZeros = 0;
        int decimalPlaceholders = 0;
        boolean decimalSeen = false;
        boolean grouping = false;
        int scaling = 0;
        int multiply = 0;
        int exponentAt = -1;
        int exponentDigits = 0;
        boolean exponentPlus = false;
        int pendingCommas = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            // Quoted and escaped characters are skipped so they are not counted as placeholders or
            // symbols.
            if (c == '\'' || c == '"') {
                int end = pattern.indexOf(c, i + 1);
                i = end < 0 ? pattern.length() : end;
            } else if (c == '\\') {
                i++;
            } else if (c == '0' || c == '#') {
                // A comma turns on grouping only when it sits between integer placeholders:
                // "#,##0" groups, while in ",##0" the comma is dropped.
                if (pendingCommas > 0 && !decimalSeen && integerPlaceholders > 0) {
                    grouping = true;
                }
                pendingCommas = 0;
                if (decimalSeen) {
                    decimalPlaceholders++;
                    if (c == '0') {
                        // decimalZeros ends as the position of the last '0' after the point, the
                        // count of fraction digits always shown, e.g. 2 for "0.00##".
                        decimalZeros = decimalPlaceholders;
                    }
                } else {
                    if (c == '0' && firstZero < 0) {
                        // Every integer placeholder from the first '0' onward must show a digit.
                        firstZero = integerPlaceholders;
                    }
                    integerPlaceholders++;
                }
            } else if (c == ',') {
                if (!decimalSeen) {
                    pendingCommas++;
                }
            } else if (c == '.') {
                if (!decimalSeen) {
                    // Commas right before the point scale by 1000 each.
                    scaling += pendingCommas;
                    pendingCommas = 0;
                    decimalSeen = true;
                }
            } else if (c == '%') {
                multiply += 2;
            } else if (c == '\u2030') {
                multiply += 3;
            } else if ((c == 'E' || c == 'e') && exponentAt < 0 && i + 1 < pattern.length()
                    && (pattern.charAt(i + 1) == '0' || ((pattern.charAt(i + 1) == '+' || pattern.charAt(i + 1) == '-')
                    && i + 2 < pattern.length() && pattern.charAt(i + 2) == '0'))) {
                // Commas right before the exponent scale too; exponentDigits counts its zeros, so
                // "0.0E+000" gives 3 with a forced plus.
                scaling += pendingCommas;
                pendingCommas = 0;
                exponentAt = i;
                int j = i + 1;
                if (pattern.charAt(j) == '+' || pattern.charAt(j) == '-') {
                    exponentPlus = pattern.charAt(j) == '+';
                    j++;
                }
                while (j < pattern.length() && pattern.charAt(j) == '0') {
                    exponentDigits++;
                    j++;
                }
                i = j - 1;
            }
        }
        // Trailing commas with no point also scale: "0,," divides by one million.
        if (!decimalSeen) {
            scaling += pendingCommas;
        }

        // BigDecimal.valueOf works from the double's shortest decimal string, so 0.256 with "0.0%"
        // moves right by 2 to 25.6 with no binary noise.
        BigDecimal number = BigDecimal.valueOf(value).movePointRight(multiply).movePointLeft(3 * scaling);
        int exponent = 0;
        if (exponentAt >= 0 && number.signum() != 0) {
            int leading = Math.max(integerPlaceholders, 1);
            // precision minus scale is the position of the leading digit, so the shift leaves
            // exactly leading integer digits: 1234.5 with one placeholder gives exponent 3 and
            // 1.2345, and 0.00123 gives -3 and 1.23.
            exponent = number.precision() - number.scale() - leading;
            number = number.movePointLeft(exponent);
        }
        // Rounds half up to the number of fraction placeholders, e.g. 2.345 with "0.00" becomes
        // 2.35.
        number = number.setScale(decimalPlaceholders, RoundingMode.HALF_UP);
        // 9.996 with "0.00E0" rounds to 10.00, is shifted back to 1.00, and the exponent goes from
        // 0 to 1.
        if (exponentAt >= 0 && number.signum() != 0
                && number.precision() - number.scale() > Math.max(integerPlaceholders, 1)) {
            // Rounding carried into a new digit (9.99 -> 10.0).
            number = number.movePointLeft(1).setScale(decimalPlaceholders, RoundingMode.HALF_UP);
            exponent++;
        }
        String plain = number.toPlainString();
        int dot = plain.indexOf('.');
        String integerDigits = dot < 0 ? plain : plain.substring(0, dot);
        String fraction = dot < 0 ? "" : plain.substring(dot + 1);
        // A lone zero integer part is blanked so '#' prints nothing; '0' placeholders bring it
        // back through the padding below.
        if (integerDigits.equals("0")) {
            integerDigits = "";
        }
        // minimum counts the placeholders from the first '0' onward, so "#00" pads 5 to "05".
        int minimum = firstZero < 0 ? 0 : integerPlaceholders - firstZero;
        StringBuilder padded = new StringBuilder(integerDigits);
        while (padded.length() < minimum) {
            padded.insert(0, '0');
        }
        integerDigits = padded.toString();
        int keep = fraction.length();
        // Trailing fraction zeros are trimmed back to decimalZeros: 1.5 with "0.0##" is 1.500
        // after rounding and ends as 1.5.
        while (keep > decimalZeros && fraction.charAt(keep - 1) == '0') {
            keep--;
        }
        fraction = fraction.substring(0, keep);

        // Second pass: the output.
        StringBuilder out = new StringBuilder();
        int placeholder = 0;
        int fractionIndex = 0;
        boolean decimalWritten = false;
        decimalSeen = false;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c == '\'' || c == '"') {
                int end = pattern.indexOf(c, i + 1);
                // Literal text is written without its quotes.
                out.append(pattern, i + 1, end < 0 ? pattern.length() : end);
                i = end < 0 ? pattern.length() : end;
            } else if (c == '\\') {
                if (i + 1 < pattern.length()) {
                    out.append(pattern.charAt(++i));
                }
            } else if (c == '0' || c == '#') {
                if (!decimalSeen) {
                    // overflow is how many integer digits exceed the placeholders, and the first
                    // placeholder writes all of them; a negative overflow leaves the leading
                    // placeholders empty. For 12345 with "#,##0", overflow is 1 and the output is
                    // "12,345".
                    int overflow = integerDigits.length() - integerPlaceholders;
                    if (placeholder == 0 && overflow > 0) {
                        for (int k = 0; k < overflow; k++) {
                            appendDigit(out, integerDigits, k, grouping);
                        }
                    }
                    int index = overflow + placeholder;
                    if (index >= 0) {
                        appendDigit(out, integerDigits, index, grouping);
                    }
                    placeholder++;
                } else if (fractionIndex < fraction.length()) {
                    // Fraction placeholders past the trimmed fraction write nothing.
                    out.append(fraction.charAt(fractionIndex++));
                }
            } else if (c == '.') {
                if (!decimalSeen) {
                    decimalSeen = true;
                    // The point is written only when fraction digits follow, so 3 with "0.##"
                    // gives "3".
                    if (!fraction.isEmpty()) {
                        out.append('.');
                        decimalWritten = true;
                    }
                } else {
                    // Any point after the first is a literal.
                    out.append(c);
                }
            } else if (c == ',') {
                // grouping or scaling: written by the digits, never itself
            } else if (i == exponentAt) {
                // '-' is written when the exponent is negative and '+' only for "E+"; digits are
                // zero-padded to the pattern's count, so 3 with "E+00" gives "E+03".
                out.append(c);
                int j = i + 1;
                if (pattern.charAt(j) == '+' || pattern.charAt(j) == '-') {
                    j++;
                }
                if (exponent < 0) {
                    out.append('-');
                } else if (exponentPlus) {
                    out.append('+');
                }
                String digits = Integer.toString(Math.abs(exponent));
                for (int k = digits.length(); k < exponentDigits; k++) {
                    out.append('0');
                }
                out.append(digits);
                while (j < pattern.length() && pattern.charAt(j) == '0') {
                    j++;
                }
                i = j - 1;
            } else {
                out.append(c);
            }
        }
        // ".00" formats 12.5 as ".50", and the digits "12" are then inserted before the point,
        // giving "12.50".
        if (integerPlaceholders == 0 && !integerDigits.isEmpty()) {
            // No integer placeholder: the integer part goes before the decimal point or the end.
            int at = decimalWritten ? out.indexOf(".") : out.length();
            out.insert(Math.max(at, 0), integerDigits);
        }
        return out.toString();
    }

    /** The digit at index of the integer part, with a group separator after it where one is due. */
    private static void appendDigit(StringBuilder out, String digits, int index, boolean grouping) {
        out.append(digits.charAt(index));
        // fromRight counts the digits after this one, and a separator follows when that is a
        // positive multiple of 3, as after '2' in "12345".
        int fromRight = digits.length() - 1 - index;
        if (grouping && fromRight > 0 && fromRight % 3 == 0) {
            out.append(',');
        }
    }
}
