/*
 * Packs a sequence of edges into segments that must fit a size encoded in startOffset. Each append
 * scales the edge, maps it into a candidate segment, joins that with the current bounds and tests
 * the union with isWithin; on success the edge goes into edges. The first segment's kind is picked
 * by offset; later segments are derived from the last one. tryAppendLast, and so tryInsert, need
 * at least one segment, which removeOldest and withScale create with addSegment before they replay
 * edges.
 */
package app.layout2;

import app.core.FloatPacker;
import app.core.Lists;
import app.core.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;

final class SnakePath {
  /**
   * Two packed floats, read by measureEdge and totalLength and passed to
   * LayoutMath2.isWithinBounds.
   */
  private long startOffset = 0L;
  private ArrayList<MoveableShape> segments;
  /**
   * Accepted edges in acceptance order, after scaling; removeOldest relies on this order.
   */
  private ArrayList<BitUtil> edges;
  private float scale;
  private int mode;
  /**
   * Selects the first segment's kind. Only 0 and 1 are accepted; any other value throws once a
   * first segment is needed.
   */
  private int offset;
  private float factor;

  public SnakePath(long startOffset, float scale, int mode, int snakeAlgoOffset, float factor) {
    this.segments = new ArrayList();
    this.edges = new ArrayList();
    this.startOffset = startOffset;
    this.scale = scale;
    this.mode = mode;
    this.offset = snakeAlgoOffset;
    this.factor = factor;
  }

  private float measureEdge(MoveableShape snake, BitUtil edge) {
    Rectangle bounds = this.currentBounds();
    Rectangle edgeBounds = Rectangle.union(bounds, snake.mapPoint(edge));
    // The start offset packs two floats: the low bits against the width, the high bits against the height.
    float margingLeft = Float.intBitsToFloat((int) this.startOffset);
    margingLeft /= edgeBounds.getWidth();
    float marginTop = FloatPacker.highFloat(this.startOffset);
    marginTop /= edgeBounds.getHeight();
    // E.g. packed values 200 and 100 against a union of 50 by 50 give ratios 4 and 2; the smaller
    // one, 2, times a scale of 1.5 yields 3.
    return this.scale * Math.min(margingLeft, marginTop);
  }

  private MoveableShape lastSegmentOrNew() {
    if (this.segments.size() == 0) {
      switch (this.offset) {
        case 0:
          return new SlideRangeLayout(0L);
        case 1:
          return new FloatRun(0L);
        default:
          throw new IllegalStateException("Unexpected snake algorithm offset.");
      }
    } else {
      MoveableShape lastSnake = this.segments.get(this.segments.size() - 1);
      // Later segments derive from the last one, using the mode-0 test and factor times scale.
      return lastSnake.scaled(this.mode == 0, this.currentWeight());
    }
  }

  private float currentWeight() {
    return this.factor * this.scale;
  }

  private boolean isWithin(Rectangle bounds) {
    return LayoutMath2.isWithinBounds(bounds.getSize(), this.startOffset);
  }

  public final int getOffset() {
    return this.offset;
  }

  public final float getScale() {
    return this.scale;
  }

  public final float distanceToEdge(BitUtil edge) {
    // With no segments, this measures against a fresh first segment instead of failing.
    MoveableShape lastSnake = this.lastSegmentOrNew();
    return this.measureEdge(lastSnake, edge);
  }

  public final float distanceToLast(BitUtil edge) {
    MoveableShape lastSnake = this.getLastSegment();
    return this.measureEdge(lastSnake, edge);
  }

  public final boolean tryAppend(BitUtil edge) {
    edge.applyScale(this.scale);
    Rectangle bounds = this.currentBounds();
    MoveableShape lastSnake = this.lastSegmentOrNew();
    Rectangle p = lastSnake.mapPoint(edge);
    Rectangle testBounds = Rectangle.union(p, bounds);
    if (this.isWithin(testBounds)) {
      // The candidate segment is added only after the test passes, so a rejected edge leaves
      // segments unchanged, though applyScale has already been called on the edge.
      Lists.addAndGetIndex(this.segments, lastSnake);
      lastSnake.applyPoint(edge);
      Lists.addAndGetIndex(this.edges, edge);
      return true;
    } else {
      return false;
    }
  }

