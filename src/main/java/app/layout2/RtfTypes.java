package app.layout2;

/**
 * Parses the value words of the Office Math properties, which RTF ({\mlimLoc undOvr}) and
 * OMML (m:limLoc m:val="undOvr") spell alike. Each value is its place in the word list of its
 * type; a missing or unknown word gives the first value, the default of the type.
 */
final class RtfTypes {

    private static final String[] TOP_BOTTOM = { "top", "bot" };
    private static final String[] FRACTION_TYPES = { "bar", "skw", "lin", "noBar" };
    private static final String[] LIMIT_LOCATIONS = { "undOvr", "subSup" };
    private static final String[] SHAPES = { "centered", "match" };

    private RtfTypes() {
    }

    private static int indexOf(String[] words, String value) {
        if (value != null) {
            String word = value.trim();
            for (int i = 0; i < words.length; i++) {
                if (words[i].equals(word)) {
                    return i;
                }
            }
        }
        return 0;
    }

    /** pos: 0 top, 1 bottom. */
    static int parsePosition(String value) {
        return indexOf(TOP_BOTTOM, value);
    }

    /** vertJc: 0 top, 1 bottom. */
    static int parseMarkerOffset(String value) {
        return indexOf(TOP_BOTTOM, value);
    }

    /** Fraction type: 0 bar, 1 skewed, 2 linear, 3 no bar. */
    static int parseStyleId(String value) {
        return indexOf(FRACTION_TYPES, value);
    }

    /** limLoc: 0 under and over, 1 subscript and superscript. */
    static int parseLimitLocation(String value) {
        return indexOf(LIMIT_LOCATIONS, value);
    }

    /** shp of a phantom or delimiter: 0 centered, 1 match. */
    static int parseSpacing(String value) {
        return indexOf(SHAPES, value);
    }
}
