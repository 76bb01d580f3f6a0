package app.core;

public abstract class FieldOps2 {
  /**
   * Writes the result into output. The arrays sq and tmp are new scratch space on each call, so no
   * state is kept between calls.
   */
  public static void squareField(int[] input, int[] output) {
    BinaryFieldCodec.square(input, output);
    BinaryFieldCodec.reduce(input, output);
    int[] sq = new int[16];
    int r0 = BinaryFieldCodec.addInPlace(output, output);
    // The carry from the inner addShifted call is passed into the outer one, so these two calls
    // must run in this order.
    r0 += BinaryFieldCodec.addShifted(output, 24, output, 16, BinaryFieldCodec.addShifted(output, 0, output, 8, 0) + r0);
    int[] tmp = new int[8];
    BinaryFieldCodec.multiply(input, input, tmp);
    BinaryFieldCodec.square(tmp, sq);
    int diff = ArrayUtil.addScaled(16, sq, output, 8);
    // The carries from both passes are stored together at offset 24, after every other write to
    // output.
    ArrayUtil.storeBits(32, r0 + diff, output, 24);
  }
  
  public static void multiplyField(int[] a, int[] b, int[] output) {
    BinaryFieldCodec.addArrays(a, b, output);
    BinaryFieldCodec.addShiftedArrays(a, b, output, 16);
    int rc = BinaryFieldCodec.addInPlace(output, output);
    rc += BinaryFieldCodec.addShifted(output, 24, output, 16, BinaryFieldCodec.addShifted(output, 0, output, 8, 0) + rc);
    boolean offset;
    int[] t1 = new int[8];
    int[] t2 = new int[8];
    // Only whether the two multiply results differ is kept here. The products themselves are left
    // in t1 and t2.
    if (BinaryFieldCodec.multiply(a, a, t1) != BinaryFieldCodec.multiply(b, b, t2)) {
      offset = true;
    } else {
      offset = false;
    } 
    int[] prod = new int[16];
    BinaryFieldCodec.addArrays(t1, t2, prod);
    // The middle term is subtracted or added depending on whether the two products differ in sign.
    int mod = offset ? ArrayUtil.subScaled(16, prod, output, 8) : ArrayUtil.addScaled(16, prod, output, 8);
    ArrayUtil.storeBits(32, rc + mod, output, 24);
  }
}
