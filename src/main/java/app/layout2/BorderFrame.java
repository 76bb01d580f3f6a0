package app.layout2;

import app.core.Rectangle;

/**
 * The border box drawn around a bordered paragraph group: the four borders (left, top, right,
 * bottom), the shading that fills the box and the box's bounds in points.
 */
final class BorderFrame {
    private final LineFormat left;
    private final LineFormat top;
    private final LineFormat right;
    private final LineFormat bottom;
    private int fill;
    private Rectangle bounds;
    private boolean append;

    /**
     * @param borders the left, top, right and bottom border, in that order
     */
    BorderFrame(LineFormat[] borders) {
        this.left = borders[0];
        this.top = borders[1];
        this.right = borders[2];
        this.bottom = borders[3];
    }

    /** Whether at least one of the four sides has a border style. */
    final boolean hasBorders() {
        return this.left.isStyled() || this.top.isStyled() || this.right.isStyled() || this.bottom.isStyled();
    }

    final LineFormat getLeft() {
        return this.left;
    }

    final LineFormat getTop() {
        return this.top;
    }

    final LineFormat getRight() {
        return this.right;
    }

    final LineFormat getBottom() {
        return this.bottom;
    }

    /** The shading of the box (the paragraph properties' shading value). */
    final int getFill() {
        return this.fill;
    }

    final void setFill(int fill) {
        this.fill = fill;
    }

    final Rectangle getBounds() {
        return this.bounds;
    }

    final void setBounds(Rectangle bounds) {
        this.bounds = bounds;
    }

    /** Whether the box is drawn over the page content (page borders in front) rather than under it. */
    final boolean isAppend() {
        return this.append;
    }

    final void setAppend(boolean append) {
        this.append = append;
    }
}
