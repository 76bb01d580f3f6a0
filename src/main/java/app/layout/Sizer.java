package app.layout;

import app.core.Color2;

/**
 * The line (outline) of a drawing object (BorderStyle2.getSizer): its colour and its width. The
 * bounds of the object grow by the stroke width whether or not the line is drawn (BorderStyle2's
 * bounds cases); a line with no colour, a fully transparent colour or no width is empty and is not
 * drawn.
 */
class Sizer {

    /** The object the line belongs to. */
    private final BorderStyle2 owner;

    /** The line colour; null while unset. */
    private Color2 color;

    /** The line width in the object's units (pixels); a one-pixel line unless set. */
    private float strokeWidth = 1.0F;

    Sizer(BorderStyle2 owner) {
        this.owner = owner;
    }

    /** The line colour; null while unset. */
    Color2 getColor() {
        return this.color;
    }

    void setColor(Color2 color) {
        this.color = color;
    }

    float getStrokeWidth() {
        return this.strokeWidth;
    }

    void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    /** Whether no line is drawn: no colour, a fully transparent colour or no width. */
    boolean isEmpty() {
        return this.color == null || this.color.getAlpha() == 0 || this.strokeWidth <= 0.0F;
    }
}
