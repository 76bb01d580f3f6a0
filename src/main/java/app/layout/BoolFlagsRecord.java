/*
 * Builds the byte payload of record 0x201 from a style model: five style flags go into bits 1 to 5
 * of byte 0, and the style name is written from offset 2.
 */
package app.layout;

/**
 * Record 0x201: a flag byte followed by an optional string written at offset 2.
 */
class BoolFlagsRecord extends BaseRecord {

	BoolFlagsRecord(SheetModel style) {
		sid = 0x201;

		// Six bytes without a name; a name adds 4 plus two per character, so a three-character
		// name gives 6 + 4 + 6 = 16 bytes.
		int dataSize = 6;
		if (style.getStyleName() != null) {
			dataSize += 4;
			dataSize += 2 * style.getStyleName().length();
		}
		data = new byte[dataSize];

		// Bit 0 of the flag byte and all of byte 1 stay zero.
		byte objects = 0;
		if (style.hasFlagBit1()) {
			objects |= 1 << 1;
		}
		if (style.hasFlagBit2()) {
			objects |= 1 << 2;
		}
		if (style.hasFlagBit3()) {
			objects |= 1 << 3;
		}
		if (style.hasFlagBit4()) {
			objects |= 1 << 4;
		}
		if (style.hasFlagBit5()) {
			objects |= 1 << 5;
		}

		data[0] = objects;
		String password = style.getStyleName();
		StringDecoder.writeString(data, 2, password);
	}

}
