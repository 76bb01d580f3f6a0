package app.core;

/**
 * Splits paragraph text into the tokens the line breaker works with: a run of non-space
 * characters (kind 0), a run of spaces (kind 1), one line break (kind 2: CR LF, CR, LF, vertical
 * tab, line or paragraph separator) and one tab (kind 3).
 */
final class TextTokenizer {
    private String text = "";
    private int start;
    private int end;
    private int kind;

    TextTokenizer() {
    }

    /** Starts over on the text (null is taken as empty). */
    final void setText(String text) {
        this.text = text == null ? "" : text;
        this.start = 0;
        this.end = 0;
        this.kind = 0;
    }

    /** Moves to the next token; false at the end of the text. */
    final boolean next() {
        start = end;
        if (start >= text.length()) {
            return false;
        }
        char c = text.charAt(start);
        int i = start + 1;
        if (c == '\r') {
            kind = 2;
            if (i < text.length() && text.charAt(i) == '\n') {
                i++;
            }
        } else if (isBreak(c)) {
            kind = 2;
        } else if (c == '\t') {
            kind = 3;
        } else if (c == ' ' || c == '\u00A0') {
            kind = 1;
            while (i < text.length() && (text.charAt(i) == ' ' || text.charAt(i) == '\u00A0')) {
                i++;
            }
        } else {
            kind = 0;
            while (i < text.length() && !isDelimiter(text.charAt(i))) {
                i++;
            }
        }
        end = i;
        return true;
    }

    final String getToken() {
        return text.substring(start, end);
    }

    final int getKind() {
        return kind;
    }

    private static boolean isBreak(char c) {
        return c == '\n' || c == '\u000B' || c == '\u2028' || c == '\u2029';
    }

    private static boolean isDelimiter(char c) {
        return c == '\r' || isBreak(c) || c == '\t' || c == ' ' || c == '\u00A0';
    }
}
