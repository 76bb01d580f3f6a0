/*
 * Turns SVG shape elements (path, rect, circle, ellipse, line, polyline, polygon) into PathElement
 * nodes and adds them to an HtmlContext. Both renderShape and toPath go through buildShape:
 * readShapeAttributes first parses geometry, transform, clip-path and marker references into a
 * fresh ShapeStyle stored on the element, and createShapeGeometry then reads that ShapeStyle back
 * to build path segments. applyPaint next sets the stroke state (width, cap, join, dashes,
 * opacity) and the fill. A referenced fill whose style value is 3 is rebuilt by applyPatternFill,
 * with gradient stops and a transform fitted to the shape's measured bounds. renderShape finally
 * wraps clipped shapes in a group and appends start and end marker nodes.
 */
package app.layout2;

import app.core.Path2;

import app.core.*;
import app.core.Color2;
import app.core.Document;
import app.core.GradientStop;
import app.core.KeyedValue;
import app.core.Rectangle;
import app.core.StrokeStyle;
import java.util.ArrayList;
import java.util.Collections;

final class ShapePathKt {

    /**
     * Entry positions are part of the logic. createShapeGeometry switches on indexes 0–6 for the
     * tag names, applyLineJoin on 7–9 (miter, round, bevel) and applyLineCap on 8, 10 and 11
     * (round, butt, square). Reordering or inserting entries silently changes all three switches.
     */
    private static final StringIndexMap2 shapeKeywords = new StringIndexMap2(
        "path",
        "rect",
        "circle",
        "ellipse",
        "line",
        "polyline",
        "polygon",
        "miter",
        "round",
        "bevel",
        "butt",
        "square"
    );

    /**
     * Keeps x and y only when they are negative and uses 0 otherwise, then takes the size from the
     * current element. For example, r at (-5, 10) gives a rectangle at (-5, 0) sized like the
     * current element. applyPatternFill uses it only for user-space gradients.
     */
    private static Rectangle clipToViewBox(Rectangle r, HtmlContext ctx) {
        float x = r.getX() < 0f ? r.getX() : 0f;
        float y = r.getY() < 0f ? r.getY() : 0f;
        return new Rectangle(x, y,
            (float) ctx.getCurrentElement().getWidth(),
            (float) ctx.getCurrentElement().getHeight());
    }

    /**
     * Resolves the gradient endpoints. A coordinate whose default flag is set counts as a fraction
     * of r's width or height; otherwise it is taken as-is. width and height become the
     * start-to-end vector, scale its length, and offset the angle in degrees between that vector
     * and the horizontal. Example: r width 200 with flagged x1=0 and x2=1 and both y at 0 gives
     * left 0, right 200, width 200, height 0, scale 200, offset 0.
     */
    private static LayoutMetrics2 computeArc(Rectangle r, GradientAttributes angle) {
        LayoutMetrics2 metrics = new LayoutMetrics2();

        metrics.setLeft(angle.defaultX1Flag()
            ? r.getWidth() * angle.getX1()
            : angle.getX1());

        metrics.setTop(angle.defaultY1Flag()
            ? r.getHeight() * angle.getY1()
            : angle.getY1());

        metrics.setRight(angle.defaultX2Flag()
            ? r.getWidth() * angle.getX2()
            : angle.getX2());

        metrics.setBottom(angle.defaultY2Flag()
            ? r.getHeight() * angle.getY2()
            : angle.getY2());

        metrics.setWidth(metrics.getRight() - metrics.getLeft());
        metrics.setHeight(metrics.getBottom() - metrics.getTop());
        metrics.setScale(hypot(metrics.getWidth(), metrics.getHeight()));

        float hypotToIvertex = Math.abs(metrics.getWidth() / metrics.getScale());
        metrics.setOffset((float) MathUtil.toDegrees(Math.acos(hypotToIvertex)));

        // Quadrant handling. dx<0 with dy>0 negates the angle and sets visible (buildStops then
        // reverses the stops) and dirty. dx>0 with dy<0 negates the angle and sets dirty only. dx
        // and dy both ≤0, including dx<0 with dy==0, set visible only. Example: dx=-100, dy=100
        // gives acos(100/141.4)=45°, which becomes -45° with visible and dirty set.
        if (metrics.getWidth() < 0f && metrics.getHeight() > 0f) {
            metrics.setOffset(metrics.getOffset() * -1f);
            metrics.setVisible(true);
            metrics.markDirty();
        } else if (metrics.getWidth() > 0f && metrics.getHeight() < 0f) {
            metrics.setOffset(metrics.getOffset() * -1f);
            metrics.setVisible(false);
            metrics.markDirty();
        } else if (metrics.getWidth() <= 0f && metrics.getHeight() <= 0f) {
            metrics.setVisible(true);
        }

        return metrics;
    }

