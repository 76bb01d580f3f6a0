/*
 * Builds PathSegments from relative drawing commands: every coordinate is an offset from the
 * previous point, and lastPoint carries the running absolute position. A moveTo after drawing
 * begins a new closed Path2. All paths are collected in the same PathSegments.
 */
package app.core;

public final class PathBuilder2 {
    private Path2 path;
    private long lastPoint;
    private PathSegments pathElements;

    public PathBuilder2() {
        super();
        this.lastPoint = 0L;
        this.pathElements = new PathSegments();
        // A first path exists from the start, so lineTo or curveTo may come before any moveTo.
        this.startPath();
    }

    private void startPath() {
        this.path = new Path2();
        this.path.setClosed(true);
        Lists.addAndGetIndex(this.pathElements.getSegments(), this.path);
    }

    public final PathSegments getPathElements() {
        return this.pathElements;
    }

    public final void lineTo(double x, double y) {
        long point = PackedPoint.add(this.lastPoint, FloatPacker.pack(((float)x), ((float)y)));
        this.path.addLine(this.lastPoint, point);
        this.lastPoint = point;
    }

    public final void moveTo(double x, double y) {
        // An empty current path is reused, so repeated moveTo calls leave no empty subpaths.
        if(this.path.getPoints().size() > 0) {
            this.startPath();
        }

        this.lastPoint = PackedPoint.add(this.lastPoint, FloatPacker.pack(((float)x), ((float)y)));
    }

    public final void curveTo(double x1, double y1, double x2, double y2, double x3, double y3) {
        long point1 = PackedPoint.add(this.lastPoint, FloatPacker.pack(((float)x1), ((float)y1)));
        // Each control point is relative to the one before it, not to the curve's start: offsets
        // (1,0), (1,0), (1,0) from (0,0) give points at x 1, 2 and 3.
        long point2 = PackedPoint.add(point1, FloatPacker.pack(((float)x2), ((float)y2)));
        long point3 = PackedPoint.add(point2, FloatPacker.pack(((float)x3), ((float)y3)));
        // A curve is stored in the point list as one PackedColor holding the start point and the
        // three new points.
        Lists.addAndGetIndex(this.path.getPoints(), new PackedColor(this.lastPoint, point1, point2, point3));
        this.lastPoint = point3;
    }
}
