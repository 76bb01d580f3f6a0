/*
 * Returns a newly allocated array of the indices 0 through 5 on every call.
 */
package app.layout2;

public final class IndexSequence {
   public static int[] indices() {
      return new int[]{0, 1, 2, 3, 4, 5};
   }
}
