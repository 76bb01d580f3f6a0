/*
 * Multiplies and squares 384-bit unsigned integers held as twelve 32-bit words, least significant
 * first, into 24-word results. It uses one Karatsuba step over 192-bit halves with Bouncy Castle's
 * Nat192 and Nat helpers.
 */
package app.core;

import org.bouncycastle.math.raw.Nat;

import org.bouncycastle.math.raw.Nat192;

public abstract class BinaryFieldOps3 {
   /**
    * x needs at least 12 words and zz 24; the cross term comes from (high − low)², which is never
    * negative, so it is always subtracted.
    */
   public static void square(int[] x, int[] zz) {
      Nat192.square(x, zz);
      Nat192.square(x, 6, zz, 12);
      // Combine the half products, then fold in the middle term (Karatsuba).
      int c18 = 0 + Nat192.addToEachOther(zz, 6, zz, 12);
      int c12 = c18 + Nat192.addTo(zz, 0, zz, 6, 0);
      c18 += Nat192.addTo(zz, 18, zz, 12, c12);
      int[] dx = new int[6];
      Nat192.diff(x, 6, x, 0, dx, 0);
      int[] tt = new int[12];
      Nat192.square(dx, tt);
      // Adds the accumulated carry at word 18 and ripples it up to word 23 of zz.
      Nat.addWordAt(24, c18 + Nat.subFrom(12, tt, 0, zz, 6), zz, 18);
   }

   public static void multiply(int[] x, int[] y, int[] zz) {
      Nat192.mul(x, y, zz);
      Nat192.mul(x, 6, y, 6, zz, 12);
      // Combine the half products, then fold in the middle term (Karatsuba).
      int c18 = 0 + Nat192.addToEachOther(zz, 6, zz, 12);
      int c12 = c18 + Nat192.addTo(zz, 0, zz, 6, 0);
      c18 += Nat192.addTo(zz, 18, zz, 12, c12);
      int[] dx = new int[6];
      int[] dy = new int[6];
      boolean negative;
      // diff stores |high − low| and returns which half was larger; when the two operands
      // disagree, the true product of differences is negative, so subtracting it turns into adding
      // its magnitude.
      if(Nat192.diff(x, 6, x, 0, dx, 0) != Nat192.diff(y, 6, y, 0, dy, 0)) {
         negative = true;
      } else {
         negative = false;
      }

      int[] tt = new int[12];
      Nat192.mul(dx, dy, tt);
      int middle;
      if(negative) {
         middle = Nat.addTo(12, tt, 0, zz, 6);
      } else {
         middle = Nat.subFrom(12, tt, 0, zz, 6);
      }

      Nat.addWordAt(24, c18 + middle, zz, 18);
   }
}
