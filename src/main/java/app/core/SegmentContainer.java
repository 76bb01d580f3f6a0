/*
 * Holds a segments array that starts null and is returned and replaced as given, without copying.
 */
package app.core;

public final class SegmentContainer implements RenderMarker {
   protected ECPoint.ECPointBase[] segments = null;

   public final ECPoint.ECPointBase[] getSegments() {
      return this.segments;
   }

   public final void setSegments(ECPoint.ECPointBase[] segments) {
      this.segments = segments;
   }
}
