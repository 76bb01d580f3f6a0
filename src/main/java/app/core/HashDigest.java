/*
 * Keyed function over a digest: init maps the integer algorithm id to a factory algorithm and
 * builds key material from the key, then doFinal writes data through its parameters and returns
 * its key bytes. init must run before getLength or doFinal, because keyMaterial stays null until
 * then.
 */
package app.core;

import java.io.IOException;

public final class HashDigest implements PseudoRandomFunction
{
	private KeyMaterial keyMaterial;
	private final int algorithm;

	public HashDigest(int algorithm)
	{
		this.algorithm = algorithm;
	}

	private static DigestFactory.AlgorithmId toDigestAlgorithm(int id)
	{
		// Ids 1 to 5 are accepted; any other id throws IllegalStateException, and this happens in
		// init, not in the constructor.
		switch (id)
		{
			case 1:
				return DigestFactory.ALGORITHM_1;
			case 2:
				return DigestFactory.ALGORITHM_2;
			case 3:
				return DigestFactory.ALGORITHM_3;
			case 4:
				return DigestFactory.ALGORITHM_4;
			case 5:
				return DigestFactory.ALGORITHM_5;
			default:
				throw new IllegalStateException("Unsupported hash algorithm: " + id);
		}
	}

	public final int getLength()
	{
		return this.keyMaterial.getLength();
	}

	public final void init(byte[] key)
	{
		DigestFactory.AlgorithmId id = toDigestAlgorithm(this.algorithm);
		DigestInput input = new DigestInput(id, key);
		DigestFactory.DigestBuilder builder = new DigestFactory.DigestBuilder();
		this.keyMaterial = builder.build(input, id);
	}

	public final byte[] doFinal(byte[] data)
	{
		try
		{
			this.keyMaterial.getParameters().write(data, 0, data.length);
			this.keyMaterial.getParameters().flush();
			this.keyMaterial.getParameters().close();
		}
		catch (IOException e)
		{
			// An IOException is only logged, so the key bytes are still returned.
			LogConfig.logWarningError(e);
		}

		return this.keyMaterial.getKeyBytes();
	}
}
