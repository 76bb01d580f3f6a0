package app.layout;

import app.text.codec.ByteEncoder;

class OutputSink {

	protected ByteStream out;

	OutputSink(ByteStream out) {
		this.out = out;
	}

	ByteStream getOut() {
		return out;
	}

	void writeByte(byte b) {
		out.writeByte(b);
	}

	void writeDouble(double d) {
		writeBytes(ByteEncoder.toBytes(d));
	}

	void writeInt(int n) {
		writeBytes(ByteEncoder.toBytes(n));
	}

	/**
	 * The cast keeps only the low 32 bits of l.
	 */
	void writeLongAsInt(long l) {
		writeBytes(ByteEncoder.toBytes((int) (l & 0xFFFFFFFF)));
	}

	void writeShort(short value) {
		writeBytes(ByteEncoder.toBytes(value));
	}

	void writeBytes(byte[] bytes) {
		out.write(bytes, 0, bytes.length);
	}

	void writeBytesLength(byte[] bytes, int length) {
		out.write(bytes, 0, length);
	}

	void writeBytesRange(byte[] bytes, int offset, int length) {
		out.write(bytes, offset, length);
	}

	/**
	 * Writes go straight to out, so nothing is buffered here.
	 */
	void flush() {
	}

	long position() {
		return out.getPosition();
	}

	/**
	 * Moves the write position to an absolute offset, e.g. back to a count that is patched once
	 * the records it counts have been written.
	 */
	void seek(long offset) {
		out.seek(offset, 0);
	}

	/**
	 * Writes a BIFF record that has a type and no data: the type and a zero length.
	 */
	void writeEmptyRecord(int type) {
		writeShort((short) type);
		writeShort((short) 0);
	}

	/**
	 * Only the low 16 bits are kept, so 65536 writes 0.
	 */
	void writeUnsignedShort(int i) {
		writeShort((short) (i & 0xffff));
	}

	void writeLong(long l) {
		writeBytes(ByteEncoder.toBytes(l));
	}

	/**
	 * The cast keeps the low 16 bits, so 70000 is written as 4464.
	 */
	void writeIntAsShort(int n) {
		writeShort((short) n);
	}
}
