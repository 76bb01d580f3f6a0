/*
 * Turns parsed SVG elements into vector shapes for a DrawGroup. Path data is tokenized, grouped
 * into numbered command segments, then walked with a running current point to build Bézier
 * subpaths. Circles, ellipses, rects and polylines come from a shared ShapeConverter. Each render
 * method builds a FilledShape, attaches a clip from clip-path references found in a shared id map,
 * styles it through SvgStyleParser, and adds it either directly or as blurred images when a filter
 * reference resolves. Bounds are measured by rasterizing onto a one-pixel canvas and merged into
 * the caller's bounds array through the shape's transform. Clip and filter definitions must be in
 * their maps before elements that reference them are rendered.
 */
package app.layout;

import app.core.Color2;

import app.font.cff.BezierPath;
import app.layout.ShapeRasterizer;
import app.font.cff.CurveSegment;
import app.font.cff.DrawGroup;
import app.font.cff.FilledShape;
import app.font.cff.LineSegment2;
import app.font.cff.BezierPath;
import app.font.cff.PlacedShape;
import app.font.cff.UnitConverter;
import app.layout.ImageGraphics;
import app.layout.Rect3;
import app.layout.LinearGradient2;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * One instance serves many elements: the clip map and the helper objects persist across render
 * calls, while buildPath keeps all of its walk state in locals.
 */
class SvgShapeConverter {
    // Path commands (0-19), line coordinates (20-23) and element names (24-30)
    private static final AttributeIndex KEYWORDS = new AttributeIndex("M", "m", "Z", "z", "L", "l", "H", "h", "V", "v",
            "C", "c", "S", "s", "Q", "q", "T", "t", "A", "a", "x1", "y1", "x2", "y2", "circle", "ellipse", "path",
            "polygon", "rect", "feGaussianBlur", "polyline");
    private final HashMap pointCache = new HashMap<>();
    /**
     * Clip path definitions keyed by id, holding ElementNode values that buildClipPath reads;
     * getClipPaths hands out this same map so callers can fill it.
     */
    private final HashMap cache2 = new HashMap<>();
    private SvgRenderer renderer;
    private LengthParser lengthParser;
    /**
     * Builds paths for circles, ellipses, rects and polylines, and expands curve segments for
     * buildPath; it shares this converter's length and transform parsers.
     */
    private ShapeConverter cache3;
    private final TransformParser transformParser;
    private SvgStyleParser styleParser;

    /**
     * Both helpers get the caller's length and transform parsers; the style parser is also handed
     * this instance.
     */
    SvgShapeConverter(SvgRenderer svgRenderer, LengthParser lengthParser, TransformParser transformParser) {
        this.renderer = svgRenderer;
        this.lengthParser = lengthParser;
        this.cache3 = new ShapeConverter(lengthParser, transformParser);
        this.transformParser = transformParser;
        this.styleParser = new SvgStyleParser(this, this.lengthParser, transformParser);
    }

    /**
     * Converts objectBoundingBox fractions to absolute lengths. Horizontal attributes (x, cx, r,
     * width) are multiplied by the box width and vertical ones (y, cy, height) by its height, then
     * written back with a pt suffix. For x=0.25 on a box 200 wide, x becomes 50.0pt. The node
     * arrives in a one-element array and is edited in place, so buildClipPath passes a copy and
     * the stored clip definition keeps its fractions. Each scaled value must parse as a plain
     * number.
     */
    private void scaleLengthAttributes(ElementNode[] elementNodeArr, Rect3 rect1) {
        float fD;
        for (Object obj : elementNodeArr[0].attributes().keySet()) {
            String strA = BuilderResults.asString(obj);
            if ("x".equals(strA) || "cx".equals(strA) || "r".equals(strA) || "width".equals(strA)) {
                fD = AngleMath.parseFloat((String) elementNodeArr[0].attributes().get(obj), CodecRegistry.getInvariant()) * rect1.getWidth();
                elementNodeArr[0].attributes().put(strA, fD + "pt");
            } else if ("y".equals(strA) || "cy".equals(strA) || "height".equals(strA)) {
                fD = AngleMath.parseFloat((String) elementNodeArr[0].attributes().get(obj), CodecRegistry.getInvariant()) * rect1.getHeight();
                elementNodeArr[0].attributes().put(strA, fD + "pt");
            }
        }
    }

    // Moves a value that exceeds the first command's arguments into an implicit follow-up segment
    static void splitSegment(HashMap[] segmentMaps, int[] commands) {
        // Only the newest segment is checked; buildPath calls this after every token, so at most
        // one surplus value has arrived since the previous call.
        PathSegment last = (PathSegment) segmentMaps[0].get(segmentMaps[0].size() - 1);
        // A move holds one pair, and a third value starts an implicit line-to: absolute L (3)
        // after M, relative l (4) after m. Tracing M 1 2 3 4: when 3 arrives the M segment has
        // three values, so 3 moves into a new L segment, and 4 then lands there because that
        // segment is now the last one.
        if ((commands[0] == 1 || commands[0] == 0) && last.values.size() > 2) {
            PathSegment split = new PathSegment(commands[0], new HashMap());
            if (commands[0] == 1) {
                split.command = 4;
            }
            if (commands[0] == 0) {
                split.command = 3;
            }
            // The caller's command is updated through the array so buildPath keeps appending with
            // the new command.
            commands[0] = split.command;
            split.values.put(Integer.valueOf(split.values.size()), last.values.get(Integer.valueOf(last.values.size() - 1)));
            last.values.remove(Integer.valueOf(last.values.size() - 1));
            segmentMaps[0].put(Integer.valueOf(segmentMaps[0].size()), split);
        }
        // Cubic curves (C is 9, c is 10) hold six values; a seventh opens another segment of the
        // same command, and this repeats for each further curve.
        if ((commands[0] == 10 || commands[0] == 9) && last.values.size() > 6) {
            PathSegment split = new PathSegment(commands[0], new HashMap());
            if (commands[0] == 10) {
                split.command = 10;
            }
            if (commands[0] == 9) {
                split.command = 9;
            }
            commands[0] = split.command;
            split.values.put(Integer.valueOf(split.values.size()), last.values.get(Integer.valueOf(last.values.size() - 1)));
            last.values.remove(Integer.valueOf(last.values.size() - 1));
            segmentMaps[0].put(Integer.valueOf(segmentMaps[0].size()), split);
        }
    }

