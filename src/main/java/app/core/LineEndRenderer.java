/*
 * Builds the cap shapes for both ends of every open subpath of a stroked path element and adds
 * them to a caller's list. create makes a fresh renderer per element, because each call fills the
 * per-element fields spec, outline, arrowShapes, strokeStyle and strokeWidth. For each open
 * subpath the start end is handled with reversed set to true and the end with false; addEndpoints
 * picks the node to cap and visits it with this renderer as ValueChecker. The line and curve
 * checks find the end point and its direction and call addLineEnd, which either adds a fixed shape
 * to the outline or, for path-based caps, an arrow node to arrowShapes. At the end arrow nodes are
 * emitted first, then each outline subpath as a separate filled element.
 */
package app.core;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Builds the line end shapes for the start and end of every open subpath
 * of a stroked path element.
 */
public final class LineEndRenderer implements ValueChecker
{
    private LineEndSpec spec;

    /**
     * True while the start of a subpath is being capped and false for its end; it chooses the cap,
     * the search direction and the point order throughout.
     */
    private boolean reversed;

    private PathElement outline;

    private ArrayList<PathElement> arrowShapes;

    private StrokeStyle strokeStyle;

    /**
     * The cap scale, at least 0.75.
     */
    private float strokeWidth;

    private CapShape getStyle()
    {
        return (this.reversed ? spec.getStartCap() : spec.getEndCap()).getCustomCap();
    }

    private int getCount()
    {
        return (this.reversed ? spec.getStartCap() : spec.getEndCap()).getShape();
    }

    private float scaleFor(int type, int widthIndex, int lengthIndex)
    {
        // Only shape 5, the arrow head, is shifted along y, by the stroke width times a table
        // factor chosen by width and length index; every other shape has no shift.
        return switch (type)
        {
            case 5 -> strokeWidth * ArrowTables.SCALE_FACTORS[widthIndex][lengthIndex];
            default -> 0.0f;
        };
    }

    private static void addCircleHead(ArrayList<TreeNode6> path)
    {
        // A full 360-degree ellipse with radius 3 at (-1.5, -1.5); addLineEnd scales it afterwards
        // like the other fixed shapes.
        ArcPath ellipse = new ArcPath();
        ellipse.setCenter(PackedPoint.pack(-1.5f, -1.5f));
        ellipse.setRadius(FloatPacker.pack(3.0f, 3.0f));
        ellipse.setStartAngle(0.0);
        ellipse.setSweep(360.0);

        QuadTable p = ellipse.toPath();
        // Each piece of the ellipse's curve table becomes its own curve node.
        for (int i = 0; i < p.length(); i++)
        {
            Lists.addAndGetIndex(path, new PackedColor(p, i));
        }
    }

    private void addPathHead(float angle, long p)
    {
        CapShape end = this.getStyle();

        // Mode 0 adds a path-based arrow and mode 1 adds nothing; any other mode throws.
        switch (end.getMode())
        {
            case 0 -> this.addPathArrow((PathArrow) end, p, angle);
            case 1 ->
            {
            }
            default -> throw new IllegalArgumentException();
        }
    }

    private void addEndpoints(Path2 path, float minDistance)
    {
        int count = path.nodeCount();
        int index = 0;
        TreeNode6 seg;

        // Looks from the capped end inward for the first node whose bounds reach minDistance in
        // width or height; for example, with minDistance 1 and widths 0.2 then 3 from that end,
        // the second node is chosen.
        for (int i = 0; i < count; i++)
        {
            Rectangle rect = BoundsCalculator.getPathBounds(reversed ? path.getNodes().get(i) : path.getNodes().get(count - i - 1));

            if (rect.getWidth() >= minDistance || rect.getHeight() >= minDistance)
            {
                index = i;
                break;
            }
        }

        // If no node is large enough, index stays 0 and the outermost node at that end is capped.
        seg = path.getNodes().get(reversed ? index : count - index - 1);
        seg.accept(this);
    }

