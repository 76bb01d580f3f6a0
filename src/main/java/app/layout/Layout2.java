package app.layout;

/**
 * Names of the automatic styles the OpenDocument text export writes: a style index becomes the
 * suffix of its style name ("T" + encodeIndex(3) = "T3").
 */
final class Layout2 {

    private Layout2() {
    }

    /** The name suffix of the style with that index: the index in decimal (negative indexes as 0). */
    static String encodeIndex(int index) {
        return Integer.toString(Math.max(0, index));
    }
}
