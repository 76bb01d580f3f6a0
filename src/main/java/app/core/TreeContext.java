package app.core;

/**
 * What laying out a text body needs: the font fallback, the line breaker and the column the
 * laid-out lines are placed in -- asked for under two sets of names (getSource/newIterator/getLayer
 * are what its implementation {@link LayerEntry} provides).
 */
interface TreeContext {

    FontFallback getFontProvider();

    Segmenter getLayoutEngine();

    InkDrawContext createDrawContext();

    /** The fonts, whose deriveFont(font, codePoint, strict) finds a font for a character. */
    FontSource getSource();

    /** A new line breaker. */
    Segmenter newIterator();

    /** The column the lines are placed in. */
    Animatable getLayer();
}
