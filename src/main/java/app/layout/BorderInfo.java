package app.layout;

/**
 * The stroke settings of a chart element's line (Transformer's border part, DrawingML a:ln): its
 * width in EMUs (0 = the default hairline), the cap (0 flat, 1 round, 2 square), the join (0 round,
 * 1 bevel, 2 miter), the compound type (0 single, 1 double, 2 thick-thin, 3 thin-thick, 4 triple)
 * and the pen alignment (0 centred, 1 inset).
 */
class BorderInfo {
    int width;
    int cap;
    int join;
    int compound;
    int alignment;

    void copyFrom(BorderInfo other) {
        this.width = other.width;
        this.cap = other.cap;
        this.join = other.join;
        this.compound = other.compound;
        this.alignment = other.alignment;
    }

    boolean isSameAs(BorderInfo other) {
        return other != null && this.width == other.width && this.cap == other.cap && this.join == other.join
                && this.compound == other.compound && this.alignment == other.alignment;
    }
}
