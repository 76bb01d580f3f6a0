/*
 * Static builders that turn bounds, packed points and angles into PathSegments. Each holds one
 * Path2, except compound, which adds one Path2 per point array. A packed long carries x as float
 * bits in its low 32 bits, and its y is read with PackedPoint.getY. Shapes are assembled from
 * ArcPath pieces, made by ArcGeometry or by ArcPath constructors, plus LineSegment point lists.
 * The spline builders expand their input into cubic Bezier points through controlPoints and pass
 * the result to fromLongs.
 */
package app.core;

final class PathGeometryFactory
{
    static PathSegments fromLongs(final long[] points)
    {
        final PathSegments geometry = new PathSegments();
        Path2 path = Path2.fromLongs(points);
        Lists.addAndGetIndex(geometry.getSegments(), path);

        return geometry;
    }

    static PathSegments arcCurve(final Rectangle bounds, final long start, final long end)
    {
        final PathSegments geometry = new PathSegments();
        Path2 path = new Path2();
        Lists.addAndGetIndex(geometry.getSegments(), path);

        // Mode 1 is passed as the direction argument here; segment lets the caller choose it.
        ArcPath arc = ArcGeometry.arcFromPointsMode(bounds, start, end, 1);
        path.add(arc);

        LineSegment line = new LineSegment();
        // The line holds a single point, the arc's start point, and is added after the arc.
        line.getPoints().add(arc.getStartPoint());
        Lists.addAndGetIndex(path.getLines(), line);

        return geometry;
    }

    static PathSegments straightCurve(final Rectangle bounds, final float sweep, final float start)
    {
        final PathSegments geometry = new PathSegments();
        Path2 path = new Path2();
        Lists.addAndGetIndex(geometry.getSegments(), path);
        ArcPath arc = new ArcPath(bounds, sweep, start);
        path.add(arc);
        LineSegment line = new LineSegment();
        // The line runs from the arc's centre point to its start point, so the path holds the arc
        // plus a line from its centre back to where it starts.
        line.getPoints().add(arc.getCenterPoint());
        line.getPoints().add(arc.getStartPoint());
        Lists.addAndGetIndex(path.getLines(), line);

        return geometry;
    }

