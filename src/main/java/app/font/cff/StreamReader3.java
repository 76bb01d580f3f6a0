/*
 * Reads typed values from a byte stream through one ByteReader and turns the raw bytes into
 * numbers with MathUtil. Every call advances the shared reader, so values come out in the order
 * they are requested.
 */
package app.font.cff;

import app.layout.ByteStream;

public class StreamReader3 {

	private ByteReader reader;

	public StreamReader3(ByteStream stream) {
		this.reader = new ByteReader(stream);
	}

	public ByteStream getSource() {
		return this.reader.getSource();
	}

	public byte[] readBytes(int count) {
		return this.reader.readBytes(count);
	}

	public int readInt() {
		return MathUtil.bytesToInt(this.reader.readIntBytes());
	}

	public char[] readChars(int count) {
		char[] chars = new char[count];

		for (int i = 0; i < count; ++i) {
			// Masking maps each byte to one char from 0 to 255, so bytes are read as Latin-1 code
			// points with no multi-byte decoding.
			chars[i] = (char) (this.reader.readByte() & 255);
		}

		return chars;
	}

	public long readLong() {
		return MathUtil.bytesToLong(this.reader.readLongBytes());
	}

	public short readShort() {
		return MathUtil.bytesToShort(this.reader.readShortBytes());
	}

	public int readUnsignedInt() {
		return MathUtil.bytesToUnsignedInt(this.reader.readUnsignedIntBytes());
	}

	public byte readByte() {
		return this.reader.readByte();
	}
}
