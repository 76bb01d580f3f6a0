/*
 * Builds a 6-byte record with sid 303: the low byte of action stored as a two-byte short, followed
 * by four bytes of value.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class StyleRecord extends BaseRecord {
	StyleRecord(OpNode info) {
		this.sid = 303;
		this.data = new byte[6];
		// Masking keeps only the low 8 bits; for example, action 0x1A3 is stored as 0xA3.
		byte[] buffer = ByteEncoder.toBytes((short)(info.action & 255));
		System.arraycopy(buffer, 0, this.data, 0, 2);
		buffer = ByteEncoder.toBytes(info.value);
		System.arraycopy(buffer, 0, this.data, 2, 4);
	}
}
