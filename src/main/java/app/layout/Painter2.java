package app.layout;

import app.core.Color2;
import app.font.cff.FillStyle;

/**
 * Draws a preset shape from its geometry (an AutoShape: MS-ODRAW custom geometry) into a
 * rectangle. The geometry gives the vertices in its own coordinate space (width by height, the
 * 21600 square for the presets), where a coordinate with bit 0x80000000 set names a guide formula
 * by its low bits; the segments (MSOPATHINFO: the type in bits 13 to 15 -- 0 lines to the next n
 * vertices, 1 n cubic Bezier curves of three vertices each, 2 a move to the next vertex, 3 close,
 * 4 end of a path, 5 and 6 escapes, of which 0xAA00 turns the fill off and 0xAB00 the line, 0xA3 to 0xA6
 * draw arcs (counter-clockwise or clockwise, as a line or a move to their start; 0xB5, met in the
 * wedge-ellipse callout, is read as 0xA6) and 0xA7/0xA8 quarter ellipses -- and
 * the count n in bits 0 to 12); the guide formulas and the default adjust values. A path that does
 * not begin with a move starts at the next vertex. The path is scaled into the rectangle, turned by
 * the rotation about the rectangle's centre, filled with the fill colour and outlined with the line
 * colour and width -- or with the shape's own fill and line formats when they are given.
 */
final class Painter2 {

    /** The preset shape type (MSOSPT) the geometry belongs to. */
    private final int shapeType;

    private final float x;

    private final float y;

    private final float width;

    private final float height;

    private final Color2 lineColor;

    private final float lineWidth;

    private final Color2 fillColor;

    private final AutoShape geometry;

    /** Degrees clockwise. */
    private int rotation;

    /**
     * The shape's own fill and line formats, when given (setFill / setOutline): they draw instead of
     * the plain fill colour and line colour and width (PathFactory's brushes and pens).
     */
    private RenderOptions2 fillFormat;

    private RenderOptions2 lineFormat;

    /** The transform the shape is drawn with (setTransform); the canvas's own when null. */
    private Transform transform;

    /** The shape's effects (setEffect); kept with the shape, the painter draws none of them. */
    private ShapeEffectSet effects;

    /** Set by the escapes of the last path built. */
    private boolean noFill;

    private boolean noLine;

    /**
     * The paths of the last outline built, one per path of the geometry (ended by an end
     * segment): the number of points of the outline up to its end and whether it is drawn without
     * fill and without line (its own escapes).
     */
    private final java.util.ArrayList<int[]> parts = new java.util.ArrayList<int[]>();

    Painter2(int shapeType, float x, float y, float width, float height, Color2 lineColor, double lineWidth,
            Color2 fillColor, AutoShape geometry) {
        this.shapeType = shapeType;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.lineColor = lineColor;
        this.lineWidth = (float) lineWidth;
        this.fillColor = fillColor;
        this.geometry = geometry;
    }

    int getShapeType() {
        return this.shapeType;
    }

    void setRotation(int rotation) {
        this.rotation = rotation;
    }

    void setTransform(Transform transform) {
        this.transform = transform;
    }

    void setFill(RenderOptions2 fill) {
        this.fillFormat = fill;
    }

    void setOutline(RenderOptions2 line) {
        this.lineFormat = line;
    }

    void setEffect(ShapeEffectSet effects) {
        this.effects = effects;
    }

    ShapeEffectSet getEffect() {
        return this.effects;
    }

