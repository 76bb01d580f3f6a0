/*
 * Multiplies and squares 512-bit numbers held as 16 ints each, writing a 32-int result, by
 * splitting each input into 8-int halves and applying one Karatsuba step over Bouncy Castle's
 * Nat256. The two half products land in output[0..15] and output[16..31] and are added into the
 * middle. The product or square of the half differences then corrects that middle part, and the
 * leftover carry or borrow is pushed in from word 24.
 */
package app.core;

import org.bouncycastle.math.raw.Nat;

import org.bouncycastle.math.raw.Nat256;

public abstract class FieldOps2 {
  public static void squareField(int[] input, int[] output) {
    Nat256.square(input, output);
    Nat256.square(input, 8, output, 16);
    int[] sq = new int[16];
    // The sum of the two half products is added into output[8..23], and r0 collects the carries
    // from those additions.
    int r0 = Nat256.addToEachOther(output, 8, output, 16);
    r0 += Nat256.addTo(output, 24, output, 16, Nat256.addTo(output, 0, output, 8, 0) + r0);
    int[] tmp = new int[8];
    Nat256.diff(input, 8, input, 0, tmp, 0);
    // The sign from diff is ignored here because a square is never negative, so it is always
    // subtracted from the middle.
    Nat256.square(tmp, sq);
    int diff = Nat.subFrom(16, sq, 0, output, 8);
    Nat.addWordAt(32, r0 + diff, output, 24);
  }
  
  public static void multiplyField(int[] a, int[] b, int[] output) {
    Nat256.mul(a, b, output);
    Nat256.mul(a, 8, b, 8, output, 16);
    int rc = Nat256.addToEachOther(output, 8, output, 16);
    rc += Nat256.addTo(output, 24, output, 16, Nat256.addTo(output, 0, output, 8, 0) + rc);
    boolean offset;
    int[] t1 = new int[8];
    int[] t2 = new int[8];
    // Each diff reports the sign of its half difference; the product t1·t2 is negative exactly
    // when the two signs disagree.
    if (Nat256.diff(a, 8, a, 0, t1, 0) != Nat256.diff(b, 8, b, 0, t2, 0)) {
      offset = true;
    } else {
      offset = false;
    } 
    int[] prod = new int[16];
    Nat256.mul(t1, t2, prod);
    // The middle term is subtracted or added depending on whether the two products differ in sign.
    int mod = offset ? Nat.addTo(16, prod, 0, output, 8) : Nat.subFrom(16, prod, 0, output, 8);
    Nat.addWordAt(32, rc + mod, output, 24);
  }
}
