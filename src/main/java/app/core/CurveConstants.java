package app.core;

import java.math.BigInteger;

/**
 * Constants of the curve code: the small integers of BigIntConstants, the characteristic of the
 * binary fields and the a coefficient of the curves of the form y^2 = x^3 + b.
 */
public interface CurveConstants extends BigIntConstants {

    /**
     * The characteristic of the binary fields GF(2^m).
     */
    BigInteger BASE_CHARACTERISTIC = TWO;

    /**
     * a = 0: the Koblitz-form prime curves (secp160k1, secp224k1, ...).
     */
    BigInteger DEFAULT_A = ZERO;
}
