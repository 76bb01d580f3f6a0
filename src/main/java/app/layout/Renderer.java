package app.layout;

import app.core.Color2;
import app.font.cff.FillStyle;

/**
 * The area fill of a chart element, drawn on its chart's canvas: the chart area and plot area
 * panels (kind 4), the 3-D walls (SpriteBody, kind 4), markers (5), series markers (6) and data
 * points (7). Its state is ScheduleState's: phase = the fill type (0 none, 1 automatic, 2 solid,
 * 3 gradient, 4 picture or texture, 5 pattern), time = the foreground colour, baseTime = the
 * background colour (the gradient's second colour). Besides it keeps the shape it was last applied
 * to (setPath / setBounds, the extent a gradient spans), the outline stroked around filled shapes
 * (setStrokeWidth / setStrokeColor), the picture of a picture fill and whether it is drawn
 * smoothed.
 */
class Renderer extends ScheduleState {
    private final PageView chart;
    private final Object parent;
    private final int kind;
    private Path2 path;
    private Rect3 bounds;
    private int strokeWidth;
    private Color2 strokeColor = Color2.TRANSPARENT;
    private ImageFill fillFormat;
    private boolean smooth;
    private boolean disposed;

    Renderer(PageView chart, Object parent, int kind) {
        this.chart = chart;
        this.parent = parent;
        this.kind = kind;
        this.phase = 1;
    }

    PageView getChart() {
        return this.chart;
    }

    Object getParent() {
        return this.parent;
    }

    int getKind() {
        return this.kind;
    }

    /** The fill type (phase): 0 none, 1 automatic, 2 solid, 3 gradient, 4 picture, 5 pattern. */
    int getFillMode() {
        return this.phase;
    }

    /** The fill type, as PieSlice reads it (same as getFillMode). */
    int getFillType() {
        return this.phase;
    }

    boolean isGradient() {
        return this.phase == 3;
    }

    /** Whether the fill is a picture that carries an image. */
    boolean hasImageFill() {
        return this.phase == 4 && this.fillFormat != null && this.fillFormat.getImageSource() != null;
    }

    /** The picture of a picture fill, made on first use. */
    ImageFill getFillFormat() {
        if (this.fillFormat == null) {
            this.fillFormat = new ImageFill();
        }
        return this.fillFormat;
    }

    boolean isSmooth() {
        return this.smooth;
    }

    void setSmooth(boolean smooth) {
        this.smooth = smooth;
    }

    Color2 getColor() {
        return getTime();
    }

    /** Sets a solid fill of color. */
    void setColor(Color2 color) {
        setTime(color);
        this.phase = 2;
    }

    void setPath(Path2 path) {
        this.path = path;
    }

    Path2 getPath() {
        return this.path;
    }

    void setBounds(Rect3 bounds) {
        this.bounds = bounds;
    }

    Rect3 getBounds() {
        return this.bounds;
    }

    void setStrokeWidth(int width) {
        this.strokeWidth = width;
    }

    /** The width of the outline stroked around filled shapes (0 for none). */
    int getStrokeWidth() {
        return this.strokeWidth;
    }

    void setStrokeColor(Color2 color) {
        this.strokeColor = color == null ? Color2.TRANSPARENT : color;
    }

    /**
     * Resolves the automatic fill: an automatic area (kind 4, the chart area, plot area and walls)
     * is white. Other kinds keep the colour their series gave them.
     */
    void refresh() {
        if (this.phase == 1 && this.kind == 4) {
            this.time = Color2.WHITE;
        }
    }

    /** The brush this fill paints the given extent with; null when nothing is painted. */
    ImageResource createBrush(Rect3 extent) {
        Color2 fore = getTime();
        switch (this.phase) {
            case 0:
                return null;
            case 3: {
                Color2 back = getBaseTime();
                if (fore == null || back == null || extent == null) {
                    return fore == null ? null : new ColorFill(fore);
                }
                Point start = new Point(extent.getX(), extent.getY());
                Point end = new Point(extent.getX(), extent.getY() + extent.getHeight());
                return new LinearGradient2(start, end, fore, back);
            }
            default:
                if (fore == null || fore.isTransparent()) {
                    return null;
                }
                return new ColorFill(fore);
        }
    }

