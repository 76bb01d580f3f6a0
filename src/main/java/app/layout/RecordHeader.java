/*
 * Builds an 8-byte record with sid 0x48f and cbSize at bytes 4 to 7.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class RecordHeader extends BaseRecord {

	RecordHeader(int cbSize) {
		this.sid = 0x48f;
		data = new byte[8];
		System.arraycopy(ByteEncoder.toBytes(cbSize), 0, data, 4, 4);
	}
}
