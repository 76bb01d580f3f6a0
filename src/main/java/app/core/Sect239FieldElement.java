/*
 * Element of a 239-bit binary field, stored in four 64-bit limbs. Each operation calls a
 * BinaryField routine that writes into a fresh array, so results are new elements and operands
 * stay unchanged. Addition is limb-wise XOR, so subtract is the same as add and negate returns
 * this. The fused operations add double-width products into an 8-limb buffer and reduce once at
 * the end. Operands are cast to Sect239FieldElement, so mixing in another element type throws
 * ClassCastException.
 */
package app.core;

import java.math.BigInteger;
import org.bouncycastle.math.raw.Nat256;

final class Sect239FieldElement extends FieldElement.BinaryElement {
        /**
         * limbs[0] holds the lowest bits, which testBitZero relies on; 256 bits hold the 239-bit
         * value.
         */
        protected long[] limbs;

        public Sect239FieldElement(BigInteger bigInteger) {
            // Accepts 0 <= x < 2^239; for example, 2^239 has bit length 240 and is rejected.
            if (bigInteger == null || bigInteger.signum() < 0 || bigInteger.bitLength() > 239) {
                throw new IllegalArgumentException("x value invalid for SecT239FieldElement");
            }
            this.limbs = BinaryField.fromBigInteger(bigInteger);
        }

        /**
         * Four zeroed limbs, the zero element.
         */
        public Sect239FieldElement() {
            this.limbs = new long[4];
        }

        /**
         * Keeps the array without copying, so the caller must not change it afterwards.
         */
        protected Sect239FieldElement(long[] value) {
            this.limbs = value;
        }

        @Override
        public final int getFieldSize() {
            return 239;
        }

        @Override
        public final boolean isZero() {
            return Nat256.isZero64(limbs);
        }

        @Override
        public final BigInteger toBigInteger() {
            return Nat256.toBigInteger64(this.limbs);
        }

        @Override
        public final FieldElement divide(FieldElement element) {
            // Computes a/b as a times b's inverse.
            return multiply(element.invert());
        }

        @Override
        public final boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof Sect239FieldElement)) {
                return false;
            }
            // Compares limbs only; hashCode hashes the same four limbs, so equal elements hash
            // alike.
            return Nat256.eq64(this.limbs, ((Sect239FieldElement) obj).limbs);
        }

        @Override
        public final FieldElement multiply(FieldElement x) {
            long[] result = new long[4];
            BinaryField.multiply(this.limbs, ((Sect239FieldElement) x).limbs, result);
            return new Sect239FieldElement(result);
        }

        @Override
        public final FieldElement subtract(FieldElement x) {
            // Subtraction equals addition when every element is its own additive inverse.
            return add(x);
        }

        @Override
        public final int hashCode() {
            return ArrayClear.hashLimbs(this.limbs, 4) ^ 0x16caffe;
        }

        @Override
        public final FieldElement add(FieldElement x) {
            long[] result = new long[4];
            BinaryField.xorFourLimbs(this.limbs, ((Sect239FieldElement) x).limbs, result);
            return new Sect239FieldElement(result);
        }

        @Override
        public final boolean testBitZero() {
            return (this.limbs[0] & 1) != 0;
        }

        @Override
        public final boolean isOne() {
            return Nat256.isOne64(this.limbs);
        }

        @Override
        public final FieldElement sqrt() {
            long[] result = new long[4];
            BinaryField.sqrt(this.limbs, result);
            return new Sect239FieldElement(result);
        }

        @Override
        public final FieldElement invert() {
            long[] limbsOut = new long[4];
            BinaryField.invert(this.limbs, limbsOut);
            return new Sect239FieldElement(limbsOut);
        }

        @Override
        public final FieldElement square() {
            long[] result = new long[4];
            BinaryField.square(this.limbs, result);
            return new Sect239FieldElement(result);
        }

        @Override
        public final FieldElement negate() {
            // x + x = 0 here, so each element is its own negation.
            return this;
        }

        @Override
        public final FieldElement addOne() {
            long[] result = new long[4];
            BinaryField.addOne(this.limbs, result);
            return new Sect239FieldElement(result);
        }

        /**
         * Computes this^2 + x*y with one reduction; tt has 8 limbs to hold the unreduced 512-bit
         * sum.
         */
        @Override
        public final FieldElement squarePlusProduct(FieldElement x, FieldElement y) {
            long[] ai = this.limbs;
            long[] aj = ((Sect239FieldElement) x).limbs;
            long[] ak = ((Sect239FieldElement) y).limbs;
            long[] tt = new long[8];
            BinaryField.squareAccumulate(ai, tt);
            BinaryField.multiplyAccumulate(aj, ak, tt);
            long[] res = new long[4];
            BinaryField.reduce(tt, res);
            return new Sect239FieldElement(res);
        }

        @Override
        public final FieldElement multiplyPlusProduct(FieldElement x, FieldElement y, FieldElement z) {
            long[] ai = this.limbs;
            long[] aj = ((Sect239FieldElement) x).limbs;
            long[] ak = ((Sect239FieldElement) y).limbs;
            long[] am = ((Sect239FieldElement) z).limbs;
            long[] tt = new long[8];
            BinaryField.multiplyAccumulate(ai, aj, tt);
            BinaryField.multiplyAccumulate(ak, am, tt);
            long[] res = new long[4];
            BinaryField.reduce(tt, res);
            return new Sect239FieldElement(res);
        }

        @Override
        public final FieldElement multiplyMinusProduct(FieldElement x, FieldElement y, FieldElement z) {
            // Minus equals plus in this field, so this reuses multiplyPlusProduct.
            return multiplyPlusProduct(x, y, z);
        }

        @Override
        public final FieldElement squarePow(int k) {
            // k <= 0 returns this unchanged. Otherwise the element is squared k times, giving
            // this^(2^k); for example, k = 3 gives this^8.
            if (k <= 0) {
                return this;
            }
            long[] result = new long[4];
            BinaryField.squareTimes(this.limbs, k, result);
            return new Sect239FieldElement(result);
        }

        @Override
        public final int trace() {
            return BinaryField.trace(this.limbs);
        }
    }
