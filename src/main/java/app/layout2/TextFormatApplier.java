package app.layout2;

/**
 * Copies the CSS text-align of an element onto a paragraph's alignment (key 1020: 0 left,
 * 1 center, 2 right, 3 justified). Start, end and unknown keywords leave the alignment as it is.
 */
final class TextFormatApplier {
    private TextFormatApplier() {
    }

    /**
     * The widow control flag the callers pass (the paragraph's own, false for inline styles) does
     * not change the alignment.
     */
    static void applyAlignment(ComputedStyle style, boolean widowControl, ParagraphProperties3 target) {
        Declaration prop = style.getProperty("text-align");
        if (prop == null || prop.getValue().getCount() == 0) {
            return;
        }
        CssValue value = prop.getValue().first();
        // Only an identifier (type 0) names an alignment.
        if (value.getType() != 0) {
            return;
        }
        int alignment = alignmentOf(((StringValue) value).getText());
        if (alignment >= 0) {
            target.setAlignment(alignment);
        }
    }

    private static int alignmentOf(String keyword) {
        if (keyword == null) {
            return -1;
        }
        switch (keyword.toLowerCase()) {
            case "left":
            case "-aw-left":
                return 0;
            case "center":
                return 1;
            case "right":
            case "-aw-right":
                return 2;
            case "justify":
                return 3;
            default:
                return -1;
        }
    }
}
