/*
 * Turns SVG shape elements into font-layer paths: ellipses, circles and rects become BezierPaths
 * of cubic CurveSegments, and polylines become a FilledShape. Every length goes through the shared
 * LengthParser along with the attribute name and element. Transform attributes are applied by the
 * TransformParser for polylines and rects only. buildPath converts one path command into
 * eight-float cubic groups appended to that segment's points map, and it reads the previous
 * segment's stored points to derive smooth-curve reflections. Segments must therefore be converted
 * in order, each with its already converted predecessor.
 */
package app.layout;

import java.util.Arrays;
import app.font.cff.BezierPath;
import app.font.cff.CubicCurve;
import app.font.cff.CurveSegment;
import app.font.cff.FilledShape;
import app.font.cff.LineSegment2;
import app.font.cff.Layer;
import java.util.ArrayList;

class ShapeConverter {
    /**
     * The switch cases below depend on this order: cx 0, cy 1, r 2, rx 3, ry 4.
     */
    private static final AttributeIndex shapeAttributes = new AttributeIndex("cx", "cy", "r", "rx", "ry");
    private LengthParser unitConverter;
    private TransformParser transformParser;
    /**
     * Used only by convertRect to build the four rounded corners.
     */
    private ShapePathBuilder roundRectBuilder;

    ShapeConverter(LengthParser unitConverter, TransformParser transformParser) {
      this.unitConverter=unitConverter;
      this.transformParser=transformParser;
      roundRectBuilder=new ShapePathBuilder();
    }

    /** Mirrors the origin point through p. */
    private Point reflect(Point origin, Point p) {
        // Returns p + (p - origin); for example, origin (1,2) and p (3,5) give (5,8).
        Point newPoint = new Point();
        newPoint.setX(p.getX()+(p.getX()-origin.getX()));
        newPoint.setY(p.getY()+(p.getY()-origin.getY()));
        return newPoint;
    }

  /**
   * Builds an ellipse path from the cx, cy, rx and ry attributes.
   */
  BezierPath convertEllipse(ElementNode svgElement,  Size sceneSize) {
    svgElement.applyDefaults();
    float cx=0, cy=0, rx=0, ry=0;
    // Only attributes present on the element are parsed; any missing coordinate stays 0, and r has
    // no case here, so it is ignored.
    for (Object o : svgElement.getAttributes().keySet()){
      String key = BuilderResults.asString(o);
      switch (shapeAttributes.indexOf(key)) {
        case 0: //"cx":
          cx = unitConverter.parse(BuilderResults.asString(svgElement.getAttributes().get("cx")), "cx", svgElement);
          break;
        case 1://"cy":
          cy = unitConverter.parse(BuilderResults.asString(svgElement.getAttributes().get("cy")), "cy", svgElement);
          break;
        case 3://"rx":
          rx = unitConverter.parse(BuilderResults.asString(svgElement.getAttributes().get("rx")), "rx", svgElement);
          break;
        case 4://"ry":
          ry = unitConverter.parse(BuilderResults.asString(svgElement.getAttributes().get("ry")), "ry", svgElement);
          break;
      }
    }
    // The ellipse's bounding box is passed, so cx = 50 and rx = 10 give x = 40 and width = 20.
    // Each returned array is read as one cubic of eight floats.
    ArrayList<float[]> roundRectPath = PathShapes.roundRectPath(cx - rx, cy - ry, rx * 2, ry * 2);
    BezierPath p = new BezierPath();
    for (int i = 0, roundRectPathSize = roundRectPath.size(); i < roundRectPathSize; i++) {
      float[] mappedCoords = roundRectPath.get(i);
      CubicCurve curve = new CubicCurve();
      curve.setStart(new Point(mappedCoords[0], mappedCoords[1]));
      curve.setControl1(new Point(mappedCoords[2], mappedCoords[3]));
      curve.setControl2(new Point(mappedCoords[4], mappedCoords[5]));
      curve.setEnd(new Point(mappedCoords[6], mappedCoords[7]));
      p.add(new CurveSegment(curve));
    }
    return p;
  }
 