    /**
     * No stroke is set when stroke-width is NaN, when stroke is missing, or when its value is null
     * or "none". The transparent keyword maps to Color2.TRANSPARENT; any other value is parsed as
     * a colour, and a null result leaves the shape without a stroke.
     */
    private static void applyStroke(PathElement target, SvgElement element) {
        if (MathUtil.isNaN(element.getStrokeStyle().getNumberValue("stroke-width")))
            return;

        if (element.getStrokeStyle().getProperty("stroke") == null)
            return;

        ValueList propFill = element.getStrokeStyle().getProperty("stroke").getValue();

        if (propFill == null || propFill.matchesSingle(CssValue.NONE))
            return;

        Color2 color = propFill.matchesSingle(CssValue.TRANSPARENT)
            ? Color2.TRANSPARENT
            : element.getStrokeStyle().getBorderValue("stroke");

        if (color != null || propFill.matchesSingle(CssValue.TRANSPARENT)) {
            // A fresh StrokeStyle must be installed first, because every helper below writes into
            // target.getState(). Width comes before the dash array, which divides by it.
            // adjustDashPattern runs after the cap and the dashes because it reads the join and
            // hints values that applyLineCap sets.
            target.setState(new StrokeStyle(color));
            applyStrokeWidth(target, element);
            applyLineCap(target, element);
            applyLineJoin(target, element);
            applyDashArray(target, element);

            adjustDashPattern(target.getState());

            applyOpacity(target.getState().getBrush(),
                SvgStyleParser.getOpacity(element, "stroke-opacity"));
        }
    }

    /**
     * Runs only when readShapeAttributes resolved a marker-start (text) or marker-end (effects)
     * and the tag is line, polyline, polygon or path, so rect, circle and ellipse never get
     * markers. Each non-empty segment gets a start marker at its first point and an end marker at
     * its last. The markers are sized by the stroke width, or by 1 when there is no stroke.
     */
    private static void addMarkers(PathElement path, SvgElement element, HtmlContext ctx) {
        ShapeStyle meta = element.getCssRules();

        if (meta.getText() == null && meta.getEffects() == null)
            return;

        boolean isDecorated = "line".equals(element.getTag()) || "polyline".equals(element.getTag())
            || "polygon".equals(element.getTag()) || "path".equals(element.getTag());

        if (!isDecorated)
            return;

        float strokeWeight = path.getState() != null ? path.getState().getWidth() : 1f;

        for (int i = 0; i < path.getPath().getSegments().size(); i++) {
            Path2 segment = path.getPath().getSegments().get(i);

            if (segment == null || segment.size() == 0)
                continue;

            // Gather all point-like entries from the segment
            long[] pointBuffer = collectPoints(segment);
            // firstPoint and lastPoint take the first two and the last two buffer entries. Both
            // return null for fewer than two entries, so such a segment gets no marker.
            long[] origin = firstPoint(pointBuffer);
            long[] tail = lastPoint(pointBuffer);

            if (meta.getText() != null && origin != null) {
                ctx.addNode(meta.getText().buildStartMarker(origin[0], origin[1], strokeWeight));
            }

            if (meta.getEffects() != null && tail != null) {
                ctx.addNode(meta.getEffects().buildEndMarker(tail[0], tail[1], strokeWeight));
            }
        }
    }

    /**
     * An empty input returns an empty array; otherwise each stop is copied, the list is reversed
     * when metrics.visible is set, and each copy is positioned. Linear gradients go through
     * positionStopLinear; all others go through positionStopRadial, measured from vertex. Negative
     * offsets clamp to 0. The list is then padded: a copy of the first colour is added at 0 if the
     * first offset exceeds 0, and a copy of the last colour at 1 if the last offset is below 1. A
     * last offset above 1 is clamped to 1. Example: mapped offsets 0.2 and 0.7 become 0, 0.2, 0.7,
     * 1.
     */
    private static GradientStop[] buildStops(GradientStop[] stops, Rectangle r,
                                              GradientAttributes angle, LayoutMetrics2 metrics) {
        if (stops.length == 0)
            return new GradientStop[0];

        // Only non-linear gradients with dirty metrics measure from the point (width, 0) of r;
        // every other case passes 0L.
        long vertex = !angle.isLinear() && metrics.isDirty()
            ? PackedPoint.pack(r.getWidth(), 0f) : 0L;

        ArrayList<GradientStop> output = new ArrayList<>();
        // axisLen is the width of r after FixedMath.scale by the gradient angle. It is the divisor
        // that turns the distances into stop offsets.
        Rectangle scaled = FixedMath.scale(r, metrics.getOffset());
        float axisLen = scaled.getWidth();
        float adjust = computeSpacing(angle, metrics, scaled);
        ArrayList<GradientStop> ordered = Lists.asArrayList(stops);

        if (metrics.isVisible())
            Collections.reverse(ordered);

        for (GradientStop rawStop : ordered) {
            boolean rad = !angle.isLinear();
            GradientStop normalized = copyStop(rawStop);

            if (rad) {
                positionStopRadial(normalized, metrics, axisLen, vertex);
            } else {
                positionStopLinear(normalized, metrics, axisLen, adjust);
            }

            if (normalized.getOffset() < 0f)
                normalized.setOffset(0f);

            Lists.addAndGetIndex(output, normalized);
        }

        // Safe to index, because the early return leaves at least one stop here.
        if (output.get(0).getOffset() > 0f)
            output.add(0, new GradientStop(output.get(0).getColor(), 0f));

        GradientStop last = output.get(output.size() - 1);

        if (last.getOffset() < 1f) {
            Lists.addAndGetIndex(output, new GradientStop(last.getColor(), 1f));
        } else if (last.getOffset() > 1f) {
            last.setOffset(1f);
        }

        return output.toArray(new GradientStop[0]);
    }

