/*
 * Lazily created singleton that converts four CMYK components into gamma-encoded sRGB.
 */
package app.core;

public final class SRGBColorSpace extends ColorSpace2 {
   private static ColorSpace2 INSTANCE = null;

   private SRGBColorSpace() {
      super(9, 4);
   }

   /**
    * synchronized so that concurrent first calls create only one instance.
    */
   public static final synchronized ColorSpace2 getInstance() {
      if (INSTANCE == null) {
         INSTANCE = new SRGBColorSpace();
      }

      return INSTANCE;
   }

   public final float[] toRgb(float[] input) {
      float cyan = input[0];
      float magenta = input[1];
      float yellow = input[2];
      float keyInverse = 1.0F - input[3];
      // Each channel is (1 - ink) * (1 - key); for example, cyan 0.5 and key 0.2 give red 0.4.
      float[] rgb = new float[]{(1.0F - cyan) * keyInverse, (1.0F - magenta) * keyInverse, keyInverse * (1.0F - yellow)};

      for (int i = 0; i < 3; ++i) {
         float value = rgb[i];
         if (value < 0.0F) {
            value = 0.0F;
         }

         // Applies the sRGB transfer curve: linear below 0.0031308, otherwise 1.055 * v^(1/2.4) -
         // 0.055. Negatives become 0 first; values above 1 are clamped only on the curved branch,
         // so 1.0 maps to 1.0.
         if (value < 0.0031308F) {
            rgb[i] = value * 12.92F;
         } else {
            if (value > 1.0F) {
               value = 1.0F;
            }

            rgb[i] = (float)(Math.pow(value, 0.4166666666666667) * 1.055 - 0.055);
         }
      }

      return rgb;
   }

   /**
    * Every SRGBColorSpace instance counts as equal.
    */
   public final boolean equals(Object obj) {
      return obj != null && obj instanceof SRGBColorSpace;
   }
}
