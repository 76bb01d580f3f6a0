package app.core;

public abstract class BinaryFieldOps3 {
   /**
    * x is taken as two 6-word halves, and zz must hold 24 words for the full result.
    */
   public static void square(int[] x, int[] zz) {
      Gf2Util.square(x, zz);
      Gf2Util.squareHigh(x, zz);
      // Combine the half products, then fold in the middle term (Karatsuba).
      int c18 = 0 + Gf2Util.addHalves(zz, zz);
      int c12 = c18 + Gf2Util.addTo(zz, 0, zz, 6, 0);
      c18 += Gf2Util.addTo(zz, 18, zz, 12, c12);
      int[] dx = new int[6];
      Gf2Util.diff(x, x, dx);
      int[] tt = new int[12];
      Gf2Util.square(dx, tt);
      // The final carry is added starting at word 18 and runs through the end of the 24 words.
      ArrayUtil.addWordAt(24, c18 + ArrayUtil.subtractFrom(12, tt, zz, 6), zz, 18);
   }

   public static void multiply(int[] x, int[] y, int[] zz) {
      Gf2Util.multiply(x, y, zz);
      Gf2Util.multiplyHigh(x, y, zz, 12);
      // Combine the half products, then fold in the middle term (Karatsuba).
      int c18 = 0 + Gf2Util.addHalves(zz, zz);
      int c12 = c18 + Gf2Util.addTo(zz, 0, zz, 6, 0);
      c18 += Gf2Util.addTo(zz, 18, zz, 12, c12);
      int[] dx = new int[6];
      int[] dy = new int[6];
      boolean negative;
      // The product of the half differences is negative when the two differences have opposite
      // signs, so it is added back rather than subtracted.
      if(Gf2Util.diff(x, x, dx) != Gf2Util.diff(y, y, dy)) {
         negative = true;
      } else {
         negative = false;
      }

      int[] tt = new int[12];
      Gf2Util.multiply(dx, dy, tt);
      int middle;
      if(negative) {
         middle = ArrayUtil.addTo(12, tt, zz, 6);
      } else {
         middle = ArrayUtil.subtractFrom(12, tt, zz, 6);
      }

      ArrayUtil.addWordAt(24, c18 + middle, zz, 18);
   }
}