    /**
     * Euclidean length computed in double and narrowed to float.
     */
    private static float hypot(double a, double b) {
        return (float) Math.sqrt(Math.pow(a, 2) + Math.pow(b, 2));
    }

    private static long[] lastPoint(long[] data) {
        if (data == null || data.length <= 1)
            return null;

        return new long[] {
            data[data.length - 2],
            data[data.length - 1]
        };
    }

    private static long[] firstPoint(long[] data) {
        if (data == null || data.length <= 1)
            return null;

        return new long[] { data[0], data[1] };
    }

    /**
     * Reads coordinates as x,y pairs into packed points. A trailing odd number is dropped because
     * count is length/2, so "1 2 3 4 5" yields two points.
     */
    private static long[] parsePoints(String source) {
        float[] nums = NumberListParser.parseFloatList(source, true);
        int count = nums.length / 2;
        long[] points = new long[count];

        for (int k = 0; k < count; k++) {
            int idx = k * 2;
            points[k] = PackedPoint.pack(nums[idx], nums[idx + 1]);
        }

        return points;
    }

    /**
     * Acts only when the dash style is 5, and first doubles an odd-length pattern. With join/hints
     * at (2,2) or (0,1), which applyLineCap sets for round and square caps, each even-index entry
     * grows by 1 and each odd-index entry shrinks by 1. The pattern is already in stroke-width
     * units, so [3,1] with a round cap becomes [4,0].
     */
    private static void adjustDashPattern(StrokeStyle m) {
        if (m.getDashStyle() != 5)
            return;

        float[] pattern = m.getActiveDashes();
        pattern = expandPairs(pattern);

        if ((m.getJoin() == 2 && m.getHints() == 2)
            || (m.getJoin() == 0 && m.getHints() == 1)) {
            float[] copy = pattern.clone();
            for (int i = 0; i < copy.length; i++) {
                if (MathUtil.isOdd(i))
                    copy[i] = copy[i] - 1f;
                else
                    copy[i] = copy[i] + 1f;
            }
            pattern = copy;
        }

        m.setActiveDashes(pattern);
    }

