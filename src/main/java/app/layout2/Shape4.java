/*
 * Holds a closed polygon as a cyclic list of packed points together with its integer bounding box,
 * and offers clipping against a rectangle, translation, expansion and overlap tests. Shapes built
 * from four ints are marked rectangular and take shortcut paths; the point-list constructors drop
 * repeated and collinear points before computing bounds. clipWithMode picks a source (the bounding
 * box, a simplified copy or the shape itself) and clips it through intersectRect. simplify asks
 * EdgeScanner for turning vertices and lets stepScan cut the outline through advanceScan and
 * rotatePoints, with wrappedPoint making every index cyclic.
 */
package app.layout2;

import app.core.IntRect;
import app.core.PointPacker;
import app.core.ObjectUtils;
import app.core.LongList;

// Points are packed as longs with x in the low and y in the high 32 bits.
class Shape4  {
    
    /**
     * True only for shapes made by the four-int constructor or the IntRect one that delegates to
     * it; the point-list constructors set it false even when the points form a rectangle.
     */
    private boolean rectangular;
    
    private IntRect bounds = new IntRect();
    
    /**
     * Closed ring: the last point connects back to the first, and reads go through wrappedPoint.
     */
    private LongList points;
    
    static {
        
        new Shape4(0, 0, 0, 0);
        
    }
    
