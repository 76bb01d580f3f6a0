/*
 * Maps points onto a path so that glyphs follow it. computeScales records the path length, the
 * path's glyph bounds and its orientation, and visitPathElement records the current element's box.
 * mapCoordinate turns that box's centre into a position along the path and samples the path there
 * for a tangent angle. It then builds a translate, scale and rotate transform for the point.
 * computeScales must run before visitPathElement, which uses the helper it creates.
 */
package app.layout2;

import app.core.BoundsCalculator;
import app.core.FixedMath;
import app.core.FloatMatrix;
import app.core.MathUtil;
import app.core.PackedPoint;
import app.core.Path2;
import app.core.PathElement;
import app.core.PointOps;
import app.core.Rectangle;
import app.core.TransformAccumulator;

final class TextOnPathLayout extends CoordinateMapperBase {
   private boolean vertical;
   private Rectangle startBox;
   private float pathLength;
   private Rectangle endBox;
   private TransformAccumulator layoutHelper;

   /**
    * Samples the path at 0, half and the full length and returns what FixedMath.isMonotonic says
    * of those three points.
    */
   private boolean needsRotation(Path2 path) {
      long[] samples = new long[3];
      for (int i = 0; i < samples.length; ++i) {
         float position = pathLength * 0.5f * i;
         samples[i] = PointOps.offset(path, position);
      }
      return FixedMath.isMonotonic(samples);
   }

   @Override
   protected final long mapCoordinate(long point) {
      Path2 path = this.sourceSizes[0];
      // Example: path length 300 over width 200 gives 1.5, which takes the branch below unless
      // keepStructure is set. A zero width gives an infinite or NaN float rather than an
      // exception.
      float scale = this.pathLength / this.transformMode.getWidth();
      float centerX = this.startBox.getX() + this.startBox.getWidth() / 2.0f;
      float centerY = this.startBox.getY() + this.startBox.getHeight() / 2.0f;
      long startPoint = PackedPoint.pack(centerX, centerY);

      if (scale > 1.0f && !this.keepStructure) {
         float segmentRatio = (this.pathLength - this.transformMode.getWidth()) / (this.endBox.getWidth() - this.transformMode.getWidth());
         // The low 32 bits of a packed point are read as its x coordinate, here and below.
         float shiftedX = Float.intBitsToFloat((int)startPoint) - (this.transformMode.getX() - (this.transformMode.getX() - this.endBox.getX()) * segmentRatio);
         startPoint = PackedPoint.pack(shiftedX, PackedPoint.getY(startPoint));
         scale = 1.0f;
      }

      // Fraction along the path: a centre x of 50 with scale 1 and length 200 gives 0.25.
      float position = Float.intBitsToFloat((int)startPoint) * scale / this.pathLength;
      // At 0.999 or more, the second sample is taken backwards so it stays on the path, and
      // multiplying by epsilon below restores the direction.
      int epsilon = (position < 0.999f) ? 1 : -1;

      long basePoint = PointOps.offset(path, this.pathLength * position);
      long nextPoint = PointOps.offset(path, this.pathLength * (position + 0.001f * epsilon));

      float dy = (PackedPoint.getY(basePoint) - PackedPoint.getY(nextPoint)) * epsilon;
      float dx = (Float.intBitsToFloat((int)basePoint) - Float.intBitsToFloat((int)nextPoint)) * epsilon;
      // Example: dx -2 and dy -1 give atan(0.5), about 26.57 degrees. dx 2 and dy 1 give the same,
      // then -153.43 after the flip below; dx 0 gives plus or minus 90.
      float angle = (float)MathUtil.toDegrees(Math.atan(dy / dx));

      if (dx > 0.0f) {
         angle -= 180.0f;
      }

      FloatMatrix transform = new FloatMatrix();
      transform.translate(-(this.startBox.getX() + this.startBox.getWidth() / 2.0f), -(this.transformMode.getY() + this.transformMode.getHeight() / 2.0f), 1);

      float tx;
      float pivotOffsetX, pivotOffsetY;

      if (this.keepStructure) {
         transform.scale(scale, scale, 1);
         transform.translate(0.0f, this.transformMode.getHeight() / 2.0f * scale, 1);
         pivotOffsetX = Float.intBitsToFloat((int)basePoint);
         pivotOffsetY = PackedPoint.getY(basePoint);
         tx = this.transformMode.getHeight() / 2.0f * scale;
      } else {
         // Without keepStructure the glyph is drawn at 80 percent and anchored at transformMode's
         // y when vertical is set, otherwise at its bottom.
         scale *= 0.8f;
         transform.scale(scale, scale, 1);
         transform.translate(0.0f, this.transformMode.getY() + this.transformMode.getHeight() / 2.0f, 1);
         pivotOffsetX = Float.intBitsToFloat((int)basePoint);
         pivotOffsetY = PackedPoint.getY(basePoint);
         tx = this.vertical ? this.transformMode.getY() : this.transformMode.getBottom();
      }

      transform.translate(pivotOffsetX, pivotOffsetY - tx, 1);
      transform.rotateAroundPivot(angle, basePoint, 1);

      return transform.mapPackedPoint(point);
   }

   @Override
   protected final void computeScales() {
      // The base computation runs first, then pathLength and endBox are read from scaledSizes and
      // sourceSizes. All of these fields must be set before mapCoordinate is used.
      super.computeScales();
      this.pathLength = this.scaledSizes[0];
      this.layoutHelper = new TransformAccumulator();
      this.endBox = BoundsCalculator.getGlyphBounds(this.sourceSizes[0]);
      this.vertical = this.needsRotation(this.sourceSizes[0]);
   }

   @Override
   public final void visitPathElement(PathElement element) {
      this.startBox = this.layoutHelper.evaluate(element);
      super.visitPathElement(element);
   }
}
