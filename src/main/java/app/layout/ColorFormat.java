package app.layout;

/**
 * Names and codes of cell formatting values.
 */
final class ColorFormat {
    /**
     * The line style names of the border line style codes 0 to 13 (none, thin, medium, dashed,
     * dotted, thick, double, hair, then the medium and dash-dot variants).
     */
    private static final String[] BORDER_STYLE_NAMES = {
        "none", "thin", "medium", "dashed", "dotted", "thick", "double", "hair",
        "mediumDashed", "dashDot", "mediumDashDot", "dashDotDot", "mediumDashDotDot", "slantDashDot"
    };

    private ColorFormat() {
    }

    /**
     * The line style name of a border line style code; codes outside 0 to 13 give "none".
     */
    static String borderStyleName(int code) {
        if (code < 0 || code >= BORDER_STYLE_NAMES.length) {
            return "none";
        }
        return BORDER_STYLE_NAMES[code];
    }
}
