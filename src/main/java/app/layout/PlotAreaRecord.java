/*
 * Builds a 20-byte record of type 0x1015: four 4-byte values (x, y, width, height) at offsets
 * 0-15, a mode byte at 16 and a flag byte at 18.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class PlotAreaRecord extends BiffRecord {

	PlotAreaRecord() {
		setType(0x1015);
		setLength(20);
		byte[] data = new byte[20];
		this.data = data;

		data[16] = 3;
		data[17] = 1;
		data[18] = 31;
		data[0] = 103;
		data[1] = 13;
		data[4] = -5;
		data[5] = 5;
		data[8] = 24;
		data[9] = 2;
		data[12] = 94;
		data[13] = 2;
	}

	void setDefaultMode() {
		data[16] = 7;
	}

	void setMode(byte mode) {
		data[16] = mode;
		switch (mode) {
		case 0:
		case 2:
			// -17 is ~0x10, so modes 0 and 2 clear bit 16 of the flag byte.
			data[18] &= -17;
		}
	}

	void fillFrom(PlotAreaOptions options) {
		System.arraycopy(ByteEncoder.toBytes(options.getX()), 0, data, 0, 4);
		System.arraycopy(ByteEncoder.toBytes(options.getY()), 0, data, 4, 4);
		// A zero width becomes 532 when the default size applies and otherwise stays zero; a zero
		// height becomes 323 the same way.
		System.arraycopy(ByteEncoder.toBytes(options.getWidth() != 0 ? options.getWidth()
				: options.useDefaultSize() ? 532 : 0), 0, data, 8, 4);
		System.arraycopy(ByteEncoder.toBytes(options.getHeight() != 0 ? options.getHeight()
				: options.useDefaultSize() ? 323 : 0), 0, data, 12, 4);
		// Without a custom layout, the flag byte resets to 2 and the mode to 7, then 4 and 8 are
		// added for auto X and auto Y.
		if (!options.isCustomLayout()) {
			data[18] = 2;
			data[16] = 7;
			data[18] |= (options.isAutoX() ? 4 : 0);
			data[18] |= (options.isAutoY() ? 8 : 0);
		}
		// ORed in after the reset, so the size-changed bit survives it.
		data[18] |= options.isSizeChanged() ? 16 : 0;
	}
}
