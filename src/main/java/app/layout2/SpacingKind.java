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
     * Turns "\r\n" and "\n" into the paragraph break "\r".
     */
    static String normalizeLineBreaks(String text) {
        return text.replace("\r\n", "\r").replace('\n', '\r');
    }
}
