package app.core;

final class SimpleGlyph2 extends PaintRecord {
   private long[] coords;

   @Override
   protected final void loadCoords() {
      this.coords = this.getReader().readPoints();
   }

   @Override
   public final boolean isEmpty() {
      return this.coords.length <= 1;
   }

   @Override
   public final PathSegments getBrush() {
      return PathGeometryFactory.polyline(this.coords, true);
   }

   public final long[] getCoords() {
      return this.coords;
   }
}
