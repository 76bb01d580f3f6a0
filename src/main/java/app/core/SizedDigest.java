/*
 * A Digest that also reports its block size.
 */
package app.core;

public interface SizedDigest extends Digest {
	int blockSize();
}