    private void buildLineEnds(ArrayList<PathElement> shapes, PathElement node, LineEndSpec lineEndSpec)
    {
        spec = lineEndSpec.resolve();

        // The renderer fields are left unset when the spec draws no caps.
        if (!LineEndRenderer.isRenderable(spec))
        {
            return;
        }

        PathPrep.prepare(node.getPath());

        outline = new PathElement();
        outline.setClip(node.getState().getBrush());

        // Written as a negated comparison, so a width of 0.5 becomes 0.75, a width of 2 stays 2
        // and a NaN width is kept.
        strokeWidth = !(spec.getLineWidth() <= 0.75f) ? spec.getLineWidth() : 0.75f;
        float profileWidth = node.getState() == null ? 0 : node.getState().getWidth();
        arrowShapes = new ArrayList<>();

        strokeStyle = node.getState().copyWithBrush();
        // Dash style 0 is set on the copied stroke, so the node's own stroke is left unchanged.
        strokeStyle.setDashStyle(0);

        for (int i = 0; i < node.getPath().segmentCount(); i++)
        {
            Path2 formElement = node.getPath().getSegments().get(i);

            // Closed and empty subpaths have no ends to cap.
            if (formElement.isClosed() || formElement.nodeCount() == 0)
            {
                continue;
            }

            // The start is capped before the end, and reversed must be set before each call
            // because the visit callbacks read it.
            reversed = true;
            this.addEndpoints(formElement, profileWidth);

            reversed = false;
            this.addEndpoints(formElement, profileWidth);
        }

        if (outline.getPath().segmentCount() == 0 && arrowShapes.size() == 0)
        {
            return;
        }

        // Room for the arrow nodes and the outline subpaths is reserved in a single growth.
        shapes.ensureCapacity(shapes.size() + outline.getPath().segmentCount() + arrowShapes.size());

        for (int i = 0; i < arrowShapes.size(); i++)
        {
            Lists.addAndGetIndex(shapes, PathSmoother.smoothCopy(arrowShapes.get(i), false));
        }

        for (int i = 0; i < outline.getPath().segmentCount(); i++)
        {
            // Each cap subpath becomes its own element, filled with the source brush and never
            // stroked.
            PathElement element = new PathElement();

            Lists.addAndGetIndex(element.getPath().getSegments(), outline.getPath().getSegments().get(i));

            if (node.getState() != null)
            {
                element.setClip(node.getState().getBrush());
            }

            element.setState(null);

            Lists.addAndGetIndex(shapes, PathSmoother.smoothCopy(element, false));
        }
    }

    private void addLineEnd(long ep, float angle, int eulerType, int pointCount)
    {
        int lineEndType = this.getCount();
        Path2 endShape = new Path2();
        ArrayList<TreeNode6> forms = new ArrayList<>();
        // Fixed shapes are scaled by the stroke width but by at least 2; for example, width 1.5
        // uses 2 and width 3 uses 3.
        float scale = strokeWidth;
        if (scale <= 2.0)
        {
            scale = 2.0f;
        }

        endShape.setClosed(true);

        // eulerType and pointCount index the grid table for the x and y scale of the cap.
        float scaleX = ArrowTables.grid[eulerType];
        float scaleY = ArrowTables.grid[pointCount];

        switch (lineEndType)
        {
            case 0 ->
            {
                return;
            }
            case 1 -> Lists.addAndGetIndex(forms, new LineSegment(ArrowTables.TRIANGLE_POINTS));
            case 2 -> Lists.addAndGetIndex(forms, new LineSegment(ArrowTables.SQUARE_POINTS));
            case 3 -> Lists.addAndGetIndex(forms, new LineSegment(ArrowTables.DIAMOND_POINTS));
            case 4 -> LineEndRenderer.addCircleHead(forms);
            case 5 ->
            {
                // The arrow head is already built at final size, so all three scales are reset to
                // 1.
                this.addArrowHead(forms, eulerType, pointCount);

                scaleX = 1.0f;
                scaleY = 1.0f;
                scale = 1.0f;
            }
            case 6 ->
            {
                // Path-based caps go to arrowShapes through addPathHead and never to the outline.
                this.addPathHead(angle, ep);
                return;
            }
            default -> throw new IllegalStateException("Unknown line end type.");
        }

        if (forms.size() == 0)
        {
            return;
        }

        FloatMatrix matrix = new FloatMatrix();
        // The calls set the scale, then a y offset from scaleFor, then the rotation, then a move
        // to the end point, whose x is read from the low 32 bits as float bits.
        matrix.scale(scaleX * scale, scaleY * scale, 0);
        matrix.translate(0, this.scaleFor(lineEndType, eulerType, pointCount), 1);
        matrix.rotate(angle, 1);
        matrix.translate(Float.intBitsToFloat((int) ((long) (ep))), PackedPoint.getY(ep), 1);

        for (int i = 0; i < forms.size(); i++)
        {
            TreeNode6 seg = forms.get(i);
            // Each form is transformed in place and joins a single closed subpath that is added to
            // the outline.
            seg.applyTransform(matrix);
            Lists.addAndGetIndex(endShape.getNodes(), seg);
        }

        Lists.addAndGetIndex(outline.getPath().getSegments(), endShape);
    }

