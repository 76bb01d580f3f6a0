/*
 * Holds raw bytes and builds a Document from them on the first getValue call; a null result is
 * rebuilt on the next call.
 */
package app.core;

abstract class LazyValue2 {
	private byte[] data;
	private Document cachedValue;

	protected LazyValue2(byte[] data) {
		this.data = data;
	}
	
	public final byte[] getData() {
		return data;
	}
	
	public final Document getValue() {
		if (cachedValue == null) {
			cachedValue = createValue();
		}

		return cachedValue;
	}

	protected abstract Document createValue();
}
