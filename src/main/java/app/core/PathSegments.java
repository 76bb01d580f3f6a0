package app.core;

import java.util.ArrayList;
import java.util.Iterator;

public final class PathSegments {
   private ArrayList<Path2> segments;
   /**
    * Flags start at 0 and are carried over by copy().
    */
   private int flags;

   public PathSegments() {
      this(0);
   }

   public PathSegments(int capacity) {
      this.segments = new ArrayList<>(capacity);
      this.flags = 0;
   }

   /**
    * Each factory builds a list that holds exactly one segment.
    */
   public static PathSegments fromRect(Rectangle rect) {
      PathSegments transform = new PathSegments();
      Lists.addAndGetIndex(transform.segments, Path2.fromRect(rect));
      return transform;
   }

   public static PathSegments fromPoint(long point, long pointCopy) {
      PathSegments transform = new PathSegments();
      Lists.addAndGetIndex(transform.segments, Path2.fromPoint(point, pointCopy));
      return transform;
   }

   public static PathSegments fromPath(LongList points, boolean closed, boolean curveClosed) {
      PathSegments transform = new PathSegments();
      Lists.addAndGetIndex(transform.segments, Path2.fromPath(points, closed, curveClosed));
      return transform;
   }

   public static PathSegments fromLongs(long[] points, boolean closed, boolean curveClosed) {
      PathSegments transform = new PathSegments();
      Lists.addAndGetIndex(transform.segments, Path2.fromLongs(points, closed, curveClosed));
      return transform;
   }

   public final int segmentCount() {
      return this.segments.size();
   }

   /** Same as {@link #segmentCount()}. */
   public final int size() {
      return this.segments.size();
   }

   /** Same as {@link #segmentCount()}. */
   public final int getCount() {
      return this.segments.size();
   }

   /** Same as {@link #getSegments()}: the figures (subpaths) of the path. */
   public final ArrayList<Path2> getSubpaths() {
      return this.segments;
   }

   /** Same as {@link #segmentCount()}: the number of figures. */
   public final int getFigureCount() {
      return this.segments.size();
   }

   public final int getFlags() {
      return this.flags;
   }

   /**
    * Returns the live list; BoundsShape adds segments to it directly.
    */
   public final ArrayList<Path2> getSegments() {
      return this.segments;
   }

   /** Same as {@link #getSegments()}. */
   public final ArrayList<Path2> getFigures() {
      return this.segments;
   }

   /** Same as {@link #getSegments()}. */
   public final ArrayList<Path2> getElements() {
      return this.segments;
   }

   /** Same as {@link #getSegments()}. */
   public final ArrayList<Path2> getList() {
      return this.segments;
   }

   /** Same as {@link #getSegments()}. */
   public final ArrayList<Path2> getPaths() {
      return this.segments;
   }

   /** Same as {@link #getSegments()}. */
   public final ArrayList<Path2> getItems() {
      return this.segments;
   }

   /** Same as {@link #getSegments()}. */
   public final ArrayList<Path2> getCommands() {
      return this.segments;
   }

   /**
    * Deep copy: every segment is copied through Path2.copy() and the flags are carried over.
    */
   /** Same as {@link #copy()}. */
   public final PathSegments duplicate() {
      return copy();
   }

   public final PathSegments copy() {
      PathSegments transform = new PathSegments(this.segments.size());
      transform.flags = this.flags;
      Iterator<Path2> iterator = this.segments.iterator();

      while (iterator.hasNext()) {
         Path2 segment = iterator.next();
         Lists.addAndGetIndex(transform.segments, segment.copy());
      }

      return transform;
   }

   public final boolean endsWithClose() {
      // An empty list counts as not closed.
      Path2 segment = null;
      if (this.segments.size() > 0) {
         segment = this.segments.get(this.segments.size() - 1);
      }

      return segment != null && segment.isClose();
   }

   public final void applyTo(ValueChecker checker) {
      Iterator<Path2> iterator = this.segments.iterator();

      while (iterator.hasNext()) {
         Path2 segment = iterator.next();
         segment.applyTo(checker);
      }
   }

   public final void drawTo(FloatMatrix transform) {
      // A null or identity matrix leaves every segment unchanged.
      if (FloatMatrix.isIdentityOrNull(transform)) {
         return;
      }

      Iterator<Path2> iterator = this.segments.iterator();

      while (iterator.hasNext()) {
         Path2 segment = iterator.next();
         segment.transform(transform);
      }
   }

   /** Maps every figure through the matrix; same as {@link #drawTo(FloatMatrix)}. */
   public final void transform(FloatMatrix matrix) {
      drawTo(matrix);
   }

   /** Same as {@link #endsWithClose()}. */
   public final boolean isClosed() {
      return endsWithClose();
   }

   /** The fill rule kept in the flags: 0 even-odd, 1 non-zero winding. */
   public final int getFillRule() {
      return this.flags;
   }

   public final void setFlags(int flags) {
      this.flags = flags;
   }

   /** Same as {@link #setFlags(int)}: the fill rule, 0 even-odd, 1 non-zero winding. */
   public final void setFillMode(int fillMode) {
      this.flags = fillMode;
   }
}
