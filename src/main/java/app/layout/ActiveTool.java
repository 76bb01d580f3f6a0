/*
 * Collects path commands through a lazily created PathBuilder and turns them into drawable
 * geometry. getPath parses once per name: it resets the builder, runs a PathParser over this tool,
 * and caches the builder's container as a list of segments. setName drops that cache, so the next
 * getPath parses again. buildPath walks the cached segments, moves a current point through each
 * operation, and emits lines, arcs and Bezier curves into a Path2. It then applies the flip flags
 * and either the stored transform or a scale, so the result lands in the requested bounds.
 */
package app.layout;


import java.util.ArrayList;

class ActiveTool {
    /**
     * Stays null until getPath fills it, and setName sets it back to null; every reader should go
     * through getPath.
     */
    protected ObjectList2 cachedPath;
    int endX;
    int endY;
    boolean flipX;
    boolean flipY;
    /**
     * Starts as the identity rectangle.
     */
    Rect3 matrix;
    protected String name;
    SheetContext style;
    int startX;
    int startY;
    StylePair listener;
    Transform transform;
    float angle;
    private PathBuilder builder;
    protected boolean visible;

    public ActiveTool() {
        this.builder = null;
        this.flipX = false;
        this.flipY = false;
        this.matrix = Rect3.identity();
        this.angle = 0.0F;
    }

    /**
     * Forwards to the builder, which getBuilder creates on first use, so this can be called before
     * any other setup.
     */
    public void arcTo(Point start, Point end, Size size, float first, float second) {
        this.getBuilder().addArcTo(start, end, size, first, second);
    }

    /**
     * Segments are taken from getPath, so calling this triggers parsing when the cache is empty.
     * visibleOnly and filledOnly each drop segments that lack that property.
     */
    public Path2 buildPath(Rect3 bounds, boolean visibleOnly, boolean filledOnly) {
        Path2 path = new Path2();
        for (ShapeSegment segment : (Iterable<ShapeSegment>) this.getPath()) {
            if (visibleOnly && !segment.isVisible() || filledOnly && !segment.isFilled()) {
                continue;
            }

            Point start = segment.getStart();
            // The current point is the pen position: each operation draws from it and then moves
            // it to the operation's end.
            Point current = new Point(start.getX(), start.getY());
            path.startFigure();

            for (ConditionBase op : (Iterable<ConditionBase>) segment.getSegments()) {
                if (op instanceof MoveToOp) {
                    Point next = ((MoveToOp) op).getPoint();
                    // A move operation still adds a line from the current point, so it joins the
                    // figure rather than lifting the pen.
                    path.addLine(current, next);
                    current = next;
                } else if (op instanceof PathArcOp) {
                    PathArcOp arc = (PathArcOp) op;
                    Point arcStart = arc.getStart();
                    Size arcSize = arc.getBounds();
                    // An arc with zero or negative width or height adds nothing and leaves the
                    // current point where it was.
                    if (arcSize.getWidth() > 0.0F && arcSize.getHeight() > 0.0F) {
                        path.addArc(new Rect3(arcStart, arcSize), arc.getWidth(), arc.getHeight());
                        current = arc.getEnd();
                    }
                } else if (op instanceof CubicOp) {
                    CubicOp cubic = (CubicOp) op;
                    Point control1 = cubic.getControl1();
                    Point control2 = cubic.getControl2();
                    Point end = cubic.getEnd();
                    path.addBezier(current, control1, control2, end);
                    current = end;
                } else if (op instanceof LineListOp) {
                    for (Point point : ((LineListOp) op).getPoints()) {
                        path.addLine(current, point);
                        current = point;
                    }
                } else if (op instanceof PolygonData) {
                    PolygonData polygon = (PolygonData) op;
                    // The array is one longer than the polygon so the current point can lead it,
                    // and the first edge joins the pen position. For example, a polygon of 3
                    // points yields 4 points and 3 connected lines, ending at its last point.
                    Point[] points = new Point[polygon.getPoints().length + 1];
                    points[0] = current;

                    for (int index = 0; index < polygon.getPoints().length; ++index) {
                        current = polygon.getPoints()[index];
                        points[index + 1] = current;
                    }

                    path.addLines(points);
                } else if (op instanceof QuadraticOp) {
                    // Quadratic operations and item holders add no geometry here; they only move
                    // the current point to their end.
                    current = ((QuadraticOp) op).getEnd();
                } else if (op instanceof ItemHolder2) {
                    Point[] items = ((ItemHolder2) op).getItems();
                    // The last item becomes the current point, so an empty item array raises
                    // ArrayIndexOutOfBoundsException.
                    current = items[items.length - 1];
                }
            }

            if (segment.isClosed()) {
                path.closeFigure();
            }
        }

            Geometry.getBounds(path);
            Transform offset = new Transform();
            Transform flip = new Transform();
            // The flip is composed around the centre of the requested bounds, so mirroring keeps
            // the shape centred on those bounds rather than on the origin. For example, bounds at
            // x=10 with width 20 give centreX 20.
            float centerX = bounds.getX() + bounds.getWidth() / 2.0F;
            float centerY = bounds.getY() + bounds.getHeight() / 2.0F;
            flip.translate(centerX, centerY);
            float scaleY = 1.0F;
            float scaleX;
            if (this.flipX) {
                scaleX = -1.0F;
            } else {
                scaleX = 1.0F;
            }

            if (this.flipY) {
                scaleY = -1.0F;
            }

            flip.scale(scaleX, scaleY);
            flip.translate(-centerX, -centerY);
            // With a stored transform, the path keeps its transformed size and is only shifted.
            // The offset moves the path's top-left corner onto the bounds' top-left corner.
            if (this.transform != null) {
                flip.multiply(this.transform);
                path.transform(flip);
                Rect3 pathBounds = Geometry.getBounds(path);
                offset.translate(bounds.getX() - pathBounds.getX(), bounds.getY() - pathBounds.getY());
            } else {
                // Scale the path so that it fills the requested bounds.
                Rect3 pathBounds = Geometry.getBounds(path);
                flip.multiply(offset);
                // Each axis is scaled by the ratio of the requested size to the path size. For
                // example, a bounds width of 100 and a path width of 50 give 2. A zero path extent
                // keeps the factor at 1, which avoids dividing by zero.
                flip.scale(pathBounds.getWidth() > 0.0F ? bounds.getWidth() / pathBounds.getWidth() : 1.0F,
                        pathBounds.getHeight() > 0.0F ? bounds.getHeight() / pathBounds.getHeight() : 1.0F);
                path.transform(flip);
                offset.translate(bounds.getX(), bounds.getY());
            }

            // The offset is applied last, after the flip, transform or scale, so the translation
            // is not itself scaled or mirrored.
            path.transform(offset);

        return path;
    }