    static PathSegments roundedRect(final Rectangle bounds, final long corners)
    {
        // A non-finite corner width or height falls back to a plain rectangle from
        // PathSegments.fromRect.
        if (MathUtil.isNonFinite(Float.intBitsToFloat((int) corners)) || MathUtil.isNonFinite(FloatPacker.highFloat(corners))) {
            return PathSegments.fromRect(bounds);
        }

        // Corner sizes are clamped to the bounds: a 300 by 10 corner on a 100 by 50 rectangle
        // becomes 100 by 10.
        final long safeCorners = FloatPacker.pack(Math.min(Float.intBitsToFloat((int) corners), bounds.getWidth()),
                                                   Math.min(FloatPacker.highFloat(corners), bounds.getHeight()));
        final PathSegments geometry = new PathSegments();
        Path2 path = new Path2();
        Lists.addAndGetIndex(geometry.getSegments(), path);
        // cornerfloats holds half the clamped corner size, which is how far from each corner the
        // straight edges stop. With minX 0, maxX 100, minY 0 and 20 by 10 corners, the offsets are
        // 10 and 5, so the top edge runs from (10,0) to (90,0).
        final long cornerfloats = FloatPacker.pack(Float.intBitsToFloat((int) safeCorners) / 2.0F,
                                                    FloatPacker.highFloat(safeCorners) / 2.0F);
        LineSegment segment = new LineSegment();
        segment.getPoints().add(PackedPoint.pack(bounds.getMinX() + Float.intBitsToFloat((int) cornerfloats),
                                         bounds.getMinY()));
        segment.getPoints().add(PackedPoint.pack(bounds.getMaxX() - Float.intBitsToFloat((int) cornerfloats),
                                        bounds.getMinY()));
        Lists.addAndGetIndex(path.getLines(), segment);
        // Top-right corner: the arc's box is the clamped corner size placed in that corner,
        // (80,0,20,10) in the example, and the arc runs from (90,0) to (100,5).
        ArcPath arc = ArcGeometry.arcFromPoints(new Rectangle(bounds.getMaxX()
                                                                   - Float.intBitsToFloat((int) safeCorners), bounds.getMinY(),
                                                                   Float.intBitsToFloat((int) safeCorners), FloatPacker.highFloat(safeCorners)),
                                                     PackedPoint.pack(bounds.getMaxX()
                                                                          - Float.intBitsToFloat((int) cornerfloats),
                                                                          bounds.getMinY()),
                                                     PackedPoint.pack(bounds.getMaxX(),
                                                                          bounds.getMinY()
                                                                              + FloatPacker.highFloat(cornerfloats)));
        path.add(arc);
        // Each later edge segment holds only its end point: the right edge ends at maxX and maxY
        // minus the half height, the bottom edge at minX plus the half width and maxY, and the
        // left edge at minX and minY plus the half height. Each is followed by the arc for the
        // next corner.
        segment = new LineSegment();
        segment.getPoints().add(PackedPoint.pack(bounds.getMaxX(),
                                        bounds.getMaxY() - FloatPacker.highFloat(cornerfloats)));
        Lists.addAndGetIndex(path.getLines(), segment);
        arc = ArcGeometry.arcFromPoints(new Rectangle(bounds.getMaxX()
                                                           - Float.intBitsToFloat((int) safeCorners),
                                                           bounds.getMaxY()
                                                               - FloatPacker.highFloat(safeCorners),
                                                           Float.intBitsToFloat((int) safeCorners),
                                                           FloatPacker.highFloat(safeCorners)),
                                             PackedPoint.pack(bounds.getMaxX(),
                                                                  bounds.getMaxY()
                                                                      - FloatPacker.highFloat(cornerfloats)),
                                             PackedPoint.pack(bounds.getMaxX()
                                                                  - Float.intBitsToFloat(
                                                                        (int) cornerfloats),
                                                                  bounds.getMaxY()));
        path.add(arc);
        segment = new LineSegment();
        segment.getPoints().add(PackedPoint.pack(bounds.getMinX() + Float.intBitsToFloat((int) cornerfloats),
                                         bounds.getMaxY()));
        Lists.addAndGetIndex(path.getLines(), segment);
        arc = ArcGeometry.arcFromPoints(new Rectangle(bounds.getMinX(),
                                                           bounds.getMaxY()
                                                               - FloatPacker.highFloat(safeCorners),
                                                           Float.intBitsToFloat((int) safeCorners),
                                                           FloatPacker.highFloat(safeCorners)),
                                             PackedPoint.pack(bounds.getMinX() + Float.intBitsToFloat((int) cornerfloats),
                                                                  bounds.getMaxY()),
                                             PackedPoint.pack(bounds.getMinX(),
                                                                  bounds.getMaxY()
                                                                      - FloatPacker.highFloat(cornerfloats)));
        path.add(arc);
        segment = new LineSegment();
        segment.getPoints().add(PackedPoint.pack(bounds.getMinX(),
                                         bounds.getMinY() + FloatPacker.highFloat(cornerfloats)));
        Lists.addAndGetIndex(path.getLines(), segment);
        arc = ArcGeometry.arcFromPoints(new Rectangle(bounds.getMinX(), bounds.getMinY(),
                                                           Float.intBitsToFloat((int) safeCorners),
                                                           FloatPacker.highFloat(safeCorners)),
                                             PackedPoint.pack(bounds.getMinX(),
                                                                  bounds.getMinY()
                                                                      + FloatPacker.highFloat(cornerfloats)),
                                             PackedPoint.pack(bounds.getMinX()
                                                                  + Float.intBitsToFloat(
                                                                        (int) cornerfloats),
                                                                  bounds.getMinY()));
        path.add(arc);

        return geometry;
    }

    static PathSegments quadCurve(final Rectangle bounds, final long sweep, final long start)
    {
        final PathSegments geometry = new PathSegments();
        Path2 path = new Path2();
        Lists.addAndGetIndex(geometry.getSegments(), path);
        // Built like straightCurve, except that arcFromPointsMode makes the arc from two packed
        // values with mode 1 rather than from float sweep and start.
        ArcPath arc = ArcGeometry.arcFromPointsMode(bounds, sweep, start, 1);
        path.add(arc);
        LineSegment segment = new LineSegment();
        segment.getPoints().add(arc.getCenterPoint());
        segment.getPoints().add(arc.getStartPoint());
        Lists.addAndGetIndex(path.getLines(), segment);

        return geometry;
    }

    static PathSegments segment(final Rectangle bounds, final long start, final long end,
                                 final int direction)
    {
        final PathSegments geometry = new PathSegments();
        Path2 path = new Path2();
        Lists.addAndGetIndex(geometry.getSegments(), path);
        // Only the arc is added, with the caller's direction passed to arcFromPointsMode and no
        // closing line.
        ArcPath arc = ArcGeometry.arcFromPointsMode(bounds, start, end, direction);
        path.add(arc);

        return geometry;
    }

    static PathSegments polyline(final long[] points, final boolean close)
    {
        PathSegments geometry = new PathSegments();

        Path2 path = Path2.fromPoints(points, false, close);
        Lists.addAndGetIndex(geometry.getSegments(), path);

        return geometry;
    }

    static PathSegments moveTo(final Rectangle bounds, final float x1, final float y1)
    {
        PathSegments geometry = new PathSegments();

        Path2 path = new Path2();
        Lists.addAndGetIndex(geometry.getSegments(), path);
        // The path holds one ArcPath built from bounds and the two floats, and no lines.
        path.add(new ArcPath(bounds, x1, y1));

        return geometry;
    }

