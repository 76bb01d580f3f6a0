package app.core;

/**
 * Name-character classes of XML 1.0 and XML 1.1, for the characters above the ASCII fast paths
 * that XmlNameRules handles itself.
 */
public final class XmlChars {

    private XmlChars() {
    }

    /**
     * XML 1.0 (Appendix B): a name starts with a letter (base or ideographic), '_' or ':'. Letters
     * are taken from the Unicode categories, as the appendix derives them.
     */
    public static boolean isXml10NameStartChar(char c) {
        if (c == '_' || c == ':')
            return true;
        switch (Character.getType(c)) {
            case Character.UPPERCASE_LETTER:
            case Character.LOWERCASE_LETTER:
            case Character.TITLECASE_LETTER:
            case Character.OTHER_LETTER:
            case Character.LETTER_NUMBER:
                return true;
            default:
                return false;
        }
    }

    /**
     * XML 1.0: name characters add digits, combining characters, extenders, '.', '-' to the
     * start characters.
     */
    public static boolean isXml10NameChar(char c) {
        if (isXml10NameStartChar(c) || c == '.' || c == '-')
            return true;
        switch (Character.getType(c)) {
            case Character.DECIMAL_DIGIT_NUMBER:
            case Character.NON_SPACING_MARK:
            case Character.COMBINING_SPACING_MARK:
            case Character.ENCLOSING_MARK:
            case Character.MODIFIER_LETTER:
                return true;
            default:
                // Extenders: middle dot and the others Appendix B lists.
                return c == 0xB7 || c == 0x2D0 || c == 0x2D1 || c == 0x387 || c == 0x640
                        || c == 0xE46 || c == 0xEC6 || c == 0x3005;
        }
    }

    /** XML 1.1: name start characters are whole code ranges. */
    public static boolean isXml11NameStartChar(char c) {
        if (c < 0xC0)
            return c == ':' || c == '_' || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z');
        return (c <= 0x2FF && c != 0xD7 && c != 0xF7)
                || (c >= 0x370 && c <= 0x1FFF && c != 0x37E)
                || c == 0x200C || c == 0x200D
                || (c >= 0x2070 && c <= 0x218F)
                || (c >= 0x2C00 && c <= 0x2FEF)
                || (c >= 0x3001 && c <= 0xD7FF)
                || (c >= 0xF900 && c <= 0xFDCF)
                || (c >= 0xFDF0 && c <= 0xFFFD);
    }

    /** XML 1.1: name characters add '-', '.', digits, U+00B7 and two combining ranges. */
    public static boolean isXml11NameChar(char c) {
        return isXml11NameStartChar(c) || c == '-' || c == '.' || (c >= '0' && c <= '9') || c == 0xB7
                || (c >= 0x300 && c <= 0x36F) || c == 0x203F || c == 0x2040;
    }
}
