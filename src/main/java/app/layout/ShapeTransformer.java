package app.layout;

import app.core.Color2;
import app.font.cff.FillStyle;

/**
 * The pens and brushes the preset-shape renderers (BaseBorder) draw a drawing object with: the
 * pen of its line (Sizer) and the brushes of its fill (TouchHandler) for a path, plain or shaded --
 * a shaded brush darkens the fill colour for the faces of a shape that look turned away from the
 * light (a scroll's curl, a frame's sides, a folded corner).
 */
final class ShapeTransformer {

    private ShapeTransformer() {
    }

    /**
     * The room a cell's indent level takes, in points: each level is the width of three spaces of
     * the default font, about 10 pixels = 7.5 points (a text box's automatic margins start there).
     */
    static float indentToPoints(int indentLevel) {
        return Math.max(0, indentLevel) * 7.5F;
    }

    /** The pen of a line: its colour (black while unset) and stroke width. */
    static FillStyle toFillStyle(Sizer line) {
        Color2 color = line.getColor() == null ? Color2.BLACK : line.getColor();
        return new FillStyle(color, line.getStrokeWidth());
    }

    /** The brush of a fill for path: its colour (transparent while unset). */
    static ImageResource createPaint(TouchHandler fill, Path2 path) {
        return createShadedPaint(fill, path, 1.0F, 0.0F);
    }

    /**
     * The brush of a fill for path, shaded: each colour channel of the fill colour (transparent
     * while unset) is scaled by factor and then moved toward white by lighten (a fraction; 0 keeps
     * it), the alpha kept. Factor 1 and lighten 0 give the fill colour itself, 0.8 a darker face.
     */
    static ImageResource createShadedPaint(TouchHandler fill, Path2 path, float factor, float lighten) {
        Color2 color = fill.getColor() == null ? Color2.TRANSPARENT : fill.getColor();
        if (factor == 1.0F && lighten == 0.0F) {
            return new ColorFill(color);
        }
        return new ColorFill(Color2.argb(color.getAlpha(), shade(color.getRed(), factor, lighten),
                shade(color.getGreen(), factor, lighten), shade(color.getBlue(), factor, lighten)));
    }

    /** The brush of a fill for the rectangle rect, shaded as createShadedPaint(TouchHandler, Path2, float, float). */
    static ImageResource createShadedPaint(TouchHandler fill, Rect3 rect, float factor, float lighten) {
        Path2 path = new Path2();
        path.addRectangle(rect);
        return createShadedPaint(fill, path, factor, lighten);
    }

    private static int shade(int channel, float factor, float lighten) {
        float value = channel * factor;
        value += (255.0F - value) * lighten;
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
