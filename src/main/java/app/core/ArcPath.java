/*
 * Builds a Bézier path for an elliptical arc that fits a bounding box. The box location and size
 * are packed longs: the low 32 bits hold x or width as float bits, and y and height are read
 * through PackedPoint and FloatPacker. toPath splits the sweep into pieces, and appendArc adds
 * each piece to a QuadTable as a start point, two control points and an end point. Angles are in
 * degrees, taken as polar angles around the box middle and mapped to the ellipse's parametric
 * angle before use.
 */
package app.core;

public final class ArcPath {
    /**
     * Holds the box location from the constructors; getCenterPoint adds half the size to reach the
     * middle.
     */
    private long center = 0;
    /**
     * Full box width and height, not a radius; getHalfRadius halves both.
     */
    private long radius = 0;
    private double startAngle;
    private double sweep;
    /**
     * Full axis lengths, used only by parametricAngle when nonzero; zero falls back to the box's
     * half size.
     */
    private double ellipseX;
    private double ellipseY;

    public ArcPath() {
    }

    public ArcPath(Rectangle rect) {
        this(rect, 0.0d, 360.0d);
    }

    public ArcPath(Rectangle rect, double startAngle, double sweep) {
        this.center = rect.getLocation();
        this.radius = rect.getSize();
        this.startAngle = startAngle;
        this.sweep = sweep;
    }

    public ArcPath(Rectangle rect, double startAngle, double sweep, double ellipseX, double ellipseY) {
        this(rect, startAngle, sweep);
        this.ellipseX = ellipseX;
        this.ellipseY = ellipseY;
    }

    /**
     * Maps a polar angle in radians to the parametric angle t via atan2(sin/ry, cos/rx), so the
     * point (rx cos t, ry sin t) lies on the ray at that angle; for a circle t equals the angle.
     */
    private double parametricAngle(double angle) {
        double u = Math.sin(angle) * (1.0d / (this.ellipseY != 0.0d ? this.ellipseY / 2.0d : (double) FloatPacker.getHeight(getHalfRadius())));
        return Math.atan2(u, (1.0d / (this.ellipseX != 0.0d ? this.ellipseX / 2.0d : (double) Float.intBitsToFloat((int) getHalfRadius()))) * Math.cos(angle));
    }

    private long pointAtAngle(double angle) {
        double pAngle = parametricAngle(angle);
        return PackedPoint.pack((float) (((double) Float.intBitsToFloat((int) getCenterPoint())) + (((double) Float.intBitsToFloat((int) getHalfRadius())) * Math.cos(pAngle))), (float) (((double) PackedPoint.getY(getCenterPoint())) + (((double) FloatPacker.getHeight(getHalfRadius())) * Math.sin(pAngle))));
    }

    private long getHalfRadius() {
        return FloatPacker.pack(Float.intBitsToFloat((int) this.radius) / 2.0f, ((float) FloatPacker.getHeight(this.radius)) / 2.0f);
    }

    private void appendArc(QuadTable path2, double angleA, double angleB) {
        angleA = MathUtil.toRadians(angleA);
        double durationB = MathUtil.toRadians(angleB);
        double a = parametricAngle(angleA);
        durationB += angleA;
        double b = parametricAngle(durationB);
        double durationP = b - a;
        // Control-distance factor for a cubic Bézier over parametric extent durationP: a 90° piece
        // of a circle has tan 45° = 1, so k = (√7 − 1) / 3 ≈ 0.549 of the radius.
        double k = (Math.sin(durationP) * (Math.sqrt((3.0d * Math.pow(Math.tan(durationP / 2.0d), 2.0d)) + 4.0d) - 1.0d)) / 3.0d;
        long pointA = pointAtAngle(angleA);
        long pointB = pointAtAngle(durationB);
        // Control points step along the ellipse tangent (−rx sin t, ry cos t) scaled by k, forward
        // from pointA and backward from pointB.
        long cp1 = PackedPoint.pack((float) (((double) Float.intBitsToFloat((int) pointA)) - ((((double) Float.intBitsToFloat((int) getHalfRadius())) * k) * Math.sin(a))), (float) (((double) PackedPoint.getY(pointA)) + ((((double) FloatPacker.getHeight(getHalfRadius())) * k) * Math.cos(a))));
        path2.setQuadDirect(pointA, cp1, PackedPoint.pack((float) (((double) Float.intBitsToFloat((int) pointB)) + ((((double) Float.intBitsToFloat((int) getHalfRadius())) * k) * Math.sin(b))), (float) (((double) PackedPoint.getY(pointB)) - ((((double) FloatPacker.getHeight(getHalfRadius())) * k) * Math.cos(b)))), pointB);
    }

