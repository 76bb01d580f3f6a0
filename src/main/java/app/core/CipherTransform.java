/*
 * Declares byte and byte-range cipher transforms, a reset and the algorithm name.
 */
package app.core;

public interface CipherTransform
{
    byte processByte(byte input);

	void reset();

	int processBlock(byte[] input, int inOff, int len, byte[] output, int outOff);

	String getAlgorithmName();
}