  /**
   * Builds a circle path from the cx, cy and r attributes.
   */
  BezierPath convertCircle(ElementNode svgElement, boolean isComplexShape, Size sceneSize) {
    // Unlike convertEllipse, defaults are not applied first, and rx and ry have no case here.
    float cx = 0;
    float cy = 0;
    float r = 0;
    for (Object o : svgElement.getAttributes().keySet()) {
      String key = BuilderResults.asString(o);
      switch (shapeAttributes.indexOf(key)) {
        case 0: //"cx":
          cx = unitConverter.parse(BuilderResults.asString(svgElement.getAttributes().get("cx")), "cx", svgElement);
          break;
        case 1: //"cy":
          cy = unitConverter.parse(BuilderResults.asString(svgElement.getAttributes().get("cy")), "cy", svgElement);
          break;
        case 2: //"r":
          r = unitConverter.parse(BuilderResults.asString(svgElement.getAttributes().get("r")), "r", svgElement);
          break;
      }
    }
    // octagonPath takes the radius first, then the centre.
    ArrayList<float[]> roundRectPath = PathShapes.octagonPath(r, cx, cy);
    BezierPath p = new BezierPath();
    for (int i = 0, roundRectPathSize = roundRectPath.size(); i < roundRectPathSize; i++) {
      float[] mappedCoords = roundRectPath.get(i);
      CubicCurve curve = new CubicCurve();
      curve.setStart(new Point(mappedCoords[0], mappedCoords[1]));
      curve.setControl1(new Point(mappedCoords[2], mappedCoords[3]));
      curve.setControl2(new Point(mappedCoords[4], mappedCoords[5]));
      curve.setEnd(new Point(mappedCoords[6], mappedCoords[7]));
      p.add(new CurveSegment(curve));
    }
    return p;
  }

  /**
   * Builds a polyline or polygon shape from the points attribute.
   */
  FilledShape convertPolyline(ElementNode svgElement,  Size sceneSize,  boolean polygon) {
    // The polygon flag asks parsePoints to repeat the first point at the end; the polyline
    // argument is always true here.
    float[] coords = parsePoints(sceneSize, svgElement, polygon, true);
    FilledShape filledShape = new FilledShape();
    BezierPath p = new BezierPath();
    // Every coordinate goes into one LineSegment2 inside a single BezierPath.
    p.add(new LineSegment2(coords));
    filledShape.add(p);
    if (svgElement.getAttributes().containsKey("transform")) {
      transformParser.applyTransform(svgElement, filledShape, sceneSize);
    }
    return filledShape;
  }

