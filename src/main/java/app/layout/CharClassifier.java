package app.layout;

/**
 * The character classes the header/footer line writer (PageWriter) treats apart: wide text (East
 * Asian characters, which it splits into one cell per character) and special text (complex
 * scripts: right-to-left letters, combining marks, Indic, Thai, Lao, Tibetan, Myanmar and Khmer,
 * which it keeps in one cell). Both are drawn with Times New Roman and never wrapped.
 */
final class CharClassifier {

    private CharClassifier() {
    }

    /** Whether c is a wide character: CJK (0x2E80-0x9FFF), CJK compatibility ideographs (0xF900-0xFAFF), half- and full-width forms (0xFF00-0xFFEF). */
    static boolean isWide(char c) {
        return (c >= 0x2E80 && c <= 0x9FFF) || (c >= 0xF900 && c <= 0xFAFF) || (c >= 0xFF00 && c <= 0xFFEF);
    }

    /** Whether text holds a wide character; false for null. */
    static boolean isWide(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (isWide(text.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /** Whether text holds a character of a complex script (app.core.BidiTypes.isSpecial); false for null. */
    static boolean isSpecial(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (app.core.BidiTypes.isSpecial(text.charAt(i))) {
                return true;
            }
        }
        return false;
    }
}