    /** Fills rect on the chart's canvas, then strokes the outline when one is set. */
    void fillRect(Rect3 rect) {
        Path2 p = new Path2();
        p.addRectangle(rect);
        fillPath(p);
    }

    /** Fills path on the chart's canvas, then strokes the outline when one is set. */
    void fillPath(Path2 shape) {
        if (this.chart == null || shape == null) {
            return;
        }
        Canvas2 canvas = this.chart.getTarget();
        if (canvas == null) {
            return;
        }
        Rect3 extent = this.bounds != null ? this.bounds : extentOf(shape);
        ImageResource brush = createBrush(extent);
        if (brush != null) {
            canvas.fillPath(brush, shape);
            brush.dispose();
        }
        if (this.strokeWidth > 0 && !this.strokeColor.isTransparent()) {
            canvas.drawPath(new FillStyle(this.strokeColor, this.strokeWidth), shape);
        }
    }

    /**
     * Fills path like fillPath(Path2), at a drawing scale: the outline's width (in points) is
     * multiplied by scale, the path itself is already in canvas units (PolygonBorder).
     */
    void fillPath(Path2 shape, float scale) {
        if (this.chart == null || shape == null) {
            return;
        }
        Canvas2 canvas = this.chart.getTarget();
        if (canvas == null) {
            return;
        }
        Rect3 extent = this.bounds != null ? this.bounds : extentOf(shape);
        ImageResource brush = createBrush(extent);
        if (brush != null) {
            canvas.fillPath(brush, shape);
            brush.dispose();
        }
        if (this.strokeWidth > 0 && !this.strokeColor.isTransparent()) {
            canvas.drawPath(new FillStyle(this.strokeColor, this.strokeWidth * scale), shape);
        }
    }

    private static Rect3 extentOf(Path2 shape) {
        Point[] points = shape.getPoints();
        if (points.length == 0) {
            return new Rect3(0f, 0f, 0f, 0f);
        }
        float x0 = Float.MAX_VALUE, y0 = Float.MAX_VALUE, x1 = -Float.MAX_VALUE, y1 = -Float.MAX_VALUE;
        for (Point pt : points) {
            x0 = Math.min(x0, pt.getX());
            y0 = Math.min(y0, pt.getY());
            x1 = Math.max(x1, pt.getX());
            y1 = Math.max(y1, pt.getY());
        }
        return new Rect3(x0, y0, x1 - x0, y1 - y0);
    }

    /** Whether both fills paint the same: same type, colours and picture. */
    boolean matchesFill(Renderer other) {
        if (other == null) {
            return false;
        }
        if (this.phase != other.phase) {
            return false;
        }
        if (this.phase == 0) {
            return true;
        }
        if (!same(getTime(), other.getTime())) {
            return false;
        }
        if (this.phase == 3 && !same(getBaseTime(), other.getBaseTime())) {
            return false;
        }
        if (this.phase == 4) {
            return this.fillFormat == null ? other.fillFormat == null : this.fillFormat.sameAs(other.fillFormat);
        }
        return true;
    }

    /** Whether both fills paint the same (TableLayout's spelling; same as matchesFill). */
    boolean sameFont(Renderer other) {
        return matchesFill(other);
    }

    private static boolean same(Color2 a, Color2 b) {
        return a == null ? b == null : a.equals(b);
    }

    /** Back to the automatic fill: colours, picture and outline dropped. */
    void resetFormat() {
        this.phase = 1;
        this.time = null;
        this.baseTime = null;
        this.startPoint = null;
        this.endPoint = null;
        this.fillFormat = null;
        this.strokeWidth = 0;
        this.strokeColor = Color2.TRANSPARENT;
    }

    /** Drops the shape the fill was last applied to. */
    void clear() {
        this.path = null;
        this.bounds = null;
    }

    /** Lets go of the picture and the applied shape; the fill type and colours stay. */
    void release() {
        clear();
        this.fillFormat = null;
    }

    @Override
    public void dispose() {
        if (this.disposed) {
            return;
        }
        this.disposed = true;
        release();
    }

    /** Disposes the fill (SpriteBody's spelling). */
    void destroy() {
        dispose();
    }
}