    /**
     * Splits path data into command letters and number strings. Whitespace and commas separate
     * numbers. A minus starts a new number unless it follows an exponent e or E, and a second
     * decimal point also starts a new number. For M10-5.5.5 the tokens are M, 10, -5.5 and .5. A
     * trailing space is appended so the separator case flushes the last number.
     */
    static ArrayList tokenizePathData(String str) {
        ArrayList tokens = new ArrayList<>();
        String normalized = StringUtil.replace(StringUtil.replace(StringUtil.replace(str, "\r", " "), "\n", " "), "\t", " ") + " ";
        String current = "";
        // These track the token being built: whether the current command is an arc, whether the
        // number already has a point, and how many of the current arc's seven parameters have been
        // emitted.
        boolean inArc = false;
        boolean hasDot = false;
        int arcParamIndex = 0;
        for (int i = 0; i < normalized.length(); i++) {
            char ch = normalized.charAt(i);
            switch (ch) {
                case ' ':
                case ',':
                    if (!"".equals(current)) {
                        // The count runs 1 to 7 and wraps when the next parameter group begins, so
                        // a count of 3 or 4 means the large-arc or sweep flag comes next.
                        if (inArc) {
                            if (arcParamIndex == 7) {
                                arcParamIndex = 0;
                            }
                            arcParamIndex++;
                        }
                        ListUtil.add(tokens, current);
                        current = "";
                        break;
                    }
                    continue;
                case '-':
                    // A leading minus, or an exponent sign as in 1e-5, stays inside the current
                    // number.
                    if (!"".equals(current) && current.charAt(current.length() - 1) != 'e' && current.charAt(current.length() - 1) != 'E') {
                        if (inArc) {
                            if (arcParamIndex == 7) {
                                arcParamIndex = 0;
                            }
                            arcParamIndex++;
                        }
                        ListUtil.add(tokens, current);
                        // Using break rather than continue lets the code after the switch reset
                        // hasDot for the new number.
                        current = "" + ch;
                        break;
                    }
                    current = current + ch;
                    continue;
                case '.':
                    // For .5.5 the new token already starts with a point, so continue skips the
                    // reset and hasDot stays true.
                    if (hasDot) {
                        if (inArc) {
                            if (arcParamIndex == 7) {
                                arcParamIndex = 0;
                            }
                            arcParamIndex++;
                        }
                        ListUtil.add(tokens, current);
                        current = "" + ch;
                        continue;
                    }
                    current = current + ch;
                    hasDot = true;
                    continue;
                case 'A':
                case 'C':
                case 'H':
                case 'L':
                case 'M':
                case 'Q':
                case 'S':
                case 'T':
                case 'V':
                case 'Z':
                case 'a':
                case 'c':
                case 'h':
                case 'l':
                case 'm':
                case 'q':
                case 's':
                case 't':
                case 'v':
                case 'z':
                    // Any command letter ends the current number and restarts arc counting; only A
                    // and a switch arc handling on.
                    inArc = ch == 'A' || ch == 'a';
                    if (!"".equals(current)) {
                        ListUtil.add(tokens, current);
                        current = "";
                    }
                    ListUtil.add(tokens, Character.toString(ch));
                    hasDot = false;
                    arcParamIndex = 0;
                    continue;
                default:
                    // Arc flags may be written without separators, so each flag is its own token
                    if (inArc && (arcParamIndex == 3 || arcParamIndex == 4)) {
                        // With A0 0 0 11 5 5 the two 1s become separate tokens, because each flag
                        // position takes exactly one character.
                        ListUtil.add(tokens, Character.toString(ch));
                        arcParamIndex++;
                        current = "";
                        break;
                    }
                    current = current + ch;
                    continue;
            }
            // Reached only through break, right after a number was emitted, so the next number
            // starts without a point.
            hasDot = false;
        }
        return tokens;
    }

    /**
     * Maps a token to the segment code used by buildPath: M 0, m 1, Z and z 2, L 3, l 4, H 5, h 6,
     * V 7, v 8, C 9, c 10, S 11, s 12, Q 13, q 14, T 15, t 16, A 17, a 18. Every other string,
     * numbers included, gives 19, which buildPath treats as a value.
     */
    private int getCommandIndex(String str) {
        int index = KEYWORDS.indexOf(str);
        if (index == 0) {
            return 0;
        }
        if (index == 1) {
            return 1;
        }
        if (index == 2 || index == 3) {
            return 2;
        }
        if (index == 4) {
            return 3;
        }
        if (index == 5) {
            return 4;
        }
        if (index == 6) {
            return 5;
        }
        if (index == 7) {
            return 6;
        }
        if (index == 8) {
            return 7;
        }
        if (index == 9) {
            return 8;
        }
        if (index == 10) {
            return 9;
        }
        if (index == 11) {
            return 10;
        }
        if (index == 12) {
            return 11;
        }
        if (index == 13) {
            return 12;
        }
        if (index == 14) {
            return 13;
        }
        if (index == 15) {
            return 14;
        }
        if (index == 16) {
            return 15;
        }
        if (index == 17) {
            return 16;
        }
        if (index == 18) {
            return 17;
        }
        return index != 19 ? 19 : 18;
    }

