/*
 * Record with sid 369 that holds four ByteEncoder bytes for value, then a fifth byte set to 1 when
 * flag is set.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class FlagRecord extends BaseRecord
{
	FlagRecord()
	{
		this.sid = 369;
	}

	void setValue(int value, boolean flag){
		this.data = new byte[5];
		System.arraycopy(ByteEncoder.toBytes(value), 0, this.data, 0, 4);
		if (flag)
		{
			this.data[4] = 1;
		}
	}
}
