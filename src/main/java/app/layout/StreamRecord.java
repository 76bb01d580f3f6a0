/*
 * A record with sid 427 whose data holds the connection's range in the first 16 bytes, followed by
 * all of info.bytes.
 */
package app.layout;

class StreamRecord extends BaseRecord
{
	StreamRecord(ConnectionInfo info) {
		sid = 427;
		int length = info.bytes.length;
		data = new byte[length + 16];
		ByteWriter.writeRange(info.getRange(), data, 0);
		System.arraycopy(info.bytes, 0, data, 16, length);
	}
}
