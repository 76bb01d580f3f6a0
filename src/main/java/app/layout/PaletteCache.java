package app.layout;

/**
 * The digit converter of a [DBNum1]..[DBNum3] section: it writes each ASCII digit as the native
 * digit of the section's language (East Asian numerals). Level 1 uses the ordinary ideographic
 * digits, level 2 the formal (financial) ones of the language, level 3 the full-width digits.
 * Characters other than 0-9 are kept.
 */
class PaletteCache {
    private static final String PLAIN = "\u3007\u4e00\u4e8c\u4e09\u56db\u4e94\u516d\u4e03\u516b\u4e5d";
    private static final String FORMAL_SIMPLIFIED = "\u96f6\u58f9\u8d30\u53c1\u8086\u4f0d\u9646\u67d2\u634c\u7396";
    private static final String FORMAL_TRADITIONAL = "\u96f6\u58f9\u8cb3\u53c3\u8086\u4f0d\u9678\u67d2\u634c\u7396";
    private static final String FORMAL_JAPANESE = "\u3007\u58f1\u5f10\u53c2\u56db\u4f0d\u516d\u4e03\u516b\u4e5d";
    private static final String FORMAL_KOREAN = "\u96f6\u58f9\u8cb3\u53c3\u56db\u4e94\u516d\u4e03\u516b\u4e5d";
    private static final String FULL_WIDTH = "\uff10\uff11\uff12\uff13\uff14\uff15\uff16\uff17\uff18\uff19";

    /** The ten native digits, 0 to 9. */
    private final String digits;

    /**
     * The converter for level (1 to 3) in the language of config ([$-xxxx] tag, else its culture).
     */
    PaletteCache(PatternConfig config, int level) {
        int languageId = config.getLanguageId() & 0xFFFF;
        if (languageId == 0 && config.getSpace() != null) {
            languageId = config.getSpace().getLanguageId() & 0xFFFF;
        }
        this.digits = digitsFor(languageId, level);
    }

    private static String digitsFor(int languageId, int level) {
        if (level >= 3) {
            return FULL_WIDTH;
        }
        if (level == 1) {
            return PLAIN;
        }
        switch (languageId & 0x3FF) {
            case 0x11:
                return FORMAL_JAPANESE;
            case 0x12:
                return FORMAL_KOREAN;
            case 0x04:
                // Chinese: Taiwan, Hong Kong and Macao write the traditional forms.
                return languageId == 0x404 || languageId == 0xC04 || languageId == 0x1404
                        ? FORMAL_TRADITIONAL : FORMAL_SIMPLIFIED;
            default:
                return FORMAL_SIMPLIFIED;
        }
    }

    /** The native form of an ASCII digit; any other character as it is. */
    char mapDigit(char ch) {
        return ch >= '0' && ch <= '9' ? this.digits.charAt(ch - '0') : ch;
    }

    /** The text with every ASCII digit in its native form. */
    String mapText(String text) {
        StringBuilder result = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            result.append(mapDigit(text.charAt(i)));
        }
        return result.toString();
    }
}
