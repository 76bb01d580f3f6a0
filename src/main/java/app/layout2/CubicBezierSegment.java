package app.layout2;

import app.core.Lists;
import app.core.PackedColor;
import app.core.Path2;

/**
 * A cubic Bezier command of a DrawingML custom path (a:cubicBezTo): two control points and the
 * end point, drawn from the current point of the path.
 */
final class CubicBezierSegment implements Copyable, Cloneable {
    private PointPair control1;
    private PointPair control2;
    private PointPair end;

    /**
     * The array needs at least three entries: both controls, then the end. A null entry is
     * replaced by a new PointPair, so no point is ever null.
     */
    CubicBezierSegment(PointPair[] points) {
        control1 = points[0] != null ? points[0] : new PointPair();
        control2 = points[1] != null ? points[1] : new PointPair();
        end = points[2] != null ? points[2] : new PointPair();
    }

    private Object cloneSelf() {
        try {
            return clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public final void writeTo(AttributeWriter output) {
        output.startElement("a:cubicBezTo");
        output.writePoint(control1);
        output.writePoint(control2);
        output.writePoint(end);
        output.endElement();
    }

    /**
     * Adds a cubic segment from the current index through both controls to the end, all converted
     * to absolute points, then moves the index to the end so the next segment starts there.
     */
    @Override
    public final void applyTo(ShapePathContext state, Path2 outPath) {
        long absControl1 = state.indexOf(control1);
        long absControl2 = state.indexOf(control2);
        long absEnd = state.indexOf(end);
        PackedColor seg = new PackedColor(state.getIndex(), absControl1, absControl2, absEnd);
        Lists.addAndGetIndex(outPath.getSegments(), seg);
        state.setIndex(absEnd);
    }

    /**
     * Gives the copy its own points rather than sharing the originals.
     */
    @Override
    public final Copyable copy() {
        CubicBezierSegment clone = (CubicBezierSegment) this.cloneSelf();
        clone.control1 = control1.copy();
        clone.control2 = control2.copy();
        clone.end = end.copy();
        return clone;
    }
}
