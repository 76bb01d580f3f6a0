package app.layout2;

/**
 * Splits a hyperlink target "address#location" into its address (head) and its location inside
 * the target (tail).
 */
final class StringParts {
    private StringParts() {
    }

    /** The part before the first '#', or the whole text when there is none. */
    static String head(String link) {
        int hash = link.indexOf('#');
        return hash < 0 ? link : link.substring(0, hash);
    }

    /** The part after the first '#', or null when there is none. */
    static String tail(String link) {
        int hash = link.indexOf('#');
        return hash < 0 ? null : link.substring(hash + 1);
    }
}
