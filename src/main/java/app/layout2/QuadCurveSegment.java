/*
 * Represents a quadratic curve step with two control points that is written as an a:quadBezTo
 * element and applied to a path. applyTo resolves both points through the path context and appends
 * a segment from the current index. It then moves the current index to the second point, so later
 * segments start there.
 */
package app.layout2;

import app.core.Lists;
import app.core.PackedColor;
import app.core.Path2;

final class QuadCurveSegment implements Copyable, Cloneable {
    private PointPair control1;
    private PointPair control2;

    QuadCurveSegment(PointPair[] controlPoints) {
        // Only the first two array entries are read, and a null entry becomes a new default
        // PointPair.
        control1 = controlPoints[0] != null ? controlPoints[0] : new PointPair();
        control2 = controlPoints[1] != null ? controlPoints[1] : new PointPair();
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
        output.startElement("a:quadBezTo");
        output.writePoint(control1);
        output.writePoint(control2);
        output.endElement();
    }

    @Override
    public final void applyTo(ShapePathContext state, Path2 outPath) {
        // Points are resolved before the index moves, so the segment starts at the previous
        // current position.
        long absDest1 = state.indexOf(control1);
        long absDest2 = state.indexOf(control2);
        PackedColor seg = new PackedColor(state.getIndex(), absDest1, absDest2);
        Lists.addAndGetIndex(outPath.getSegments(), seg);
        state.setIndex(absDest2);
    }

    @Override
    public final Copyable copy() {
        QuadCurveSegment clone = (QuadCurveSegment) this.cloneSelf();
        // Each control point is replaced in the clone by its PointPair.copy result.
        if (control1 != null) {
            clone.control1 = control1.copy();
        }

        if (control2 != null) {
            clone.control2 = control2.copy();
        }

        return clone;
    }
}
