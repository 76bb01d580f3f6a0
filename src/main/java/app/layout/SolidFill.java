package app.layout;

import app.core.Color2;
import app.font.cff.FillStyle;

/**
 * The solid fill of a background or line (BackgroundFill mode 0; the line fills the readers set
 * with color.setMode): its colour as read, a workbook colour (RGB, palette or colour-table entry),
 * resolved in the workbook context when one is set.
 */
class SolidFill {
    /** The fill colour as read. */
    final ColorSpec color = new ColorSpec(false);

    /** The workbook context palette and colour-table entries resolve in; null when unknown. */
    Context2 context;

    /**
     * The colour the fill paints: the colour as read, resolved in the context; an entry that needs
     * a context and has none gives no colour (transparent).
     */
    Color2 resolveColor() {
        int type = this.color.getType();
        if (type == 0 || type == 1) {
            return Color2.TRANSPARENT;
        }
        if (this.context == null && type != 2) {
            return Color2.TRANSPARENT;
        }
        return this.color.resolveDefault(this.context);
    }

    /**
     * The brush the fill paints path with: the shape's own pen fill when useShapeFill is set and a
     * shape fill is given (its brush, else its colour), otherwise the fill's colour. As for
     * BackgroundFill's gradient, opacity scales the colour's red, green and blue (truncated) and
     * keeps its alpha.
     */
    ImageResource createPaint(Path2 path, FillStyle shapeFill, boolean useShapeFill, float opacity) {
        Color2 base;
        if (useShapeFill && shapeFill != null) {
            if (shapeFill.getPenType() != 0 && shapeFill.getBrush() != null) {
                return shapeFill.getBrush();
            }
            base = shapeFill.getColor();
        } else {
            base = resolveColor();
        }
        if (base == null) {
            return new ColorFill(Color2.TRANSPARENT);
        }
        Color2 c = Color2.argb(base.getAlpha() & 0xFF,
                (int) ((base.getRed() & 0xFF) * opacity),
                (int) ((base.getGreen() & 0xFF) * opacity),
                (int) ((base.getBlue() & 0xFF) * opacity));
        return new ColorFill(c);
    }
}
