/*
 * Turns the first draw command that has a brush or no pen into a bevelled solid. Each contour's
 * x/y points are packed, simplified, snapped and raised to the bevel width as a top face. The gap
 * between the source and raised contours is then filled with quad draw commands shaped by
 * bevelType. Callers size the buffer with countOutputs, then call buildShapes. The append methods
 * write side quads into the shared outputs array, followed by the bevelled command and then the
 * remaining commands unchanged.
 */
package app.layout2;

import app.core.CoordinateCodec;
import app.core.DrawCommand;
import app.core.FixedMath;
import app.core.PackedPoint;
import app.core.Point3;
import app.core.ToggleList;
import app.core.Vector3;

final class BevelShapeBuilder {

    /**
     * Values 0 and 1 give curved sides, 3 gives two strips per edge and 4 gives one quad per edge;
     * any other value only raises the top face.
     */
    private int bevelType ;
    private EventHandler logger;
    private float bevelWidth;
    private float bevelHeight;
    private int resolution;
    /**
     * Shared by buildShapes and the append methods; outputCount is the next free slot and is reset
     * for each build.
     */
    private DrawCommand[] outputs;
    private int outputCount;
    private ArrayTransform simplifier;

    BevelShapeBuilder(LayoutSettings2 settings, EventHandler windowManager, ArrayTransform pointSimplifier) {
        this.bevelWidth = settings.getBevelWidth();
        this.bevelHeight = settings.getBevelHeight();
        this.bevelType = settings.getBevelType();
        this.resolution = settings.getResolution();
        this.logger = windowManager;
        this.simplifier = pointSimplifier;
    }

    /**
     * Walks the points as a closed ring with a sliding window, so index 0 uses the last point as
     * its predecessor and the last index wraps to point 0. It needs at least two points, because
     * index 0 reads points[1].
     */
    private long[] smoothPoints(long[] points) {
        long[] smoothed = new long[points.length];
        float height = getBevelHeight();
        long previous = points[points.length-1];
        long current = 0L;
        long next = 0L;
        for (int j = 0; j < points.length; j++) {
            long following;
            if (j == 0) {
                current = points[j];
                following = points[j+1];
            } else {
                following = j == points.length - 1 ? points[0] : points[j+1];
                previous = current;
                current = next;
            }
            next = following;
            // Only the first element of each smoothing result is kept, so the output length equals
            // the input length.
            long smoothedPoint = FixedMath.smooth(previous, current, next, height)[0];
            smoothed[j] = smoothedPoint;
        }

        return smoothed;
    }

    private DrawCommand bevelShape(DrawCommand source) {
        final DrawCommand result;
        // True only when the command has more than one contour; the flag is passed on to the
        // simplifier.
        boolean isExterior = source.getContourCount() > 1;
        result = new DrawCommand(source.getTransform(), 1, source.getStride(), null, source.getBrush());
        for (int i = 0; i < source.getContourCount(); i++) {
            ToggleList contour = source.getContour(i);
            ToggleList bevelled = bevelContour(contour, isExterior);
            // An unsupported contour keeps its original points and gets no side quads. The slots
            // countOutputs reserved for it stay unused until buildShapes trims them.
            if (bevelled == null) {
                result.addContour(contour);
                DiagnosticLog.logMessage(logger, 16711680, 4, "Unsupported bevel options for shape.");
                continue;
            }
            switch(bevelType) {
                case 0:
                case 1:
                    appendRingSegments(contour, bevelled, source);
                    break;
                case 3:
                    appendStrips(contour, bevelled, source);
                    break;
                case 4:
                    appendQuads(contour, bevelled, source);
                    break;
            }

            result.addContour(bevelled);
        }

        return result;
    }

