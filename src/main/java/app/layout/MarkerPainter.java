package app.layout;

import app.font.cff.ArcSegment;
import app.font.cff.BezierPath;
import app.font.cff.CurveSegment;
import app.font.cff.DrawGroup;
import app.font.cff.FilledShape;
import app.font.cff.Layer;
import app.font.cff.LineSegment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Draws the marker an SVG shape names in one of its marker properties (SVG 1.1, 11.6: marker-start,
 * marker-mid, marker-end) at the vertices of the shape's path. The marker element's content is
 * rendered into a group placed at the vertex: moved there, turned by the marker's orient (a fixed
 * angle, or "auto": the direction of the path there), scaled by the stroke width (markerUnits
 * strokeWidth, the default) and by the viewBox to markerWidth x markerHeight fit, and shifted so
 * that (refX, refY) lies on the vertex. Subclasses name the property and place the marker on
 * their vertex (applyTransform).
 */
abstract class MarkerPainter {

    /** The marker property this painter draws ("marker-start" ...). */
    protected abstract String getMarkerKey();

    /**
     * Builds the placement into transforms.get(0) (a Transform): move to the subclass's vertex of
     * polyPoints, rotate by rotation degrees (or, with direction, along the path there), scale by
     * scaleVector, then move by (px, py) in the scaled marker space. scale and y are the marker's
     * viewport width and height (informational).
     */
    protected abstract void applyTransform(Point[] polyPoints, float px, float py, ArrayList transformers, float scale, float y,
            float rotation, boolean direction, float scaleVector);

    /** Draws the marker element names, if any, at this painter's vertex of shape's path. */
    void paint(ElementNode element, FilledShape shape, DrawGroup group, Size size, Rect3[] bounds, SvgShapeConverter converter,
            LengthParser lengthParser, SvgState state) {
        Point[] points = vertices(shape);
        if (points.length < 2) {
            return;
        }
        this.paintAt(points, element, shape, group, size, bounds, converter, lengthParser, state);
    }

    /** Draws the marker with the placement applyTransform computes from points. */
    protected void paintAt(Point[] points, ElementNode element, FilledShape shape, DrawGroup group, Size size, Rect3[] bounds,
            SvgShapeConverter converter, LengthParser lengthParser, SvgState state) {
        ElementNode marker = findMarker(element, converter);
        if (marker == null) {
            return;
        }
        HashMap attributes = marker.attributes();
        float markerWidth = length(attributes, "markerWidth", 3f, marker, lengthParser);
        float markerHeight = length(attributes, "markerHeight", 3f, marker, lengthParser);
        float refX = length(attributes, "refX", 0f, marker, lengthParser);
        float refY = length(attributes, "refY", 0f, marker, lengthParser);

        // markerUnits strokeWidth (the default) scales the marker by the stroke width.
        float scale = 1f;
        if (!"userSpaceOnUse".equals(BuilderResults.asString(attributes.get("markerUnits"))) && shape.getStroke() != null
                && shape.getStroke().getSize() > 0f) {
            scale = shape.getStroke().getSize();
        }
        // A viewBox maps the marker's content into markerWidth x markerHeight (xMidYMid meet).
        float[] viewBox = parseViewBox(BuilderResults.asString(attributes.get("viewBox")));
        if (viewBox != null && viewBox[2] > 0f && viewBox[3] > 0f) {
            scale *= Math.min(markerWidth / viewBox[2], markerHeight / viewBox[3]);
        }

        String orient = BuilderResults.asString(attributes.get("orient"));
        boolean auto = orient != null && orient.trim().startsWith("auto");
        float angle = 0f;
        if (!auto && orient != null && orient.trim().length() > 0) {
            angle = angleOf(orient.trim());
        }

        ArrayList transforms = new ArrayList();
        Transform placement = new Transform();
        transforms.add(placement);
        this.applyTransform(points, -refX, -refY, transforms, markerWidth, markerHeight, angle, auto, scale);
        if (shape.getTransform() != null) {
            // The vertices are in the shape's user space; the shape's own transform comes after.
            placement.multiply(shape.getTransform(), 1);
        }

        DrawGroup markerGroup = new DrawGroup();
        markerGroup.setTransform(placement);
        for (Object child : marker.children().values()) {
            converter.getRenderer().renderElement((ElementNode) child, markerGroup, size, bounds, false, true, state);
        }
        group.add(markerGroup);
    }

