package app.core;

/**
 * The key of a keyed hash (HMAC) and the algorithm it is for.
 */
final class DigestInput {
	private final DigestFactory.AlgorithmId algorithm;
	private final byte[] key;

	DigestInput(DigestFactory.AlgorithmId algorithm, byte[] key) {
		this.algorithm = algorithm;
		this.key = key.clone();
	}

	DigestFactory.AlgorithmId getAlgorithm() {
		return this.algorithm;
	}

	byte[] getKey() {
		return this.key.clone();
	}
}