    /**
     * Crosses the edge from point 0 to 3 with the edge from point 0 to 1 and normalizes the
     * result, so the contour needs at least four points.
     */
    private static Vector3 computeNormal(ToggleList contour) {
        Vector3 a = new Vector3(contour.getPoint(0), contour.getPoint(1));
        Vector3 b = new Vector3(contour.getPoint(0), contour.getPoint(3));
        Vector3 normal = b.cross(a);
        normal.normalize();
        return normal;
    }

    /**
     * A null from the simplifier passes up and marks the contour unsupported. When points were
     * removed, or resolution is 72, each original point is snapped onto the simplified set. The
     * result is then never shorter than the input, which the side builders rely on when they index
     * bevelled by contour positions.
     */
    private long[] refinePoints(long[] shape, boolean isExterior) {
        // Receives the type-adjusted bevel height together with the exterior flag.
        long[] simplifiedShape = simplifier.transformLongs(shape, getBevelHeight(), isExterior);
        if (simplifiedShape == null)
            return null;

        if (shape.length > simplifiedShape.length || resolution == 72) {
            int removed = shape.length - simplifiedShape.length;
            // For example, 200 points simplified to 180 means 20 were removed, so the raw points
            // are snapped. With 100 points, the smoothed ring is snapped instead.
            if (shape.length > 150 && shape.length < 350 && removed > 10)
                simplifiedShape = snapToNearest(shape, simplifiedShape);
            else
                simplifiedShape = snapToNearest(smoothPoints(shape), simplifiedShape);
        }
        return simplifiedShape;
    }

    /**
     * Builds a curve through four control points: c, c raised by width/5, c raised by width minus
     * width/28, and then e. For width 28, the raises are 5.6 and 27.
     */
    private Point3 buildCorner(Point3 c, float u, Point3 e) {
        Point3 start = (Point3) c.copy();
        Point3 raised = (Point3) c.copy();
        raised.setZ(raised.getZ() + (bevelWidth / 5.0f));
        Point3 corner = FixedMath.evaluateCurve(new Point3[] {
                start,
                raised,
                new Point3(c.getX(), c.getY(), c.getZ() + bevelWidth - (bevelWidth / 28.0f)),
                (Point3) e.copy()
            }, u);
        return corner;
    }

    private void appendRingSegments(ToggleList contour, ToggleList bevelled, DrawCommand source) {
        float step = getStep();
        // Each band spans parameters k to k+step. With step 0.09, k takes the 12 values 0, 0.09, …
        // 0.99, which matches the divisions count in countOutputs.
        for (float k = 0.f; k < 1.0f; k+=step) {
            for (int i = 0; i < contour.size(); i++) {
                Point3[] corners = sampleCorner(contour, bevelled, i, k, k + step);
                outputs[outputCount++] = makeQuad(corners, source);
            }
        }
    }

    /**
     * Builds a curve through five control points. It climbs from A0 at B0's height, peaks at the
     * x/y midpoint at 1.7 × bevelWidth, then drops back to B0's height and ends at B0.
     */
    private Point3 buildSmoothCorner(Point3 A0, float treeProgress, Point3 B0) {
        Point3 start = (Point3) A0.copy();
        Point3 midPos = new Point3(A0.getX(), A0.getY(), B0.getZ());
        Point3 midNeg = new Point3((A0.getX() + B0.getX()) / 2.0, (A0.getY() + B0.getY()) / 2.0, bevelWidth * 1.7);
        Point3 midLow = (Point3) midNeg.copy();
        midLow.setZ(B0.getZ());
        Point3 end = new Point3(B0.getX(), B0.getY(), B0.getZ());
        return FixedMath.evaluateCurve(new Point3[] {start, midPos, midNeg, midLow, end}, treeProgress);
    }

    /**
     * The y value comes from PackedPoint, while x is taken as the float bits stored in the low 32
     * bits of each packed long.
     */
    private static ToggleList toContour(long[] points, float z) {
        ToggleList shape = new ToggleList(true);
        for (int i = 0; i < points.length; i++) {
            long c = points[i];
            float y = PackedPoint.getY(c);
            float x = Float.intBitsToFloat((int)c);
            shape.addPoint(new Point3(x, y, z));
        }

        return shape;
    }

