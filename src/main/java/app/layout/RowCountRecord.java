/*
 * A record with sid 573 whose 18 data bytes are zero except the counter's count, which is copied
 * into bytes 14 to 17.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class RowCountRecord extends BaseRecord
{

	RowCountRecord() {
		sid = 573;
	}


	void setCount(RowCounter counter) {
		data = new byte[18];
		System.arraycopy(ByteEncoder.toBytes(counter.getCount()), 0, data, 14, 4);
	}
}
