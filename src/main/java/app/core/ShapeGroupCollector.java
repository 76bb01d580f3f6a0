/*
 * Splits a path element into parts for a segment builder, cutting each part into dashes when the
 * builder has a bound. The dash style, join and dash lengths are read once from the element's
 * stroke state, which must be non-null.
 */
package app.core;

import java.util.ArrayList;

final class ShapeGroupCollector
    extends SegmentBuilder {

    private int dashStyle;
    private int join;
    private float[] activeDashes;

    ShapeGroupCollector(PathElement item, PointOptions marked) {
        super(item, marked);
        dashStyle = item.getState().getDashStyle();
        join = item.getState().getJoin();
        activeDashes = item.getState().getActiveDashes();
    }

    @Override
    protected final void collectParts(ArrayList<PathElement> dst, PathElement part) {
        if (hasBound()) {
            DashPattern.addDashed(dst, part, dashStyle, join, activeDashes);
        } else {
            Lists.addAndGetIndex(dst, part);
        }
    }

    /**
     * Does nothing, so segments in src are not added to dst.
     */
    @Override
    protected final void mergeInto(ArrayList<LineSegment> dst, ArrayList<LineSegment> src) {
    }
}