    /**
     * For each edge it emits two quads. The first runs from the source edge out to the bevelled
     * edge flattened to z=0; the second rises from there to the bevelled points. Copies keep the
     * bevelled contour's own z values intact.
     */
    private void appendStrips(ToggleList contour, ToggleList bevelled, DrawCommand source) {
        for (int i = 0; i < contour.size(); i++) {
            int j = i < bevelled.size() - 1 ? i + 1 : 0;
            Point3 p2 = (Point3)bevelled.getPoint(i).copy();
            p2.setZ(0);
            Point3 p3 = (Point3)bevelled.getPoint(j).copy();
            p3.setZ(0);
            Point3[] outside = new Point3[] {
                contour.getPoint(i), p2, p3, contour.getPoint(j)
            };
            outputs[outputCount++] = makeQuad(outside, source);
            Point3[] inside = new Point3[] {
                p2, bevelled.getPoint(i), bevelled.getPoint(j), p3
            };
            outputs[outputCount++] = makeQuad(inside, source);

        }
    }

    /**
     * Replaces each point with its nearest entry in contour. Ties keep the earliest entry because
     * the comparison is strict. The output has points.length entries, and an empty contour fails
     * at contour[0].
     */
    private static long[] snapToNearest(long[] points, long[] contour) {
        long[] out = new long[points.length];
        for (int i = 0; i < points.length; i++) {
            float dist = Float.MAX_VALUE;
            int found = 0;
            for (int j = 0; j < contour.length; j++) {
                float z = FixedMath.distance(points[i], contour[j]);
                if (dist > z) {
                    found = j;
                    dist = z;
                }
            }
            out[i] = contour[found];
        }
        return out;
    }

    /**
     * Type 1 uses the four-point corner curve and type 0 the five-point one; any other type yields
     * a default Point3.
     */
    private Point3 interpolate(Point3 p2, float u1, Point3 p3) {
        Point3 mid3 = new Point3();
        Point3 mid1 = bevelType == 1 ? buildCorner(p2, u1, p3) : mid3;
        Point3 mid2 = bevelType == 0 ? buildSmoothCorner(p2, u1, p3) : mid1;
        return mid2;
    }

    private ToggleList bevelContour(ToggleList contour, boolean isExterior) {
        long[] coords = new long[contour.size()];
        for (int i = 0; i < coords.length; i++) {
            // The z value is dropped here; only x and y reach the simplifier.
            coords[i] = PackedPoint.pack((float) contour.getPoint(i).getX(), (float) contour.getPoint(i).getY());
        }

        long[] simplifiedShape = refinePoints(coords, isExterior);
        if (simplifiedShape == null)
            return null;

        // The top face sits at the type-adjusted width, while the corner curves use the raw
        // bevelWidth field.
        return toContour(simplifiedShape, getBevelWidth());
    }

    /**
     * Takes exactly four points, corners[0] to corners[3], and derives the quad's normal from them.
     */
    private static DrawCommand makeQuad(Point3[] corners, DrawCommand source) {
        ToggleList quad = new ToggleList();
        quad.enable();
        quad.addPoint(corners[0]);
        quad.addPoint(corners[1]);
        quad.addPoint(corners[2]);
        quad.addPoint(corners[3]);
        // The normal goes in the slot where bevelShape passes the source transform.
        DrawCommand wrapper = new DrawCommand(computeNormal(quad), 16, source.getStride(), null, source.getBrush());
        wrapper.addContour(quad);
        return wrapper;
    }

    /**
     * Emits one flat quad per edge, joining source points i and j to bevelled points i and j, with
     * the last edge wrapping to index 0.
     */
    private void appendQuads(ToggleList contour, ToggleList bevelled, DrawCommand source) {
        int count = contour.size();
        for (int i = 0; i < count; i++) {
            int j = i < count - 1 ? i + 1 : 0;

            Point3[] corners = new Point3[] {
                contour.getPoint(i), bevelled.getPoint(i), bevelled.getPoint(j), contour.getPoint(j)
            };
            outputs[outputCount++] = makeQuad(corners, source);
        }
    }