    private void addPathArrow(PathArrow arrow, long p, float angle)
    {
        // Throws a NullPointerException naming "path" when the cap has no geometry; the geometry
        // is copied so the cap definition itself is not transformed.
        Objects.requireNonNull(arrow.getSegments(), "path");
        PathElement node = new PathElement(arrow.getSegments().copy());

        // The cap path is turned 180 degrees from the end direction before it is rotated into
        // place.
        angle = (float) MathUtil.normalizeAngle(angle - 180);

        FloatMatrix matrix = new FloatMatrix();
        float scaleFactor = strokeWidth * arrow.getScale();
        matrix.scale(scaleFactor, scaleFactor, 1);

        matrix.rotate(angle, 1);
        matrix.translate(Float.intBitsToFloat((int) ((long) (p))), PackedPoint.getY(p), 1);

        node.applyTransform(matrix);

        this.applyPathStyle(node, arrow);

        Lists.addAndGetIndex(arrowShapes, node);
    }

    private void applyPathStyle(PathElement node, PathArrow arrow)
    {
        // An outline-only cap is filled with the stroke brush and not stroked; otherwise it is
        // stroked with a copy of the stroke, its width scaled by the cap scale, and has no fill.
        if (arrow.isOutlineOnly())
        {
            node.setState(null);

            if (strokeStyle != null)
            {
                node.setClip(strokeStyle.getBrush());
            }
        }
        else
        {
            node.setState(strokeStyle.copyWithBrush());
            node.getState().setWidth(node.getState().getWidth() * arrow.getScale());
            node.getState().setHints(arrow.getHints());
            node.getState().setFlatness(arrow.getFlatness());
            node.getState().setCompositeMode(arrow.getComposite());
            node.getState().setMiterLimit(arrow.getMiterLimit());

            node.setClip(null);
        }
    }

    private void addArrowHead(ArrayList<TreeNode6> path, int eulerType, int pointCount)
    {
        // The tip table holds a direction pair per width and length index, with x in the low 32
        // bits and y in the high 32 bits.
        long tipPoint = ArrowTables.ARROW_TIPS[eulerType][pointCount];
        float tipX = Float.intBitsToFloat((int) ((long) (tipPoint)));
        float tipY = FloatPacker.highFloat(tipPoint);
        // With strokeWidth 1: width 2, height 7, spread 4.039, so ab becomes (3.789 * tipX, 7.433
        // * tipY).
        float width = strokeWidth < 2 ? 2.0f : strokeWidth;

        float height = width * 3.5f;
        float spredLeg = 0.577f * height;

        Lists.addAndGetIndex(path, new LineSegment(new float[]
        {
                0, 0
        }));

        long ab = PackedPoint.pack((spredLeg - 0.25f * strokeWidth) * tipX, (height + 0.433f * strokeWidth) * tipY);
        this.addTriangle(path, ab, 330);

        // The middle point sits on the y axis, 2 * strokeWidth * gain from the origin.
        Lists.addAndGetIndex(path, new LineSegment(new float[]
        {
                0, 2 * strokeWidth * ArrowTables.ARROW_GAINS[eulerType][pointCount]
        }));

        // The second rounded corner mirrors ab across the y axis and its arc starts at 30 instead
        // of 330.
        this.addTriangle(path, PackedPoint.pack(-Float.intBitsToFloat((int) ((long) (ab))), PackedPoint.getY(ab)), 30);
    }

