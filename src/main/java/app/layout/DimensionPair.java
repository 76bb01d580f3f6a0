/*
 * The constructor accepts a column and row but stores neither, so instances carry no state.
 */
package app.layout;

class DimensionPair {

   public DimensionPair(long col, long row) {
   }
}