    public final long getRadius() {
        return this.radius;
    }

    public final void setRadius(long radius) {
        this.radius = radius;
    }

    public final void setSweep(double value) {
        this.sweep = value;
    }

    public final void setStartAngle(double value) {
        this.startAngle = value;
    }

    public final void setCenter(long center) {
        this.center = center;
    }

    public final long getCenterPoint() {
        return PackedPoint.pack(Float.intBitsToFloat((int) this.center) + Float.intBitsToFloat((int) getHalfRadius()), ((float) PackedPoint.getY(this.center)) + ((float) FloatPacker.getHeight(getHalfRadius())));
    }

    public final QuadTable toPath() {
        // A zero width or height leaves no ellipse, so a single straight segment from the location
        // to the opposite box corner is returned.
        if (Float.intBitsToFloat((int) this.radius) == 0.0f || FloatPacker.getHeight(this.radius) == 0.0f) {
            QuadTable path3 = new QuadTable(1);
            path3.setQuad(this.center, this.center, PackedPoint.pack(Float.intBitsToFloat((int) this.center) + Float.intBitsToFloat((int) this.radius), ((float) PackedPoint.getY(this.center)) + ((float) FloatPacker.getHeight(this.radius))), PackedPoint.pack(Float.intBitsToFloat((int) this.center) + Float.intBitsToFloat((int) this.radius), ((float) PackedPoint.getY(this.center)) + ((float) FloatPacker.getHeight(this.radius))));
            return path3;
        }
        double arcs;
        int numberOfArcs;
        double degreesPerArc;
        if (this.sweep >= 360.0d) {
            arcs = 90.0d;
        } else {
            arcs = 45.0d;
        }
        // Piece count is |sweep| divided by the piece size, rounded up and capped at one turn:
        // sweep 100 gives 2 + 1 = 3 pieces of 45, 45 and 10; sweep 720 gives 8, capped to 4, so
        // one turn is drawn; sweep 0 gives an empty path.
        numberOfArcs = (int) (Math.abs(this.sweep) / arcs);
        if (this.sweep % arcs != 0.0d) {
            numberOfArcs++;
        }
        numberOfArcs = Math.min(numberOfArcs, (int) (360.0d / arcs));
        QuadTable path = new QuadTable(numberOfArcs);
        double remainingAngle = this.startAngle;
        double sweepDirection = Math.signum(this.sweep);
        for (int i = 0; i < numberOfArcs; i++) {
            // Each piece is the full size or whatever remains to startAngle + sweep, signed so
            // that negative sweeps step to smaller angles.
            degreesPerArc = Math.min(arcs, Math.abs((this.startAngle + this.sweep) - remainingAngle)) * sweepDirection;
            appendArc(path, remainingAngle, degreesPerArc);
            remainingAngle += degreesPerArc;
        }
        return path;
    }

    public final long getEndPoint() {
        return pointAtAngle(MathUtil.toRadians(this.startAngle + this.sweep));
    }

    /** The point of the arc halfway through its sweep. */
    public final long getCenter() {
        return pointAtAngle(MathUtil.toRadians(this.startAngle + this.sweep / 2.0));
    }

    public final long getStartPoint() {
        return pointAtAngle(MathUtil.toRadians(this.startAngle));
    }
}
