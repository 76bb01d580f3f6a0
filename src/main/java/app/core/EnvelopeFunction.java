/*
 * Color space that keeps an offset and a scale for each of rangeSize outputs, starting at 0 and 1.
 * Conversion to RGB is not supported and throws.
 */
package app.core;

public final class EnvelopeFunction extends ColorSpace2 {
   private float[] offsets;
   private float[] scales;

   protected EnvelopeFunction(int domainSize, int rangeSize) {
      this(domainSize, rangeSize, false);
   }

   protected EnvelopeFunction(int domainSize, int rangeSize, boolean trustedSource) {
      super(domainSize, rangeSize);
      this.offsets = new float[rangeSize];
      this.scales = new float[rangeSize];

      for (int i = 0; i < rangeSize; ++i) {
         this.offsets[i] = 0.0F;
         this.scales[i] = 1.0F;
      }
   }

   @Override
   public final float[] toRgb(float[] value) {
      throw new UnsupportedOperationException();
   }
}
