/*
 * Builds a sid 386 record: four id bytes, then the text from offset 4, in 2*length+8 bytes.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class StringRecord extends BaseRecord {

    StringRecord(int id, String text) {
		this.sid = 386;
		data = new byte[text.length() * 2 + 4 + 4];

		System.arraycopy(ByteEncoder.toBytes(id), 0, data, 0, 4);
		ByteWriter.writeString(data, 4, text);
	}
}
