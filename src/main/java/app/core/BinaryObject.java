/*
 * Base for key material whose bytes a subclass supplies: getKeyBytes allocates getLength bytes and
 * has writeBytes fill them.
 */
package app.core;

public abstract class BinaryObject<T> implements KeyMaterial<T> {

	BinaryObject() {
		
	}

	@Override
	public final byte[] getKeyBytes() {
		byte[] data = new byte[getLength()];
		writeBytes(data);
		return data;
	}

	@Override
	public abstract int getLength();

	public abstract int writeBytes(byte[] data);
}