    /**
     * Point p2 is looked up in bevelled using contour indices, so bevelled must be at least as
     * long as contour.
     */
    private Point3[] sampleCorner(ToggleList contour, ToggleList bevelled, int i, float u1, float u2) {
        Point3 c1 = (Point3)contour.getPoint(i).copy();
        Point3 c2 = (Point3)contour.getPoint(i < contour.size() - 1 ? i + 1 : 0).copy();
        Point3 p1 = bevelled.getPoint(i);
        Point3 p2 = i < contour.size() - 1 ? bevelled.getPoint(i+1) : bevelled.getPoint(0);

        Point3 k0 = interpolate(c1, u1, p1);
        Point3 k1 = interpolate(c2, u1, p2);

        Point3 k2 = interpolate(c1, u2, p1);
        Point3 k3 = interpolate(c2, u2, p2);

        // The order runs up the curve at point i and back down the curve at point i+1, which gives
        // computeNormal a consistent winding.
        return new Point3[] {
            k0, k2, k3, k1
        };
    }

    private float getBevelHeight() {
        float height = bevelHeight;
        // Type 3 halves the height, so a height of 4 becomes 2.
        if (bevelType == 3)
            height /= 2.0f;
        return height;
    }

    private float getStep() {
        return bevelType == 1 ? 0.09f : 0.03f;
    }

    private float getBevelWidth() {
        float bevelWidth = this.bevelWidth;
        // Type 0 loses a third, so a width of 9 becomes 6.
        if (bevelType == 0)
            bevelWidth -= bevelWidth / 3.0f;
        return bevelWidth;
    }

    // Only the first command, when it has a brush or no pen, is bevelled.
    final int countOutputs(DrawCommand[] wrappers) {
        // Reserves one slot per command, whether bevelled or passed through.
        int size = wrappers.length;
        float step_size = getStep();
        // The count is one more than 1/step, truncated: 0.09 gives 12 and 0.03 gives 34.
        int divisions = (int) (1 + (1 / step_size));
        for (int i = 0; i < wrappers.length; i++) {
            DrawCommand wrap = wrappers[i];
            if (i > 0)
                continue;
            if (wrap.getBrush() == null && wrap.getPen() != null)
                continue;
            for (ToggleList shape : wrap.getContours()) {
                // The counts per type match the append methods: curved bands per point for 0 and
                // 1, two strips per point for 3 and one quad per point for 4.
                int count = switch(bevelType) {
                    case 0, 1 -> divisions * shape.size();
                    case 4 -> shape.size();
                    case 3 -> shape.size() * 2;
                    default -> 0;
                };

                size += count;
            }
        }
        return size;
    }

    final DrawCommand[] buildShapes(DrawCommand[] drawCmds, int outputSize) {
        outputCount = 0;
        // outputSize must be at least countOutputs' result, or the append methods run past the
        // array.
        outputs = new DrawCommand[outputSize];
        for (int i = 0; i < drawCmds.length; i++) {
            DrawCommand command = drawCmds[i];
            // This uses the same test as countOutputs, so only index 0 can be bevelled.
            if (i <= 0 && (command.getBrush() != null || command.getPen() == null)) {
                DrawCommand bevelled = bevelShape(command);
                outputs[outputCount++] = bevelled;
            } else {
                outputs[outputCount++] = command;
            }
        }

        // Slots left unused by unsupported contours are removed by copying into an exact-length
        // array.
        if (outputCount < outputs.length) {
            final DrawCommand[] trimmed = new DrawCommand[outputCount];
            for (int i = 0; i < outputCount; i++) {
                trimmed[i] = outputs[i];
            }
            return trimmed;
        }
        return outputs;
    }
}
