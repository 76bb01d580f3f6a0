/*
 * An Android Path that also keeps its own list of moveTo, lineTo, cubicTo and close calls with
 * their coordinates, so the segments can be read back through getSegments or walked with
 * SegmentIterator. Each override records and then forwards to Path, reset clears the list, and
 * transform maps the recorded points with the same Matrix as the native path. Static helpers give
 * float or integer bounds for any Path.
 */
package app.core;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class RecordingPath extends Path {
   /**
    * Segment type codes: 0 move, 1 line, 3 cubic, 4 close.
    */
   private final List<RecordingPath.PathSegment> segments = new ArrayList<>();

   public RecordingPath() {
   }

   public RecordingPath(RecordingPath other) {
      super(other);
      // Each PathSegment is copied, so transform on either path leaves the other's points alone.
      for(RecordingPath.PathSegment segment : other.segments) {
         this.segments.add(new RecordingPath.PathSegment(segment.type, segment.points));
      }
   }

   public static Rect getBounds(Path path) {
      // A null path gives an empty rectangle rather than an exception.
      if(path == null) {
         return new Rect();
      } else {
         RectF bounds = computeBounds(path, false);
         // Casting truncates toward zero, so bounds 0.5 to 10.7 become 0 to 10.
         return new Rect((int)bounds.left, (int)bounds.top, (int)bounds.right, (int)bounds.bottom);
      }
   }

   public static RectF computeBounds(Path path, boolean exact) {
      if(path == null) {
         return new RectF();
      } else {
         RectF bounds = new RectF();
         path.computeBounds(bounds, exact);
         return bounds;
      }
   }

   private Region toRegion() {
      RectF bounds = computeBounds(this, false);
      return new Region((int)bounds.left, (int)bounds.top, (int)bounds.right, (int)bounds.bottom);
   }

   public final Region getRegion() {
      Region region = new Region();
      // The clip is the path's bounds truncated to integers, so the region covers the path's fill
      // within those bounds.
      region.setPath(this, this.toRegion());
      return region;
   }

   @Override
   public final void close() {
      // A close has no coordinates; SegmentIterator reports the last move-to point for it.
      this.segments.add(new RecordingPath.PathSegment((byte)4, new float[0]));
      super.close();
   }

   @Override
   public final void cubicTo(float x1, float y1, float x2, float y2, float x3, float y3) {
      this.segments.add(new RecordingPath.PathSegment((byte)3, new float[]{x1, y1, x2, y2, x3, y3}));
      super.cubicTo(x1, y1, x2, y2, x3, y3);
   }

   public final RecordingPath.SegmentIterator getSegmentIterator() {
      return new RecordingPath.SegmentIterator(this);
   }

   public final List<RecordingPath.PathSegment> getSegments() {
      return Collections.unmodifiableList(this.segments);
   }

   @Override
   public final void lineTo(float x, float y) {
      this.segments.add(new RecordingPath.PathSegment((byte)1, new float[]{x, y}));
      super.lineTo(x, y);
   }

   @Override
   public final void moveTo(float x, float y) {
      this.segments.add(new RecordingPath.PathSegment((byte)0, new float[]{x, y}));
      super.moveTo(x, y);
   }

   @Override
   public final void reset() {
      this.segments.clear();
      super.reset();
   }

   @Override
   public final void set(Path source) {
      this.segments.clear();
      super.set(source);
   }

   @Override
   public final void transform(Matrix matrix) {
      super.transform(matrix);
      // mapPoints rewrites each recorded array in place, so segments taken earlier from
      // getSegments see the new points, while arrays from getPoints do not.
      Iterator iterator = this.segments.iterator();

      while(iterator.hasNext()) {
         RecordingPath.PathSegment segment = (RecordingPath.PathSegment)iterator.next();
         matrix.mapPoints(segment.points);
      }

   }

   public static final class PathSegment {
      private byte type;
      /**
       * x, y pairs in call order: two values for move and line, six for cubic, none for close.
       */
      private float[] points;

      public PathSegment(byte type, float... coords) {
         this.type = type;
         this.points = new float[coords.length];
         System.arraycopy(coords, 0, this.points, 0, coords.length);
      }

      /**
       * target must hold at least points.length floats; the same array is returned.
       */
      public final float[] copyPointsTo(float[] target) {
         System.arraycopy(this.points, 0, target, 0, this.points.length);
         return target;
      }

      /**
       * Returns a fresh copy, so callers can't change the recorded points through it.
       */
      public final float[] getPoints() {
         float[] copy = new float[this.points.length];
         System.arraycopy(this.points, 0, copy, 0, this.points.length);
         return copy;
      }

      public final byte getType() {
         return this.type;
      }
   }

   public static final class SegmentIterator {
      private Iterator segmentIterator;
      /**
       * Start of the current subpath; null until a move-to is read, so a close before any move
       * returns null.
       */
      private Point2D.DoublePoint lastMoveTo;

      public SegmentIterator(RecordingPath path) {
         // Walks a live read-only view, so the path must not gain segments during iteration, or
         // the ArrayList iterator throws ConcurrentModificationException.
         this.segmentIterator = path.getSegments().iterator();
      }

      public final boolean hasMore() {
         return this.segmentIterator.hasNext();
      }

      // Returns the end point of the next segment; a close returns the last move-to point.
      public final Point2D.DoublePoint next() {
         RecordingPath.PathSegment segment = (RecordingPath.PathSegment)this.segmentIterator.next();
         switch(segment.type) {
         case 0:
            return this.lastMoveTo = new Point2D.DoublePoint(segment.points[0], segment.points[1]);
         case 1:
            return new Point2D.DoublePoint(segment.points[0], segment.points[1]);
         case 2:
         default:
            // This class never records type 2, and any other unknown code also lands here.
            throw new Error("This only happens if Sun changes PathIterator");
         case 3:
            // A cubic returns its end point, the last pair of its six coordinates.
            return new Point2D.DoublePoint(segment.points[4], segment.points[5]);
         case 4:
            return this.lastMoveTo;
         }
      }
   }
}
