/*
 * Abstract lookups that map an offset to start dimensions and end geometry.
 */
package app.layout2;

abstract class OffsetResolver {
   public abstract Dimensions32 resolveStart(long offset);

   public abstract ShapeGeometry2 resolveEnd(long offset);
}