    Shape4(IntRect bounds)  {
        
        this(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
        
    }
    
    Shape4(Polygon region)  {
        
        this(region.toRawArray());
        
    }
    
    Shape4(long[] points)  {
        
        this(new LongList(points), false);
        
    }
    
    /**
     * For (0, 0, 10, 5) the ring is (0,5), (0,0), (10,0), (10,5). No redundant-point pass runs
     * here, so a zero-size rectangle keeps four equal points.
     */
    Shape4(int x, int y, int width, int height)  {
        
        this.rectangular = true;
        this.bounds = new IntRect (x, y, width, height);
        this.points = new LongList ((byte) 0);
        
        this.points.add(PointPacker.pack(x, y + height) );
        this.points.add(PointPacker.pack(x, y) );
        this.points.add(PointPacker.pack(x + width, y) );
        this.points.add(PointPacker.pack(x + width, y + height) );
        
    }
    
    Shape4(LongList shapePoints)  {
        
        // clone=true makes the redundant-point pass edit a new LongList built from the argument
        // instead of the argument itself.
        this(shapePoints, true);
        
    }
    
    private Shape4(LongList shapePoints, boolean clone)  {
        
        this.rectangular = false;
        
        if (clone)
            shapePoints = new LongList (shapePoints);
        
        this.points = shapePoints;
        
        removeRedundantPoints(shapePoints);
        
        this.bounds = computeBounds();
        
    }
    
    /**
     * Works on a copy: each scan from indexOffset that finds a turning vertex lets stepScan cut
     * the copy and return where to resume, and the first scan that finds none ends the loop. The
     * result is rebuilt through fromPoints, so it is cleaned again. Shapes with fewer than four
     * points come back as the same instance.
     */
    private Shape4 simplify()  {
        if (points.size() < 4)
            return this;
        
        LongList newPts = copyPoints(this);
        
        EdgeScanner scanner = new EdgeScanner ();
        
        for (int indexOffset = 0;;) {
            scanner.scan(indexOffset, newPts);
            
            if (scanner.hasCrossing())
                indexOffset = stepScan(scanner, newPts);
            else
                break;
            
        }
        
        return fromPoints(newPts);
        
    }
    
    /**
     * How far down the shape reaches: the bottom edge of its bounds, which wrapped lines below a
     * floating shape start from.
     */
    final int getExtent()  {
        return this.bounds.getY() + this.bounds.getHeight();
    }

    final long getKey()  {
        
        return this.bounds.getPackedOrigin();
        
    }
    
    final long[] toLongArray()  {
        long[] coordinates;
        coordinates = new long[this.points.size()];
        
        for (int index = 0; index < this.points.size(); index++)
            coordinates[index] = pointAt(index);
        
        return coordinates;
        
    }
    
    final boolean isRectangular()  {
        
        return this.rectangular;
        
    }
    
    final IntRect getBounds()  {
        
        return this.bounds;
        
    }
    
    final int getPointCount()  {
        
        // Edits this shape's own list in place before counting, so a zero-size rectangle's four
        // equal points collapse to one; the bounds are left as they are.
        removeRedundantPoints(this.points);
        return this.points.size();
        
    }
    
    final int getBottom()  {
        
        return this.bounds.getBottom();
        
    }
    
    final int getHeight()  {
        
        return this.bounds.getHeight();
        
    }
    
    final int getLeft()  {
        
        return this.bounds.getLeft();
        
    }
    
    final int getRight()  {
        
        return this.bounds.getRight();
        
    }
    
    final int getTop()  {
        
        return this.bounds.getTop();
        
    }
    
    final int getWidth()  {
        
        return this.bounds.getWidth();
        
    }
    
    final int getX()  {
        
        return this.bounds.getX();
        
    }
    
    final int getY()  {
        
        return this.bounds.getY();
        
    }
    
    /**
     * Points (2,3), (7,1), (4,9) give x 2, y 1, width 5, height 8.
     */
    private IntRect computeBounds()  {
        int maxX;
        int maxY;
        maxX = Integer.MIN_VALUE;
        maxY = Integer.MIN_VALUE;
        
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        
        for (int index = 0; index < this.points.size(); index++) {
            long point = pointAt(index);
            
            int pointX = (int) point;
            minX = Math.min(minX, pointX);
            
            int pointY = (int) (point >> 32);
            minY = Math.min(minY, pointY);
            
            maxX = Math.max(maxX, pointX);
            maxY = Math.max(maxY, pointY);
            
        }
        
        return new IntRect (minX, minY, maxX - minX, maxY - minY);
        
    }
    
    /**
     * Inclusive in either direction: isBetween(5, 3, 1) and isBetween(1, 3, 5) are both true, and
     * a value equal to a bound counts.
     */
    private static boolean isBetween(int lowBound, int value, int highBound)  {
        return (lowBound <= value && value <= highBound || lowBound >= value && value >= highBound);
        
    }
    
    private long pointAt(int index)  {
        
        return wrappedPoint(this.points, index);
        
    }
    
    private static boolean inBoundingBox(long pos1, long pos2, long pos3)  {
        
        return isBetween((int) pos1, (int) pos2, (int) pos3)
 && isBetween((int) (pos1 >> 32),
        (int) (pos2 >> 32), (int) (pos3 >> 32));
        
    }
    
    /**
     * Tests whether second lies on the segment from first to third, returning false when first
     * equals second or third. The products are taken in long so the multiplication does not
     * overflow int; for (0,0), (2,1), (4,2) both sides are 4, so the middle point counts as
     * collinear.
     */
    private static boolean areCollinear(long first, long second, long third)  {
        if (PointPacker.equals(first, second) || PointPacker.equals(first, third))
            return false;
        
        if (!inBoundingBox(first, second, third))
            return false;
        
        int p1x = (int) first;
        int p1y = (int) (first >> 32);
        
        int p2x = (int) second;
        int p2y = (int) (second >> 32);
        
        int p3x = (int) third;
        int p3y = (int) (third >> 32);
        return ((long) (p3x - p1x) * (p2y - p1y) == (long) (p3y - p1y) * (p2x - p1x));
        
    }
    
    /**
     * For each index i, keeps deleting the next point cyclically while it equals point i or lies
     * on the segment from point i to the one after it; duplicates are checked only with more than
     * one point, collinearity only with more than two. (0,0), (5,0), (10,0), (10,10) loses (5,0)
     * at i = 0, and (10,0) stays because it is off the segment to (10,10).
     */
    private static void removeRedundantPoints(LongList targetPoints)  {
        
        for (int i = 0; i < targetPoints.size(); i++) {
            while (i < targetPoints.size() && 
                    (targetPoints.size() > 1 && PointPacker.equals(targetPoints.get(i), targetPoints.get((i + 1) % targetPoints.size())) || targetPoints.size() > 2 && 
                    areCollinear(targetPoints.get (i), targetPoints.get ((i + 1) % targetPoints.size () ), targetPoints.get ((i + 2) % targetPoints.size () ))))
                targetPoints.removeAt((i + 1) % targetPoints.size());
            
        }
        
    }
    
    /**
     * Deletes the points strictly between start and end going forward around the ring and returns
     * how many it deleted. With end above start it removes start+1 to end-1; otherwise it removes
     * everything after start, then the first end points: with eight points, start 6 and end 2 it
     * deletes index 7 and then indices 0 and 1, returning 3. Equal start and end leave only the
     * start point.
     */
    private static int rotatePoints(LongList targetPoints, int rotateStartIndex, int rotateEndIndex)  {
        int offset;
        if (rotateEndIndex > rotateStartIndex) {
            int shiftCount = rotateEndIndex - rotateStartIndex - 1;
            offset = shiftCount;
            
            for (int i = 0; i < shiftCount; i++) {
                targetPoints.removeAt(rotateStartIndex + 1);
                
            }
            
        } else {
            int shiftCount = targetPoints.size() - rotateStartIndex - 1;
            offset = shiftCount + rotateEndIndex;
            
            for (int i = 0; i < shiftCount; i++) {
                targetPoints.removeAt(rotateStartIndex + 1);
                
            }
            
            for (int i = 0; i < rotateEndIndex; i++) {
                targetPoints.removeAt(0);
                
            }
            
        }
        
        return offset;
        
    }
    
    /**
     * Cuts the ring at row yPos. If the edge from scanIndex does not start on that row, the scan
     * index moves to its end when the end lies on the row; otherwise one endpoint is overwritten
     * with (xPos, yPos), the later one when axisHorizontal is true. The points between that index
     * and the anchor are then deleted, going forward from the edge when axisHorizontal is true and
     * from the anchor when false. It returns anchor+1 when nothing was deleted, else the smaller
     * index plus one, where the next scan resumes.
     */
    private static int advanceScan(LongList targetPoints, int scanIndex, int anchorIndex, int xPos, int yPos, boolean axisHorizontal)  {
        int rotateResult;
        long beginPoint = wrappedPoint(targetPoints, scanIndex);
        long endPoint = wrappedPoint(targetPoints, scanIndex + 1);
        if ((int) (beginPoint >> 32) != yPos) {
            if ((int) (endPoint >> 32) == yPos) {
                scanIndex++;
            } else { 
                if (axisHorizontal)
                    scanIndex++;
                
                targetPoints.set(scanIndex % targetPoints.size(), PointPacker.pack(xPos, yPos) );
                
            }
        }
            
        if (axisHorizontal)
            rotateResult = rotatePoints(targetPoints, scanIndex, anchorIndex);
        else
            rotateResult = rotatePoints(targetPoints, anchorIndex, scanIndex);
        
        if (rotateResult <= 0)
            return anchorIndex + 1;
        
        return Math.min(scanIndex, anchorIndex) + 1;
        
    }
    
    private static int stepScan(EdgeScanner scanner, LongList shapePoints)  {
        // Prefers the edge with the largest crossing x and falls back to the smallest; the
        // vertex's direction decides the axisHorizontal flag, and the cut row is the vertex's own
        // y. With no crossing edge the scan resumes just after the vertex.
        if (scanner.hasMaxEdge() || scanner.hasMinEdge()) {
            long withPosition = wrappedPoint(shapePoints, scanner.index);
            if (scanner.direction > 0) {
                if (scanner.hasMaxEdge())
                    return advanceScan(shapePoints, scanner.maxStartIndex, scanner.index, scanner.maxStart, (int) (withPosition >> 32), false );
                if (scanner.hasMinEdge())
                    return advanceScan(shapePoints, scanner.minEndIndex, scanner.index, scanner.minEnd, (int) (withPosition >> 32), true );
            } else { 
                if (scanner.hasMaxEdge())
                    return advanceScan(shapePoints, scanner.maxStartIndex, scanner.index, scanner.maxStart, (int) (withPosition >> 32), true );
                if (scanner.hasMinEdge())
                    return advanceScan(shapePoints, scanner.minEndIndex, scanner.index, scanner.minEnd, (int) (withPosition >> 32), false );
            }
        }
        
        return scanner.index + 1;
        
    }
    
    private static long wrappedPoint(LongList shapePoints, int index)  {
        
        // For five points, -1 maps to 4 and -7 to -7 + 5 + 5 = 3; non-negative indices use plain
        // modulo, and an empty list throws ArithmeticException from the division.
        if (index < 0)
            index += shapePoints.size() - index / shapePoints.size() * shapePoints.size();
        
        return shapePoints.get(index % shapePoints.size());
        
    }
    
    private static LongList copyPoints(Shape4 source)  {
        
        return new LongList (source.points);
        
    }
    
    private Shape4 intersectRect(int bias, IntRect rect)  {
        int dirY;
        int dirX;
        long jMinY;
        // Returns the shape unchanged when it and rect do not overlap horizontally, with touching
        // edges counting as no overlap. For a rectangle spanning x 10 to 30 and rect spanning 20
        // to 50, bias 0 gives 20 to 50, bias 1 gives 10 to 50 and bias -1 gives 20 to 30; the
        // height always comes from this shape.
        if (this.bounds.getRight() <= rect.getX() || 
                rect.getRight() <= this.bounds.getX())
            return this;
        
        if (this.rectangular) {
            int xStart;
            int xEnd;
            if (bias <= 0)
                xStart = rect.getLeft();
            else
                xStart = this.bounds.getX();
            
            if (bias >= 0)
                xEnd = rect.getRight();
            else
                xEnd = this.bounds.getRight();
            
            return new Shape4 (xStart, this.bounds.getY(), xEnd - xStart, this.bounds.getHeight() );
            
        }
        
        LongList newPts = copyPoints(this);
        // ExtremaFinder locates the leftmost and rightmost points of the smallest-y and largest-y
        // rows; bias 0 ignores the indices and returns a rectangle over rect's columns from the
        // smallest y to the largest.
        ExtremaFinder indexFinder = new ExtremaFinder ();
        indexFinder.computeExtrema(newPts);
        
        if (bias == 0)
            return new Shape4 (rect.getX(), indexFinder.minX, rect.getWidth(), indexFinder.maxY - indexFinder.minX);
        
        // Inserts points on rect's right edge at the smallest and largest y, next to the leftmost
        // points of those rows; the two branches differ only in how the first insertion shifts the
        // second index. rotatePoints then deletes the points between them, so that stretch of
        // outline becomes a vertical segment at rect.getRight().
        if (bias > 0) {
            long jMinX = PointPacker.pack(rect.getRight(), indexFinder.maxY) ;
            jMinY = PointPacker.pack(rect.getRight(), indexFinder.minX) ;
            int a0 = indexFinder.minXIndex;
            int b0 = indexFinder.minYIndex;
            if (a0 < b0) {
                newPts.insert(indexFinder.minYIndex, jMinX);
                newPts.insert(indexFinder.minXIndex + 1, jMinY);
                dirY = indexFinder.minXIndex + 1;
                dirX = indexFinder.minYIndex + 1;
            } else {
                newPts.insert(indexFinder.minXIndex + 1, jMinY);
                newPts.insert(indexFinder.minYIndex, jMinX);
                dirY = indexFinder.minXIndex + 2;
                dirX = indexFinder.minYIndex;
            }
            
            rotatePoints(newPts, dirY, dirX);
        }
        else {
            long jMaxY = PointPacker.pack(rect.getLeft(), indexFinder.maxY) ;
            long jMaxX = PointPacker.pack(rect.getLeft(), indexFinder.minX) ;
            int a1 = indexFinder.maxXIndex;
            int b1 = indexFinder.maxYIndex;
            
            newPts.insert(indexFinder.maxXIndex, jMaxX);
            
            if (a1 < b1) {
                newPts.insert(indexFinder.maxYIndex + 2, jMaxY);
                dirY = indexFinder.maxYIndex + 2;
            } else {
                newPts.insert(indexFinder.maxYIndex + 1, jMaxY);
                dirY = indexFinder.maxYIndex + 1;
            }
            
            dirX = indexFinder.maxXIndex;
            rotatePoints(newPts, dirY, dirX);
        }
        
        return fromPoints(newPts);
        
    }
    
    /**
     * Equal when the same instance or when the point lists match element by element in the same
     * order; bounds and the rectangular flag are not compared, and the same ring starting at
     * another vertex counts as different.
     */
    public final boolean isSameShape(Shape4 compareTo)  {
        int index;
        if (ObjectUtils.isSameObject(null, compareTo))
            return false;
        
        if (ObjectUtils.isSameObject(this, compareTo) || 
                ObjectUtils.equalsNullSafe(compareTo.points, this.points))
            return true;
        
        if (compareTo.points == null || this.points == null)
            return false;
        
        if (compareTo.points.size() != this.points.size())
            return false;
        
        for (index = 0; index < this.points.size(); index++)
            if (!ObjectUtils.equalsNullSafe(compareTo.points.get(index), this.points.get(index)))
                return false;
            
        return true;
        
    }
    
    final Shape4 crop(int cropRight, int cropBottom)  {
        int left;
        // The mode comes from cropRight, or from cropBottom when cropRight is 1, and mode2 is 0,
        // so clipWithMode only selects its source: crop(2, x) gives the bounding rectangle and
        // crop(1, 4) a simplified copy, while a mode of 1 clips against IntRect.EMPTY.
        if (cropRight == 1)
            left = cropBottom;
        else
            left = cropRight;
        
        return clipWithMode(left, 0, IntRect.EMPTY );
        
    }
    
    final Shape4 translate(int dx, int dy)  {
        
        if (this.rectangular) {
            return new Shape4 (this.bounds.getX() + dx, this.bounds.getY() + dy, this.bounds.getWidth(), this.bounds.getHeight() );
            
        }
        
        return RegionGeometry.translate(this, dx, dy);
        
    }
    
    final Shape4 clipWithMode(int mode1, int mode2, IntRect graphicsRect)  {
        Shape4 src;
        graphicsRect.isEmpty();
        // mode1 1 clips with bias 0 at once; 2 uses the bounding rectangle, 4 a simplified copy
        // and 5 the shape itself, and any other value returns this. mode2 1 gives bias 1 and 2
        // gives -1, while 3 chooses by space: with source left 40, rect left 0, source right 70
        // and rect right 100, the right gap 30 is not larger than the left gap 40, so bias stays
        // 1. Any other mode2 returns the source unclipped.
        if (mode1 == 1)
            return intersectRect(0, graphicsRect);
        
        switch (mode1) {
            
            case 2: 
                src = new Shape4 (this.bounds.getX(), this.bounds.getY(), this.bounds.getWidth(), this.bounds.getHeight() );
                break;
            
            case 4: 
                src = simplify();
                break;
            
            case 5: 
                src = this;
                break;
            
            default: 
                return this;
        }
        
        int sign = 1;
        
        if (mode2 != 1)
            switch (mode2) {
                
                case 2: 
                    return src.intersectRect( - 1, graphicsRect);
                
                case 3: 
                    int leftGap = src.bounds.getLeft() - graphicsRect.getLeft();
                    int rightGap = graphicsRect.getRight() - src.bounds.getRight();
                    
                    if (rightGap > leftGap)
                        sign =  - 1;
                    
                    break;
                
                default: 
                    return src;
            }
        
        return src.intersectRect(sign, graphicsRect);
        
    }
    
    /**
     * Answers overlap, not containment: rectangles use their bounds' intersects test and polygons
     * ask RegionGeometry about rect turned into a shape.
     */
    final boolean containsRect(IntRect compareTo)  {
        
        if (this.rectangular) {
            return this.bounds.intersects(compareTo);
            
        }
        
        return RegionGeometry.intersects(this, new Shape4 (compareTo) );
        
    }
    
    @Override
    public boolean equals(Object other)  {
        if (ObjectUtils.isSameObject(null, other))
            return false;
        
        if (ObjectUtils.isSameObject(this, other))
            return true;
        
        // Exact class match, so a subclass instance never equals a Shape4.
        if (other.getClass() != app.layout2.Shape4.class)
            return false;
        
        return isSameShape((Shape4) other);
        
    }
    
    @Override
    public int hashCode()  {
        
        if (this.points != null) {
            
            return this.points.hashCode();
        }
        
        return 0;
        
    }
    
    private static Shape4 fromPoints(LongList points)  {
        return new Shape4 (points);
        
    }
    
    /**
     * A rectangle at (10, 10) of size 20 by 20 with expand(1, 2, 3, 4) becomes (9, 8) of size 24
     * by 26; polygons are buffered by RegionGeometry.
     */
    final Shape4 expand(int left, int top, int right, int bottom)  {
        
        if (this.rectangular) {
            return new Shape4 (new IntRect (this.bounds.getX() - left, this.bounds.getY() - top, this.bounds.getWidth() + left + right, this.bounds.getHeight() + top + bottom) );
            
        }
        
        return RegionGeometry.buffer(this, left, top, right, bottom);
        
    }
    
    /**
     * After computeExtrema, minX holds the smallest y and maxY the largest; minXIndex and
     * maxXIndex point at the leftmost and rightmost points on the smallest-y row, and minYIndex
     * and maxYIndex at those on the largest-y row.
     */
    private static final class ExtremaFinder  {
        
        public int minX;
        
        public int minXIndex;
        
        public int maxXIndex;
        
        public int minYIndex;
        
        public int maxY;
        
        public int maxYIndex;
        
        private ExtremaFinder()  {
            
        }
        
        private void reset()  {
            
            this.minX = Integer.MAX_VALUE;
            
            this.maxY = Integer.MIN_VALUE;
            
            this.minXIndex = -1;
            this.minYIndex = -1;
            
            this.maxXIndex = -1;
            this.maxYIndex = -1;
            
        }
        
        /**
         * One pass: a strictly new extreme y restarts that row with both indices on the current
         * point, and an equal y moves the leftmost or rightmost index only when its x extends the
         * row. On an empty list every index stays -1.
         */
        public final void computeExtrema(LongList pointSeq)  {
            
            reset();
            
            int lowMaxX = Integer.MIN_VALUE;
            int highMaxX = Integer.MIN_VALUE;
            int lowMinX = Integer.MAX_VALUE;
            int highMinX = Integer.MAX_VALUE;
            
            for (int index = 0; index < pointSeq.size(); index++) {
                long point = wrappedPoint(pointSeq, index);
                int pointX = (int) point;
                int pointY = (int) (point >> 32);
                
                if (this.minX >= pointY) {
                    if (this.minX > pointY) {
                        lowMaxX = pointX;
                        this.minXIndex = index;
                        this.maxXIndex = index;
                        lowMinX = pointX;
                    }
                    else if (lowMinX > pointX) {
                        this.minXIndex = index;
                        lowMinX = pointX;
                    }
                    else if (lowMaxX < pointX) {
                        this.maxXIndex = index;
                        lowMaxX = pointX;
                    }
                    
                    this.minX = pointY;
                }
                
                if (this.maxY <= pointY) {
                    if (this.maxY < pointY) {
                        highMaxX = pointX;
                        this.minYIndex = index;
                        this.maxYIndex = index;
                        highMinX = pointX;
                    }
                    else if (highMinX > pointX) {
                        this.minYIndex = index;
                        highMinX = pointX;
                    }
                    else if (highMaxX < pointX) {
                        this.maxYIndex = index;
                        highMaxX = pointX;
                    }
                    
                    this.maxY = pointY;
                }
                
            }
            
        }
        
        
    }
    
    private static final class EdgeScanner  {
        
        public int direction;
        
        public int index;
        
        public int maxStart;
        
        public int maxStartIndex;
        
        public int minEnd;
        
        public int minEndIndex;
        
        public EdgeScanner()  {
            
            reset();
            
        }
        
        private void reset()  {
            
            this.direction = 0;
            
            this.index = -1;
            
            this.maxStart = Integer.MIN_VALUE;
            this.minEnd = Integer.MAX_VALUE;
            
            this.maxStartIndex = -1;
            this.minEndIndex = -1;
            
        }
        
        /**
         * Edges are numbered by their start point, and the two edges touching the reference vertex
         * are skipped. A non-horizontal edge spanning the vertex's row competes for the smallest
         * crossing x when its y falls and an endpoint lies at or right of the vertex, and
         * otherwise for the largest when an endpoint lies at or left of it.
         */
        private void scanEdges(LongList pointSeq)  {
            long refPoint = wrappedPoint(pointSeq, this.index);
            
            for (int i = 0; i < pointSeq.size(); i++) {
                
                if (i != this.index && (i + 1) % pointSeq.size() != this.index) {
                    long beg = wrappedPoint(pointSeq, i);
                    long end = wrappedPoint(pointSeq, i + 1);
                    int refY = (int) (refPoint >> 32);
                    int begY = (int) (beg >> 32);
                    int endY = (int) (end >> 32);
                    
                    // the edge spans the reference point's row
                    if ((refY <= begY || refY <= endY) && (refY >= begY || refY >= endY) && begY != endY) {
                        int begX = (int) beg;
                        int endX = (int) end;
                        double slope;
                        
                        // A vertical edge gets slope 0 and keeps x = begX. Edge (0,0) to (10,10)
                        // with the vertex at (8,5) has slope 1 and intercept 0, so it crosses at x
                        // 5 and becomes maxStart.
                        if (begX != endX)
                            slope = ((double) begY - endY) / (begX - endX);
                        else
                            slope = 0.0;
                            
                        double y0 = begY - begX * slope;
                        int x = begX;
                        
                        if (begY > endY) {
                            if (begX >= (int) refPoint || endX >= (int) refPoint) {
                                if (slope != 0.0)
                                    x = ( int ) ((refY - y0) / slope);
                                    
                                if (x < this.minEnd) {
                                    this.minEnd = x;
                                    this.minEndIndex = i;
                                }
                                
                            }
                        }
                        else if (begX <= (int) refPoint || endX <= (int) refPoint) {
                            if (slope != 0.0)
                                x = ( int ) ((refY - y0) / slope);
                                
                            if (x > this.maxStart) {
                                this.maxStart = x;
                                this.maxStartIndex = i;
                            }
                            
                        }
                        
                    }
                        
                }
                
            }
            
        }
        
        /**
         * Walks from searchIndex to the end of the list and stops at the first local y maximum (at
         * least one neighbour strictly lower) whose x does not increase from previous through
         * next, giving direction 1, or local y minimum whose x does not decrease, giving -1. Edges
         * are scanned only then; with no such vertex direction stays 0 and simplify stops.
         */
        public final void scan(int searchIndex, LongList path)  {
            int intersectAttempt;
            reset();
            
            intersectAttempt = searchIndex;
            
            while (intersectAttempt < path.size()) {
                long prev = wrappedPoint(path, intersectAttempt - 1);
                long refPoint = wrappedPoint(path, intersectAttempt);
                long next = wrappedPoint(path, intersectAttempt + 1);
                int prevY = (int) (prev >> 32);
                int refY = (int) (refPoint >> 32);
                int nextY = (int) (next >> 32);
                
                if ((prevY < refY && refY >= nextY || prevY <= refY && refY > nextY)
                        && (int) prev >= (int) refPoint && (int) refPoint >= (int) next) {
                    this.direction = 1;
                    this.index = intersectAttempt;
                    break;
                }
                
                if ((prevY > refY && refY <= nextY || prevY >= refY && refY < nextY)
                        && (int) prev <= (int) refPoint && (int) refPoint <= (int) next) {
                    this.direction = -1;
                    this.index = intersectAttempt;
                    break;
                }
                
                intersectAttempt++;
                
            }
            
            if (this.direction != 0)
                scanEdges(path);
            
        }
        
        public final boolean hasMaxEdge()  {
            
            return this.maxStartIndex >= 0;
            
        }
        
        public final boolean hasMinEdge()  {
            
            return this.minEndIndex >= 0;
            
        }
        
        public final boolean hasCrossing()  {
            
            return this.direction != 0;
            
        }
        
        
    }
    
    
}
