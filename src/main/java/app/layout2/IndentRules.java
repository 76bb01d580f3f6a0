package app.layout2;

/**
 * Rules on the right-to-left language id of a run (w:lang w:bidi): whether its digits are drawn
 * in the complex script font, as they are for the languages written in Arabic script.
 */
final class IndentRules {
    private IndentRules() {
    }

    /**
     * True for the languages whose digits DigitMapper shapes by context: Arabic (1), Urdu (32) and
     * Farsi (41).
     */
    static boolean hasIndent(int lcid) {
        switch (lcid & 0x3FF) {
            case 1:
            case 32:
            case 41:
                return true;
            default:
                return false;
        }
    }
}
