/*
 * Generates a key pair from parameters given through init, which must be called first. It draws a
 * random exponent from 1 to third minus 1 and raises first to it modulo second; the pair holds
 * that power and the exponent.
 */
package app.core;

import java.math.BigInteger;
import java.security.SecureRandom;

final class ElGamalKeyGenerator {
	private static final BigInteger ONE = BigInteger.valueOf(1L);

	private EcKeyGenParams engine;

	private static BigInteger randomInRange(BigInteger max, SecureRandom random) {
		BigInteger nByte = new BigInteger(max.bitLength() + 64, random);
		// Reducing a value 64 bits wider than max keeps the modulo bias small; the result is mod
		// (max-1) plus 1, so it lies in 1..max-1.
		BigInteger result = nByte.mod(max.subtract(ONE)).add(ONE);
		return result;
	}

	public final KeyPair generateKeyPair() {
		BigIntegerTriple parameters = engine.getParameters();
		BigInteger KeyNumber = randomInRange(parameters.getThird(), engine.getRandom());
		BigInteger P = parameters.getSecond();

		BigInteger modPowKey = parameters.getFirst().modPow(KeyNumber, P);

		return new KeyPair(new BigIntegerParameter(modPowKey, parameters), new PointScalar(KeyNumber, parameters));
	}

	public final void init(RandomSource param) {
		// Any param that is not an EcKeyGenParams throws ClassCastException here.
		this.engine = (EcKeyGenParams) param;
	}
}
