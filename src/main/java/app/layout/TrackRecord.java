/*
 * writeBody packs a MergeEntry into a 24-byte body: two-byte year and month at 0 and 2, four-byte
 * day at 4, two-byte hour, minute and second at 8–13, and four-byte group type at 20. Bytes 14–19
 * stay zero.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class TrackRecord extends BaseRecord {

	TrackRecord() {
		sid = 175;
	}

	void writeBody(MergeEntry contentSource) {
		this.data = new byte[24];
		System.arraycopy(ByteEncoder.toBytes((short) contentSource.getYear()), 0, this.data, 0, 2);
		System.arraycopy(ByteEncoder.toBytes((short) contentSource.getMonth()), 0, this.data, 2, 2);
		System.arraycopy(ByteEncoder.toBytes(contentSource.getDay()), 0, this.data, 4, 4);
		System.arraycopy(ByteEncoder.toBytes((short) contentSource.getHour()), 0, this.data, 8, 2);
		System.arraycopy(ByteEncoder.toBytes((short) contentSource.getMinute()), 0, this.data, 10, 2);
		System.arraycopy(ByteEncoder.toBytes((short) contentSource.getSecond()), 0, this.data, 12, 2);
		System.arraycopy(ByteEncoder.toBytes(contentSource.getGroupType()), 0, this.data, 20, 4);
	}
}