  public final boolean tryAppendLast(BitUtil edge) {
    edge.applyScale(this.scale);
    Rectangle bounds = this.currentBounds();
    // Throws IndexOutOfBoundsException when there are no segments, because getLastSegment reads
    // index -1.
    MoveableShape lastSnake = this.getLastSegment();
    Rectangle p = lastSnake.mapPoint(edge);
    Rectangle testBounds = Rectangle.union(p, bounds);
    if (this.isWithin(testBounds)) {
      lastSnake.applyPoint(edge);
      Lists.addAndGetIndex(this.edges, edge);
      return true;
    } else {
      return false;
    }
  }

  public final SnakePath withScale(float scale) {
    SnakePath path = new SnakePath(this.startOffset, scale, this.mode, this.offset, this.factor);
    Iterator segmentIterator = this.segments.iterator();

    while(segmentIterator.hasNext()) {
      MoveableShape segment = (MoveableShape) segmentIterator.next();
      // Each source segment opens a new segment in the copy. Points that no longer fit at the new
      // scale are dropped.
      path.addSegment();
      Iterator pointIterator = segment.getPoints().iterator();

      while(pointIterator.hasNext()) {
        BitUtil point = (BitUtil) pointIterator.next();
        path.tryAppendLast(point);
      }
    }

    return path;
  }

  /**
   * Appends the edge to the last segment when it fits there, else in a new segment (as
   * TextLayoutLine does); false when it fits neither way.
   */
  public final boolean tryInsert(BitUtil edge) {
    return this.tryAppendLast(edge) || this.tryAppend(edge);
  }

  /**
   * Drops the first accepted edge and lays the others out again from one empty segment, in
   * their order; an edge that no longer fits is dropped too.
   */
  public final void removeOldest() {
    if (this.edges.size() == 0) {
      return;
    }
    ArrayList<BitUtil> kept = new ArrayList<BitUtil>(this.edges.subList(1, this.edges.size()));
    this.segments.clear();
    this.edges.clear();
    // An empty segment must exist first, because tryInsert begins with tryAppendLast.
    this.addSegment();
    for (BitUtil edge : kept) {
      this.tryInsert(edge);
    }
  }

  public final long getStartOffset() {
    return this.startOffset;
  }

  public final ArrayList<BitUtil> getEdges() {
    // Returns the live list, so callers' changes go straight into the path.
    return this.edges;
  }

  public final ArrayList<MoveableShape> getSegments() {
    return this.segments;
  }

  public final MoveableShape getLastSegment() {
    this.segments.size();
    return this.segments.get(this.segments.size() - 1);
  }

  public final float totalLength() {
    // Throws on an empty path. With one segment the loop is skipped and 0 is returned.
    Rectangle bounds = ((MoveableShape) this.segments.get(0)).getBounds();
    float len = 0.0F;

    for (int index = 0; index <= this.segments.size() - 2; ++index) {
      MoveableShape start = (MoveableShape) this.segments.get(index);
      MoveableShape end = (MoveableShape) this.segments.get(index + 1);
      // Each gap is measured by mapping the next segment's first point into the current segment
      // and joining it with the first segment's bounds. Only the width ratio is used, and the
      // largest ratio over all pairs wins.
      Rectangle startPoint = start.mapPoint((BitUtil) end.getPoints().get(0));
      Rectangle accum = Rectangle.union(bounds, startPoint);
      float newLen = Float.intBitsToFloat((int) this.startOffset);
      newLen /= accum.getWidth();
      len = Math.max(len, newLen);
    }

    len *= this.scale;
    return len;
  }

  public final void addSegment() {
    MoveableShape newSegment = this.lastSegmentOrNew();
    Lists.addAndGetIndex(this.segments, newSegment);
  }

  public final Rectangle currentBounds() {
    if (this.segments.size() == 0) {
      return new Rectangle();
    } else {
      // Starts from the first segment's bounds; joining that segment again in the loop leaves the
      // union unchanged.
      Rectangle boundRect = ((MoveableShape) this.segments.get(0)).getBounds();
      Iterator segmentIterator = this.segments.iterator();

      while (segmentIterator.hasNext()) {
        MoveableShape segment = (MoveableShape) segmentIterator.next();
        Rectangle bounds = segment.getBounds();
        boundRect = Rectangle.union(boundRect, bounds);
      }

      return boundRect;
    }
  }

  public final int getMode() {
    return this.mode;
  }
}
