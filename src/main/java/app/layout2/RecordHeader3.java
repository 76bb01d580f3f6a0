/*
 * writeTo emits eight bytes: a little-endian 16-bit code, the two fields as single bytes and a
 * 32-bit zero. Reading masks both bytes to 0-255 and skips the trailing field.
 */
package app.layout2;

import app.core.DataReader;
import app.core.PrimitiveWriter;

final class RecordHeader3 {
	int first;
	int second;
	int code;

	final void writeTo(PrimitiveWriter writer) {
		writer.writeLittleEndianShort((short) code);
		writer.writeByte((byte) first);
		writer.writeByte((byte) second);
		writer.writeLittleEndianInt(0);
	}

	String name;

	RecordHeader3(String name, DataReader reader) {
		this.name = name;
		code = reader.readShort();
		first = reader.readByte() & 255;
		second = reader.readByte() & 255;
		reader.skip();
	}

	RecordHeader3() {
	}
}
