/*
 * writeBody builds an 8-byte body: the id's first four encoded bytes, then byte 4 set to 1 when
 * hidden.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class ObjectRecord extends BaseRecord {

	ObjectRecord() {
		sid = 168;
	}

	void writeBody(ObjectEntry itemInfo) {
		this.data = new byte[8];
		byte[] encode = ByteEncoder.toBytes(itemInfo.getId());
		System.arraycopy(encode, 0, this.data, 0, this.data.length - 4);
		if (itemInfo.isHidden()) {
			this.data[4] = 1;
		}
	}
}