    /**
     * Converts one path segment into cubic curve segments. Kinds come in absolute/relative
     * pairs (the even kind is relative): 9/10 cubic, 11/12 smooth cubic, 13/14 quadratic,
     * 15/16 smooth quadratic.
     */
    ArrayList buildPath(ElementNode svgElement,   PathSegment[] segment,  PathSegment prevSegment,  boolean closePathInPrevious2, float svgPosX,  float svgPosY) {
        // One cubic as eight floats: start, control 1, control 2 and end, each as x then y. The
        // smooth cubic branch reuses this as scratch. Results are appended to segment[0].points in
        // place, keyed by its current size, so they land after any existing entries.
        float[] coords=new float[4 * 2];
        // With current position (10,20) and values 1 to 6, the relative kind gives control1
        // (11,22), control2 (13,24) and end (15,26).
        if (segment[0].command == 9 || segment[0].command == 10) {
            coords[0] = svgPosX;
            coords[1] = svgPosY;
            if (segment[0].command == 10) {
                coords[2] = (float) segment[0].values.get(0) + svgPosX;
                coords[3] = (float) segment[0].values.get(1) + svgPosY;
                coords[4] = (float) segment[0].values.get(2) + svgPosX;
                coords[5] = (float) segment[0].values.get(3) + svgPosY;
                coords[6] = (float) segment[0].values.get(4) + svgPosX;
                coords[7] = (float) segment[0].values.get(5) + svgPosY;
            } else {
                coords[2] = (float) segment[0].values.get(0);
                coords[3] = (float) segment[0].values.get(1);
                coords[4] = (float) segment[0].values.get(2);
                coords[5] = (float) segment[0].values.get(3);
                coords[6] = (float) segment[0].values.get(4);
                coords[7] = (float) segment[0].values.get(5);
            }
            // Appended after any existing points, so a repeated call adds another curve rather
            // than replacing one.
            for (int k = 0; k < coords.length; k++) {
                segment[0].points.put(segment[0].points.size(), coords[k]);
            }
        } else if (segment[0].command == 15 || segment[0].command == 16) {
            float[] cubic = new float[6];
            // prevSegment must not be null here. After a quadratic, its control point, recovered
            // from the stored cubic, is mirrored through the current position.
            // After anything else, the control collapses onto the current position.
            switch (prevSegment.command) {
                case 13:
                case 14:
                case 15:
                case 16:
                    cubic[0] = svgPosX;
                    cubic[1] = svgPosY;
                    int n = prevSegment.points.size();
                    float endX = prevSegment.points.get(n - 2).floatValue();
                    float endY = prevSegment.points.get(n - 1).floatValue();
                    // The stored cubic's control2 lies two thirds of the way from the end to the
                    // quadratic control, and the factor 1.5 undoes that. End (10,0) with control2
                    // (4,0) gives a control of (1,0).
                    Point quadControl = new Point(endX + 1.5f * (prevSegment.points.get(n - 4).floatValue() - endX), endY + 1.5f * (prevSegment.points.get(n - 3).floatValue() - endY));
                    // The recovered control is mirrored through the current position: pos + (pos -
                    // control).
                    Point reflectedPoint = reflect(quadControl, new Point(svgPosX, svgPosY));
                    cubic[2] = reflectedPoint.getX();
                    cubic[3] = reflectedPoint.getY();
                    break;
                default:
                    cubic[0] = svgPosX;
                    cubic[1] = svgPosY;
                    cubic[2] = svgPosX;
                    cubic[3] = svgPosY;
                    break;
            }
            // Only the first endpoint pair is read, so any further values in this segment are not
            // converted.
            if (segment[0].command == 16) {
                cubic[4] = svgPosX + (float) segment[0].values.get(0);
                cubic[5] = svgPosY + (float) segment[0].values.get(1);
            } else {
                cubic[4] = (float) segment[0].values.get(0);
                cubic[5] = (float) segment[0].values.get(1);
            }
            // The six floats (start, quadratic control, end) are passed to quadToCubic, and its
            // result is appended.
            float[] dynamicFloats = PathShapes.quadToCubic(cubic);
            for (float dynamicFloat : dynamicFloats) {
                segment[0].points.put(segment[0].points.size(), dynamicFloat);
            }
        } else if (segment[0].command == 11 || segment[0].command == 12) {
            int counter=0;
            // Values must come in groups of four (control2 then end); 8 values give two curves,
            // but 6 return null and nothing is appended.
            if (segment[0].values.size() % 4 != 0) {
                return null;
            }
            while (counter < segment[0].values.size()) {
                // Clears the scratch array so nothing is carried over from the previous curve.
                Arrays.fill(coords, 0, coords.length, 0.0F);
                coords[0] = svgPosX;
                coords[1] = svgPosY;
                // Only the first curve looks at prevSegment, and it reflects only after a cubic
                // kind (9 to 12); otherwise control1 sits on the current position.
                if (counter == 0) {
                    switch (prevSegment.command) {
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                            // Uses the previous segment's last control2 (n-4, n-3) and end (n-2,
                            // n-1); control2 (4,6) with end (5,8) gives (6,10).
                            Point reflectedPoint = reflect(new Point(prevSegment.points.get(prevSegment.points.size() - 4).floatValue(), prevSegment.points.get(prevSegment.points.size() - 3).floatValue()), new Point(prevSegment.points.get(prevSegment.points.size() - 2).floatValue(), prevSegment.points.get(prevSegment.points.size() - 1).floatValue()));
                            coords[2] = reflectedPoint.getX();
                            coords[3] = reflectedPoint.getY();
                            break;
                        default:
                            coords[0] = svgPosX;
                            coords[1] = svgPosY;
                            coords[2] = svgPosX;
                            coords[3] = svgPosY;
                            break;
                    }
                } else {
                    /*reflect previous control*/
                    Point reflectedPoint = reflect(new Point(segment[0].points.get(segment[0].points.size() - 4), segment[0].points.get(segment[0].points.size() - 3)), new Point(segment[0].points.get(segment[0].points.size() - 2), segment[0].points.get(segment[0].points.size() - 1)));
                    // Later curves reflect the control2 of the curve just appended through its
                    // end.
                    coords[2] = reflectedPoint.getX();
                    coords[3] = reflectedPoint.getY();
                }
                // For the relative kind, offsets use the position updated after each curve, so
                // each pair is relative to the end of the previous curve.
                if (segment[0].command == 12) {
                    coords[4] = svgPosX + (float) segment[0].values.get(counter + 0);
                    coords[5] = svgPosY + (float) segment[0].values.get(counter + 1);
                    coords[6] = svgPosX + (float) segment[0].values.get(counter + 2);
                    coords[7] = svgPosY + (float) segment[0].values.get(counter + 3);
                } else {
                    coords[4] = (float) segment[0].values.get(counter + 0);
                    coords[5] = (float) segment[0].values.get(counter + 1);
                    coords[6] = (float) segment[0].values.get(counter + 2);
                    coords[7] = (float) segment[0].values.get(counter + 3);
                }
                for (float dynamicFloat : coords) {
                    segment[0].points.put(segment[0].points.size(), dynamicFloat);
                }
                // Moves the current position to the end just written, ready for the next group of
                // four values.
                svgPosX = segment[0].points.get(segment[0].points.size() - 2);
                svgPosY = segment[0].points.get(segment[0].points.size() - 1);
                counter+=4;
            }
        } else if (segment[0].command == 13 || segment[0].command == 14) {
            float[] cubic = new float[6];
            cubic[0] = svgPosX;
            cubic[1] = svgPosY;
            // With position (10,10) and values (2,3,4,5), the control is (12,13) and the end is
            // (14,15).
            if (segment[0].command == 14) {
                cubic[2] = (float) segment[0].values.get(0) + svgPosX;
                cubic[3] = (float) segment[0].values.get(1) + svgPosY;
                cubic[4] = svgPosX + (float) segment[0].values.get(2);
                cubic[5] = (float) segment[0].values.get(3) + svgPosY;
            } else {
                cubic[2] = (float) segment[0].values.get(0);
                cubic[3] = (float) segment[0].values.get(1);
                cubic[4] = (float) segment[0].values.get(2);
                cubic[5] = (float) segment[0].values.get(3);
            }
            float[] dynamicFloats = PathShapes.quadToCubic(cubic);
            for (float dynamicFloat : dynamicFloats) {
                segment[0].points.put(segment[0].points.size(), dynamicFloat);
            }
        }
        ArrayList<CurveSegment> curves = new ArrayList<>();
        // All of segment[0].points is read, including anything it held before this call, and every
        // eight floats become one curve. Kinds outside 9 to 16 add nothing above.
        for (int i = 0; i < segment[0].points.size(); i += 8) {
            CubicCurve c = new CubicCurve();
            c.setStart(new Point(segment[0].points.get(i + 0), segment[0].points.get(i + 1)));
            c.setControl1(new Point(segment[0].points.get(i + 2), segment[0].points.get(i + 3)));
            c.setControl2(new Point(segment[0].points.get(i + 4), segment[0].points.get(i + 5)));
            c.setEnd(new Point(segment[0].points.get(i + 6), segment[0].points.get(i + 7)));
            ListUtil.add(curves, new CurveSegment(c));
        }
        return curves;
    }