    /**
     * Builds a new ShapeStyle in which each attribute falls back to the value already in the
     * style. x is read from x, then cx, then x1, with a later attribute that is present overriding
     * an earlier one; y works the same way. x2 is stored as pivotY and y2 as pivotX, and
     * createShapeGeometry reads them back in that order as the line end. The result is stored with
     * setCssRules, where createShapeGeometry, addMarkers and renderShape read it.
     */
    private static void readShapeAttributes(HtmlContext ctx, SvgElement node) {
        ShapeStyle shape = new ShapeStyle();

        shape.setName(SvgStyleParser.getAttrOr(node, "points", shape.getName()));
        shape.setDescription(SvgStyleParser.getAttrOr(node, "d", shape.getDescription()));

        shape.setPivotY(SvgStyleParser.getFloatAttr(ctx, node, "x2", shape.getPivotY()));
        shape.setPivotX(SvgStyleParser.getFloatAttr(ctx, node, "y2", shape.getPivotX()));

        shape.setX(SvgStyleParser.getFloatAttr(ctx, node, "x", shape.getX()));
        shape.setX(SvgStyleParser.getFloatAttr(ctx, node, "cx", shape.getX()));
        shape.setX(SvgStyleParser.getFloatAttr(ctx, node, "x1", shape.getX()));

        shape.setY(SvgStyleParser.getFloatAttr(ctx, node, "y", shape.getY()));
        shape.setY(SvgStyleParser.getFloatAttr(ctx, node, "cy", shape.getY()));
        shape.setY(SvgStyleParser.getFloatAttr(ctx, node, "y1", shape.getY()));

        // shear takes rx, else ry, else 0. rotation takes ry, else shear, so a single radius
        // serves both: rx=5 alone gives shear 5 and rotation 5.
        shape.setShear(SvgStyleParser.getFloatAttr(ctx, node, "rx", SvgStyleParser.getFloatAttr(ctx, node, "ry", 0f)));
        shape.setRotation(SvgStyleParser.getFloatAttr(ctx, node, "ry", shape.getShear()));

        // With both rx and ry given, an unset one drops the rounding entirely
        if (node.hasAttribute("rx") && node.hasAttribute("ry")) {
            if (MathUtil.isUnset(shape.getShear()) || MathUtil.isUnset(shape.getRotation())) {
                shape.setRotation(0f);
                shape.setShear(0f);
            }
        }

        // A circle's r overrides both radii; for example, r=10 sets shear and rotation to 10,
        // which createShapeGeometry uses as the x and y radii.
        if (StringUtils3.isNotEmpty(node.format("r"))) {
            shape.setShear(SvgStyleParser.getFloatAttr(ctx, node, "r", shape.getShear()));
            shape.setRotation(shape.getShear());
        }

        shape.setLine(SvgStyleParser.parseTransformAttr(ctx, node, shape.getLine()));
        shape.setWidth((float) SvgStyleParser.getLengthValue(ctx, node, "width", 0.0));
        shape.setHeight((float) SvgStyleParser.getLengthValue(ctx, node, "height", 0.0));

        // The clip-path is resolved through findImage and stored as fill; renderShape reads it
        // back to wrap the shape in a clipped group.
        String clipSrc = node.getStrokeStyle().getStringProperty("clip-path");
        if (StringUtils3.isNotEmpty(clipSrc))
            shape.setFill(ctx.findImage(clipSrc));

        // marker-start and marker-end are resolved through findFont and stored as text and effects
        // for addMarkers.
        String start = node.getStrokeStyle().getStringProperty("marker-start");
        if (StringUtils3.isNotEmpty(start))
            shape.setText(ctx.findFont(start));

        String end = node.getStrokeStyle().getStringProperty("marker-end");
        if (StringUtils3.isNotEmpty(end))
            shape.setEffects(ctx.findFont(end));

        node.setCssRules(shape);
    }

    /**
     * Repeats an odd-length array once, so [5,2,1] becomes [5,2,1,5,2,1]. A null or even-length
     * array is returned as the same instance.
     */
    private static float[] expandPairs(float[] input) {
        float[] result = input;

        if (result != null && MathUtil.isOdd(result.length)) {
            float[] doubled = new float[result.length * 2];
            for (int v = 0; v < result.length; v++) {
                doubled[v] = result[v];
                doubled[result.length + v] = result[v];
            }
            result = doubled;
        }

        return result;
    }

    /**
     * The attributes must be read first, because createShapeGeometry takes all its geometry from
     * element.getCssRules().
     */
    private static PathElement buildShape(HtmlContext ctx, SvgElement element) {
        readShapeAttributes(ctx, element);
        return createShapeGeometry(element, ctx);
    }

    /**
     * Builds geometry from the last child only. Returns null when there are no children or the
     * shape cannot be built (a rect without width or height). The parent's transform attribute,
     * defaulting to the child's transform, is then drawn into the path.
     */
    static PathSegments toPath(HtmlContext ctx, SvgElement el) {
        if (el.getChildren2().size() == 0)
            return null;

        SvgElement last = el.getChildren2().get(el.getChildren2().size() - 1);
        PathElement element = buildShape(ctx, last);
        if (element == null)
            return null;

        FloatMatrix transform = SvgStyleParser.parseTransformAttr(ctx, el, element.getTransform());
        if (transform != null)
            element.getPath().drawTo(transform);

        return element.getPath();
    }

    /**
     * A line node contributes all its points, and a PackedColor node contributes four raw values.
     * For a closed segment the first entry is appended again, so the end marker lands where the
     * segment began.
     */
    private static long[] collectPoints(Path2 segment) {
        LongList buffer = new LongList();

        for (int j = 0; j < segment.size(); j++) {
            TreeNode6 node = segment.getNodes().get(j);

            LineSegment lineNode = Casts.castTo(node, LineSegment.class);
            if (lineNode != null)
                buffer.addAll(lineNode.getPoints());

            PackedColor curveNode = Casts.castTo(node, PackedColor.class);
            if (curveNode != null) {
                buffer.add(curveNode.getFirstRaw());
                buffer.add(curveNode.getSecond());
                buffer.add(curveNode.getThird());
                buffer.add(curveNode.getFourthRaw());
            }
        }

        if (buffer.size() > 0 && segment.isClosed())
            buffer.add(buffer.get(0));

        return buffer.toArray();
    }

