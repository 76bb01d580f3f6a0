/*
 * Reads a font header record's fields in a fixed order from a DataReader2 and writes them back in
 * that same order through a ByteWriter.
 */
package app.core;

final class FontHeaderTable extends RecordSerializer {

	int version;
	short fontRevisionHigh;
	short fontRevisionLow;
	short checksumAdjustmentHigh;
	short flags;
	short unitsPerEm;
	short createdHigh;
	short createdLow;
	short modifiedHigh;
	short modifiedLow;
	short xMin;
	short yMin;
	short xMax;
	short yMax;
	short macStyle;
	short lowestRecPpem;
	short indexToLocFormat;

	FontHeaderTable(DataReader2 in) {
		version = in.readInt();
		// Any version other than 65536 is rejected with UnsupportedOperationException before
		// further fields are read.
		if (version != 65536)
			throw new UnsupportedOperationException("Unsupported font head version.");

		fontRevisionHigh = in.readUnsignedShort();
		fontRevisionLow = in.readUnsignedShort();
		checksumAdjustmentHigh = in.readUnsignedShort();
		flags = in.readShort();
		unitsPerEm = in.readUnsignedShort();
		createdHigh = in.readUnsignedShort();
		createdLow = in.readUnsignedShort();
		modifiedHigh = in.readUnsignedShort();
		modifiedLow = in.readUnsignedShort();
		xMin = in.readUnsignedShort();
		yMin = in.readUnsignedShort();
		xMax = in.readUnsignedShort();
		yMax = in.readUnsignedShort();
		macStyle = in.readUnsignedShort();
		lowestRecPpem = in.readUnsignedShort();
		indexToLocFormat = in.readShort();
	}

	@Override
	final void writeTo(ByteWriter out) {
		out.writeInt(version);
		// Each short is swapped with Short.reverseBytes before writeShortLe, reversing the byte
		// order writeShortLe alone would produce.
		out.writeShortLe(Short.reverseBytes(fontRevisionHigh));
		out.writeShortLe(Short.reverseBytes(fontRevisionLow));
		out.writeShortLe(Short.reverseBytes(checksumAdjustmentHigh));
		// The mask turns the swapped short into an int in 0 to 65535: flags 0x0080 swaps to
		// 0x8000, which as a short is -32768, and masking gives 32768.
		out.writeShortLe(Short.reverseBytes(flags) & 0xFFFF);
		out.writeShortLe(Short.reverseBytes(unitsPerEm));
		out.writeShortLe(Short.reverseBytes(createdHigh));
		out.writeShortLe(Short.reverseBytes(createdLow));
		out.writeShortLe(Short.reverseBytes(modifiedHigh));
		out.writeShortLe(Short.reverseBytes(modifiedLow));
		out.writeShortLe(Short.reverseBytes(xMin));
		out.writeShortLe(Short.reverseBytes(yMin));
		out.writeShortLe(Short.reverseBytes(xMax));
		out.writeShortLe(Short.reverseBytes(yMax));
		out.writeShortLe(Short.reverseBytes(macStyle));
		out.writeShortLe(Short.reverseBytes(lowestRecPpem));
		out.writeShortLe(Short.reverseBytes(indexToLocFormat) & 0xFFFF);
	}

}
