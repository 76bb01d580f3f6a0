/*
 * Reads and writes a record of five shorts, picking the record reader from the sign of the first
 * two bytes.
 */
package app.core;

abstract class DataElement {
	public short kind, level, size, depth, count;

	public static DataElement readElement(DataReader2 d) {
		short i = d.readUnsignedShort(); // reads two bytes
		// Rewinds over the two bytes just peeked, so the chosen reader parses them again.
		d.getInput().seek(d.getInput().getPosition()
				- 2);
		if (i < 0)
			return ExtendedRecord.readRecord(d);
		else
			// not extended
			return SimpleGlyph.readGlyph(d);

	}

	public final boolean isZero() {
		return kind == 0;
	}

	public void write(ByteWriter os) {
		writeFields(os);
	}

	/**
	 * Write order is kind, level, depth, size, count, which is not the order the fields are
	 * declared in.
	 */
	public final void writeFields(ByteWriter os) {
		os.writeShort(kind);
		os.writeShort(level);
		os.writeShort(depth);
		os.writeShort(size);
		os.writeShort(count);
	}

}