    /**
     * Perpendicular distance from query to the line through ptA and ptB, computed as |cross
     * product| / |AB|. The low 32 bits of each packed long are read as the x float. Example:
     * A(0,0), B(10,0) and query (3,4) give na=40 and nb=10, so the distance is 4.
     */
    private static float pointLineDistance(long ptA, long ptB, long query) {
        float na = (PackedPoint.getY(ptA) - PackedPoint.getY(ptB)) * Float.intBitsToFloat((int) query)
            - (Float.intBitsToFloat((int) ptA) - Float.intBitsToFloat((int) ptB)) * PackedPoint.getY(query)
            + Float.intBitsToFloat((int) ptA) * PackedPoint.getY(ptB)
            - PackedPoint.getY(ptA) * Float.intBitsToFloat((int) ptB);

        float nb = (float) Math.sqrt(
            Math.pow(PackedPoint.getY(ptA) - PackedPoint.getY(ptB), 2)
            + Math.pow(Float.intBitsToFloat((int) ptA) - Float.intBitsToFloat((int) ptB), 2));

        return Math.abs(na) / nb;
    }

    static void renderShape(HtmlContext ctx, SvgElement node) {
        // A null result, such as a rect with unset width or height, adds no node and no markers.
        PathElement shape = buildShape(ctx, node);

        if (shape != null) {
            // Markers are added after the shape node. A shape with a clip-path goes into a group
            // clipped to that path, as SvgRenderer clips groups.
            app.core.PathSegments clip = node.getCssRules().getFill();
            if (clip != null) {
                app.core.Options clipped = new app.core.Options();
                clipped.setClipPath(clip);
                clipped.add(shape);
                ctx.addNode(clipped);
            } else {
                ctx.addNode(shape);
            }
            addMarkers(shape, node, ctx);
        }
    }

    /**
     * Starts from the ShapeStyle's transform, then builds segments by tag. A path parses d when it
     * is non-empty and otherwise stays empty. A rect needs width and height and otherwise returns
     * null. A circle or ellipse becomes one ArcPath in the box centred on (x, y) with radii shear
     * and rotation; cx=50, cy=40, r=10 gives the box (40, 30, 20, 20). A line runs from (x1, y1)
     * to (x2, y2). polyline and polygon differ only in the last fromPoints argument.
     */
    private static PathElement createShapeGeometry(SvgElement element, HtmlContext ctx) {
        PathElement result = new PathElement();
        ShapeStyle meta = element.getCssRules();

        if (meta.getLine() != null)
            result.setTransform(meta.getLine());

        switch (shapeKeywords.indexOf(element.getTag())) {
            case 0:
                if (StringUtils3.isNotEmpty(meta.getDescription())) {
                    PathParser parser = new PathParser(result.getPath());
                    parser.parse(meta.getDescription(), ctx);
                }
                break;

            case 1:
                if (!MathUtil.isUnset(meta.getWidth()) && !MathUtil.isUnset(meta.getHeight())) {
                    Path2 rect = roundedRectPath(
                        new Rectangle(meta.getX(), meta.getY(), meta.getWidth(), meta.getHeight()),
                        meta.getShear(), meta.getRotation());
                    Lists.addAndGetIndex(result.getPath().getSegments(), rect);
                } else {
                    return null;
                }
                break;

            case 2:
            case 3: {
                Path2 circle = new Path2();
                circle.addSegment(new ArcPath(new Rectangle(
                    meta.getX() - meta.getShear(),
                    meta.getY() - meta.getRotation(),
                    meta.getShear() * 2f,
                    meta.getRotation() * 2f)));
                Lists.addAndGetIndex(result.getPath().getSegments(), circle);
                break;
            }

            case 4:
                Lists.addAndGetIndex(result.getPath().getSegments(),
                    Path2.fromLine(PackedPoint.pack(meta.getX(), meta.getY()),
                        PackedPoint.pack(meta.getPivotY(), meta.getPivotX())));
                break;

            case 5:
                Lists.addAndGetIndex(result.getPath().getSegments(),
                    Path2.fromPoints(parsePoints(meta.getName()), false, false));
                break;

            case 6:
                Lists.addAndGetIndex(result.getPath().getSegments(),
                    Path2.fromPoints(parsePoints(meta.getName()), false, true));
                break;

            // An unknown tag is reported, but a PathElement without segments is still painted and
            // returned, so renderShape still adds it.
            default:
                ctx.reportError(16777216,
                    StringUtils2.format("'{0}' shape is unexpected and will be ignored", element.getTag()));
                break;
        }

        applyPaint(result, element, ctx);
        // The clip-path (meta.getFill()) cannot sit on a path leaf: renderShape wraps the shape in a clipped group.
        return result;
    }

    /**
     * Keeps only the scaled size and resets the origin to (0, 0).
     */
    private static Rectangle scaledBounds(Rectangle source, float divisor) {
        Rectangle s = FixedMath.scale(source, divisor);
        return new Rectangle(0f, 0f, s.getWidth(), s.getHeight());
    }

