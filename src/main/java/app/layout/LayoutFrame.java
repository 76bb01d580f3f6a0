package app.layout;

import app.core.Color2;

/**
 * The frame a piece of text is laid out in (TextExtent reads it): the origin the text extents are
 * placed from, the scale its metrics are multiplied by (1 = unscaled), and the text colour.
 */
class LayoutFrame {

    /** Horizontal origin of the extents, in points. */
    float originX;

    /** Vertical origin of the extents, in points. */
    float originY;

    /** Scale of the text metrics; 1 lays the text out at its own size. */
    float scale = 1f;

    /** The colour the text is drawn in; null for the cell's own. */
    Color2 renderContext;

    /** The text content laid out in the frame (its cell, style and runs). */
    StyleSet styles;
}
