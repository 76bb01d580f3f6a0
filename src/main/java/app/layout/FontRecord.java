/*
 * Serializes a CellFlags into this record's data: numeric fields at fixed offsets, two flag words
 * built from its boolean and choice getters, then the name from offset 50. The constructor sets
 * the type, and populate sizes and allocates data itself.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class FontRecord extends BiffRecord {
	void populate(CellFlags info) {
		byte[] clean = ByteWriter.toLatin1Bytes(info.name);
		// The length is the Latin-1 name bytes plus 53, so a five-byte name gives 58.
		setLength((short) (clean.length + 53));
		data = new byte[getLength()];
		System.arraycopy(ByteEncoder.toBytes(info.level), 0, data, 4, 2);
		System.arraycopy(info.font.toByteArray(), 0, data, 8, 16);
		System.arraycopy(ByteEncoder.toBytes(info.width), 0, data, 24, 4);
		System.arraycopy(ByteEncoder.toBytes(info.height), 0, data, 28, 4);
		System.arraycopy(ByteEncoder.toBytes(info.fontSize), 0, data, 32, 4);
		System.arraycopy(ByteEncoder.toBytes(info.fillColor), 0, data, 36, 4);
		System.arraycopy(ByteEncoder.toBytes(info.margin), 0, data, 40, 2);
		int flags = 0;
		if (info.isBold())
			flags |= 0x0001;
		if (info.isItalic())
			flags |= 0x0002;
		// Alignment 1 and 0 set different bits, and any other value sets neither; border works the
		// same way with 2 and 1.
		switch (info.getAlignment()) {
		case 1:
			flags |= 0x0004;
			break;
		case 0:
			flags |= 0x0008;
			break;
		}
		if (info.isHidden())
			flags |= 0x0010;
		if (info.isUnderline())
			flags |= 0x0020;
		if (info.isStrikethrough())
			flags |= 0x0040;
		if (info.isLocked())
			flags |= 0x0080;
		switch (info.getBorder()) {
		case 2:
			flags |= 0x0100;
			break;
		case 1:
			flags |= 0x0200;
			break;
		}
		if (info.isIndent())
			flags |= 0x0400;
		if (info.isShadow())
			flags |= 0x0800;
		if (info.isRotated())
			flags |= 0x1000;
		if (info.isVertical())
			flags |= 0x2000;
		if (info.isMerged())
			flags |= 0x4000;
		if (info.isQuotePrefix())
			flags |= 0x8000;
		System.arraycopy(ByteEncoder.toBytes(flags), 0, data, 42, 2);
		// The second word reuses flags and is written at offset 46; bytes never written stay zero
		// from the new array.
		flags = 0;
		if (info.isShrinkToFit())
			flags |= 0x0001;
		if (info.isWrapText())
			flags |= 0x0002;
		System.arraycopy(ByteEncoder.toBytes(flags), 0, data, 46, 2);
		System.arraycopy(ByteEncoder.toBytes(info.index), 0, data, 48, 2);
		ByteWriter.writeEncoded(data, 50, clean, info.name);
	}

	FontRecord() {
		setType(0x01A9);
	}
}
