package app.layout;

/**
 * The page measures of one sheet that the page renderer keeps while it lays out pages
 * (RenderEngine.boundsMap, by sheet index) and hands to the header and footer writers
 * (HeaderFooterBuilder, PageWriter): the character widths of the sheet's text at its unscaled
 * size and at the page scale, the page scale itself, and the origin of the printed area on the
 * page (x, y in points).
 */
class FontCache {

    /** The character widths at 100%. */
    double[] widths;

    /** The character widths at the page scale (PageWriter uses them for a scaled header). */
    double[] scaledWidths;

    /** The page scale (1 = 100%). */
    float scale = 1f;

    /** The top-left corner of the printed area on the page: origin[0] = x, origin[1] = y. */
    final double[] origin = new double[2];

    FontCache() {
    }

    FontCache(double[] widths, double[] scaledWidths, float scale) {
        this.widths = widths;
        this.scaledWidths = scaledWidths;
        this.scale = scale;
    }

    float getScale() {
        return this.scale;
    }
}
