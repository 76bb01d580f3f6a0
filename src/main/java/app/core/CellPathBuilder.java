/*
 * Turns a sequence of packed center points, each with a width and height from getBounds, into path
 * segments on the base paint. createLayer adds one rectangle centered on the current point.
 * createAlternate joins each consecutive pair of rectangles into one outline: crossAt splits a
 * rectangle into four edge spans, the span helpers pick or merge the outer edge on each side, and
 * buildOutline walks those edges into a point list. Packed values hold x or width as the low
 * 32-bit float, with y and height read through PackedPoint.getY and FloatPacker.highFloat.
 */
package app.core;

final class CellPathBuilder extends AbstractPathRenderer {

    public CellPathBuilder(ScaledMetrics dim, Config config, NodeTransform nodes, int axis) {
        super(dim, config, nodes, axis);
    }

    @Override
    protected final PathElement createLayer()
    {
        // The boolean is ignored; the call comes before getPointKey, just as each read in
        // createAlternate follows a hasNext.
        context.hasNext();

        long bounds = getBounds();
        long origin = context.getPointKey();
        // The corner is the center minus half the size: center (10, 4) with width 6 and height 2
        // gives corner (7, 3) and size 6 by 2.
        Path2 region = Path2.fromRectangle(new Rectangle(Float.intBitsToFloat((int) origin) - Float.intBitsToFloat((int) bounds) / 2.0f, PackedPoint.getY(origin) - FloatPacker.highFloat(bounds) / 2.0f, Float.intBitsToFloat((int) bounds), FloatPacker.highFloat(bounds)));

        Lists.addAndGetIndex(getBasePaint().getPath().getSegments(), region);

        return getBasePaint();
    }

    @Override
    protected final PathElement createAlternate()
    {
        context.hasNext();

        long origin = context.getPointKey();
        long bounds = getBounds();
        // Each pass joins the previous rectangle to the next one, then slides the pair forward so
        // the next pass starts from the rectangle just used.
        while (context.hasNext())
        {
            long origin2 = context.getPointKey();
            long bounds2 = getBounds();

            QuadrantNode firstNode = crossAt(origin, Float.intBitsToFloat((int) bounds), FloatPacker.highFloat(bounds));
            QuadrantNode secondNode = crossAt(origin2, Float.intBitsToFloat((int) bounds2), FloatPacker.highFloat(bounds2));

            // Spans go in as top, right, bottom, left: the smaller top y, larger right x, larger
            // bottom y and smaller left x of the two rectangles.
            LongList outline = buildOutline(minSpan(firstNode, secondNode), maxVerticalSpan(firstNode, secondNode), maxSpan(firstNode, secondNode), minVerticalSpan(firstNode, secondNode));
            Lists.addAndGetIndex(getBasePaint().getPath().getSegments(), Path2.fromPoints(outline, false, true));

            origin = origin2;
            bounds = bounds2;
        }

        return context.count() == 2 ? getBasePaint() : getTransformed();
    }

    /**
     * Keeps the bottom span lying lower (larger y); when both share a y they merge into one span
     * covering both x ranges, so x 0..4 and 2..8 at y 10 give x 0 with length 8.
     */
    private static FloatTriple maxSpan(QuadrantNode first, QuadrantNode second)
    {
        FloatTriple max = first.getChildD();
        FloatTriple right = second.getChildD();

        if (max.getSecondary() > right.getSecondary())
            return max;

        if (max.getSecondary() < right.getSecondary())
            return right;

        float lhs = Math.min(max.getPrimary(), right.getPrimary());

        return new FloatTriple(lhs, max.getSecondary(), Math.max(max.getPrimary() + max.getTertiary(), right.getPrimary() + right.getTertiary()) - lhs, false);
    }

    /**
     * Same rule as maxSpan for the top edges, keeping the smaller y.
     */
    private static FloatTriple minSpan(QuadrantNode first, QuadrantNode second)
    {
        FloatTriple min = first.getChildB();
        FloatTriple right = second.getChildB();

        if (min.getSecondary() < right.getSecondary())
            return min;

        if (min.getSecondary() > right.getSecondary())
            return right;

        float x = Math.min(min.getPrimary(), right.getPrimary());

        return new FloatTriple(x, min.getSecondary(), Math.max(min.getPrimary() + min.getTertiary(), right.getPrimary() + right.getTertiary()) - x, false);
    }