    /** The marker element the property of element names (url(#id)), or null for none. */
    private ElementNode findMarker(ElementNode element, SvgShapeConverter converter) {
        Object value = element.attributes().get(this.getMarkerKey());
        String text = value == null ? null : BuilderResults.asString(value).trim();
        if (text == null || text.length() == 0 || "none".equals(text) || !converter.isUrlReference(text)) {
            return null;
        }
        Object marker = converter.getStyleParser().getDefinitions().get(converter.extractUrlId(text));
        if (!(marker instanceof ElementNode) || !"marker".equals(((ElementNode) marker).name())) {
            return null;
        }
        return (ElementNode) marker;
    }

    private static float length(HashMap attributes, String name, float fallback, ElementNode node, LengthParser parser) {
        Object value = attributes.get(name);
        if (value == null) {
            return fallback;
        }
        return parser.parseLength(BuilderResults.asString(value), name, node);
    }

    /** The four numbers of a viewBox ("minX minY width height"), or null when it does not hold four. */
    private static float[] parseViewBox(String text) {
        if (text == null) {
            return null;
        }
        String[] parts = text.trim().split("[\\s,]+");
        if (parts.length != 4) {
            return null;
        }
        float[] values = new float[4];
        try {
            for (int i = 0; i < 4; i++) {
                values[i] = Float.parseFloat(parts[i]);
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return values;
    }

    /** An orient angle in degrees ("45", "45deg", "0.5rad", "50grad"); 0 when unreadable. */
    private static float angleOf(String text) {
        try {
            if (text.endsWith("deg")) {
                return Float.parseFloat(text.substring(0, text.length() - 3));
            }
            if (text.endsWith("grad")) {
                return Float.parseFloat(text.substring(0, text.length() - 4)) * 0.9f;
            }
            if (text.endsWith("rad")) {
                return (float) Math.toDegrees(Float.parseFloat(text.substring(0, text.length() - 3)));
            }
            return Float.parseFloat(text);
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    /**
     * The vertices of the shape's path in order: the start of its first segment, then the end of
     * every segment (lines, curves and arcs); a closed path ends back at its first vertex.
     */
    static Point[] vertices(FilledShape shape) {
        ArrayList points = new ArrayList();
        for (Layer child : shape.getChildren()) {
            if (child instanceof BezierPath) {
                BezierPath path = (BezierPath) child;
                int first = points.size();
                for (Layer segment : path.getChildren()) {
                    addSegment(points, segment);
                }
                if (path.isClosed() && points.size() > first) {
                    points.add(points.get(first));
                }
            } else {
                addSegment(points, child);
            }
        }
        return (Point[]) points.toArray(new Point[0]);
    }

    private static void addSegment(ArrayList points, Layer segment) {
        if (segment instanceof LineSegment) {
            LineSegment line = (LineSegment) segment;
            addStart(points, line.start);
            points.add(line.getEnd());
        } else if (segment instanceof CurveSegment) {
            CurveSegment curve = (CurveSegment) segment;
            addStart(points, curve.getCurve().getStart());
            points.add(curve.getCurve().getEnd());
        } else if (segment instanceof ArcSegment) {
            ArcSegment arc = (ArcSegment) segment;
            addStart(points, arc.getStartPoint());
            points.add(arc.getEndPoint());
        }
    }

    /** Adds start unless it is where the path already stands (segments join end to start). */
    private static void addStart(ArrayList points, Point start) {
        if (points.isEmpty()) {
            points.add(start);
            return;
        }
        Point last = (Point) points.get(points.size() - 1);
        if (last.getX() != start.getX() || last.getY() != start.getY()) {
            points.add(start);
        }
    }
}