    /**
     * Copies the list in order into a new array. Any element that is not a Point throws
     * ClassCastException.
     */
    static Point[] toPathArray(ArrayList list) {
        int size = list.size();
        Point[] points = new Point[size];

        for(int index = 0; index < size; ++index) {
            points[index] = (Point)list.get(index);
        }

        return points;
    }

    public void cubicTo(Point first, Point second, Point third) {
        this.getBuilder().addCubicPoints(first, second, third);
    }

    public String getName() {
        return this.name;
    }

    public ObjectList2 getPath() {
        if (this.cachedPath == null) {
            this.getBuilder().reset();
            this.cachedPath = new ObjectList2();
            (new PathParser(this)).parse();
            if (this.getBuilder().getContainer() != null) {
                this.cachedPath.addAllFrom(this.getBuilder().getContainer());
            }
        }

        return this.cachedPath;
    }

    /**
     * Creates the builder on first use and reuses it afterwards; all the path-building methods
     * reach it only through here.
     */
    protected PathBuilder getBuilder() {
        if (this.builder == null) {
            this.builder = new PathBuilder();
        }

        return this.builder;
    }

    boolean isReady() {
        return false;
    }

    boolean isVisible() {
        return this.visible;
    }

    public void moveTo(Point point) {
        this.getBuilder().addPoint(point);
    }

    public void reset() {
        this.getBuilder().invert();
    }

    public void setLabel(String label) {
    }

    /**
     * Clearing the cached path makes the next getPath parse again with the new name.
     */
    public void setName(String name) {
        this.name = name;
        this.cachedPath = null;
    }

    public void setPoint(Point point, boolean first, boolean second) {
        // Starts a new shape at the given point, passing both flags through to the builder.
        this.getBuilder().startShape(point, first, second);
    }
}