    /**
     * Each edge is a (position, position, length, vertical flag) triple: top and bottom start at
     * the left x with length width, right and left start at the top y with length height, and they
     * are passed as left, top, right, bottom.
     */
    private static QuadrantNode crossAt(long center, float width, float height)
    {
        float halfWidth = width / 2;
        float halfHeight = height / 2;
        FloatTriple tl = new FloatTriple(Float.intBitsToFloat((int) center) - halfWidth, PackedPoint.getY(center) - halfHeight, width, false);
        FloatTriple tr = new FloatTriple(Float.intBitsToFloat((int) center) + halfWidth, tl.getSecondary(), height, true);
        FloatTriple bl = new FloatTriple(tl.getPrimary(), PackedPoint.getY(center) + halfHeight, width, false);
        FloatTriple br = new FloatTriple(tl.getPrimary(), tl.getSecondary(), height, true);

        return new QuadrantNode(br, tl, tr, bl);
    }

    /**
     * Right-edge counterpart of maxSpan: keeps the larger x and merges the y ranges when the x
     * values match; minVerticalSpan does the same for the left edge with the smaller x.
     */
    private static FloatTriple maxVerticalSpan(QuadrantNode first, QuadrantNode second)
    {
        FloatTriple max = first.getChildC();
        FloatTriple right = second.getChildC();

        if (max.getPrimary() > right.getPrimary())
            return max;

        if (max.getPrimary() < right.getPrimary())
            return right;

        float y = Math.min(max.getSecondary(), right.getSecondary());

        return new FloatTriple(max.getPrimary(), y, Math.max(max.getSecondary() + max.getTertiary(), right.getSecondary() + right.getTertiary()) - y, true);
    }

    /**
     * Goes along the top left to right, down the right edge, along the bottom right to left, then
     * up the left edge, skipping a corner equal to the point before it; two equal rectangles at
     * the same y yield only four points.
     */
    private static LongList buildOutline(FloatTriple firstSpan, FloatTriple secondSpan, FloatTriple thirdSpan, FloatTriple fourthSpan)
    {
        LongList points = new LongList(8);
        long u1 = PackedPoint.pack(firstSpan.getPrimary(), firstSpan.getSecondary());
        long u2 = PackedPoint.pack(firstSpan.getPrimary() + firstSpan.getTertiary(), firstSpan.getSecondary());

        points.add(u1);
        points.add(u2);

        long u3 = PackedPoint.pack(secondSpan.getPrimary(), secondSpan.getSecondary());

        if (!PackedPoint.equal(u3, u2))
            points.add(u3);

        long u4 = PackedPoint.pack(secondSpan.getPrimary(), secondSpan.getSecondary() + secondSpan.getTertiary());

        points.add(u4);

        long u5 = PackedPoint.pack(thirdSpan.getPrimary() + thirdSpan.getTertiary(), thirdSpan.getSecondary());

        if (!PackedPoint.equal(u5, u4))
            points.add(u5);

        long u6 = PackedPoint.pack(thirdSpan.getPrimary(), thirdSpan.getSecondary());

        points.add(u6);

        long u7 = PackedPoint.pack(fourthSpan.getPrimary(), fourthSpan.getSecondary() + fourthSpan.getTertiary());

        if (!PackedPoint.equal(u7, u6))
            points.add(u7);

        long u8 = PackedPoint.pack(fourthSpan.getPrimary(), fourthSpan.getSecondary());

        // Skip the closing point when it coincides with the first one.
        if (fourthSpan.getPrimary() == firstSpan.getPrimary() && fourthSpan.getSecondary() == firstSpan.getSecondary())
        	return points;

        points.add(u8);

        return points;
    }

    private static FloatTriple minVerticalSpan(QuadrantNode first, QuadrantNode second)
    {
        FloatTriple min = first.getChildA();
        FloatTriple right = second.getChildA();
        if (min.getPrimary() < right.getPrimary())
            return min;
        if (min.getPrimary() > right.getPrimary())
            return right;
        float y = Math.min(min.getSecondary(), right.getSecondary());

        return new FloatTriple(min.getPrimary(), y, Math.max(min.getSecondary() + min.getTertiary(), right.getSecondary() + right.getTertiary()) - y, true);
    }
}
