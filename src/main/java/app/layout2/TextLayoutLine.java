/*
 * Adds edges to the path held by the solver engine; when an edge fits neither through
 * tryAppendLast nor through tryAppend, the path is rebuilt from the edge's distances and every
 * existing edge is replayed into it before the edge is tried again.
 */
package app.layout2;

final class TextLayoutLine extends SpringSolver {
   public TextLayoutLine(long origin, int originY, int anchorX, float minY) {
      super(origin, originY, anchorX, minY);
   }

   /**
    * Takes the larger of the two distances, with the total length counted only when positive; e.g.
    * distances 40 and 55 give 70 with total 70 and 55 with total 0.
    */
   private float computeWidth(BitUtil edge) {
      float toEdge = this.getEngine().distanceToEdge(edge);
      float toLast = this.getEngine().distanceToLast(edge);
      float total = this.getEngine().totalLength();
      float max = Math.max(toEdge, toLast);
      return total > 0.0F ? Math.max(max, total) : max;
   }

   private SnakePath buildLayout(float anchorX) {
      SnakePath newPath = new SnakePath(this.getEngine().getStartOffset(), anchorX, this.getEngine().getMode(), this.getEngine().getOffset(), this.getFactor());
      newPath.addSegment();

      // Each existing edge is tried at the end first, then through tryAppend.
      for (BitUtil shape : this.getEngine().getEdges()) {
         if (!newPath.tryAppendLast(shape)) {
            newPath.tryAppend(shape);
         }
      }

      return newPath;
   }

   @Override
   public final void process(BitUtil edge) {
      // Rebuild the layout wider until the edge fits.
      while(!this.getEngine().tryAppendLast(edge)) {
         if (this.getEngine().tryAppend(edge)) {
            return;
         }

         this.setEngine(this.buildLayout(this.computeWidth(edge)));
      }

   }
}
