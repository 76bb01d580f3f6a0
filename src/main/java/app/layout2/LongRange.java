/*
 * Holds two packed long endpoints together with a Line2 built from them, and uses that line for
 * overlap and intersection tests. Equality and hashing use only the endpoints.
 */
package app.layout2;

import app.core.Line2;
import app.core.MathUtil;
import app.core.NumberFormatter;
import app.core.ObjectUtils;
import app.core.PackedPoint;

final class LongRange {
   private Line2 range;
   private long start = 0L;
   private long end = 0L;

   LongRange(long start, long end) {
      this.start = start;
      this.end = end;
      this.range = new Line2(start, end);
   }

   /**
    * Endpoints are compared with PackedPoint.equal rather than ==.
    */
   private boolean sameBounds(LongRange other) {
      return PackedPoint.equal(this.start, other.start) && PackedPoint.equal(this.end, other.end);
   }

   final boolean overlaps(LongRange other) {
      return Line2.overlaps(this.range, other.range);
   }

   final long getEnd() {
      return this.end;
   }

   final long getStart() {
      return this.start;
   }

   final boolean isValid() {
      // Valid when the Y parts of start and end are in order according to MathUtil.isOrdered.
      return MathUtil.isOrdered(PackedPoint.getY(this.start), PackedPoint.getY(this.end));
   }

   @Override
   public final boolean equals(Object other) {
      if (ObjectUtils.isSameObject(null, other)) {
         return false;
      } else if (ObjectUtils.isSameObject(this, other)) {
         return true;
      } else {
         // Requires the exact class before comparing bounds.
         return other.getClass() != LongRange.class ? false : this.sameBounds((LongRange)other);
      }
   }

   final long[] intersect(LongRange other) {
      // A one-slot array filled by intersectInto; when there is no intersection the method returns
      // an empty array, so callers must check the length.
      long[] result = new long[1];
      if (Line2.intersectInto(this.range, new Line2(other.start, other.end), result, true)) {
         return result;
      } else {
         return new long[0];
      }
   }

   @Override
   public final int hashCode() {
      // Multiplication binds before XOR, so this is (397 * hash(start)) ^ hash(end).
      return 397 * NumberFormatter.hash(this.start) ^ NumberFormatter.hash(this.end);
   }
}
