/*
 * Fills a fixed eight-byte record from two ints, two single bytes and a flag.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class SizeRecord extends BiffRecord {

	void fill(int minRow, byte bold, int bottomCol, byte font, boolean relative) {
		System.arraycopy(ByteEncoder.toBytes(minRow), 0, data, 0, 2);
		data[2] = bold;
		System.arraycopy(ByteEncoder.toBytes(bottomCol), 0, data, 4, 2);
		data[6] = font;
		// Byte 7 is only ever set here, never cleared.
		if (relative)
			data[7] = (byte) 0x01;
	}

	SizeRecord() {
		setType(517);
		setLength(8);
		data = new byte[8];
	}
}