    /**
     * Nothing happens when stroke-dasharray is missing, "none" or a single 0. Each length is
     * divided by the stroke width, so 6,3 with width 3 becomes 2,1. This needs applyStrokeWidth to
     * have run first. The dash offset is divided by the same width.
     */
    private static void applyDashArray(PathElement target, SvgElement elem) {
        Declaration dash = elem.getStrokeStyle().getProperty("stroke-dasharray");

        if (dash == null
            || dash.getValue().matchesSingle(CssValue.NONE)
            || dash.getValue().matchesSingle(new CssLengthValue(0.0)))
            return;

        int numSegments = dash.getValue().getCount();
        float[] pattern = new float[numSegments];
        for (int r = 0; r < dash.getValue().getCount(); r++)
            pattern[r] = (float) CssConverter.getLength(dash.getValue().get(r));

        if (numSegments > 0) {
            normalizeDashes(pattern, target.getState().getWidth());
            target.getState().setActiveDashes(pattern);

            double shift = elem.getStrokeStyle().getNumberValue("stroke-dashoffset");
            if (!Double.isInfinite(shift) && shift != -1.7976931348623157E308)
                target.getState().setMiterOffset((float) shift / target.getState().getWidth());
        }
    }

    /**
     * If both radii are unset, a plain rectangle is returned; if only one is unset, it copies the
     * other. The radii are doubled to give each arc's box size. Four 90° arcs are added from the
     * top-left corner, starting at 180°, 270°, 0° and 90°, and the segment is closed. Example: the
     * rect (0, 0, 100, 50) with radius 10 puts the top-right arc box at (80, 0, 20, 20).
     */
    private static Path2 roundedRectPath(Rectangle container, float borderRadius, float borderVert) {
        if (MathUtil.isUnset(borderRadius) && MathUtil.isUnset(borderVert))
            return Path2.fromRect(container);

        if (MathUtil.isUnset(borderRadius))
            borderRadius = borderVert;

        if (MathUtil.isUnset(borderVert))
            borderVert = borderRadius;

        borderRadius *= 2f;
        borderVert *= 2f;

        ArcPath topLeft = new ArcPath(new Rectangle(container.getLeft(), container.getTop(),
            borderRadius, borderVert), 180.0, 90.0);
        ArcPath topRight = new ArcPath(new Rectangle(container.getRight() - borderRadius, container.getTop(),
            borderRadius, borderVert), 270.0, 90.0);
        ArcPath bottomRight = new ArcPath(new Rectangle(container.getRight() - borderRadius,
            container.getBottom() - borderVert, borderRadius, borderVert), 0.0, 90.0);
        ArcPath bottomLeft = new ArcPath(new Rectangle(container.getLeft(),
            container.getBottom() - borderVert, borderRadius, borderVert), 90.0, 90.0);

        Path2 ring = new Path2();
        ring.addSegment(topLeft);
        ring.addSegment(topRight);
        ring.addSegment(bottomRight);
        ring.addSegment(bottomLeft);
        ring.setClosed(true);

        return ring;
    }

    /**
     * Infinite or NaN widths fall back to 1 (one user unit, the SVG initial value). Via applyStroke, NaN never arrives
     * here.
     */
    private static void applyStrokeWidth(PathElement target, SvgElement el) {
        StrokeStyle style;
        double n = el.getStrokeStyle().getNumberValue("stroke-width");

        if (Double.isNaN(n) || Double.isInfinite(n)) {
            style = target.getState();
            // SVG's initial stroke-width: one user unit.
            n = 1.0;
        } else {
            style = target.getState();
        }

        // This width is the divisor that applyDashArray uses for the dash lengths and the dash
        // offset.
        style.setWidth((float) n);
    }

    /**
     * round sets hints, flatness and join to 2; butt sets all three to 0; square sets hints to 1
     * and the other two to 0. Any other keyword leaves the stroke state untouched.
     * adjustDashPattern keys on these join/hints pairs.
     */
    private static void applyLineCap(PathElement target, SvgElement element) {
        String raw = element.getStrokeStyle().getKeyword("stroke-linecap");
        if (StringUtils2.isEmpty(raw))
            return;

        int key = shapeKeywords.indexOf(raw);
        switch (key) {
            case 8:
                target.getState().setHints(2);
                target.getState().setFlatness(2);
                target.getState().setJoin(2);
                break;

            case 10:
                target.getState().setHints(0);
                target.getState().setFlatness(0);
                target.getState().setJoin(0);
                break;

            case 11:
                target.getState().setHints(1);
                target.getState().setFlatness(0);
                target.getState().setJoin(0);
                break;

            default:
                break;
        }
    }