    /**
     * The shape's path in bounds (the painter's own rectangle when bounds is null), with the given
     * adjust values (the geometry's defaults when null or empty).
     */
    Path2 createPath(Rect3 bounds, int[] adjustValues) {
        Rect3 box = bounds != null ? bounds : new Rect3(this.x, this.y, this.width, this.height);
        int[] adjust = adjustValues != null && adjustValues.length > 0 ? adjustValues : this.geometry.segments;
        float sx = this.geometry.width != 0 ? box.getWidth() / this.geometry.width : 1f;
        float sy = this.geometry.height != 0 ? box.getHeight() / this.geometry.height : 1f;
        Point[] vertices = this.geometry.points == null ? new Point[0] : this.geometry.points;
        int[] segments = this.geometry.pathTypes;
        Path2 path = new Path2();
        this.noFill = false;
        this.noLine = false;
        this.parts.clear();
        int next = 0;
        boolean open = false;
        Point current = null;
        if (segments == null) {
            // Without segments the vertices are one closed polygon.
            Point[] pts = new Point[vertices.length];
            for (int i = 0; i < vertices.length; i++) {
                pts[i] = this.map(vertices[i], adjust, box, sx, sy);
            }
            if (pts.length > 1) {
                path.addPolygon(pts);
            }
            return path;
        }
        for (int seg : segments) {
            int type = (seg >> 13) & 7;
            int count = seg & 0x1FFF;
            switch (type) {
                case 0:
                case 1: {
                    if (!open) {
                        if (next >= vertices.length) {
                            return path;
                        }
                        path.startFigure();
                        current = this.map(vertices[next++], adjust, box, sx, sy);
                        open = true;
                    }
                    int n = Math.max(1, count);
                    for (int i = 0; i < n; i++) {
                        if (type == 0) {
                            if (next >= vertices.length) {
                                return path;
                            }
                            Point to = this.map(vertices[next++], adjust, box, sx, sy);
                            path.addLine(current, to);
                            current = to;
                        } else {
                            if (next + 2 >= vertices.length) {
                                return path;
                            }
                            Point c1 = this.map(vertices[next++], adjust, box, sx, sy);
                            Point c2 = this.map(vertices[next++], adjust, box, sx, sy);
                            Point to = this.map(vertices[next++], adjust, box, sx, sy);
                            path.addBezier(current, c1, c2, to);
                            current = to;
                        }
                    }
                    break;
                }
                case 2:
                    if (next >= vertices.length) {
                        return path;
                    }
                    path.startFigure();
                    current = this.map(vertices[next++], adjust, box, sx, sy);
                    open = true;
                    break;
                case 3:
                    path.closeFigure();
                    open = false;
                    break;
                case 4:
                    open = false;
                    this.endPart(path);
                    break;
                default:
                    if ((seg & 0xFF00) == 0xAA00) {
                        this.noFill = true;
                    } else if ((seg & 0xFF00) == 0xAB00) {
                        this.noLine = true;
                    } else if (type == 5) {
                        int escape = (seg >> 8) & 0x1F;
                        int n = seg & 0xFF;
                        if (escape >= 3 && escape <= 6 || escape == 0x15) {
                            // Arcs take four vertices each: two corners of the ellipse's box, then
                            // points on the rays to the start and the end of the arc.
                            boolean clockwise = escape == 5 || escape == 6 || escape == 0x15;
                            boolean move = escape == 4 || escape == 6 || escape == 0x15;
                            for (int k = 0; k < Math.max(1, n / 4); k++) {
                                if (next + 3 >= vertices.length) {
                                    return path;
                                }
                                Point c1 = this.map(vertices[next++], adjust, box, sx, sy);
                                Point c2 = this.map(vertices[next++], adjust, box, sx, sy);
                                Point from = this.map(vertices[next++], adjust, box, sx, sy);
                                Point to = this.map(vertices[next++], adjust, box, sx, sy);
                                if (move || !open) {
                                    path.startFigure();
                                }
                                current = addArc(path, c1, c2, from, to, clockwise);
                                open = true;
                            }
                        } else if (escape == 7 || escape == 8) {
                            // Quarter ellipses from the current point to the next vertex, leaving
                            // along x (7) or y (8); they alternate within one segment.
                            boolean alongX = escape == 7;
                            for (int k = 0; k < Math.max(1, n); k++) {
                                if (next >= vertices.length) {
                                    return path;
                                }
                                Point to = this.map(vertices[next++], adjust, box, sx, sy);
                                if (current == null || !open) {
                                    path.startFigure();
                                    current = to;
                                    open = true;
                                    alongX = !alongX;
                                    continue;
                                }
                                float kappa = 0.5522848f;
                                Point a;
                                Point b;
                                if (alongX) {
                                    a = new Point(current.getX() + kappa * (to.getX() - current.getX()), current.getY());
                                    b = new Point(to.getX(), to.getY() + kappa * (current.getY() - to.getY()));
                                } else {
                                    a = new Point(current.getX(), current.getY() + kappa * (to.getY() - current.getY()));
                                    b = new Point(to.getX() + kappa * (current.getX() - to.getX()), to.getY());
                                }
                                path.addBezier(current, a, b, to);
                                current = to;
                                alongX = !alongX;
                            }
                        }
                    }
                    break;
            }
        }
        return path;
    }

    /**
     * Adds the arc of the ellipse in the box with corners c1 and c2, from the ray through from to
     * the ray through to (y grows downwards, so clockwise is a positive sweep); returns the end
     * point. Equal rays make a full ellipse.
     */
    private static Point addArc(Path2 path, Point c1, Point c2, Point from, Point to, boolean clockwise) {
        float left = Math.min(c1.getX(), c2.getX());
        float top = Math.min(c1.getY(), c2.getY());
        float w = Math.abs(c2.getX() - c1.getX());
        float h = Math.abs(c2.getY() - c1.getY());
        float cx = left + w / 2f;
        float cy = top + h / 2f;
        if (w == 0f || h == 0f) {
            path.addLine(from, to);
            return to;
        }
        double start = Math.toDegrees(Math.atan2(from.getY() - cy, from.getX() - cx));
        double end = Math.toDegrees(Math.atan2(to.getY() - cy, to.getX() - cx));
        double sweep = clockwise ? end - start : start - end;
        while (sweep <= 0) {
            sweep += 360;
        }
        while (sweep > 360) {
            sweep -= 360;
        }
        path.addArc(left, top, w, h, (float) start, (float) (clockwise ? sweep : -sweep));
        // The point of the ellipse on the end ray.
        double t = Math.toRadians(end);
        double rx = w / 2.0;
        double ry = h / 2.0;
        double r = rx * ry / Math.sqrt(Math.pow(ry * Math.cos(t), 2) + Math.pow(rx * Math.sin(t), 2));
        return new Point((float) (cx + r * Math.cos(t)), (float) (cy + r * Math.sin(t)));
    }

