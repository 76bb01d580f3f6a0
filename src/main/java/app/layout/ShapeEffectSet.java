package app.layout;

/**
 * The effects of a drawing shape (DrawingML effectLst) WidgetRenderer draws: the outer shadow and
 * the fill overlay. An effect the shape does not have is null.
 */
final class ShapeEffectSet {

    /** The outer shadow (outerShdw); null for none. */
    private DropShadow shadow;

    /** The fill overlay (fillOverlay): the fill blended over the shape's own; null for none. */
    private Object fillOverlay;

    DropShadow getShadow() {
        return this.shadow;
    }

    void setShadow(DropShadow shadow) {
        this.shadow = shadow;
    }

    Object getFillOverlay() {
        return this.fillOverlay;
    }

    void setFillOverlay(Object fillOverlay) {
        this.fillOverlay = fillOverlay;
    }
}
