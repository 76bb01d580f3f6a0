/*
 * Turns a custom geometry into drawable paths for a drawing context. Both entry points first
 * recalculate the geometry's guides for the context's two dimensions, since the subpaths are
 * rendered from them. build renders each subpath into its own element and may then enlarge a plain
 * rectangle by its stroke width. buildPath merges all subpaths into one element and gives null
 * when that element has no commands.
 */
package app.layout2;

import app.core.Casts;
import app.core.LineSegment;
import app.core.LongList;
import app.core.Options;
import app.core.PackedPoint;
import app.core.Path2;
import app.core.PathElement;

final class ShapeBuilder6
{
    private CustomGeometry context;
    
    private ShapeBuilder6(final CustomGeometry context) {
        this.context = context;
    }
    
    static Options build(final CustomGeometry context, final ShapePathContext data) {
        return new ShapeBuilder6(context).buildShapes(data);
    }
    
    private Options buildShapes(final ShapePathContext context) {
        // The guides are evaluated for the drawing's size (its two dimensions: getScale, getAngle).
        this.context.getGuides().recalculate(context.getScale(), context.getAngle());
        final Options list = new Options();
        for (final PathBuilder path : this.context.getSubpaths()) {
            // Subpaths that render to null are left out of the list.
            final PathElement shape = DmlPathRenderer.renderPath(path, context);
            if (shape != null) {
                list.add(shape);
            }
        }
        this.applyRectAdjust(list, context);
        return list;
    }
    
    static PathElement buildPath(final CustomGeometry context, final ShapePathContext data) {
        return new ShapeBuilder6(context).buildPathInternal(data);
    }
    
    private PathElement buildPathInternal(final ShapePathContext data) {
        this.context.getGuides().recalculate(data.getScale(), data.getAngle());
        final PathElement shape = new PathElement();
        for (final PathBuilder path : this.context.getSubpaths()) {
            DmlPathRenderer.refreshPath(path, shape, data);
        }
        // An element that still has no path commands after all subpaths yields null.
        if (shape.getPath().size() == 0) {
            return null;
        }
        return shape;
    }
    
    private static void offsetPoint(final LongList points, final int index, final float dx, final float dy) {
        final long packed = points.get(index);
        // The x coordinate sits as float bits in the low 32 bits of the packed value; y is read
        // through PackedPoint.
        final float x = Float.intBitsToFloat((int)packed);
        final float y = PackedPoint.getY(packed);
        points.set(index, PackedPoint.pack(x + dx, y + dy));
    }
    
    private void applyRectAdjust(final Options arrayList, final ShapePathContext context) {
        if (!context.isActive()) {
            return;
        }
        // Only an active context, the rect preset, and a single shape with one path command and a
        // state qualify.
        if (!"rect".equals(this.context.getPresetName()) || arrayList.size() != 1) {
            return;
        }
        final PathElement state = (PathElement)arrayList.get(0);
        if (state.getPath().size() != 1) {
            return;
        }
        if (state.getState() == null) {
            return;
        }
        final Path2 rect = (Path2)state.getPath().getCommands().get(0);
        // Only a rectangle drawn as three line segments (closed back to its start) is adjusted.
        if (rect.getNodes().size() != 3) {
            return;
        }
        // The offset is the state's width divided by the smaller drawing side when that side is
        // below the width, or by 2 otherwise. For example, width 4 on sides 100 and 50 gives 2,
        // and width 10 on a side of 6 gives about 1.67.
        final double minSide = Math.min(context.getScale(), context.getAngle());
        final double width = state.getState().getWidth();
        final float offset = state.getState().getWidth() / (minSide < width ? (float)minSide : 2.0f);
        // Each of the three segments has both end points moved by the offset along both axes.
        // Segment 0 moves by (-o,-o) and (o,-o), segment 1 by (o,-o) and (o,o), and segment 2 by
        // (o,o) and (-o,o).
        adjustPoints(rect, 0, -offset, -offset, offset, -offset);
        adjustPoints(rect, 1, offset, -offset, offset, offset);
        adjustPoints(rect, 2, offset, offset, -offset, offset);
    }
    
    private static void adjustPoints(final Path2 path, final int point, final float dx1, final float dy1, final float dx2, final float dy2) {
        // If castTo gives null, the segment is left unchanged.
        final LineSegment line = Casts.castTo(path.getSegments().get(point), LineSegment.class);
        if (line != null) {
            offsetPoint(line.getPoints(), 0, dx1, dy1);
            offsetPoint(line.getPoints(), 1, dx2, dy2);
        }
    }
}
