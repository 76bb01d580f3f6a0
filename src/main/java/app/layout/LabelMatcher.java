package app.layout;

/**
 * Matches item values against a label pattern the way label filters compare captions: without
 * regard to case, '*' standing for any run of characters (none included), '?' for one character,
 * and '~' taking the character after it literally. A value is compared by its text; a null
 * pattern matches nothing.
 */
class LabelMatcher {

    private final String pattern;

    LabelMatcher(String pattern) {
        this.pattern = pattern == null ? null : pattern.toUpperCase();
    }

    /** Whether the text of value (String.valueOf) matches the whole pattern. */
    boolean matches(Object value) {
        if (this.pattern == null) {
            return false;
        }
        String text = String.valueOf(value).toUpperCase();
        return matchFrom(0, text, 0);
    }

    private boolean matchFrom(int p, String text, int t) {
        while (p < this.pattern.length()) {
            char c = this.pattern.charAt(p);
            if (c == '*') {
                // A run of stars is one star; it may take any number of characters.
                while (p < this.pattern.length() && this.pattern.charAt(p) == '*') {
                    p++;
                }
                if (p == this.pattern.length()) {
                    return true;
                }
                for (int k = t; k <= text.length(); k++) {
                    if (matchFrom(p, text, k)) {
                        return true;
                    }
                }
                return false;
            }
            if (t >= text.length()) {
                return false;
            }
            if (c == '?') {
                p++;
                t++;
                continue;
            }
            if (c == '~' && p + 1 < this.pattern.length()) {
                p++;
                c = this.pattern.charAt(p);
            }
            if (c != text.charAt(t)) {
                return false;
            }
            p++;
            t++;
        }
        return t == text.length();
    }
}
