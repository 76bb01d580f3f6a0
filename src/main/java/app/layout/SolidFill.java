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
        if (this.stopList != null && this.stopList.getCount() >= 2 && !(useShapeFill && shapeFill != null)) {
            return this.createGradientPaint(path, opacity);
        }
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

    // ---- A multi-stop gradient a drawing object's gradient fill gives the fill (ScoreLayoutBuilder.applyGlyphPaints):
    // ---- when it has two stops or more, the fill paints the gradient instead of its colour.

    /** The stops of a gradient: colours and their positions in percent (0 start .. 100 end), in the order added. */
    static final class StopList {
        private final java.util.ArrayList colors = new java.util.ArrayList();
        private final java.util.ArrayList positions = new java.util.ArrayList();

        void addStop(Color2 color, float position) {
            this.colors.add(color);
            this.positions.add(Float.valueOf(position));
        }

        int getCount() {
            return this.colors.size();
        }

        Color2 getColor(int index) {
            return (Color2) this.colors.get(index);
        }

        float getPosition(int index) {
            return ((Float) this.positions.get(index)).floatValue();
        }
    }

    private StopList stopList;
    private boolean scaled;
    private double angle;
    private int pathType;
    private int tileFlip;

    StopList getStopList() {
        if (this.stopList == null) {
            this.stopList = new StopList();
        }
        return this.stopList;
    }

    /** Whether the gradient scales with the shape. */
    void setScaled(boolean scaled) {
        this.scaled = scaled;
    }

    /** The direction of a linear gradient in degrees (0: left to right). */
    void setAngle(double angle) {
        this.angle = angle;
    }

    /** The gradient's path type (0 linear; the path kinds are drawn linear as well). */
    void setPathType(int pathType) {
        this.pathType = pathType;
    }

    void setTileFlip(int tileFlip) {
        this.tileFlip = tileFlip;
    }

    /** The gradient over path's bounds at the angle, every stop at its position; opacity scales red, green and blue as for the colour. */
    private ImageResource createGradientPaint(Path2 path, float opacity) {
        int n = this.stopList.getCount();
        Color2[] colors = new Color2[n];
        float[] positions = new float[n];
        for (int i = 0; i < n; i++) {
            Color2 c = this.stopList.getColor(i);
            colors[i] = Color2.argb(c.getAlpha() & 0xFF, (int) ((c.getRed() & 0xFF) * opacity),
                    (int) ((c.getGreen() & 0xFF) * opacity), (int) ((c.getBlue() & 0xFF) * opacity));
            positions[i] = Math.max(0f, Math.min(1f, this.stopList.getPosition(i) / 100f));
        }
        LinearGradient2 gradient = new LinearGradient2(Geometry.getBounds(path), colors[0], colors[n - 1], (float) this.angle);
        GradientStops stops = new GradientStops();
        stops.setColors(colors);
        stops.setPositions(positions);
        gradient.setStops(stops);
        return gradient;
    }
}
