package app.layout2;

/**
 * One piece of a formula function's argument list, cut at the list separator (see
 * FormulaParser2.parseArgument). The tests look at the piece as written (spaces included); the
 * text is the piece without its surrounding spaces.
 * <p>
 * Kinds of numeric pieces: 1 a number with a sign, 2 a number with a decimal point or exponent,
 * 3 digits only (a piece a separator may have cut out of a longer number); 0 is no number.
 */
final class TextToken {
    private final String raw;
    private final String text;

    TextToken(String raw) {
        this.raw = raw == null ? "" : raw;
        this.text = this.raw.trim();
    }

    /** The piece without leading and trailing spaces. */
    final String getText() {
        return this.text;
    }

    /** The length of the piece as written. */
    final int getLength() {
        return this.raw.length();
    }

    /** True when the piece holds nothing but spaces. */
    final boolean isEmpty() {
        return this.text.length() == 0;
    }

    final boolean hasLeadingSpace() {
        return this.raw.length() > 0 && Character.isWhitespace(this.raw.charAt(0));
    }

    final boolean hasTrailingSpace() {
        return this.raw.length() > 0 && Character.isWhitespace(this.raw.charAt(this.raw.length() - 1));
    }

    final boolean hasLeadingSign() {
        return this.text.length() > 0 && isSign(this.text.charAt(0));
    }

    final boolean hasTrailingSign() {
        return this.text.length() > 0 && isSign(this.text.charAt(this.text.length() - 1));
    }

    /** True for a piece enclosed in double quotes. */
    final boolean isQuoted() {
        return this.text.length() >= 2 && this.text.charAt(0) == '"' && this.text.charAt(this.text.length() - 1) == '"';
    }

    /** True when the piece holds a backslash (a field switch or an escaped character). */
    final boolean hasEscape() {
        return this.raw.indexOf('\\') >= 0;
    }

    final boolean isNumeric() {
        return getKind() != 0;
    }

    final int getKind() {
        String s = this.text;
        if (s.length() == 0) {
            return 0;
        }
        int i = 0;
        boolean signed = isSign(s.charAt(0)) && s.charAt(0) != '%';
        if (signed) {
            i++;
        }
        int digits = 0;
        boolean point = false;
        boolean exponent = false;
        for (; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c >= '0' && c <= '9') {
                digits++;
            } else if ((c == '.' || c == NumberFormatHelper.decimalSeparatorChar()) && !point && !exponent) {
                point = true;
            } else if ((c == 'e' || c == 'E') && digits > 0 && !exponent && i + 1 < s.length()) {
                exponent = true;
                if (s.charAt(i + 1) == '+' || s.charAt(i + 1) == '-') {
                    i++;
                }
            } else {
                return 0;
            }
        }
        if (digits == 0) {
            return 0;
        }
        if (signed) {
            return 1;
        }
        return point || exponent ? 2 : 3;
    }

    private static boolean isSign(char c) {
        return c == '+' || c == '-' || c == '%';
    }
}
