package app.font.cff;

import app.layout.ByteStream;

/**
 * Reads raw byte groups from a stream in stream order; StreamReader3 turns them into numbers. A
 * read past the end leaves the missing bytes 0.
 */
public class ByteReader {
	private final ByteStream source;

	public ByteReader(ByteStream source) {
		this.source = source;
	}

	public ByteStream getSource() {
		return this.source;
	}

	public byte readByte() {
		return this.readBytes(1)[0];
	}

	public byte[] readBytes(int count) {
		byte[] bytes = new byte[count];
		int done = 0;
		while (done < count) {
			int read = this.source.read(bytes, done, count - done);
			if (read <= 0) {
				break;
			}
			done += read;
		}
		return bytes;
	}

	public byte[] readIntBytes() {
		return this.readBytes(4);
	}

	/**
	 * Four bytes: the unsigned 32-bit values that StreamReader3 widens to long.
	 */
	public byte[] readLongBytes() {
		return this.readBytes(4);
	}

	public byte[] readShortBytes() {
		return this.readBytes(2);
	}

	/**
	 * Two bytes: an unsigned 16-bit value.
	 */
	public byte[] readUnsignedIntBytes() {
		return this.readBytes(2);
	}
}
