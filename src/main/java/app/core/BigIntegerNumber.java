/*
 * Wraps an integer in a BigNumber as the unsigned big-endian bytes that BouncyCastle produces,
 * taken from decimal text or from a ready byte array.
 */
package app.core;

import java.math.BigInteger;

public final class BigIntegerNumber extends BigNumber {
	public BigIntegerNumber(String number) {
		this(number, (byte) 0);
	}

	/**
	 * The unused byte parameter only gives this constructor a signature distinct from the public
	 * one.
	 */
	private BigIntegerNumber(String number, byte ignored) {
		super(new BigNumber.ByteValue(org.bouncycastle.util.BigIntegers.asUnsignedByteArray(new BigInteger(number, 10))));
	}

	public BigIntegerNumber(byte[] number) {
		super(new BigNumber.ByteValue(number));
	}
}
