package app.layout;

/**
 * Tells complex-script text: text that needs shaping or right-to-left ordering before it can be
 * laid out (Arabic, Hebrew, Syriac, Thaana, N'Ko, the Indic scripts, Thai, Lao, Tibetan, Myanmar,
 * Khmer ...), as the header/footer text flow checks a section before laying it out.
 */
final class TextAnalyzer {

    private TextAnalyzer() {
    }

    /** True when text has at least one character of a complex script; false for null or empty text. */
    static boolean isComplex(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            if (isComplex(codePoint)) {
                return true;
            }
            i += Character.charCount(codePoint);
        }
        return false;
    }

    private static boolean isComplex(int codePoint) {
        byte direction = Character.getDirectionality(codePoint);
        if (direction == Character.DIRECTIONALITY_RIGHT_TO_LEFT
                || direction == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC) {
            return true;
        }
        return (codePoint >= 0x0590 && codePoint <= 0x08FF) // Hebrew, Arabic, Syriac, Thaana, N'Ko ... Arabic Extended-A
                || (codePoint >= 0x0900 && codePoint <= 0x0DFF) // Devanagari to Sinhala
                || (codePoint >= 0x0E00 && codePoint <= 0x0FFF) // Thai, Lao, Tibetan
                || (codePoint >= 0x1000 && codePoint <= 0x109F) // Myanmar
                || (codePoint >= 0x1780 && codePoint <= 0x17FF) // Khmer
                || (codePoint >= 0xFB1D && codePoint <= 0xFDFF) // Hebrew and Arabic presentation forms A
                || (codePoint >= 0xFE70 && codePoint <= 0xFEFF); // Arabic presentation forms B
    }
}
