package app.layout;

import app.core.Color2;

/**
 * One {@code <stop>} of an SVG gradient as SvgStyleParser reads it: its stop-color and
 * stop-opacity (its offset is kept in a separate list). The SVG defaults apply until the
 * attributes are read: black, fully opaque.
 */
class GradientStop2 {

    /** The stop-color; black by default. */
    Color2 color = Color2.BLACK;

    /** The stop-opacity, 0 (transparent) to 1 (opaque); 1 by default. */
    float opacity = 1.0f;
}
