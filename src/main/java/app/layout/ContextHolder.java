package app.layout;

/**
 * The context a custom shape's enhanced geometry (ODF draw:enhanced-geometry) is evaluated in: the
 * shape's bounds (what the left, top, right, bottom, width and height identifiers of its formulas
 * measure), its logical size (the svg:viewBox the path coordinates are given in, which logwidth and
 * logheight measure while the bounds are empty; 21600 by 21600 unless set, the ODF default) and the
 * reading of the numbers in its attributes.
 */
class ContextHolder {

    /** The shape's bounds; empty until set. */
    Rect3 bounds = Rect3.empty();

    /** The width and height of the coordinate space of the path (the view box). */
    float logicalWidth = 21600.0F;

    float logicalHeight = 21600.0F;

    /**
     * The number written in text (an attribute value such as "10800" or "-0.5"), read the same in
     * every locale; 0 for text that is not a number.
     */
    float parseFloat(String text) {
        if (text == null) {
            return 0.0F;
        }
        try {
            return Float.parseFloat(text.trim());
        } catch (NumberFormatException e) {
            return 0.0F;
        }
    }
}
