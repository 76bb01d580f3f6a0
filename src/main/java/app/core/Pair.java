/*
 * Holds two objects and compares pairs by both members through ObjectUtils.isSameObject, with a
 * hash that combines both members.
 */
package app.core;

public final class Pair {
   private Object first;
   private Object second;

   public Pair(Object first, Object second) {
      this.first = first;
      this.second = second;
   }

   private boolean matches(Pair other) {
      boolean result;
      if (other == null) {
         result = false;
      } else {
         result = ObjectUtils.isSameObject(this.first, other.first) && ObjectUtils.isSameObject(this.second, other.second);
      }

      return result;
   }

   public final Object getFirst() {
      return this.first;
   }

   public final Object getSecond() {
      return this.second;
   }

   @Override
   public final boolean equals(Object value) {
      if (value == null) {
         return false;
      } else {
         // A value that Casts.cast cannot turn into a Pair makes equals return false.
         Pair other = Casts.cast(value, Pair.class);
         return other == null ? false : this.matches(other);
      }
   }

   @Override
   public final int hashCode() {
      // XOR combines the two hashes, so (a, b) and (b, a) share a hash, and two members with equal
      // hashes give 0.
      return java.util.Objects.hashCode(this.first) ^ java.util.Objects.hashCode(this.second);
   }
}
