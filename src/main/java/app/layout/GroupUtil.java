package app.layout;

/**
 * Font groups of the sheet views: a copy of a font, which its holder may dispose without touching
 * the original.
 */
final class GroupUtil {

    /** The chart font used when a view has none: Arial, 10 points. */
    static final String DEFAULT_NAME = "Arial";

    static final float DEFAULT_SIZE = 10f;

    private GroupUtil() {
    }

    /** A copy of font; for null the default chart font. */
    static DrawingFont create(DrawingFont font) {
        if (font == null) {
            return new DrawingFont(DEFAULT_NAME, DEFAULT_SIZE);
        }
        return new DrawingFont(font.getName(), font.getSize(), font.getStyle(), font.getUnit(), font.getCharSet(),
                font.isVertical());
    }
}
