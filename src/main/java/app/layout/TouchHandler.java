package app.layout;

import app.core.Color2;

/**
 * The fill of a drawing object (BorderStyle2.getTouchHandler): its colour. A fill whose colour
 * was never set is unset (the renderers give it Color2.TRANSPARENT before they read the colour);
 * an unset or fully transparent fill is empty and is not painted.
 */
class TouchHandler {

    /** The object the fill belongs to. */
    private final BorderStyle2 owner;

    /** The fill colour; null while unset. */
    private Color2 color;

    TouchHandler(BorderStyle2 owner) {
        this.owner = owner;
    }

    /** The fill colour; null while unset. */
    Color2 getColor() {
        return this.color;
    }

    void setColor(Color2 color) {
        this.color = color;
    }

    /** Whether no colour was set. */
    boolean isUnset() {
        return this.color == null;
    }

    /** Whether nothing is painted: no colour, or a fully transparent one. */
    boolean isEmpty() {
        return this.color == null || this.color.getAlpha() == 0;
    }
}
