/*
 * Draws random BigIntegers uniformly from 1 to modulus − 1 by rejection sampling, using the
 * modulus and SecureRandom set by init.
 */
package app.core;

import java.math.BigInteger;
import java.security.SecureRandom;

final class RandomBigIntegerSource
	implements KeyGenerator
{
	private static final BigInteger ZERO = BigInteger.valueOf(0);
	
	private BigInteger modulus;
	private SecureRandom random;

	@Override
	public final void init(BigInteger  modulus, SecureRandom random)
	{
		this.modulus = modulus;
		this.random = random;
	}

	@Override
	public final BigInteger getValue()
	{
		final var bits = this.modulus.bitLength();

		BigInteger result;

		// Each draw is uniform over 0 to 2^bits − 1. For example, modulus 10 gives 4 bits, so
		// draws run over 0–15 and only 1–9 are kept. Since the modulus is at least 2^(bits−1),
		// roughly half or more of the draws are accepted.
		do {
			result = new BigInteger(bits, this.random);			
		} while (result.equals(ZERO) || (result.compareTo(this.modulus) >= 0));

		return result;
	}
}
