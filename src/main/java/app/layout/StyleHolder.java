package app.layout;

/**
 * An object a legend entry (CachedPaintSource) paints for that carries a text style: the entry
 * takes its font and colour from it.
 */
interface StyleHolder {

    /** The text style: its font group and colour. */
    FontSource getTextStyle();
}
