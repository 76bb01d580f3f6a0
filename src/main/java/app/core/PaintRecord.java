/*
 * Abstract paint record giving a brush path and an emptiness test, with opacity defaulting to
 * true.
 */
package app.core;

abstract class PaintRecord extends ValueNode {
   public abstract boolean isEmpty();

   public boolean isOpaque() {
      return true;
   }

   public abstract PathSegments getBrush();
}
