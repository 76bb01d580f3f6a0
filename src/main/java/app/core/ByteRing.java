/*
 * Keeps the last four bytes pushed in a circular buffer so peekInt can read them back as one int.
 */
package app.core;

final class ByteRing {
	private int head = -1;
	private byte[] buffer = new byte[4];

	/**
	 * Walks backwards from head, putting the newest byte in the low bits; after pushing 1, 2, 3, 4
	 * it returns 0x01020304.
	 */
	final int peekInt() {
		int idx = head;
		int result = 0;
		for (int i = 0; i < 32; i += 8) {
			result |= (buffer[idx] & 0xff) << i;
			if (idx == 0) {
				idx = 3;
			} else {
				--idx;
			}
		}
		return result;
	}


	final void push(byte value) {
		int idx = head;
		if (idx < 3) {
			++idx;
		} else {
			idx = 0;
		}
		head = idx;
		buffer[idx] = value;
	}
}
