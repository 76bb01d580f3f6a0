package app.layout;

/**
 * Turns a value, most often a StringBuilder, into its text.
 */
public final class BuilderResults {

    private BuilderResults() {
    }

    /**
     * The value's toString(), or null for null.
     */
    public static String asString(Object value) {
        return value == null ? null : value.toString();
    }
}
