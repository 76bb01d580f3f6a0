package app.core;

import java.math.BigInteger;

/**
 * Provides utility methods for obtaining {@link CurveParameters} instances
 * representing prime and binary finite fields, including convenience shortcuts
 * for small fields such as {@code GF(2)} and {@code GF(3)}.
 *
 * <p>This class reuses the common small-field instances
 * and constructs other fields using {@link BigIntegerValue} or
 * {@link PairedValue} for binary fields.</p>
 *
 * <pre>{@code
 * CurveParameters gf2 = GaloisFields.getField(BigInteger.valueOf(2));
 * CurveParameters gf3 = GaloisFields.getField(BigInteger.valueOf(3));
 * ParameterHolder binaryField = GaloisFields.getBinaryField(new int[]{0, 1, 3});
 * }</pre>
 */
public abstract class GaloisFields {

	/**
	 * Cached instance representing {@code GF(2)}, the finite field with characteristic 2.
	 */
	static final CurveParameters field2 = new BigIntegerValue(BigInteger.valueOf(2));

	/**
	 * Cached instance representing {@code GF(3)}, the finite field with characteristic 3.
	 */
	static final CurveParameters field3 = new BigIntegerValue(BigInteger.valueOf(3));

	/**
	 * Returns a {@link CurveParameters} instance representing a prime finite field
	 * with the specified characteristic.
	 *
	 * <p>If the characteristic is small (less than 3 bits) and equals 2 or 3,
	 * the cached {@code GF(2)} or {@code GF(3)} singleton is returned.
	 * Otherwise, a new {@link BigIntegerValue} instance is created.</p>
	 *
	 * @param characteristic the field's characteristic (must be >= 2)
	 * @return a corresponding {@link CurveParameters} for the given field
	 * @throws IllegalArgumentException if {@code characteristic} is less than 2
	 */
	public static CurveParameters getField(BigInteger characteristic) {
		int bitLength = characteristic.bitLength();
		// BigInteger.valueOf(-3).bitLength() is 2, so only the signum test rejects negatives.
		// bitLength < 2 rejects 0 and 1.
		if (characteristic.signum() <= 0 || bitLength < 2) {
			throw new IllegalArgumentException("'characteristic' must be >= 2");
		}

		// A bit length of exactly 2 means 2 or 3, so only those reuse the shared instances. Every
		// larger characteristic gets a new object, so callers cannot rely on identity for them.
		if (bitLength < 3) {
			// The possible values are 2 and 3 at this point
			int cmp = characteristic.intValue();
			if (cmp == 2) {
				return field2;
			}
			if (cmp == 3) {
				return field3;
			}
		}

		return new BigIntegerValue(characteristic);
	}

	/**
	 * Returns a {@link ParameterHolder} representing a binary finite field {@code GF(2^m)}
	 * defined by the given irreducible polynomial exponents.
	 *
	 * <p>The {@code exponents} array must be strictly monotonically increasing,
	 * with the first element being zero. The resulting field is constructed
	 * using {@code GF(2)} combined with the given exponent vector.</p>
	 *
	 * <pre>{@code
	 * // Example: GF(2^3) with irreducible polynomial x^3 + x + 1
	 * int[] exps = { 0, 1, 3 };
	 * ParameterHolder field = GaloisFields.getBinaryField(exps);
	 * }</pre>
	 *
	 * @param exponents an array of monotonically increasing exponents defining the polynomial
	 * @return a {@link ParameterHolder} representing the binary field
	 * @throws IllegalArgumentException if the exponent array is invalid
	 */
	public static ParameterHolder getBinaryField(int[] exponents) {
		// An empty array fails here with ArrayIndexOutOfBoundsException rather than
		// IllegalArgumentException.
		if (exponents[0] != 0) {
			throw new IllegalArgumentException("Irreducible polynomials in GF(2) must have constant term");
		}
		// The order must be strictly increasing, so duplicates are rejected. A single {0} passes.
		for (int i = 1; i < exponents.length; ++i) {
			if (exponents[i] <= exponents[i - 1]) {
				throw new IllegalArgumentException("Polynomial exponents must be montonically increasing");
			}
		}

		// All binary fields share the field2 instance as their base.
		return new PairedValue(field2, new IntArrayWrapper(exponents));
	}
}
