/*
 * Gives the shape a spacing that is set at construction and returned as stored.
 */
package app.layout;

class FixedSpacing extends ShapeBase2 {
   private float spacing;

   FixedSpacing(ContextHolder holder, float spacing) {
      super(holder);
      this.spacing = spacing;
   }

   @Override
   float getSpacing() {
      return this.spacing;
   }
}