    /**
     * Tokens split on commas and spaces are parsed as alternating x and y values with an empty
     * attribute name.
     */
    float[] parsePoints( Size sceneSize,  ElementNode svgElement,  boolean closePath,  boolean polyline) {
        String coordPairs = BuilderResults.asString(svgElement.getAttributes().get("points"));
        String[] triplets = GeometryUtil.splitByAny(coordPairs, new String[]{",", " "});
        // The array is sized by the raw token count, so when empty tokens are skipped the slots
        // after the last written value stay 0 until the array is trimmed on return.
        float[] triplets2 = new float[triplets.length];
        // Two extra slots hold a copy of the first point. "0,0 10,0 10,10" becomes
        // 0,0,10,0,10,10,0,0.
        if (closePath) {
            triplets2 = new float[triplets.length + 2];
        }
        boolean even = false;
        int c = 0;
        for (String string : triplets) {
            if (!StringUtil.isEmpty(string.trim())) {
                if (!even) {
                    triplets2[c] = unitConverter.parse(string.trim(), "", svgElement);
                    even = true;
                } else {
                    float y2 = unitConverter.parse(string.trim(), "", svgElement);
                    if (polyline) {
                        triplets2[c] = y2;
                    } else {
                        triplets2[c] = y2;
                    }
                    even = false;
                }
                c++;
            }
        }
        // An odd token count leaves the last x without a y, and the first pair is still appended:
        // "1 2 3" gives 1,2,3,1,2.
        if (closePath) {
            triplets2[c] = triplets2[0];
            triplets2[c + 1] = triplets2[1];
        }
        // Trims the array to the values actually written, plus the two closing values when
        // requested.
        return Arrays.copyOf(triplets2, closePath ? c + 2 : c);
    }

