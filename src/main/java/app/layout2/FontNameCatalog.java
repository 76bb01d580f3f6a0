package app.layout2;

/**
 * The RTF theme font control words (\flomajor ... \fbiminor) for the font types
 * ConversionContext.initFonts puts in the font table. A type is (group << 16) | slot: group 1 is
 * the major (heading) font and group 2 the minor (body) font; slot 1 is the Latin font ("lo"),
 * 2 the complex script font ("bi"), 3 the East Asian font ("db", MS Mincho by default) and 4 the
 * high-ANSI font ("hi"). In the table order 65537, 65539, 65540, 65538, 131073, ... at 31500 and
 * up this gives Word's own \flomajor\f31500, \fdbmajor\f31501, \fhimajor\f31502, \fbimajor\f31503,
 * \flominor\f31504 and so on.
 */
final class FontNameCatalog {

    private FontNameCatalog() {
    }

    /** The control word for a theme font type, or "" for any other value (plain fonts use 0). */
    static String controlWordFor(int type) {
        String group;
        switch (type >>> 16) {
            case 1:
                group = "major";
                break;
            case 2:
                group = "minor";
                break;
            default:
                return "";
        }

        String slot;
        switch (type & 0xFFFF) {
            case 1:
                slot = "lo";
                break;
            case 2:
                slot = "bi";
                break;
            case 3:
                slot = "db";
                break;
            case 4:
                slot = "hi";
                break;
            default:
                return "";
        }

        return "\\f" + slot + group;
    }

    /**
     * The font type of a theme font control word, the reverse of controlWordFor: "\flomajor"
     * gives 65537, "\fbiminor" 131074. Integer.MIN_VALUE for any other word.
     */
    static int lookup(String word) {
        if (word == null || word.length() != 9 || !word.startsWith("\\f")) {
            return Integer.MIN_VALUE;
        }
        for (int group = 1; group <= 2; group++) {
            for (int slot = 1; slot <= 4; slot++) {
                int type = (group << 16) | slot;
                if (controlWordFor(type).equals(word)) {
                    return type;
                }
            }
        }
        return Integer.MIN_VALUE;
    }
}