    /**
     * Lines are never filled. fill-rule evenodd sets flag 0; anything else, including no rule,
     * sets 1. A missing fill property paints black, SVG's initial fill, while none or transparent
     * leaves no fill. A non-empty string value is resolved as an element reference; a missing
     * element leaves no fill. Otherwise the parsed colour is used, falling back to black when it
     * is null or transparent.
     */
    private static void applyFill(PathElement target, SvgElement element, HtmlContext ctx) {
        if ("line".equals(element.getTag()))
            return;

        target.getPath().setFlags("evenodd".equals(element.getStrokeStyle().getKeyword("fill-rule"))
            ? 0 : 1);

        if (element.getStrokeStyle().getProperty("fill") == null) {
            target.setClip(new ColorOperator(Color2.BLACK));
            return;
        }

        ValueList value = element.getStrokeStyle().getProperty("fill").getValue();

        if (value.matchesSingle(CssValue.NONE) || value.matchesSingle(CssValue.TRANSPARENT))
            return;

        String ref = element.getStrokeStyle().getStringProperty("fill");

        if (StringUtils3.isNotEmpty(ref)) {
            SvgElement copy = ctx.findElement(ref);
            if (copy != null) {
                // The style is resolved against the shape's measured bounds. A style whose value
                // is 3 is rebuilt by applyPatternFill; any other style is used directly.
                Template style = ctx.findOrCreateStyle(copy,
                    new TransformAccumulator().evaluate(target));

                if (style == null)
                    return;

                target.setClip(style.getValue() == 3
                    ? applyPatternFill(target, ctx, (BoxElement) style, copy) : style);
            }
        } else {
            Color2 sourceColor = element.getStrokeStyle().getBorderValue("fill");
            target.setClip(sourceColor != null && !sourceColor.isTransparent()
                ? new ColorOperator(sourceColor)
                : new ColorOperator(Color2.BLACK));
        }
    }

    /**
     * Skips a null target, a negative alpha and any alpha ≥1. Alpha is scaled to 0..255 by
     * truncation, so 0.5 becomes 127. Dispatch is by getValue: type 0 rewrites one colour, 1
     * rewrites two colours, 2 stores the float alpha as the limit, 3 rewrites both position
     * colours, 4 rewrites every stop colour, and other values are ignored.
     */
    private static void applyOpacity(Template target, float alpha) {
        if (target == null || alpha < 0f || alpha >= 1f)
            return;

        int a8 = (int) (alpha * 0xFF);

        switch (target.getValue()) {
            case 0:
                ColorOperator plain = (ColorOperator) target;
                plain.setColor(new Color2(a8, plain.getColor()));
                break;

            case 1:
                KeyedValue gradient = (KeyedValue) target;
                gradient.setValue(new Color2(a8, gradient.getValue2()));
                gradient.setKey(new Color2(a8, gradient.getKey()));
                break;

            case 2:
                PathShape shapeRef = (PathShape) target;
                shapeRef.setLimit(alpha);
                break;

            case 3:
                BoxElement box = (BoxElement) target;
                box.setYPosition(new Color2(a8, box.getYPosition()));
                box.setXPosition(new Color2(a8, box.getXPosition()));
                break;

            case 4:
                TransformableShape pattern = (TransformableShape) target;
                for (GradientStop gradStep : pattern.getStops())
                    gradStep.setColor(new Color2(a8, gradStep.getColor()));
                break;

            default:
                break;
        }
    }

    /**
     * miter maps to composite mode 0, round to 2 and bevel to 1; other keywords change nothing.
     */
    private static void applyLineJoin(PathElement target, SvgElement element) {
        String raw = element.getStrokeStyle().getKeyword("stroke-linejoin");
        if (StringUtils2.isEmpty(raw))
            return;

        int key = shapeKeywords.indexOf(raw);
        switch (key) {
            case 7:
                target.getState().setCompositeMode(0);
                break;

            case 8:
                target.getState().setCompositeMode(2);
                break;

            case 9:
                target.getState().setCompositeMode(1);
                break;

            default:
                break;
        }
    }

    /**
     * Stroke opacity is applied inside applyStroke. fill-opacity is applied only when applyFill
     * actually set a clip.
     */
    private static void applyPaint(PathElement target, SvgElement element, HtmlContext ctx) {
        applyStroke(target, element);
        applyFill(target, element, ctx);

        if (target.getClip() != null)
            applyOpacity(target.getClip(),
                SvgStyleParser.getOpacity(element, "fill-opacity"));
    }

    /**
     * Divides each entry in place, so the caller's array becomes the result.
     */
    private static void normalizeDashes(float[] segments, float unitWeight) {
        for (int idx = 0; idx < segments.length; idx++)
            segments[idx] /= unitWeight;
    }

