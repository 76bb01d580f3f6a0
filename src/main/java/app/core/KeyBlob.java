/*
 * Cipher key that also carries a data array, stored and returned by reference.
 */
package app.core;

final class KeyBlob extends CipherKey {
	private final byte[] data;

	public KeyBlob(byte[] key, byte[] data) {
		super(key);
		this.data = data;
	}

	public final byte[] getData() {
		return this.data;
	}
}