    static PathSegments cardinalSpline(final long[] points, final float tension)
    {
        // There is one Bezier segment per input point, so the curve returns to its first point.
        final int segments = points.length;
        // rpoints wraps the input: the last point first, then all points, then the first two
        // again. For A, B, C it is C, A, B, C, A, B, and segments 1 to 3 give A to B, B to C and C
        // to A, each shaped by its neighbours on both sides.
        final long[] rpoints = new long[points.length + 3];
        System.arraycopy(points, 0, rpoints, 1, points.length);
        rpoints[0] = points[points.length - 1];
        rpoints[points.length + 1] = rpoints[1];
        rpoints[points.length + 2] = rpoints[2];

        return bezierSpline(rpoints, 1, segments, tension);
    }

    static PathSegments bezierSpline(final long[] points, final int offset,
                                      final int segments, final float tension)
    {
        // Each segment contributes a start point and two control points, and one final end point
        // closes the run, so two segments fill 7 slots.
        final long[] bezierpoints = new long[segments * 3 + 1];
        int pos = 0;
        // i runs over the segment start indices, so points must hold an entry at offset + segments
        // for the last end point.
        for (int i = offset; i < offset + segments; i++) {
            final long[] cparams = controlPoints(points, i, tension);
            bezierpoints[pos++] = cparams[0];
            bezierpoints[pos++] = cparams[1];
            bezierpoints[pos++] = cparams[2];
            // the end point is the next segment's start point, so pos is not advanced
            bezierpoints[pos] = cparams[3];
        }
        return fromLongs(bezierpoints);
    }

    static PathSegments compound(final long[][] points, final boolean close)
    {
        final PathSegments geometry = new PathSegments();
        for (final long[] subpoints : points) {
            // Every sub-array becomes its own Path2 with the same close flag, and all are kept in
            // one PathSegments.
            Path2 path = Path2.fromPoints(subpoints, false, close);
            Lists.addAndGetIndex(geometry.getSegments(), path);
        }

        return geometry;
    }

    private static long[] controlPoints(final long[] points, final int index,
                                          final float tension)
    {
        final long[] result = new long[4];
        // The first point has no predecessor, so the point itself stands in for one. Near the end,
        // indexAfterTwo falls back to indexAfter.
        final int indexBefore = Math.max(index - 1, 0);
        final int indexAfter = index + 1;
        int indexAfterTwo = index + 2;
        if (indexAfterTwo > points.length - 1) {
            indexAfterTwo = indexAfter;
        }
        long controlPointOne;
        long controlPointTwo;
        final long p1 = points[index];
        final long p2 = points[indexAfter];
        // Each tangent is tension times the difference between the points on either side. Tension
        // 0 puts both control points on their end points and gives straight lines.
        final long tangentP1 = PackedPoint.pack(tension
                                        * (Float.intBitsToFloat((int) points[indexAfter])
                                               - Float.intBitsToFloat((int) points[indexBefore])),
                                        tension
                                            * (PackedPoint.getY(points[indexAfter])
                                                   - PackedPoint.getY(
                                                         points[indexBefore])));
        final long tangentP2 = PackedPoint.pack(tension
                                        * (Float.intBitsToFloat((int) points[indexAfterTwo])
                                               - Float.intBitsToFloat((int) points[index])),
                                        tension
                                            * (PackedPoint.getY(points[indexAfterTwo])
                                                   - PackedPoint.getY(points[index])));
        // Control points sit a third of a tangent away from their ends: cp1 = p1 + t1/3 and cp2 =
        // p2 - t2/3. With tension 0.5 and x values 0, 3, 6, 9 at index 1, t1 = 0.5 * (6 - 0) = 3
        // gives cp1 x = 4, and t2 = 0.5 * (9 - 3) = 3 gives cp2 x = 5.
        controlPointOne = PackedPoint.pack((Float.intBitsToFloat((int) tangentP1) + Float.intBitsToFloat((int) p1) * 3) / 3,
                                          (PackedPoint.getY(tangentP1)
                                               + PackedPoint.getY(p1) * 3)
                                              / 3);
        controlPointTwo = PackedPoint.pack((Float.intBitsToFloat((int) p2) * 3
                                                - Float.intBitsToFloat((int) tangentP2))
                                               / 3,
                                              (PackedPoint.getY(p2) * 3 - PackedPoint.getY(tangentP2)) / 3);
        result[0] = p1;
        result[1] = controlPointOne;
        result[2] = controlPointTwo;
        result[3] = p2;

        return result;
    }

    static PathSegments rect(final Rectangle bounds)
    {
        final PathSegments geometry = new PathSegments();
        Path2 path = new Path2();
        Lists.addAndGetIndex(geometry.getSegments(), path);
        // The rectangle is a single ArcPath built from bounds, with no separate lines.
        path.add(new ArcPath(bounds));

        return geometry;
    }
}