    /**
     * Returns 0 unless the gradient is in user space. Otherwise it returns the distance from the
     * gradient start (left, top) to the line through the first and fourth corner entries that
     * FixedMath.rectCorners gives for the rotated rectangle.
     */
    private static float computeSpacing(GradientAttributes dir, LayoutMetrics2 geom, Rectangle r) {
        if (!dir.isUserSpace())
            return 0f;

        long[] v = FixedMath.rectCorners(r, geom.getOffset());
        return pointLineDistance(v[0], v[3],
            PackedPoint.pack(geom.getLeft(), geom.getTop()));
    }

    private static FloatMatrix buildGradientParams(Rectangle r, float gradOffset,
                                                   boolean isDirty, GradientAttributes angle) {
        // Starts from the gradient's own transform when present, else from a new FloatMatrix.
        FloatMatrix mtx = angle.getTransform() != null
            ? angle.getTransform() : new FloatMatrix();

        float tx;
        float ty;

        // A non-linear gradient translates to r's origin, moved to the right edge when dirty. A
        // linear gradient translates to the first rotated corner of the scaled rectangle when
        // dirty, else to r's origin. The rotation by the angle is applied after the translation.
        if (!angle.isLinear()) {
            tx = isDirty ? r.getX() + r.getWidth() : r.getX();
            ty = r.getY();
        } else {
            if (isDirty) {
                long[] arr = FixedMath.rectCorners(FixedMath.scale(r, gradOffset), gradOffset);
                tx = Float.intBitsToFloat((int) arr[0]);
                ty = PackedPoint.getY(arr[0]);
            } else {
                tx = r.getX();
                ty = r.getY();
            }
        }

        mtx.translate(tx, ty, 0);
        mtx.rotate(gradOffset, 0);
        return mtx;
    }

    /**
     * Works on pattern.copy() rather than on the looked-up pattern. A transformed source is
     * wrapped in a group so that the measured bounds include its transform. The bounds are set to
     * the measured rectangle before the stops are rebuilt, then replaced by the scaled size. The
     * copy's transform is cleared and set only when the computed matrix is not the identity.
     */
    private static BoxElement applyPatternFill(PathElement source, HtmlContext ctx,
                                               BoxElement pattern, SvgElement node) {

        Document workingPath = source;
        BoxElement output = (BoxElement) pattern.copy();
        GradientAttributes opts = node.getClipPath();

        if (source.getTransform() != null) {
            Options wrapper = new Options();
            wrapper.add(source);
            workingPath = wrapper;
        }

        // Evaluate source geometry
        Rectangle measured = new TransformAccumulator().evaluate(workingPath);

        if (opts.isUserSpace())
            measured = clipToViewBox(measured, ctx);

        LayoutMetrics2 geom = computeArc(measured, opts);
        output.setBounds(measured);
        output.setStops(buildStops(output.getStops(), measured, opts, geom));
        output.setBounds(scaledBounds(measured, geom.getOffset()));

        FloatMatrix mtx = buildGradientParams(measured, geom.getOffset(), geom.isDirty(), opts);
        output.setTransform(null);

        if (!mtx.isIdentity())
            output.setTransform(mtx);

        return output;
    }

    /**
     * Gives buildStops a fresh stop, so later offset rewrites and clamping leave the input array's
     * stops unchanged.
     */
    private static GradientStop copyStop(GradientStop src) {
        return new GradientStop(src.getColor(), src.getOffset());
    }

    /**
     * Projects the offset along the gradient length, measured from adjust, and subtracts it when
     * the stops were reversed. Example: scale 200, offset 0.5, adjust 0 and axisLen 200 give
     * 100/200 = 0.5.
     */
    private static GradientStop positionStopLinear(GradientStop normalized, LayoutMetrics2 geom,
                                                   float axisLen, float adjust) {
        float v = geom.getScale() * normalized.getOffset();
        normalized.setOffset((geom.isVisible() ? adjust - v : adjust + v) / axisLen);
        return normalized;
    }

    /**
     * Dirty metrics flip the offset, so 0.25 becomes 0.75. The stop is placed on the unit gradient
     * vector at distance scale·off from the start; with start (0,0), vector (100,0) and scale 100,
     * that point is (75,0). The new offset is FixedMath.distance from origin to that point,
     * divided by axisLen.
     */
    private static GradientStop positionStopRadial(GradientStop normalized, LayoutMetrics2 geom,
                                                   float axisLen, long origin) {

        float off = normalized.getOffset();

        if (geom.isDirty())
            off = 1f - off;

        float v = geom.getScale() * off;
        float ddx = geom.getWidth() / geom.getScale();
        float ddy = geom.getHeight() / geom.getScale();

        long p = PackedPoint.pack(geom.getLeft() + v * ddx, geom.getTop() + v * ddy);
        float dist = FixedMath.distance(origin, p);
        normalized.setOffset(dist / axisLen);
        return normalized;
    }
}
