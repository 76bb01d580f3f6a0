/*
 * Holds a polyline record's packed points and exposes them as a path.
 */
package app.core;

final class SimpleGlyph2 extends PaintRecord {
   private long[] coords;

   @Override
   protected final void read() {
      this.coords = this.getReader().readLongs();
   }

   @Override
   public final boolean isEmpty() {
      // A single point or none counts as empty.
      return this.coords.length <= 1;
   }

   @Override
   public final PathSegments getBrush() {
      return PathGeometryFactory.polyline(this.coords, true);
   }

   /**
    * Returns the stored array itself, which GlyphBounds3 passes to its transform.
    */
   public final long[] getCoords() {
      return this.coords;
   }

   /** A polygon through the packed points, as read from a metafile record. */
   static SimpleGlyph2 of(long[] coords) {
      SimpleGlyph2 record = new SimpleGlyph2();
      record.coords = coords;
      return record;
   }
}
