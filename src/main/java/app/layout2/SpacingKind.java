package app.layout2;

/**
 * Helpers for the document builder: header and footer kinds of story types, and the line breaks
 * of inserted text.
 */
final class SpacingKind {

    private SpacingKind() {
    }

    /**
     * The header or footer kind of a header or footer story type: 6 even header, 7 primary
     * header, 8 even footer, 9 primary footer, 10 first-page header and 11 first-page footer give
     * the kinds 0 to 5.
     */
    static int toHeaderFooterType(int storyType) {
        if (storyType < 6 || storyType > 11) {
            throw new IllegalArgumentException("The story type is not a header or footer.");
        }
        return storyType - 6;
    }

    /**
     * The story type of a header or footer kind, the inverse of toHeaderFooterType: the kinds 0 to
     * 5 give the story types 6 to 11.
     */
    static int toStoryType(int headerFooterType) {
        if (headerFooterType < 0 || headerFooterType > 5) {
            throw new IllegalArgumentException("The kind is not a header or footer kind.");
        }
        return headerFooterType + 6;
    }

    /**
     * Whether a style index (istd) names a style: 0 to 0x0FFD; 0x0FFE and 0x0FFF (istdNil) and
     * negative values name none.
     */
    static boolean isValidStyleIndex(int istd) {
        return istd >= 0 && istd < 0x0FFE;
    }

    /**
     * A link path in the form EPUB hrefs are compared in: backslashes become slashes and "./"
     * steps are dropped.
     */
    static String normalizePath(String path) {
        String result = path.replace('\\', '/');
        while (result.startsWith("./")) {
            result = result.substring(2);
        }
        return result.replace("/./", "/");
    }

    /**
     * Turns "\r\n" and "\n" into the paragraph break "\r".
     */
    static String normalizeLineBreaks(String text) {
        return text.replace("\r\n", "\r").replace('\n', '\r');
    }

    /**
     * The font name of a font slot as Writer2.scriptOf gives it: 0 the high-ANSI font, 1 the East
     * Asian font, 2 the complex-script font and 3 (a run's default) the ASCII font.
     */
    static String selectName(int type, String ascii, String hAnsi, String eastAsia, String cs) {
        switch (type) {
            case 1:
                return eastAsia;
            case 2:
                return cs;
            case 3:
                return ascii;
            default:
                return hAnsi;
        }
    }
}
