/*
 * Rebuilds a PathSegments so that every figure is made only of four-point curve segments.
 * buildPath hands a fresh builder to path.applyTo and returns the builder's path. checkPath must
 * run before checkColor or checkSegment, because it creates the currentFigure they append to.
 * verifyPath then adds that figure to the result. The fields carry the open figure and its first
 * and last points between these calls.
 */
package app.core;

public final class PathBuilder3 implements ValueChecker {
    public static PathSegments buildPath(PathSegments path) {
        PathBuilder3 builder = new PathBuilder3();
        path.applyTo(builder);
        return builder.path;
    }

    // Turns a straight segment into a curve whose two control points sit at its midpoint.
    private static PackedColor createCurveSegment(long source, long target) {
        Line2 segment = new Line2(source, target);
        long p2 = segment.pointAt(segment.length() * 0.5f);
        return new PackedColor(source, p2, p2, target);
    }

    private Path2 currentFigure;
    private PathSegments path = new PathSegments();
    private long firstValue = 0;
    private long lastValue = 0;

    private boolean started;

    @Override
    public final boolean checkPath(Path2 path) {
        this.currentFigure = new Path2();
        this.currentFigure.setClosed(!path.isOpen());
        // Resetting started makes the next piece record this figure's first point.
        this.started = false;
        return true;
    }

    @Override
    public final boolean verifyPath(Path2 path) {
        // A closed figure that received points gets a closing curve from its last point back to its
        // first.
        if (!this.currentFigure.isOpen() && this.started) {
            Lists.addAndGetIndex(this.currentFigure.getPoints(), createCurveSegment(this.lastValue,
                    this.firstValue));
        }

        Lists.addAndGetIndex(this.path.getSegments(), this.currentFigure);
        return true;
    }

    @Override
    public final boolean checkColor(PackedColor segment) {
        if (!this.started) {
            this.firstValue = segment.getFirstRaw();
            this.started = true;
        }
        // The curve is added as given; only its fourth point is remembered, as the start of a
        // closing curve.
        Lists.addAndGetIndex(this.currentFigure.getPoints(), segment);
        this.lastValue = segment.getFourthRaw();
        return true;
    }

    @Override
    public final boolean checkSegment(LineSegment pathLine) {
        // A line with no vertices adds nothing and leaves started untouched; a single vertex sets
        // the first and last points but adds no segment.
        if (pathLine.getVertices().size() == 0) {
            return true;
        }

        long source = pathLine.getVertices().get(0);
        if (!this.started) {
            this.firstValue = source;
            this.started = true;
        }

        // Each pair of consecutive vertices becomes one curve, so n vertices give n-1 segments.
        for (int i = 1; i < pathLine.getVertices().size(); i++) {
            long target = pathLine.getVertices().get(i);
            Lists.addAndGetIndex(this.currentFigure.getPoints(), createCurveSegment(source,
                    target));
            source = target;
        }

        this.lastValue = source;
        return true;
    }
}
