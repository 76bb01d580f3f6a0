/*
 * Wraps a field value held as twelve ints and delegates the arithmetic to SecP384R1Field and Nat.
 * Each operation writes into a freshly allocated twelve-int array and wraps that array in a new
 * element, so existing elements do not change. sqrt is the exception: it returns this for zero or
 * one. ORDER bounds the BigInteger constructor and feeds getFieldSize and hashCode. The other
 * operand is cast to this class, so passing a different element type throws ClassCastException.
 */
package app.core;

import java.math.BigInteger;
import org.bouncycastle.math.ec.custom.sec.SecP384R1Field;
import org.bouncycastle.math.raw.Nat;

final class P384FieldElement extends FieldElement.FieldElementBase{

    public static final BigInteger ORDER = P256Curve.PRIME;
    /**
     * Holds twelve ints, matching the length 12 that every Nat call here passes.
     */
    protected int[] values;

    public P384FieldElement(){
        // The no-argument form starts at zero.
        this.values = new int[12];
    }

    public P384FieldElement(BigInteger x){
        // Only values from 0 to ORDER-1 are accepted; null, a negative value, or ORDER and above
        // throw IllegalArgumentException.
        if(x == null || x.signum() < 0 || x.compareTo(ORDER) >= 0){
            throw new IllegalArgumentException("x value invalid for SecP384R1FieldElement");
        }

        this.values = SecP384R1Field.fromBigInteger(x);
    }

    /**
     * Keeps the given array itself rather than a copy; the operations below only pass arrays they
     * have just allocated.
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
        return Nat.isZero(12, values);
    }

    @Override
    public final BigInteger toBigInteger(){
        return Nat.toBigInteger(12, values);
    }

    @Override
    public final boolean equals(Object obj){
        if(obj == this) return true;

        // Equality compares limb content and holds only between elements of this class; hashCode
        // mixes the same limbs, so the two stay consistent.
        if(!(obj instanceof P384FieldElement)) return false;

        P384FieldElement other = (P384FieldElement)obj;
        return Nat.eq(12, values, other.values);
    }

    @Override
    public final FieldElement divide(FieldElement other){
        // Division multiplies by the inverse of other: the inverse is written to result, which
        // then serves as both input and output of the multiply.
        int[] result = new int[12];
        SecP384R1Field.inv(((P384FieldElement)other).values, result);
        SecP384R1Field.multiply(result, values, result);
        return new P384FieldElement(result);
    }

    @Override
    public final FieldElement sqrt() {
        int[] x = this.values;
        // Zero and one are their own square roots, so this is returned without running the chain.
        if(Nat.isZero(12, x) || Nat.isOne(12, x))
            return this;

        int[] t0 = new int[12];
        int[] t1 = new int[12];
        int[] t2 = new int[12];
        int[] t3 = new int[12];

        // fixed chain of squarings and products; the candidate is squared back to check it
        SecP384R1Field.square(x, t0);
        SecP384R1Field.multiply(t0, x, t0);
        SecP384R1Field.squareN(t0, 2, t1);
        SecP384R1Field.multiply(t1, t0, t1);
        SecP384R1Field.square(t1, t1);
        SecP384R1Field.multiply(t1, x, t1);
        SecP384R1Field.squareN(t1, 5, t2);
        SecP384R1Field.multiply(t2, t1, t2);
        SecP384R1Field.squareN(t2, 5, t3);
        SecP384R1Field.multiply(t3, t1, t3);
        SecP384R1Field.squareN(t3, 15, t1);
        SecP384R1Field.multiply(t1, t3, t1);
        SecP384R1Field.squareN(t1, 2, t2);
        SecP384R1Field.multiply(t0, t2, t0);
        SecP384R1Field.squareN(t2, 28, t2);
        SecP384R1Field.multiply(t1, t2, t1);
        SecP384R1Field.squareN(t1, 60, t2);
        SecP384R1Field.multiply(t2, t1, t2);
        SecP384R1Field.squareN(t2, 120, t1);
        SecP384R1Field.multiply(t1, t2, t1);
        SecP384R1Field.squareN(t1, 15, t1);
        SecP384R1Field.multiply(t1, t3, t1);
        SecP384R1Field.squareN(t1, 33, t1);
        SecP384R1Field.multiply(t1, t0, t1);
        SecP384R1Field.squareN(t1, 64, t1);
        SecP384R1Field.multiply(t1, x, t1);
        SecP384R1Field.squareN(t1, 30, t0);
        SecP384R1Field.square(t0, t1);
        // If squaring the candidate does not give back x, null is returned instead of an element,
        // so callers must handle null.
        if(!Nat.eq(12, x, t1))
            return null;

        return new P384FieldElement(t0);
    }

    @Override
    public final FieldElement add(FieldElement other){
        int[] result = new int[12];
        SecP384R1Field.add(values, ((P384FieldElement)other).values, result);
        return new P384FieldElement(result);
    }

    @Override
    public final FieldElement invert(){
        int[] result = new int[12];
        SecP384R1Field.inv(values, result);
        return new P384FieldElement(result);
    }

    @Override
    public final FieldElement square() {
        int[] result = new int[12];
        SecP384R1Field.square(this.values, result);

        return new P384FieldElement(result);
    }

    @Override
    public final FieldElement negate() {
        int[] result = new int[12];
        SecP384R1Field.negate(this.values, result);

        return new P384FieldElement(result);
    }

    @Override
    public final FieldElement subtract(FieldElement other){
        int[] result = new int[12];
        SecP384R1Field.subtract(values, ((P384FieldElement)other).values, result);
        return new P384FieldElement(result);
    }

    @Override
    public final FieldElement multiply(FieldElement other) {
        int[] result = new int[12];
        SecP384R1Field.multiply(values, ((P384FieldElement)other).values, result);
        return new P384FieldElement(result);
    }
    @Override
    public final FieldElement addOne() {
        int[] result = new int[12];
        SecP384R1Field.addOne(this.values, result);
        return new P384FieldElement(result);
    }

    @Override
    public final int hashCode() {
        return ORDER.hashCode() ^ ArrayClear.hashInts(values, 12);
    }

    @Override
    public final boolean testBitZero() {
        // True when the lowest bit of the stored limbs is set.
        return 1 == Nat.getBit(values, 0);
    }

    @Override
    public final boolean isOne() {
        return Nat.isOne(12, values);
    }
}
