package app.layout;

import app.font.cff.ArcSegment;
import app.font.cff.BezierPath;
import app.font.cff.CurveSegment;
import app.font.cff.DrawGroup;
import app.font.cff.FilledShape;
import app.font.cff.Layer;
import app.font.cff.LineSegment;
import app.font.cff.LineSegment2;
import app.font.cff.Polyline;
import app.font.cff.TableCell;

import java.util.ArrayDeque;

/**
 * Collects the outline of drawing layers (app.font.cff) into a Path2: each path (BezierPath) a
 * figure, its lines, curves and arcs in order, closed when the path is. A shape added is taken in
 * its own coordinates (its own transform is left to whoever draws it, as for its fill); groups
 * nested in it apply their transforms to what they hold. SvgStyleParser makes the path a gradient
 * fills (GradientPaint) from a shape's outline this way.
 */
final class LayerOutline extends TableCell {

    private final Path2 output = new Path2();

    /** The transform of the open nested group; null for none. */
    private Transform current;
    private final ArrayDeque<Transform> saved = new ArrayDeque<Transform>();

    LayerOutline() {
        super(new FontSubstitution());
    }

    /** Adds the outline of shape's children (its paths and nested groups). */
    void add(DrawGroup shape) {
        for (Layer child : shape.getChildren()) {
            this.visitLayer(child);
        }
    }

    /** The outline collected so far. */
    Path2 getOutput() {
        return this.output;
    }

    @Override
    public void visitGroup(DrawGroup group) {
        this.saved.push(this.current == null ? new Transform() : this.current);
        Transform next = copy(this.current);
        if (group.getTransform() != null) {
            next.multiply(group.getTransform(), 0);
        }
        this.current = next;
    }

    @Override
    public void visitGroupEnd(DrawGroup group) {
        if (!this.saved.isEmpty()) {
            this.current = this.saved.pop();
        }
    }

    @Override
    public void visitFill(FilledShape fill) {
        this.visitGroup(fill);
    }

    @Override
    public void visitFillEnd(FilledShape fill) {
        this.visitGroupEnd(fill);
    }

    @Override
    public void visitPath(BezierPath path) {
        this.output.startFigure();
    }

    @Override
    public void visitClose(BezierPath path) {
        if (path.isClosed()) {
            this.output.closeFigure();
        }
    }

    @Override
    public void visitLine(LineSegment segment) {
        this.output.addLine(this.map(segment.start), this.map(segment.getEnd()));
    }

    @Override
    public void visitLine(LineSegment2 segment) {
        Point[] points = segment.getPoints().toArray(new Point[0]);
        if (points.length > 0) {
            this.output.addLines(this.map(points));
        }
    }

    @Override
    public void visitPolyline(Polyline polyline) {
        Point[] points = polyline.getPoints();
        if (points != null && points.length > 0) {
            this.output.addLines(this.map(points));
        }
    }

    @Override
    public void visitCurve(CurveSegment segment) {
        if (segment.getCurve() == null) {
            return;
        }
        this.output.addBezier(this.map(segment.getCurve().getStart()), this.map(segment.getCurve().getControl1()),
                this.map(segment.getCurve().getControl2()), this.map(segment.getCurve().getEnd()));
    }

    @Override
    public void visitArc(ArcSegment segment) {
        if (this.current == null) {
            Point c = segment.getCenter();
            Size r = segment.getRadii();
            this.output.addArc(c.getX() - r.getWidth(), c.getY() - r.getHeight(), r.getWidth() * 2f, r.getHeight() * 2f,
                    segment.getStartAngle(), segment.getSweepAngle());
            return;
        }
        // Under a transform the arc goes in as its Bezier pieces, which transform exactly.
        for (app.font.cff.CubicCurve curve : segment.splitIntoBeziers()) {
            this.output.addBezier(this.map(curve.getStart()), this.map(curve.getControl1()), this.map(curve.getControl2()),
                    this.map(curve.getEnd()));
        }
    }

    private Point map(Point p) {
        Point[] one = {new Point(p.getX(), p.getY())};
        if (this.current != null) {
            this.current.transformPoints(one);
        }
        return one[0];
    }

    private Point[] map(Point[] points) {
        Point[] out = new Point[points.length];
        for (int i = 0; i < points.length; i++) {
            out[i] = this.map(points[i]);
        }
        return out;
    }

    private static Transform copy(Transform t) {
        if (t == null) {
            return new Transform();
        }
        float[] e = t.getElements();
        return new Transform(e[0], e[1], e[2], e[3], e[4], e[5]);
    }
}
