package app.layout;

/**
 * Tests on text before it is used as a font name.
 */
final class TextCheck {
    private TextCheck() {
    }

    /**
     * Whether name holds characters outside ASCII: a localized font name (ＭＳ ゴシック, 宋体) or one
     * written with full-width letters, which the Transliterator turns into the name the catalog
     * knows.
     */
    static boolean needsTransliteration(String name) {
        if (name == null) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            if (name.charAt(i) > 0x7F) {
                return true;
            }
        }
        return false;
    }
}
