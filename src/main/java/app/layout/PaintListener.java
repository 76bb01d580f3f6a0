package app.layout;

/**
 * What a legend entry (CachedPaintSource) of a kind other than 1 is drawn for: the entry's
 * symbol takes its format (area fill and border).
 */
interface PaintListener {

    ItemStyle getFormat();

    /** The line the entry's symbol is drawn with. */
    CssIdentCheck getOutline();
}
