/*
 * Returns a fresh two-element array, 1024 then 262144, on each call.
 */
package app.layout2;

final class BufferLimits {
   public static int[] getLimits() {
      return new int[]{1024, 262144};
   }
}
