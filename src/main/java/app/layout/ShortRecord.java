/*
 * Record of type 0x1026 holding the first two bytes that ByteEncoder produces for value.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class ShortRecord extends BiffRecord
{
	ShortRecord(int value)
	{
		this.setType(0x1026);
		this.setLength(2);
		this.data = new byte[2];
		System.arraycopy(ByteEncoder.toBytes(value), 0, this.data, 0, 2);
	}
}
