package app.layout2;

import app.core.FloatMatrix;
import app.core.LineSegment;
import app.core.MathUtil;
import app.core.PackedColor;
import app.core.Path2;
import app.core.PathElement;
import app.core.Rectangle;
import app.core.TransformAccumulator;
import app.core.ValueChecker;

final class ColorTransformFilter implements ValueChecker {
   private float threshold;
   private FloatMatrix transform;

   /**
    * The threshold is the horizontal middle of the bounds. The shift equals the width change; e.g.
    * x 0, width 100, new width 140 gives threshold 50 and shift 40.
    */
   private ColorTransformFilter(float newWidth, Rectangle rectangle) {
      this.threshold = rectangle.getX() + rectangle.getWidth() / 2.0F;
      this.transform = new FloatMatrix();
      this.transform.translate(newWidth - rectangle.getWidth(), 0.0F, 1);
   }

   // Shifts only the points lying beyond the middle of the original bounds.
   private long transformColor(long packed) {
      // Reads the low 32 bits of the packed point as a float and compares them with the threshold.
      float y = Float.intBitsToFloat((int)packed);
      return y > this.threshold ? this.transform.mapPackedPoint(packed) : packed;
   }

   /**
    * Adds no filter when the measured width already matches the new width.
    */
   public static void apply(PathElement element, float newWidth) {
      TransformAccumulator visitor = new TransformAccumulator();
      Rectangle matrix = visitor.evaluate(element);
      if (!MathUtil.approxEqual(matrix.getWidth(), newWidth)) {
         ColorTransformFilter txTransformFilter = new ColorTransformFilter(newWidth, matrix);
         element.getPath().applyTo(txTransformFilter);
      }
   }

   @Override
   public final boolean checkPath(Path2 path) {
      return true;
   }

   @Override
   public final boolean verifyPath(Path2 path) {
      return true;
   }

   @Override
   public final boolean checkColor(PackedColor value) {
      // All four packed points go through the same mapping.
      value.setFirst(this.transformColor(value.getFirstRaw()));
      value.setSecond(this.transformColor(value.getSecond()));
      value.setThird(this.transformColor(value.getThird()));
      value.setFourth(this.transformColor(value.getFourthRaw()));
      return true;
   }

   @Override
   public final boolean checkSegment(LineSegment seg) {
      // Replaces each point in place.
      for(int i = 0; i < seg.getValues().size(); ++i) {
         long value = this.transformColor(seg.getValues().get(i));
         seg.getValues().set(i, value);
      }

      return true;
   }
}
