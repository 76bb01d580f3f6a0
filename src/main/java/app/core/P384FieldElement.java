package app.core;

import java.math.BigInteger;

/**
 * Field element held as 12 int limbs.
 */
final class P384FieldElement extends FieldElement.FieldElementBase{

    public static final BigInteger ORDER = P256Curve.PRIME;
    protected int[] values;

    public P384FieldElement(){
        this.values = new int[12];
    }

    public P384FieldElement(BigInteger x){
        // Accepts only 0 <= x < ORDER; null, negative or larger values throw.
        if(x == null || x.signum() < 0 || x.compareTo(ORDER) >= 0){
            throw new IllegalArgumentException("x value invalid for SecP384R1FieldElement");
        }

        this.values = IntFieldOps.fromBigInteger(x);
    }

    /**
     * Keeps the given array without copying, so callers must not change it afterwards.
     */
    protected P384FieldElement(int[] x){
        this.values = x;
    }

    @Override
    public final int getFieldSize(){
        return ORDER.bitLength();
    }

    @Override
    public final boolean isZero(){
        return ArrayUtil.isZero(12, values);
    }

    @Override
    public final BigInteger toBigInteger(){
        return ArrayUtil.toBigInteger(12, values);
    }

    @Override
    public final boolean equals(Object obj){
        if(obj == this) return true;

        // Only another P384FieldElement with the same 12 limbs compares equal.
        if(!(obj instanceof P384FieldElement)) return false;

        P384FieldElement other = (P384FieldElement)obj;
        return ArrayUtil.isEqual(12, values, other.values);
    }

    @Override
    public final FieldElement multiply(FieldElement other){
        int[] result = new int[12];
        Nat224Helper.mul(IntFieldOps.Q, ((P384FieldElement)other).values, result);
        IntFieldOps.multiply(result, values, result);
        return new P384FieldElement(result);
    }

    @Override
    public final FieldElement sqrt() {
        int[] x = this.values;
        // Zero and one are their own roots and skip the chain.
        if(ArrayUtil.isZero(12, x) || ArrayUtil.isOne(12, x))
            return this;

        int[] t0 = new int[12];
        int[] t1 = new int[12];
        int[] t2 = new int[12];
        int[] t3 = new int[12];

        // fixed chain of squarings and products; the candidate is squared back to check it
        IntFieldOps.square(x, t0);
        IntFieldOps.multiply(t0, x, t0);
        IntFieldOps.squareN(t0, 2, t1);
        IntFieldOps.multiply(t1, t0, t1);
        IntFieldOps.square(t1, t1);
        IntFieldOps.multiply(t1, x, t1);
        IntFieldOps.squareN(t1, 5, t2);
        IntFieldOps.multiply(t2, t1, t2);
        IntFieldOps.squareN(t2, 5, t3);
        IntFieldOps.multiply(t3, t1, t3);
        IntFieldOps.squareN(t3, 15, t1);
        IntFieldOps.multiply(t1, t3, t1);
        IntFieldOps.squareN(t1, 2, t2);
        IntFieldOps.multiply(t0, t2, t0);
        IntFieldOps.squareN(t2, 28, t2);
        IntFieldOps.multiply(t1, t2, t1);
        IntFieldOps.squareN(t1, 60, t2);
        IntFieldOps.multiply(t2, t1, t2);
        IntFieldOps.squareN(t2, 120, t1);
        IntFieldOps.multiply(t1, t2, t1);
        IntFieldOps.squareN(t1, 15, t1);
        IntFieldOps.multiply(t1, t3, t1);
        IntFieldOps.squareN(t1, 33, t1);
        IntFieldOps.multiply(t1, t0, t1);
        IntFieldOps.squareN(t1, 64, t1);
        IntFieldOps.multiply(t1, x, t1);
        IntFieldOps.squareN(t1, 30, t0);
        IntFieldOps.square(t0, t1);
        // Returns null when no root exists: the candidate squared does not give x back.
        if(!ArrayUtil.isEqual(12, x, t1))
            return null;

        return new P384FieldElement(t0);
    }

    @Override
    public final FieldElement add(FieldElement other){
        int[] result = new int[12];
        IntFieldOps.add(values, ((P384FieldElement)other).values, result);
        return new P384FieldElement(result);
    }

    @Override
    public final FieldElement reduce(){
        int[] result = new int[12];
        Nat224Helper.mul(IntFieldOps.Q, values, result);
        return new P384FieldElement(result);
    }

    @Override
    public final FieldElement square() {
        int[] result = new int[12];
        IntFieldOps.square(this.values, result);

        return new P384FieldElement(result);
    }

    @Override
    public final FieldElement invert() {
        int[] result = new int[12];
        IntFieldOps.invert(this.values, result);

        return new P384FieldElement(result);
    }

    @Override
    public final FieldElement subtract(FieldElement other){
        int[] result = new int[12];
        IntFieldOps.subtract(values, ((P384FieldElement)other).values, result);
        return new P384FieldElement(result);
    }

    @Override
    public final FieldElement times(FieldElement other) {
        int[] result = new int[12];
        IntFieldOps.multiply(values, ((P384FieldElement)other).values, result);
        return new P384FieldElement(result);
    }
    @Override
    public final FieldElement twice() {
        int[] result = new int[12];
        IntFieldOps.twice(this.values, result);
        return new P384FieldElement(result);
    }

    @Override
    public final int hashCode() {
        return ORDER.hashCode() ^ ArrayClear.hashInts(values, 12);
    }

    @Override
    public final boolean isOdd() {
        return 1 == ArrayUtil.getBit(values, 0);
    }

    @Override
    public final boolean isOne() {
        return ArrayUtil.isOne(12, values);
    }
}
