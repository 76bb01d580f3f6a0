/*
 * Pairs an IdList with a PathSegments given at construction; each getter returns the field whose
 * type it declares.
 */
package app.core;

final class BrushPathPair {
   private IdList brush;
   private PathSegments path;

   public BrushPathPair(IdList brush, PathSegments path) {
      this.brush = brush;
      this.path = path;
   }

   public final PathSegments getBrush() {
      return this.path;
   }

   public final IdList getPath() {
      return this.brush;
   }
}
