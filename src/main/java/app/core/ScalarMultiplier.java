/*
 * Holds the curve parameters and a value mapper built once from the prime converted to a field
 * element. getValue returns that mapper, and decompose returns two BigIntegers computed from the
 * rounded coefficients.
 */
package app.core;

import java.math.BigInteger;

// Splits a scalar into two components using the curve parameters' rounding basis.
public final class ScalarMultiplier implements BigIntegerDecomposer {
    protected final CurveParameters2 curve;
    protected final ValueMapper reducer;

    public ScalarMultiplier(ECCurve ecCurve, CurveParameters2 curve) {
        this.curve = curve;
        reducer = new ApplyTransform(ecCurve.fromBigInteger(curve.getPrime()));
    }

    // (value * |multiplier|) >> shift, rounded to nearest, with the multiplier's sign
    private static BigInteger roundedShift(BigInteger value, BigInteger multiplier, int shift) {
        int negative = multiplier.signum() < 0 ? 1 : 0;
        BigInteger product = value.multiply(multiplier.abs());
        // Rounds to nearest using the bit just below the shift: product 13 with shift 2 gives 3,
        // and product 14 gives 4. shift must be at least 1, since testBit rejects a negative
        // index.
        boolean testBit = product.testBit(shift - 1);
        BigInteger result = product.shiftRight(shift);
        if (testBit) {
            result = result.add(CurveConstants.ONE);
        }
        return negative != 0 ? result.negate() : result;
    }

    @Override
    public final ValueMapper getValue() {
        return reducer;
    }

    @Override
    public final BigInteger[] decompose(BigInteger value) {
        int bits = curve.getCofactorSize();
        BigInteger coeff1 = roundedShift(value, curve.getOrder(), bits);
        BigInteger coeff2 = roundedShift(value, curve.getCofactorBase(), bits);
        // The first part is value − (c1·x0 + c2·y0) and the second is −(c1·x1 + c2·y1).
        return new BigInteger[] {
                value.subtract(coeff1.multiply(curve.getX0()).add(coeff2.multiply(curve.getY0()))),
                coeff1.multiply(curve.getX1()).add(coeff2.multiply(curve.getY1())).negate()
        };
    }
}
