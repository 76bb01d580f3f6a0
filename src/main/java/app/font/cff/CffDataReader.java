package app.font.cff;

import app.layout.ByteStream;

/**
 * Reads the CFF number forms over a font stream: unsigned bytes, big-endian 16- and 32-bit
 * integers, and offsets of 1 to 4 bytes.
 */
public class CffDataReader {
	private final StreamReader3 reader;

	public CffDataReader(StreamReader3 reader) {
		this.reader = reader;
	}

	public ByteStream getStream() {
		return this.reader.getSource();
	}

	public byte readByte() {
		return this.reader.readByte();
	}

	public byte[] readBytes(int count) {
		return this.reader.readBytes(count);
	}

	/**
	 * One byte as 0 to 255.
	 */
	public short readUByte() {
		return (short) (this.reader.readByte() & 0xFF);
	}

	public short readShort() {
		return (short) ((this.readUByte() << 8) | this.readUByte());
	}

	/**
	 * A signed 16-bit number widened to int, as CFF operator 28 stores it.
	 */
	public int readInt16() {
		return this.readShort();
	}

	public int readInt32() {
		return (this.readUByte() << 24) | (this.readUByte() << 16) | (this.readUByte() << 8) | this.readUByte();
	}

	/**
	 * The size in bytes, 1 to 4, of the offsets in an INDEX.
	 */
	public short readOffSize() {
		return this.readUByte();
	}

	/**
	 * An unsigned offset of offsetSize bytes, high byte first.
	 */
	public int readOffset(int offsetSize) {
		int value = 0;
		for (int i = 0; i < offsetSize; i++) {
			value = (value << 8) | this.readUByte();
		}
		return value;
	}
}
