/*
 * Does arithmetic modulo p = 2^521 - 1 on 17-word values whose top word uses only its low 9 bits.
 * Products and squares are first built as 33-word values, then folded back by reduceWide, using
 * 2^521 ≡ 1 mod p so that high bits are simply added onto the low ones. A carry that reaches p is
 * removed by adding one and masking the top word to 9 bits.
 */
package app.core;

import java.math.BigInteger;
import org.bouncycastle.math.raw.Nat;

// Field arithmetic modulo 2^521 - 1 on 17-word little-endian int arrays.
final class P521FieldElement {
   static final int[] MODULUS = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 511};

   public static int[] fromBigInteger(BigInteger x) {
      int[] z = Nat.fromBigInteger(521, x);
      if (Nat.eq(17, z, MODULUS)) {
         Nat.zero(17, z);
      }

      return z;
   }

   private static void squareWide(int[] x, int[] zz) {
      FieldOps2.squareField(x, zz);
      int x16 = x[16];
      int doubled = x16 << 1;
      zz[32] = Nat.mulWordAddTo(16, doubled, x, 0, zz, 16) + x16 * x16;
   }

   /**
    * Doubles x modulo p as a 521-bit left rotation: carryIn moves bit 8 of the top word (bit 520)
    * to bit 31, and shiftUpBit feeds that bit into bit 0, since 2^521 ≡ 1. For example, x = 2^520
    * becomes 1.
    */
   public static void multiplyByPowerOfTwo(int[] x, int[] z) {
      int x16 = x[16];
      int carryIn = x16 << 23;
      z[16] = (Nat.shiftUpBit(16, x, carryIn, z) | x16 << 1) & 511;
   }

   public static void square(int[] x, int[] z) {
      int[] zz = new int[33];
      squareWide(x, zz);
      reduceWide(zz, z);
   }

   private static void reduceWide(int[] xx, int[] z) {
      int xx32 = xx[32];
      // z[0..15] receives the bits of xx from 521 upward. c gathers the top word: bits 512..520 of
      // the low half returned by shiftDownBits, the bits of xx[32] above its low nine, and the
      // carry from adding the low sixteen words.
      int c = (Nat.shiftDownBits(16, xx, 16, 9, xx32, z, 0) >>> 23) + (xx32 >>> 9) + Nat.addTo(16, xx, z);
      // The sum is p or more when c passes 511, or when it equals 511 and the low words are all
      // ones. Adding 1 and dropping 2^521 through the mask then subtracts 2^521 - 1 once.
      if (c > 511 || c == 511 && Nat.eq(16, z, MODULUS)) {
         c += Nat.inc(16, z);
         c &= 511;
      }

      z[16] = c;
   }

   public static void negate(int[] x, int[] z) {
      if (Nat.isZero(17, x)) {
         Nat.zero(17, z);
      } else {
         Nat.sub(17, MODULUS, x, z);
      }
   }

   public static void add(int[] x, int[] z) {
      int c = Nat.inc(16, x, z) + x[16];
      if (c > 511 || c == 511 && Nat.eq(16, z, MODULUS)) {
         c += Nat.inc(16, z);
         c &= 511;
      }

      z[16] = c;
   }

   private static void multiplyWide(int[] x, int[] y, int[] zz) {
      FieldOps2.multiplyField(x, y, zz);
      int x16 = x[16];
      int y16 = y[16];
      zz[32] = Nat.mul31BothAdd(16, x16, y, y16, x, zz, 16) + x16 * y16;
   }

   public static void subtract(int[] x, int[] y, int[] z) {
      int c = Nat.sub(16, x, y, z) + x[16] - y[16];
      if (c < 0) {
         c += Nat.dec(16, z);
         c &= 511;
      }

      z[16] = c;
   }

   public static void multiply(int[] x, int[] y, int[] z) {
      int[] zz = new int[33];
      multiplyWide(x, y, zz);
      reduceWide(zz, z);
   }

   public static void multiplyAndAdd(int[] x, int[] y, int[] z) {
      int c = Nat.add(16, x, y, z) + x[16] + y[16];
      if (c > 511 || c == 511 && Nat.eq(16, z, MODULUS)) {
         c += Nat.inc(16, z);
         c &= 511;
      }

      z[16] = c;
   }

   /**
    * Squares n times in a row. An n of 0 or less still squares once, because the count is checked
    * only after the first reduction.
    */
   public static void squareTimes(int[] x, int n, int[] z) {
      int[] zz = new int[33];
      squareWide(x, zz);
      while (true) {
         reduceWide(zz, z);
         if (--n <= 0) {
            return;
         }

         squareWide(z, zz);
      }
   }

   public static void reduce(int[] z) {
      int z16 = z[16];
      int mask = 511;
      int c = (z16 & mask) + Nat.addWordTo(16, z16 >>> 9, z);
      if (c > mask || c == mask && Nat.eq(16, z, MODULUS)) {
         c += Nat.inc(16, z);
         c &= mask;
      }

      z[16] = c;
   }
}
