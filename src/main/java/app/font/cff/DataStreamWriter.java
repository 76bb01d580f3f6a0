package app.font.cff;

import app.layout.ByteStream;

/**
 * Writes numbers to a stream low byte first. Callers that need the big-endian order of font
 * files swap the value before writing it.
 */
public class DataStreamWriter {
	private final ByteStream stream;

	public DataStreamWriter(ByteStream stream) {
		this.stream = stream;
	}

	public ByteStream getStream() {
		return this.stream;
	}

	public void writeByte(byte value) {
		this.stream.writeByte(value);
	}

	public void writeShort(short value) {
		this.stream.writeByte((byte) value);
		this.stream.writeByte((byte) (value >> 8));
	}

	public void writeInt16(short value) {
		this.writeShort(value);
	}

	public void writeUInt16(int value) {
		this.writeShort((short) value);
	}

	/**
	 * Writes the low 32 bits of value.
	 */
	public void writeInt32(long value) {
		this.stream.writeByte((byte) value);
		this.stream.writeByte((byte) (value >> 8));
		this.stream.writeByte((byte) (value >> 16));
		this.stream.writeByte((byte) (value >> 24));
	}

	public void write(byte[] bytes, int offset, int count) {
		this.stream.write(bytes, offset, count);
	}

	/**
	 * Nothing is buffered here, so there is nothing left to push out.
	 */
	public void finish() {
	}
}
