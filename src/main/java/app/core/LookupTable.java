/*
 * Reads two record arrays from a table whose header gives their counts and their offsets from the
 * table's start. Three-value records come from the first offset and two-value records from the
 * second. Every value is read as an unsigned 16-bit number.
 */
package app.core;

final class LookupTable {
	private IntTriple[] pairRecords;
	private IntPair[] glyphRecords;

	public LookupTable(DataReader2 reader) {
		long start = reader.getInput().getPosition();
		// The first header field is read and then ignored.
		reader.readShort();
		short pairCount = reader.readUnsignedShort();
		int pairOffset = reader.readUnsignedInt();
		int glyphOffset = reader.readUnsignedInt();
		short glyphCount = reader.readUnsignedShort();
		reader.getInput().seek((long) pairOffset + start);
		this.pairRecords = new IntTriple[pairCount];

		for (int index = 0; index < pairCount; ++index) {
			IntTriple record = new IntTriple();
			record.first = reader.readShort() & 65535;
			record.second = reader.readShort() & 65535;
			record.third = 65535 & reader.readShort();
			this.pairRecords[index] = record;
		}

		reader.getInput().seek((long) glyphOffset + start);
		this.glyphRecords = new IntPair[glyphCount];

		for (int index = 0; index < glyphCount; ++index) {
			IntPair record = new IntPair();
			record.first = reader.readShort() & 65535;
			record.second = reader.readShort() & 65535;
			this.glyphRecords[index] = record;
		}

	}

	/**
	 * Returns the two-value records read at the second offset.
	 */
	public final IntPair[] getPairRecords() {
		return this.glyphRecords;
	}

	/**
	 * Returns the three-value records read at the first offset.
	 */
	public final IntTriple[] getGlyphRecords() {
		return this.pairRecords;
	}
}
