package app.layout;

import app.core.Color2;

/**
 * The paint properties SvgStyleParser collects for one element from its "style" declarations and
 * its attributes (the attributes override the declarations), before they are applied to the
 * element's shape. The defaults are SVG's initial values; -1 marks "not given" where the parser
 * leaves the pen's own setting.
 */
class SvgStyle {
    /** fill-opacity and opacity, 0 to 1. */
    float fillOpacity = 1.0F;
    float opacity = 1.0F;

    /** Whether a stroke paint was given (stroke other than "none"). */
    boolean hasStroke;

    /** stroke, stroke-opacity and stroke-width (user units). */
    Color2 strokeColor = Color2.argb(255, 0, 0, 0);
    float strokeOpacity = 1.0F;
    float strokeWidth = 1.0F;

    /** stroke-dasharray (empty = solid) and stroke-dashoffset (-1 = none given). */
    float[] dashArray = new float[0];
    float dashOffset = -1.0F;

    /** stroke-linecap and stroke-linejoin codes as parseLineCap/parseLineJoin give them; -1 = none given. */
    int lineCap = -1;
    int lineJoin = -1;

    /** The scale of the element's transform, which the stroke width is multiplied by. */
    float scale = 1.0F;
}
