/*
 * Checks a path against a LongRangeFilter, with points packed into longs. install hands a fresh
 * visitor to the path. checkPath resets the state for a new path, and the curve and segment checks
 * carry the path's first point and running last point between calls. verifyPath then uses these to
 * test the closing step.
 */
package app.core;

public final class MonotonicVisitor implements ValueChecker {
   private long lastValue;
   private long firstValue;
   private boolean firstPending;
   private boolean empty;
   private LongRangeFilter listener;

   private MonotonicVisitor(LongRangeFilter listener) {
      this.lastValue = this.firstValue = 0L;
      this.firstPending = true;
      this.empty = true;
      this.listener = listener;
   }

   /**
    * On the first part of a path, a is recorded as the start; on later parts the joint from the
    * previous end to a must pass. In both cases b becomes the new end.
    */
   private boolean checkAndAdvance(long a, long b) {
      if (!this.empty) {
         if (!this.listener.acceptsPair(this.lastValue, a)) {
            return false;
         }
      } else if (this.firstPending) {
         this.firstValue = a;
         this.firstPending = false;
      }

      this.lastValue = b;
      this.empty = false;
      return true;
   }

   public static void install(Path2 path, LongRangeFilter listener) {
      path.applyTo(new MonotonicVisitor(listener));
   }

   @Override
   public final boolean checkPath(Path2 path) {
      this.firstValue = this.lastValue = 0L;
      this.firstPending = true;
      this.empty = true;
      return true;
   }

   @Override
   public final boolean verifyPath(Path2 path) {
      // A closed path also has to accept the step from its last point back to its first one
      return !path.isClosed() || this.firstPending || this.empty || PackedPoint.isSame(this.firstValue, this.lastValue) || this.listener.acceptsPair(this.lastValue, this.firstValue);
   }

   @Override
   public final boolean checkColor(PackedColor curve) {
      if (!this.checkAndAdvance(curve.getFirstRaw(), curve.getFourthRaw())) {
         return false;
      } else {
         // The curve's ends are its first and fourth values, and the filter then sees all four
         // values at once.
         return this.listener.acceptsRange(curve.getFirstRaw(), curve.getSecond(), curve.getThird(), curve.getFourthRaw());
      }
   }

   @Override
   public final boolean checkSegment(LineSegment line) {
      LongList points = line.getPoints();
      // An empty segment passes without touching the stored ends.
      if (points.size() <= 0) {
         return true;
      } else if (!this.checkAndAdvance(points.get(0), points.get(points.size() - 1))) {
         return false;
      } else if (points.size() == 1) {
         return true;
      } else {
         for (int i = 1; i < points.size(); i++) {
            if (!this.listener.acceptsPair(points.get(i - 1), points.get(i))) {
               return false;
            }
         }

         return true;
      }
   }
}
