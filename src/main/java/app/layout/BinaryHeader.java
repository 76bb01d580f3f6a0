/*
 * Builds a 20-byte record of type 256 and fills its first 12 bytes from a Display. The order is
 * code, style, extra, width, height and size, followed by two 0xFF bytes.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class BinaryHeader extends BiffRecord {
	BinaryHeader() {
		this.setType(256);
		this.setLength(20);
		this.data = new byte[this.getLength()];
	}

	void encode(Display s) {
		byte[] temp = ByteEncoder.toBytes(s.code);
		// Only the first two bytes of each encoded value are copied, so toBytes must return at
		// least two bytes for code, width, height and size.
		System.arraycopy(temp, 0, this.data, 0, 2);
		PivotField field = s.pivotField;
		this.data[2] = (byte) s.style;
		this.data[3] = s.extra;
		temp = ByteEncoder.toBytes(s.getWidth());
		System.arraycopy(temp, 0, this.data, 4, 2);
		temp = ByteEncoder.toBytes(s.getHeight());
		System.arraycopy(temp, 0, this.data, 6, 2);
		temp = ByteEncoder.toBytes(s.size);
		System.arraycopy(temp, 0, this.data, 8, 2);
		// Bytes 10 and 11 become 0xFF; bytes 12 to 19 keep the zeros from the constructor's array.
		this.data[10] = (byte)-1;
		this.data[11] = (byte)-1;
	}
}
