/*
 * Describes a segment between two packed points: its length, its angle, and for each end the edges
 * of a given rectangle that the end lies near. Everything is computed in the constructor except
 * the angle, which is recomputed on each call.
 */
package app.layout2;

import app.core.FixedMath;
import app.core.Lists;
import app.core.MathUtil;
import app.core.PackedPoint;
import app.core.Rectangle;
import java.util.ArrayList;

final class SpanMetrics
{
   private long start = 0;
   private long end = 0;

   private float distance;
   private Iterable<Integer> startFlags, endFlags;

   public SpanMetrics(long start, long end, Rectangle fromRect, Rectangle toRect)
   {
      this.start = start;
      this.end = end;
      this.distance = FixedMath.distanceBetween(start, end);
      startFlags = flagsOf(start, fromRect);
      endFlags = flagsOf(end, toRect);
   }

   // Lists the rectangle edges (0 left, 1 right, 2 top, 3 bottom) the packed point lies on.
   private static Iterable<Integer> flagsOf(long event, Rectangle other)
   {
      ArrayList<Integer> result = new ArrayList<Integer>();
      // A point can match both top and bottom, or left and right, when the rectangle is thin
      // enough for isNear; an empty list means no edge.
      if (MathUtil.isNear(PackedPoint.getY(event), other.getTop()))
         Lists.addAndGetIndex(result, 2);
      if (MathUtil.isNear(PackedPoint.getY(event), other.getBottom()))
         Lists.addAndGetIndex(result, 3);

      // The low 32 bits hold x as float bits, the same way getAngle reads x.
      int intEvent = (int)event;
      if (MathUtil.isNear(Float.intBitsToFloat(intEvent), other.getLeft()))
         Lists.addAndGetIndex(result, 0);
      if (MathUtil.isNear(Float.intBitsToFloat(intEvent), other.getRight()))
         Lists.addAndGetIndex(result, 1);

      return result;
   }


   public final long getStart()
   {
      return start;
   }

   public final Iterable<Integer> getEndFlags()
   {
      return endFlags;
   }

   public final Iterable<Integer> getStartFlags()
   {
      return startFlags;
   }

   public final double getAngle()
   {
      // Radians from start to end, from -pi to pi. Example: dx 1 and dy 1 give pi/4; equal points
      // give 0.
      return Math.atan2(PackedPoint.getY(end) - PackedPoint.getY(start), Float.intBitsToFloat((int)end) - Float.intBitsToFloat((int)start));
   }

   public final long getEnd()
   {
      return end;
   }

   public final float getDistance()
   {
      return distance;
   }
}