    private void addTriangle(ArrayList<TreeNode6> path, long elbow, double angle)
    {
        ArcPath ellipse = new ArcPath();

        // Adds a half-arc (180-degree sweep) of radius strokeWidth at the corner, moved by half
        // the stroke width on both axes.
        ellipse.setCenter(PackedPoint.pack(Float.intBitsToFloat((int) ((long) (elbow))) - strokeWidth * 0.5f, PackedPoint.getY(elbow) - strokeWidth * 0.5f));
        ellipse.setRadius(FloatPacker.pack(strokeWidth, strokeWidth));
        ellipse.setStartAngle(angle);
        ellipse.setSweep(180);

        QuadTable p = ellipse.toPath();
        for (int i = 0; i < p.length(); i++)
        {
            Lists.addAndGetIndex(path, new PackedColor(p, i));
        }
    }

    public static void create(ArrayList<PathElement> leaves, PathElement element, LineEndSpec lineEndSpec)
    {
        // Elements without a stroke or without a spec get no caps.
        if (lineEndSpec == null || element.getState() == null)
        {
            return;
        }
        new LineEndRenderer().buildLineEnds(leaves, element, lineEndSpec);
    }

    public static boolean isRenderable(LineEndSpec lineEndSpec)
    {
        if (lineEndSpec == null)
        {
            return false;
        }

        // Cap mode 1 needs at least one cap shape that is not 0; any other mode is always
        // renderable.
        return lineEndSpec.getCapMode() != 1 || (lineEndSpec.getStartCap().getShape() != 0 || lineEndSpec.getEndCap().getShape() != 0);
    }

    private static float angleOf(long elbow)
    {
        float ay = -PackedPoint.getY(elbow);
        // The angle in degrees between the vector and (0, -1), by acos of -y over its length; (0,
        // -1) gives 0 and (1, 0) gives 90.
        float cosine = ay / (float) Math.sqrt(Float.intBitsToFloat((int) ((long) (elbow))) * Float.intBitsToFloat((int) ((long) (elbow))) + PackedPoint.getY(elbow) * PackedPoint.getY(elbow));
        float angle = (float) MathUtil.toDegrees(Math.acos(cosine));

        // A negative x mirrors the angle, so (-1, 0) gives 270 and results run from 0 to 360; a
        // zero vector would give NaN, so callers screen it out first.
        if (Float.intBitsToFloat((int) ((long) (elbow))) < 0)
        {
            angle = 360 - angle;
        }

        return angle;
    }

    @Override
    public final boolean checkPath(Path2 path)
    {
        // Path nodes pass with no cap added.
        return true;
    }

    @Override
    public final boolean verifyPath(Path2 path)
    {
        return true;
    }

    @Override
    public final boolean checkColor(PackedColor triangle)
    {
        int type = this.getCount();

        if (type == 0)
        {
            return true;
        }

        int nodeIndex = 0;
        int ewidth, elength;
        int step;
        long[] coords = new long[4];

        coords[0] = triangle.getFirstRaw();
        coords[1] = triangle.getSecond();
        coords[2] = triangle.getThird();
        coords[3] = triangle.getFourthRaw();

        // The start cap reads the curve's four points forward from point 0, and the end cap reads
        // them backward from point 3.
        if (reversed)
        {
            step = 1;
            ewidth = spec.getStartCap().getWidth();
            elength = spec.getStartCap().getLength();
        }
        else
        {
            step = -1;
            nodeIndex = 3;
            ewidth = spec.getEndCap().getWidth();
            elength = spec.getEndCap().getLength();
        }

        long jp1;
        long jp0 = coords[nodeIndex];
        int index = nodeIndex + step;

        jp1 = coords[index];

        // Control points that coincide with the end point are skipped; for the start with points 0
        // and 1 at (0,0) and point 2 at (3,4), point 2 is used and the direction is (-3,-4).
        while (PackedPoint.equal(jp0, jp1) && index > 0 && index < 3)
        {
            index += step;
            jp1 = coords[index];
        }

        long elbow = PackedPoint.pack(Float.intBitsToFloat((int) ((long) (jp0))) - Float.intBitsToFloat((int) ((long) (jp1))), PackedPoint.getY(jp0) - PackedPoint.getY(jp1));

        // A horizontal direction is checked again against the curve's chord.
        if (PackedPoint.getY(elbow) == 0)
        {
            elbow = this.adjustPoint(triangle, elbow, jp0);
        }

        // A direction of zero length gets no cap, which also keeps angleOf from getting a zero
        // vector.
        if (PackedPoint.isZero(elbow))
        {
            return true;
        }

        this.addLineEnd(jp0, LineEndRenderer.angleOf(elbow), ewidth, elength);
        // After the cap is added, the curve end is changed by the cap length for this end through
        // CurveSmoother.
        float length = CurveSmoother.lineEndLength(type, strokeWidth, ewidth, elength, ArrowTables.selectSpec(reversed, spec));
        CurveSmoother.extendEnd(triangle, length, reversed);

        return true;
    }

