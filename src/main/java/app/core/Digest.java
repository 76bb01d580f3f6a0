/*
 * Contract for a digest that is fed bytes step by step and then finished into an output array.
 */
package app.core;

public interface Digest {

	String getAlgorithmName();

	int doFinal(byte[] out, int outOff);

	void update(byte[] in, int inOff, int len);

	void updateByte(byte in);

	int getDigestSize();

	void reset();
}