    /** A vertex in the box: guide-formula coordinates evaluated, then scaled from the geometry's space. */
    private Point map(Point vertex, int[] adjust, Rect3 box, float sx, float sy) {
        float vx = this.coordinate(vertex.getX(), vertex.getExactX(), adjust);
        float vy = this.coordinate(vertex.getY(), vertex.getExactY(), adjust);
        return new Point(box.getX() + vx * sx, box.getY() + vy * sy);
    }

    /** A vertex coordinate: value, or the guide formula that exact (the coordinate as an int) names. */
    private float coordinate(float value, int exact, int[] adjust) {
        int raw = exact;
        if ((raw & 0x80000000) != 0 && raw - Integer.MIN_VALUE <= 0xFFFF && this.geometry.adjustments != null) {
            int index = raw - Integer.MIN_VALUE;
            if (index < this.geometry.adjustments.length) {
                return this.geometry.evaluateAdjust((short) index, adjust, new byte[1]);
            }
            return 0f;
        }
        return value;
    }

    /**
     * Draws the shape into bounds on canvas, with the shape's adjust values (ShapeLayout.getAdjustments,
     * by position) when it has any: the fill first, the outline over it.
     */
    void paint(Canvas2 canvas, ShapeLayout shape, Rect3 bounds) {
        paint(canvas, shape != null ? shape.getAdjustments() : null, bounds);
    }

    /**
     * Draws the shape into bounds on canvas with the given adjust values (by position; the
     * geometry's defaults when null or empty): the fill first, the outline over it.
     */
    void paint(Canvas2 canvas, AdjustmentList adjustments, Rect3 bounds) {
        int[] adjust = null;
        if (adjustments != null && adjustments.getCount() > 0) {
            AdjustmentList list = adjustments;
            adjust = new int[list.getCount()];
            for (int i = 0; i < adjust.length; i++) {
                adjust[i] = list.get(i).getValue();
            }
        }
        Rect3 box = bounds != null ? bounds : new Rect3(this.x, this.y, this.width, this.height);
        Path2 path = this.createPath(box, adjust);
        GraphicsState state = canvas.saveState();
        try {
            if (this.transform != null) {
                canvas.setTransform(this.transform);
            }
            if (this.rotation % 360 != 0) {
                float cx = box.getX() + box.getWidth() / 2f;
                float cy = box.getY() + box.getHeight() / 2f;
                canvas.translate(cx, cy);
                canvas.rotate(this.rotation);
                canvas.translate(-cx, -cy);
            }
            // Each path of the geometry is filled and outlined by its own escapes (a callout's box
            // is filled, its leader line is not).
            Point[] points = path.getPoints();
            byte[] types = path.getTypes();
            int from = 0;
            for (int[] part : this.parts) {
                if (part[0] > from) {
                    this.drawPart(canvas, slice(points, types, from, part[0]), part[1] != 0, part[2] != 0);
                }
                from = Math.max(from, part[0]);
            }
            if (from < points.length) {
                this.drawPart(canvas, from == 0 ? path : slice(points, types, from, points.length), this.noFill, this.noLine);
            }
        } finally {
            canvas.restoreState(state);
        }
    }

    /** Ends the current path of the geometry: its points so far and its fill and line escapes. */
    private void endPart(Path2 path) {
        this.parts.add(new int[] {path.getPointCount(), this.noFill ? 1 : 0, this.noLine ? 1 : 0});
        this.noFill = false;
        this.noLine = false;
    }

    /** The points from to to of an outline as a path of their own. */
    private static Path2 slice(Point[] points, byte[] types, int from, int to) {
        Point[] p = new Point[to - from];
        byte[] t = new byte[to - from];
        System.arraycopy(points, from, p, 0, p.length);
        System.arraycopy(types, from, t, 0, t.length);
        return new Path2(p, t);
    }

    /** Fills path (unless noFill) with the fill, then outlines it (unless noLine) with the line. */
    private void drawPart(Canvas2 canvas, Path2 path, boolean noFill, boolean noLine) {
        if (!noFill) {
            ImageResource brush = null;
            if (this.fillFormat != null) {
                brush = this.fillFormat.isDirty() ? null : PathFactory.createFill(this.fillFormat, path);
            } else if (this.fillColor != null && !this.fillColor.isTransparent()) {
                brush = new ColorFill(this.fillColor);
            }
            if (brush != null) {
                canvas.fillPath(brush, path);
                brush.dispose();
            }
        }
        if (!noLine) {
            FillStyle pen = null;
            if (this.lineFormat != null) {
                pen = this.lineFormat.isDirty() ? null : PathFactory.createStroke(this.lineFormat);
            } else if (this.lineColor != null && !this.lineColor.isTransparent() && this.lineWidth > 0f) {
                pen = new FillStyle(this.lineColor, this.lineWidth);
            }
            if (pen != null) {
                canvas.drawPath(pen, path);
                pen.dispose();
            }
        }
    }
}