    // Keeps the given direction unless the chord between the curve's end
    // points fails the line test; then the direction runs from a point near
    // the end of the curve to the end point.
    private long adjustPoint(PackedColor seg, long elbowPoint, long endPoint)
    {
        // The line runs from the capped end to the other end of the curve.
        Line2 line = new Line2(reversed ? seg.getFirstRaw() : seg.getFourthRaw(), reversed ? seg.getFourthRaw() : seg.getFirstRaw());

        if (!line.isVertical() && !(Math.abs(line.getAngle()) > 30.0f))
        {
            return elbowPoint;
        }

        // Samples the curve at 0.075 for the start or at 0.925 for the end.
        long p = seg.interpolateLong(reversed ? 0.075f : 0.925f);
        return PackedPoint.pack(Float.intBitsToFloat((int) ((long) (endPoint))) - Float.intBitsToFloat((int) ((long) (p))), PackedPoint.getY(endPoint) - PackedPoint.getY(p));
    }

    @Override
    public final boolean checkSegment(LineSegment line)
    {
        // A line with fewer than two points has no direction and gets no cap.
        if (!(line.getPoints().size() >= 2))
        {
            return true;
        }

        int type = this.getCount();

        if (type == 0)
        {
            return true;
        }

        // jp is the end point chosen by ArrowTables.findIndex for this end.
        int index = ArrowTables.findIndex(line, reversed);
        long jp = line.getPoints().pointAt(index);
        long elbowPoint;
        LineEndCap end;
        float f;
        int eulerType, pointCount;

        if (reversed)
        {
            eulerType = spec.getStartCap().getWidth();
            end = spec.getStartCap();
        }
        else
        {
            eulerType = spec.getEndCap().getWidth();
            end = spec.getEndCap();
        }

        pointCount = end.getLength();

        f = CurveSmoother.lineEndLength(type, strokeWidth, eulerType, pointCount, ArrowTables.selectSpec(reversed, spec));

        // When CurveSmoother.clipSegment returns false, no cap is added to this line.
        if (!CurveSmoother.clipSegment(line, type, f, reversed))
        {
            return true;
        }

        // A negative cap length takes the direction from the third point in from the capped end;
        // otherwise from the point at that end.
        if (f < 0)
        {
            elbowPoint = line.getPoints().pointAt(!reversed ? line.getPoints().size() - 3 : 2);
        }
        else
        {
            elbowPoint = line.getPoints().pointAt(reversed ? 0 : line.getPoints().size() - 1);
        }

        // When the two points coincide, the neighbor of jp toward the inside of the line is used
        // instead.
        if (PackedPoint.equal(elbowPoint, jp))
        {
            elbowPoint = line.getPoints().pointAt(index + (reversed ? 1 : -1));
        }

        long elbow = PackedPoint.pack(Float.intBitsToFloat((int) ((long) (jp))) - Float.intBitsToFloat((int) ((long) (elbowPoint))), PackedPoint.getY(jp) - PackedPoint.getY(elbowPoint));
        // A zero direction gives angle 0 and is not passed to angleOf.
        float angle = Float.intBitsToFloat((int) ((long) (elbow))) == 0 && PackedPoint.getY(elbow) == 0 ? 0 : LineEndRenderer.angleOf(elbow);

        this.addLineEnd(jp, angle, eulerType, pointCount);

        return true;
    }
}