    /**
     * Builds an element's clip from its clip-path attribute, whose value may hold several
     * references separated by semicolons. Each reference found in the clip map starts a new clip,
     * so the last resolvable reference wins. Returns null when the attribute is absent (even if
     * view-clip-id is present), when no reference resolves, or when the clip ends up with no
     * subpaths.
     */
    FilledShape buildClipPath(Size size, ElementNode element) {
        FilledShape clip;
        if (element.attributes().containsKey("clip-path")) {
            String[] separators = {";"};
            String[] references = GeometryUtil.splitByAny(BuilderResults.asString(element.attributes().get("clip-path")), separators);
            clip = null;
            for (String reference : references) {
                String id = extractUrlId(reference);
                if (this.cache2.containsKey(id)) {
                    ElementNode clipNode = (ElementNode) this.cache2.get(id);
                    // With objectBoundingBox units the clip children hold fractions of the target
                    // element. computeBounds returns only that element's size, so the fractions
                    // are scaled by its width and height alone.
                    boolean objectBoundingBox = clipNode.attributes().containsKey("clipPathUnits")
                            && "objectBoundingBox".equals(BuilderResults.asString(clipNode.attributes().get("clipPathUnits")));
                    Rect3 rect1 = new Rect3();
                    if (objectBoundingBox) {
                        rect1 = computeBounds(element, size);
                    }
                    clip = new FilledShape();
                    for (Object obj : clipNode.children().keySet()) {
                        ElementNode child = (ElementNode) clipNode.children().get(obj);
                        if (objectBoundingBox) {
                            switch (KEYWORDS.indexOf(child.name())) {
                                case 24:
                                case 25:
                                case 26:
                                case 27:
                                case 28: {
                                    // The copy is scaled, not the stored child, so the definition
                                    // can be reused for elements of other sizes.
                                    ElementNode[] elementNodeArr = {child.copy()};
                                    scaleLengthAttributes(elementNodeArr, rect1);
                                    child = elementNodeArr[0];
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                        BezierPath path;
                        // Circles, ellipses and rects add a subpath to the clip. A path or polygon
                        // child replaces the whole clip with its own shape, dropping anything
                        // added before it. Other children are skipped.
                        switch (KEYWORDS.indexOf(child.name())) {
                            case 24:
                                path = getPathConverter().convertCircle(child, true, size);
                                break;
                            case 25:
                                path = getPathConverter().convertEllipse(child, size);
                                break;
                            case 26:
                                clip = buildPath(child, size);
                                continue;
                            case 27:
                                clip = getPathConverter().convertPolyline(child, size, true);
                                continue;
                            case 28:
                                path = getPathConverter().convertRect(child, size);
                                break;
                            default:
                                continue;
                        }
                        clip.add(path);
                    }
                }
            }
        } else {
            clip = null;
        }
        element.attributes().containsKey("view-clip-id");
        if (clip != null && clip.getCount() != 0) {
            return clip;
        }
        return null;
    }

    /**
     * Converts the d attribute into a FilledShape in two passes. The first groups tokens into
     * numbered PathSegments, each holding a command code from getCommandIndex and its values in
     * order, split by splitSegment. The second walks the segments with a current point (x, y):
     * straight runs collect in a PointPath, curves and arcs go directly into the current
     * BezierPath, and moves and closes hand finished subpaths to the shape. The element's
     * transform, if any, is applied at the end.
     */
    FilledShape buildPath(ElementNode element, Size size) {
        FilledShape shape = new FilledShape();
        Iterable tokens = tokenizePathData(BuilderResults.asString(element.attributes().get("d")));
        HashMap segments = new HashMap<>();
        Iterator iterator = tokens.iterator();
        Integer zero = 0;
        boolean relativeStart = false;
        int tokenIndex = 0;
        boolean firstOfPair = true;
        // 19 means no command yet; values met before the first command are dropped, because there
        // is no segment to hold them.
        int command = 19;
        while (iterator.hasNext()) {
            String token = (String) iterator.next();
            int commandIndex = getCommandIndex(token);
            // A leading "m" is read as an absolute move; values after its first pair become relative line-tos
            if (relativeStart && tokenIndex == 3 && commandIndex == 19) {
                segments.put(segments.size(), new PathSegment(4, new HashMap()));
                relativeStart = false;
                command = 4;
            }
            if (commandIndex != 19) {
                if (segments.size() == 0 && commandIndex == 1) {
                    relativeStart = true;
                    commandIndex = 0;
                }
                segments.put(segments.size(), new PathSegment(commandIndex, new HashMap()));
                command = commandIndex;
                firstOfPair = true;
            } else if (segments.size() != 0) {
                // Each value is parsed by parseLength with no attribute name and stored under the
                // next integer key of the newest segment.
                int count = ((PathSegment) segments.get(segments.size() - 1)).values.size();
                if (firstOfPair) {
                    ((PathSegment) segments.get(segments.size() - 1)).values.put(count, this.lengthParser.parseLength(token, "", element));
                    if (command != 17 && command != 18) {
                        firstOfPair = false;
                    }
                } else {
                    ((PathSegment) segments.get(segments.size() - 1)).values.put(count, this.lengthParser.parseLength(token, "", element));
                    firstOfPair = true;
                }
            }
            // splitSegment works on one-element arrays so it can replace both the segment map and
            // the current command.
            HashMap[] segmentMaps = {segments};
            int[] commands = {command};
            splitSegment(segmentMaps, commands);
            segments = segmentMaps[0];
            command = commands[0];
            tokenIndex++;
        }
        // pointPath holds the pending straight run, path is the subpath being built, and
        // startX/startY remember where the last move ended so a close can return there.
        PointPath pointPath = new PointPath();
        BezierPath path = new BezierPath();
        float y = 0.0f;
        float x = 0.0f;
        // Index of the first segment of the current subpath; only while it is 0 does a close
        // re-add the first point.
        int subpathStart = 0;
        float startX = 0.0f;
        float startY = 0.0f;
        for (int index = 0; index < segments.size(); index++) {
            this.pointCache.clear();
            PathSegment segment = (PathSegment) segments.get(index);
            int lastIndex = segments.size() - 1;
            PathSegment previous = null;
            PathSegment next = index < lastIndex ? (PathSegment) segments.get(Integer.valueOf(index + 1)) : null;
            if (index > 0) {
                previous = (PathSegment) segments.get(index - 1);
            }
            int type = segment.command;
            // An absolute move first finishes any pending straight run as a closed subpath, then
            // begins a new one. The positions addPoint accepts become the current point and are
            // recorded in segment.points, which the close handling reads from segment 0.
            if (type == 0) {
                if (pointPath.hasLine()) {
                    path.add(pointPath.toSegment());
                    path.setClosed(true);
                    pointPath.clear();
                    if (path.getCount() > 0) {
                        shape.add(path);
                    }
                    path = new BezierPath();
                }
                for (int i = 0; i < segment.values.size(); i += 2) {
                    if (pointPath.addPoint((Float) segment.values.get(i), (Float) segment.values.get(i + 1))) {
                        x = pointPath.getLastX();
                        y = pointPath.getLastY();
                        segment.points.put(segment.points.size(), x);
                        segment.points.put(segment.points.size(), y);
                    }
                }
            } else if (type == 1) {
                if (pointPath.hasLine()) {
                    path.add(pointPath.toSegment());
                    path.setClosed(true);
                    pointPath.clear();
                    if (path.getCount() > 0) {
                        shape.add(path);
                    }
                    path = new BezierPath();
                }
                for (int i = 0; i < segment.values.size(); i += 2) {
                    // Each pair is offset from the current point, so from (10,10) the move m 5 5
                    // reaches (15,15).
                    if (pointPath.addPoint((Float) segment.values.get(i) + x, (Float) segment.values.get(i + 1) + y)) {
                        x = pointPath.getLastX();
                        y = pointPath.getLastY();
                        segment.points.put(segment.points.size(), x);
                        segment.points.put(segment.points.size(), y);
                    }
                }
            } else {
                // A line-to needs a start: if a curve or arc has just emptied the run, the current
                // point is added first.
                if (type == 3) {
                    if (segment.values.size() < 2) {
                        throw new IllegalArgumentException("Path-command 'LineTo' must have at least 2 values of coordinates");
                    }
                    if (previous != null && pointPath.isEmpty()) {
                        pointPath.addPoint(x, y);
                    }
                    float lineX = (Float) segment.values.get(zero);
                    float lineY = (Float) segment.values.get(1);
                    for (int i = 0; i < segment.values.size(); i += 2) {
                        lineX = (Float) segment.values.get(i);
                        lineY = (Float) segment.values.get(i + 1);
                        if (pointPath.addPoint(lineX, lineY)) {
                            segment.points.put(segment.points.size(), x);
                            segment.points.put(segment.points.size(), y);
                        }
                    }
                    // The current point moves to the last pair only after the loop, so each pair
                    // here is absolute and independent of the others.
                    x = lineX;
                    y = lineY;
                } else if (type == 4) {
                    if (previous != null && pointPath.isEmpty()) {
                        pointPath.addPoint(x, y);
                    }
                    // Relative pairs accumulate: from (10,10), l 5 0 5 0 reaches (15,10) and then
                    // (20,10).
                    for (int i = 0; i < segment.values.size(); i += 2) {
                        if (pointPath.addPoint((Float) segment.values.get(i) + x, (Float) segment.values.get(i + 1) + y)) {
                            x = pointPath.getLastX();
                            y = pointPath.getLastY();
                            segment.points.put(segment.points.size(), x);
                            segment.points.put(segment.points.size(), y);
                        }
                    }
                } else if (type == 5) {
                    // H keeps y and takes each value as an absolute x; unlike L, the current point
                    // is added even when the run is not empty.
                    if (previous != null) {
                        pointPath.addPoint(x, y);
                    }
                    for (int i = 0; i < segment.values.size(); i++) {
                        if (pointPath.addPoint((Float) segment.values.get(i), y)) {
                            x = pointPath.getLastX();
                            y = pointPath.getLastY();
                            segment.points.put(segment.points.size(), x);
                            segment.points.put(segment.points.size(), y);
                        }
                    }
                } else if (type == 6) {
                    // Relative h and both vertical forms draw only when an earlier segment exists;
                    // as the first segment they add nothing.
                    if (previous != null) {
                        pointPath.addPoint(x, y);
                        for (int i = 0; i < segment.values.size(); i++) {
                            if (pointPath.addPoint((Float) segment.values.get(i) + x, y)) {
                                x = pointPath.getLastX();
                                y = pointPath.getLastY();
                                segment.points.put(segment.points.size(), x);
                                segment.points.put(segment.points.size(), y);
                            }
                        }
                    }
                } else if (type == 7) {
                    if (previous != null) {
                        pointPath.addPoint(x, y);
                        for (int i = 0; i < segment.values.size(); i++) {
                            // V keeps x and takes each value as an absolute y, while v below adds
                            // each value to the running y.
                            if (pointPath.addPoint(x, (Float) segment.values.get(i))) {
                                x = pointPath.getLastX();
                                y = pointPath.getLastY();
                                segment.points.put(segment.points.size(), x);
                                segment.points.put(segment.points.size(), y);
                            }
                        }
                    }
                } else if (type == 8) {
                    if (previous != null) {
                        pointPath.addPoint(x, y);
                        for (int i = 0; i < segment.values.size(); i++) {
                            if (pointPath.addPoint(x, (Float) segment.values.get(i) + y)) {
                                x = pointPath.getLastX();
                                y = pointPath.getLastY();
                                segment.points.put(segment.points.size(), x);
                                segment.points.put(segment.points.size(), y);
                            }
                        }
                    }
                } else if (type == 17 || type == 18) {
                    // Arcs are written straight into the path, so the pending straight run is
                    // flushed first to keep the pieces in order.
                    if (pointPath.hasLine()) {
                        path.add(pointPath.toSegment());
                    }
                    // Each group of seven values is rx, ry, rotation, large-arc flag, sweep flag
                    // and end point. The relative form a offsets the end by the current point, so
                    // from (10,10), a 5 5 0 0 1 10 0 ends at (20,10). A flag counts as set when it
                    // is nonzero.
                    for (int i = 0; i < segment.values.size(); i += 7) {
                        float offsetY;
                        float offsetX;
                        if (segment.command == 18) {
                            offsetY = y;
                            offsetX = x;
                        } else {
                            offsetX = 0.0f;
                            offsetY = 0.0f;
                        }
                        Point start = new Point(x, y);
                        int endXIndex = i + 5;
                        int endYIndex = i + 6;
                        ArcGeometry.strokeArc(start,
                                new Point((Float) segment.values.get(endXIndex) + offsetX,
                                        (Float) segment.values.get(endYIndex) + offsetY),
                                new Size((Float) segment.values.get(i + 0), (Float) segment.values.get(i + 1)),
                                (Float) segment.values.get(i + 2),
                                (Float) segment.values.get(i + 3) != 0.0f,
                                (Float) segment.values.get(i + 4) != 0.0f, path);
                        x = (Float) segment.values.get(endXIndex) + offsetX;
                        y = (Float) segment.values.get(endYIndex) + offsetY;
                    }
                    // Emptying the run makes a following line-to re-seed it from the arc's end
                    // point.
                    pointPath.clear();
                } else if (type == 9 || type == 10 || type == 11 || type == 12 || type == 13 || type == 14 || type == 15 || type == 16) {
                    if (pointPath.hasLine()) {
                        path.add(pointPath.toSegment());
                    }
                    PathSegment[] pathSegmentArr = {segment};
                    // The ShapeConverter receives the previous segment and the current point, and
                    // may replace the segment through the array.
                    ArrayList curves = this.cache3.buildPath(element, pathSegmentArr, previous, true, x, y);
                    segment = pathSegmentArr[0];
                    Iterator it = curves.iterator();
                    while (it.hasNext()) {
                        path.add((CurveSegment) it.next());
                    }
                    // A curve followed by a move finishes the subpath here, without marking it
                    // closed.
                    if (next != null) {
                        int nextType = next.command;
                        if (nextType == 0 || nextType == 1) {
                            if (path.getCount() > 0) {
                                shape.add(path);
                            }
                            path = new BezierPath();
                        }
                    }
                    pointPath.clear();
                    // The current point becomes the end of the last curve produced.
                    CurveSegment curveSegment = (CurveSegment) curves.get(curves.size() - 1);
                    x = curveSegment.getCurve().getEnd().getX();
                    y = curveSegment.getCurve().getEnd().getY();
                } else if (type == 2) {
                    // A close adds the current point and always ends the subpath as closed. Only
                    // for the first subpath is the first recorded point of segment 0 appended
                    // explicitly. Afterwards the current point returns to the start saved by the
                    // last move, and the run's last point becomes the saved start until a later
                    // move replaces it.
                    pointPath.addPoint(x, y);
                    if (subpathStart == 0 && pointPath.addPoint((Float) ((PathSegment) segments.get(zero)).points.get(zero),
                            (Float) ((PathSegment) segments.get(zero)).points.get(1))) {
                        float peekX = pointPath.getLastX();
                        float peekY = pointPath.getLastY();
                        segment.points.put(segment.points.size(), peekX);
                        segment.points.put(segment.points.size(), peekY);
                    }
                    if (pointPath.hasLine()) {
                        path.add(pointPath.toSegment());
                    }
                    path.setClosed(true);
                    if (path.getCount() > 0) {
                        shape.add(path);
                    }
                    path = new BezierPath();
                    float peekX = pointPath.getLastX();
                    float peekY = pointPath.getLastY();
                    pointPath.clear();
                    // subpathStart moves past this close unless it is the final segment.
                    if (index < segments.size() - 1) {
                        subpathStart = index + 1;
                    }
                    x = startX;
                    y = startY;
                    startX = peekX;
                    startY = peekY;
                }
                // only move commands update the subpath start below
                continue;
            }
            // Reached only by moves, so the point a move ends on is where a later close returns.
            startY = y;
            startX = x;
        }
        // Whatever is still open when the segments run out becomes the last subpath, left
        // unclosed.
        BezierPath remaining = path;
        if (pointPath.hasLine()) {
            remaining.add(pointPath.toSegment());
        }
        if (remaining.getCount() > 0) {
            shape.add(remaining);
        }
        // The transform is applied after every subpath exists, so it covers the whole shape.
        if (element.attributes().containsKey("transform")) {
            this.transformParser.applyTransform(element, shape, size);
        }
        return shape;
    }

    /**
     * Measures a shape by drawing it with a ShapeRasterizer onto a one-pixel image and reading the
     * bounds the rasterizer reports. With inPoints each component is converted from pixels to
     * points at 96 DPI, where 96 pixels make one inch; otherwise the pixel values are returned as
     * they are.
     */
    Rect3 getBounds(FilledShape filledShape, boolean inPoints) {
        DocumentConverter image = new DocumentConverter(1, 1);
        ImageGraphics painter = ImageGraphics.fromImage(image);
        try {
            painter.setBackground(Color2.TRANSPARENT);
            painter.setQuality(2);
            ShapeRasterizer canvas = new ShapeRasterizer(new RenderSettings());
            canvas.draw(filledShape, painter);
            if (inPoints) {
                return new Rect3((float) UnitConverter.pixelsToPointsAtDpi(canvas.getRenderResult().getBounds().getX(), 96.0),
                        (float) UnitConverter.pixelsToPointsAtDpi(canvas.getRenderResult().getBounds().getY(), 96.0),
                        (float) UnitConverter.pixelsToPointsAtDpi(canvas.getRenderResult().getBounds().getWidth(), 96.0),
                        (float) UnitConverter.pixelsToPointsAtDpi(canvas.getRenderResult().getBounds().getHeight(), 96.0));
            }
            return new Rect3((float) canvas.getRenderResult().getBounds().getX(), (float) canvas.getRenderResult().getBounds().getY(),
                    (float) canvas.getRenderResult().getBounds().getWidth(), (float) canvas.getRenderResult().getBounds().getHeight());
        } finally {
            // The painter is disposed before the image it draws on, even when drawing throws.
            painter.dispose();
            image.dispose();
        }
    }

    /**
     * The clip map that buildClipPath looks up by id; callers fill it with definitions before
     * rendering elements that reference them.
     */
    public HashMap getClipPaths() {
        return this.cache2;
    }

    /**
     * Renders the shape into an image and blurs it. Bounds are measured in pixels and inflated by
     * stdDeviation (1 when absent). The shape is drawn into a bitmap of that size, passed to the
     * box blur with (int) deviation, encoded in the default image format, and added to the group
     * as a PlacedShape whose rectangle is converted to points. A deviation of 2.7 inflates the
     * bounds by 2.7 but gives the blur 2.
     */
    void applyBlurFilter(ElementNode element, DrawGroup group, Size size, FilledShape shape) {
        DocumentConverter measureImage = new DocumentConverter(1, 1);
        ImageGraphics painter = ImageGraphics.fromImage(measureImage);
        Rect3 rect1;
        try {
            painter.setBackground(Color2.TRANSPARENT);
            painter.setQuality(2);
            ShapeRasterizer canvas = new ShapeRasterizer(new RenderSettings());
            canvas.draw(shape, painter);
            rect1 = new Rect3((float) canvas.getRenderResult().getBounds().getX(), (float) canvas.getRenderResult().getBounds().getY(),
                    (float) canvas.getRenderResult().getBounds().getWidth(), (float) canvas.getRenderResult().getBounds().getHeight());
        } finally {
            painter.dispose();
            measureImage.dispose();
        }
        float deviation;
        if (element.attributes().containsKey("stdDeviation")) {
            deviation = AngleMath.parseFloat((String) element.attributes().get("stdDeviation"), CodecRegistry.getInvariant());
        } else {
            deviation = 1.0f;
        }
        rect1.inflate(deviation, deviation);
        // The bitmap size truncates the inflated width and height to whole pixels.
        DocumentConverter bitmap = new DocumentConverter((int) rect1.getWidth(), (int) rect1.getHeight(), 2498570);
        try {
            ImageGraphics bitmapPainter = ImageGraphics.fromImage(bitmap);
            try {
                new ColorFill(Color2.argb(1, 255, 255, 255));
                if (ObjectLookup.castOrNull(shape.getFill(), ColorFill.class) == null) {
                    LinearGradient2 gradient = ObjectLookup.castOrNull(shape.getFill(), LinearGradient2.class);
                    if (gradient != null) {
                        int[] alphas = new int[gradient.getStops().getColors().length];
                        int i = 0;
                        for (int j = 0; j < gradient.getStops().getColors().length; j++) {
                            Color2 color = gradient.getStops().getColors()[j];
                            alphas[j] = color.getAlpha() & 0xff;
                            Color2.argb(0, color.getRed() & 0xff, color.getGreen() & 0xff, color.getBlue() & 0xff);
                        }
                        gradient.setTransform(new Transform());
                        for (; i < gradient.getStops().getColors().length; i++) {
                            Color2 color = gradient.getStops().getColors()[i];
                            Color2.argb(alphas[i], color.getRed() & 0xff, color.getGreen() & 0xff, color.getBlue() & 0xff);
                        }
                    }
                }
                bitmapPainter.setBackground(Color2.TRANSPARENT);
                bitmapPainter.setQuality(2);
                // Translating by minus the bounds origin puts the shape's top-left corner at the
                // bitmap's origin.
                bitmapPainter.setTransform(new Transform(1.0f, 0.0f, 0.0f, 1.0f, -rect1.getX(), -rect1.getY()));
                new ShapeRasterizer(new RenderSettings()).draw(shape, bitmapPainter);
            } finally {
                if (bitmapPainter != null) {
                    bitmapPainter.dispose();
                }
            }
            DocumentConverter blurred = new BoxBlurFilter(bitmap).blur((int) deviation);
            try {
                ByteBuffer2 byteBuffer2 = new ByteBuffer2();
                blurred.save(byteBuffer2, DefaultOptions.getImageFormat());
                byte[] bytes = byteBuffer2.toByteArray();
                // Position and size are converted separately per axis, using the resolution the
                // blurred image reports.
                rect1.setX((float) UnitConverter.pixelsToPointsAtDpi(rect1.getX(), blurred.getHorizontalResolution()));
                rect1.setY((float) UnitConverter.pixelsToPointsAtDpi(rect1.getY(), blurred.getVerticalResolution()));
                rect1.setWidth((float) UnitConverter.pixelsToPointsAtDpi(rect1.getWidth(), blurred.getHorizontalResolution()));
                rect1.setHeight((float) UnitConverter.pixelsToPointsAtDpi(rect1.getHeight(), blurred.getVerticalResolution()));
                group.add(new PlacedShape(rect1.getLocation(), rect1.getSize(), bytes));
            } finally {
                if (blurred != null) {
                    blurred.dispose();
                }
            }
        } finally {
            // bitmap is disposed last, after the blurred image made from it.
            bitmap.dispose();
        }
    }

    /**
     * Renders a path element. Its x and y are folded into its transform, and the path is built,
     * clipped and styled. It is then added either directly or through applyFilter, after which
     * StartMarkerPainter, HashUtil and MarkerEndArrow each paint with the same arguments. Finally
     * its bounds in points are merged into rect1Arr.
     */
    void renderShape(ElementNode element, DrawGroup group, Size size, Rect3[] rect1Arr, SvgState state) {
        if (element.attributes().containsKey("x") || element.attributes().containsKey("y")) {
            // With transform=scale(2) and x parsed as 5, the attribute becomes scale(2)
            // translate(5.0, 0.0); a missing coordinate contributes 0.0.
            String translation = " translate(" + (element.attributes().containsKey("x") ? this.lengthParser.parseLength(BuilderResults.asString(element.attributes().get("x")), "x", element) : 0.0f)
                    + ", " + (element.attributes().containsKey("y") ? this.lengthParser.parseLength(BuilderResults.asString(element.attributes().get("y")), "y", element) : 0.0f) + ")";
            String transform = element.attributes().containsKey("transform") ? element.attributes().get("transform") + translation : translation;
            // The element's own attribute is overwritten, so the offset stays in its transform for
            // anything that reads the node later.
            element.attributes().put("transform", transform);
        }
        // buildPath applies the combined transform, including the translation just added.
        FilledShape shape = buildPath(element, size);
        if (element.attributes().containsKey("clip-path") || element.attributes().containsKey("view-clip-id")) {
            shape.setClip(buildClipPath(size, element));
        }
        this.styleParser.applyStyle(shape, element, size, group, state);
        // A stroke width of 0 left by styling is raised to 1.
        if (shape.getStroke() != null && shape.getStroke().getSize() == 0.0f) {
            shape.getStroke().setSize(1.0f);
        }
        if (element.attributes().containsKey("filter")) {
            applyFilter((String) element.attributes().get("filter"), group, size, shape);
        } else {
            group.add(shape);
        }
        new StartMarkerPainter().paint(element, shape, group, size, rect1Arr, this, this.lengthParser, state);
        new HashUtil().paint(element, shape, group, size, rect1Arr, this, this.lengthParser, state);
        new MarkerEndArrow().paint(element, shape, group, size, rect1Arr, this, this.lengthParser, state);
        // Bounds are measured after styling, in points, and merged through the shape's transform.
        Rect3 bounds = getBounds(shape, true);
        GeometryUtil.expandBounds(shape.getTransform(), bounds, rect1Arr);
    }

    /**
     * Renders the path that convertCircle builds, passing z through. The clip is set before the
     * transform is applied, whereas renderTextElement applies the transform first.
     */
    void renderGroup(ElementNode element, DrawGroup group, Size size, Rect3[] rect1Arr, boolean z, SvgState state) {
        FilledShape shape = new FilledShape();
        shape.add(this.cache3.convertCircle(element, z, size));
        if (element.attributes().containsKey("clip-path") || element.attributes().containsKey("view-clip-id")) {
            shape.setClip(buildClipPath(size, element));
        }
        if (element.attributes().containsKey("transform")) {
            this.transformParser.applyTransform(element, shape, size);
        }
        this.styleParser.applyStyle(shape, element, size, group, state);
        if (element.attributes().containsKey("filter")) {
            applyFilter((String) element.attributes().get("filter"), group, size, shape);
        } else {
            group.add(shape);
        }
        Rect3 bounds = getBounds(shape, true);
        GeometryUtil.expandBounds(shape.getTransform(), bounds, rect1Arr);
    }

    /**
     * Resolves a url(#id) filter in the style parser's definitions and runs applyBlurFilter once
     * for each feGaussianBlur child, each on the original shape, so blurs do not chain. When the
     * filter resolves, the shape itself is not added: the group gets only the blurred images, or
     * nothing if the filter has no such child. An unresolved or non-url value adds the shape
     * unchanged.
     */
    void applyFilter(String str, DrawGroup group, Size size, FilledShape shape) {
        if (isUrlReference(str)) {
            String id = extractUrlId(str);
            if (this.styleParser.getDefinitions().containsKey(id)) {
                ElementNode filterNode = (ElementNode) this.styleParser.getDefinitions().get(id);
                for (Object obj : filterNode.children().keySet()) {
                    ElementNode child = (ElementNode) filterNode.children().get(obj);
                    if (KEYWORDS.indexOf(child.name()) != 29) {
                        continue;
                    }
                    applyBlurFilter(child, group, size, shape);
                }
                return;
            }
        }
        group.add(shape);
    }

    /**
     * Only the url(# and url('# prefixes count; a double-quoted or space-padded reference is
     * rejected.
     */
    public boolean isUrlReference(String str) {
        return str != null && (str.startsWith("url(#") || str.startsWith("url('#"));
    }

    /**
     * Returns the pixel size of a basic shape or path, measured by getBounds; the location stays
     * at the Rect3 default. Unknown element names return an empty Rect3 without measuring. Both
     * polygon and polyline go through convertPolyline with true as the polygon argument.
     */
    Rect3 computeBounds(ElementNode element, Size size) {
        Rect3 rect1 = new Rect3();
        Rect3 shapeBounds;
        switch (KEYWORDS.indexOf(element.name())) {
            case 24: {
                FilledShape shape = new FilledShape();
                BezierPath path = getPathConverter().convertCircle(element, true, size);
                shape.add(path);
                shapeBounds = getBounds(shape, false);
                break;
            }
            case 25: {
                FilledShape shape = new FilledShape();
                BezierPath path = getPathConverter().convertEllipse(element, size);
                shape.add(path);
                shapeBounds = getBounds(shape, false);
                break;
            }
            case 26:
                shapeBounds = getBounds(buildPath(element, size), false);
                break;
            case 27:
            case 30:
                shapeBounds = getBounds(getPathConverter().convertPolyline(element, size, true), false);
                break;
            case 28: {
                BezierPath bezierPathConvertRect = getPathConverter().convertRect(element, size);
                FilledShape shape = new FilledShape();
                shape.add(bezierPathConvertRect);
                shapeBounds = getBounds(shape, false);
                break;
            }
            default:
                return rect1;
        }
        rect1.setSize(shapeBounds.getSize());
        return rect1;
    }

    LengthParser getLengthParser() {
        return this.lengthParser;
    }

    /**
     * Strips url(, keeps only the text before the first occurrence of the searched character when
     * present, trims single quotes, then removes one leading # if there is one.
     */
    public String extractUrlId(String str) {
        String strK = StringUtil.replace(str, "url(", "");
        int iIndexOf = strK.indexOf(41);
        String strW = StringUtil.trim(iIndexOf != -1 ? strK.substring(0, iIndexOf + 0) : strK, '\'');
        return strW.charAt(0) == '#' ? StringUtil.remove(strW, 0, 1) : strW;
    }

    /**
     * Follows the same steps as the circle renderer, using the path that convertEllipse builds.
     */
    void renderElement(ElementNode element, DrawGroup group, Size size, Rect3[] rect1Arr, SvgState state) {
        FilledShape shape = new FilledShape();
        shape.add(this.cache3.convertEllipse(element, size));
        if (element.attributes().containsKey("clip-path") || element.attributes().containsKey("view-clip-id")) {
            shape.setClip(buildClipPath(size, element));
        }
        if (element.attributes().containsKey("transform")) {
            this.transformParser.applyTransform(element, shape, size);
        }
        this.styleParser.applyStyle(shape, element, size, group, state);
        if (element.attributes().containsKey("filter")) {
            applyFilter((String) element.attributes().get("filter"), group, size, shape);
        } else {
            group.add(shape);
        }
        Rect3 bounds = getBounds(shape, true);
        GeometryUtil.expandBounds(shape.getTransform(), bounds, rect1Arr);
    }

    /**
     * Renders the rectangle path from convertRect. Here the transform and style are applied before
     * the clip is set.
     */
    void renderTextElement(ElementNode element, DrawGroup group, Size size, Rect3[] rect1Arr, boolean z, SvgState state) {
        BezierPath bezierPathConvertRect = this.cache3.convertRect(element, size);
        FilledShape shape = new FilledShape();
        shape.add(bezierPathConvertRect);
        if (element.attributes().containsKey("transform")) {
            this.transformParser.applyTransform(element, shape, size);
        }
        this.styleParser.applyStyle(shape, element, size, group, state);
        if (element.attributes().containsKey("clip-path") || element.attributes().containsKey("view-clip-id")) {
            shape.setClip(buildClipPath(size, element));
        }
        if (element.attributes().containsKey("filter")) {
            applyFilter((String) element.attributes().get("filter"), group, size, shape);
        } else {
            group.add(shape);
        }
        Rect3 bounds = getBounds(shape, true);
        GeometryUtil.expandBounds(shape.getTransform(), bounds, rect1Arr);
    }

    public ShapeConverter getPathConverter() {
        return this.cache3;
    }

    /**
     * Renders a straight line from x1, y1, x2 and y2. Attributes absent from the element stay 0,
     * so a line with only x2=10 runs from (0,0) to (10,0). It gets start and end marker painting
     * but no filter handling.
     */
    void renderLinearGradient(ElementNode element, DrawGroup group, Size size, Rect3[] rect1Arr, SvgState state) {
        FilledShape shape = new FilledShape();
        float[] coords = new float[4];
        for (Object obj : element.attributes().keySet()) {
            int index = KEYWORDS.indexOf(BuilderResults.asString(obj));
            // Coordinates are picked out while walking the attribute keys, so the order of keys in
            // the map does not matter.
            if (index == 20) {
                coords[0] = this.lengthParser.parseLength(BuilderResults.asString(element.attributes().get("x1")), "x1", element);
            } else if (index == 21) {
                coords[1] = this.lengthParser.parseLength(BuilderResults.asString(element.attributes().get("y1")), "y1", element);
            } else if (index == 22) {
                coords[2] = this.lengthParser.parseLength(BuilderResults.asString(element.attributes().get("x2")), "x2", element);
            } else if (index == 23) {
                coords[3] = this.lengthParser.parseLength(BuilderResults.asString(element.attributes().get("y2")), "y2", element);
            }
        }
        LineSegment2 lineSegment2 = new LineSegment2(coords);
        BezierPath path = new BezierPath();
        path.add(lineSegment2);
        shape.add(path);
        if (element.attributes().containsKey("transform")) {
            this.transformParser.applyTransform(element, shape, size);
        }
        if (element.attributes().containsKey("clip-path") || element.attributes().containsKey("view-clip-id")) {
            shape.setClip(buildClipPath(size, element));
        }
        this.styleParser.applyStyle(shape, element, size, group, state);
        group.add(shape);
        new StartMarkerPainter().paint(element, shape, group, size, rect1Arr, this, this.lengthParser, state);
        new MarkerEndArrow().paint(element, shape, group, size, rect1Arr, this, this.lengthParser, state);
        Rect3 boundsRound = getBounds(shape, true);
        // A horizontal or vertical line measures 0 on one axis; when a stroke exists its width is
        // used instead, so the line still adds area. A line from (0,5) to (10,5) with stroke 2
        // gets height 2.
        if (0.0f >= boundsRound.getWidth() && shape.getStroke() != null) {
            boundsRound.setWidth(shape.getStroke().getSize());
        }
        if (0.0f >= boundsRound.getHeight() && shape.getStroke() != null) {
            boundsRound.setHeight(shape.getStroke().getSize());
        }
        GeometryUtil.expandBounds(shape.getTransform(), boundsRound, rect1Arr);
    }

    /**
     * Renders a polyline or polygon from convertPolyline, passing the polygon flag on. Unlike the
     * circle, ellipse and rect renderers, this method applies no transform itself.
     */
    void renderBasicShape(ElementNode element, DrawGroup group, Size size, Rect3[] rect1Arr, boolean polygon, SvgState state) {
        FilledShape shape = this.cache3.convertPolyline(element, size, polygon);
        if (element.attributes().containsKey("clip-path") || element.attributes().containsKey("view-clip-id")) {
            shape.setClip(buildClipPath(size, element));
        }
        this.styleParser.applyStyle(shape, element, size, group, state);
        if (element.attributes().containsKey("filter")) {
            applyFilter((String) element.attributes().get("filter"), group, size, shape);
        } else {
            group.add(shape);
        }
        new StartMarkerPainter().paint(element, shape, group, size, rect1Arr, this, this.lengthParser, state);
        new HashUtil().paint(element, shape, group, size, rect1Arr, this, this.lengthParser, state);
        new MarkerEndArrow().paint(element, shape, group, size, rect1Arr, this, this.lengthParser, state);
        Rect3 bounds = getBounds(shape, true);
        GeometryUtil.expandBounds(shape.getTransform(), bounds, rect1Arr);
    }

    public SvgStyleParser getStyleParser() {
        return this.styleParser;
    }

    public SvgRenderer getRenderer() {
        return this.renderer;
    }
}
