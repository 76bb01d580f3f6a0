package app.layout2;

/**
 * Groups of language ids (LCIDs, by the primary language in their low ten bits) for the three
 * language slots of a run: complex-script languages (run key 340), East Asian languages (key 390)
 * and all others (key 380).
 */
final class CodeRanges {
    private CodeRanges() {
    }

    /** A complex-script language: Arabic, Hebrew, Thai, Urdu, Persian, Hindi, Syriac or Divehi. */
    static boolean isFirstGroup(int lcid) {
        switch (lcid & 0x3FF) {
            case 0x01: case 0x0D: case 0x1E: case 0x20: case 0x29: case 0x39: case 0x5A: case 0x65:
                return true;
            default:
                return false;
        }
    }

    /** An East Asian language: Chinese, Japanese or Korean. */
    static boolean isSecondGroup(int lcid) {
        switch (lcid & 0x3FF) {
            case 0x04: case 0x11: case 0x12:
                return true;
            default:
                return false;
        }
    }
}
