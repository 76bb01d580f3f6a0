/*
 * Holds bytes in a ByteBuffer2. getBytes first compacts the buffer to its exact length when the
 * backing array is larger, and getStream rewinds that same buffer to position zero before
 * returning it.
 */
package app.font.cff;

import app.layout.ByteBuffer2;
import app.layout.ByteStream;

public class ContentStream implements ByteStore {
	private ByteBuffer2 buffer;

	@Override
	public void setBytes(byte[] bytes) {
		buffer = new ByteBuffer2(bytes, 0, bytes.length, true, true);
	}

	@Override
	public byte[] getBytes() {
		if (buffer == null) {
			return null;
		}

		if (buffer.getLength() != buffer.getBuffer().length) {
			byte bytes[] = buffer.toByteArray();
			buffer = new ByteBuffer2(bytes, 0, bytes.length, true, true);
		}

		return buffer.getBuffer();
	}

	@Override
	public ByteStream getStream() {
		buffer.setPosition(0);
		return buffer;
	}
}