    /**
     * Builds a rectangle path, with rounded corners when rx or ry is given.
     */
    BezierPath convertRect(ElementNode svgElement, Size sceneSize) {
      BezierPath p = new BezierPath();
      svgElement.applyDefaults();
      // All four of x, y, width and height are required. Without them the path comes back empty,
      // unclosed and untransformed.
      if (svgElement.getAttributes().containsKey("x") && svgElement.getAttributes().containsKey("y") && svgElement.getAttributes().containsKey("width") && svgElement.getAttributes().containsKey("height")) {
        float width = unitConverter.parse(BuilderResults.asString(svgElement.getAttributes().get("width")), "width", svgElement);
        float height = unitConverter.parse(BuilderResults.asString(svgElement.getAttributes().get("height")), "height", svgElement);
        float x = unitConverter.parse(BuilderResults.asString(svgElement.getAttributes().get("x")), "x", svgElement);
        float y = unitConverter.parse(BuilderResults.asString(svgElement.getAttributes().get("y")), "y", svgElement);
        if(svgElement.getAttributes().containsKey("rx") ||
            svgElement.getAttributes().containsKey("ry")){
          // rounded corners, a missing radius equals the given one
            Rect3 r = new Rect3(x, y, width, height);
            float rx = 0, ry = 0;
            if(svgElement.getAttributes().containsKey("rx")){
                rx = unitConverter.parse(BuilderResults.asString(svgElement.getAttributes().get("rx")), "rx", svgElement);
            }
            if(svgElement.getAttributes().containsKey("ry")){
                ry = unitConverter.parse(BuilderResults.asString(svgElement.getAttributes().get("ry")), "ry", svgElement);
            }
            // When only one radius is given, it is copied to the other: rx = 5 alone gives ry = 5
            // as well.
            if(!svgElement.getAttributes().containsKey("rx")){
                rx = ry;
            } else if(!svgElement.getAttributes().containsKey("ry")){
                ry = rx;
            }
            // Corners are added clockwise from top-left, and each call gets the same radius point
            // for both of its arguments.
            ArrayList<Layer> ll=roundRectBuilder.topLeftPath(r, new Point(rx, ry), new Point(rx, ry));
            for (int c=0; c<ll.size(); c++) {
                p.add(ll.get(c));
            }
            ll=roundRectBuilder.topRightPath(r, new Point(rx, ry), new Point(rx, ry));
            for (int c=0; c<ll.size(); c++) {
                p.add(ll.get(c));
            }
            ll=roundRectBuilder.bottomRightPath(r, new Point(rx, ry), new Point(rx, ry));
            for (int c=0; c<ll.size(); c++) {
                p.add(ll.get(c));
            }
            ll=roundRectBuilder.bottomLeftPath(r, new Point(rx, ry), new Point(rx, ry));
            for (int c=0; c<ll.size(); c++) {
                p.add(ll.get(c));
            }
        }
        else {
          p.addRect(new Rect3(x, y, width, height));
        }
        // Marked closed in both the rounded and the plain branch, before any transform is applied.
        p.setClosed(true);
        if (svgElement.getAttributes().containsKey("transform")) {
          transformParser.applyTransform(svgElement, p, sceneSize);
        }
      }
      return p;
    }
}
