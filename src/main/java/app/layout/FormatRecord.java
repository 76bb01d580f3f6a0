/*
 * Writes one 15-byte record for a cell's data (header, index, row, column and flag byte), framed
 * between the empty records 528 and 529.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class FormatRecord extends BaseWriter {

	private int cellIndex;
	private ArrayValue2 cellData;
	
	FormatRecord(int index, ArrayValue2 data) {
		cellIndex = index;
		cellData = data;
	}
	
	@Override
	void write() {
		BaseRecord.writeEmpty(528, output);
		// The buffer holds bytes 0–1 fixed header, 2–5 cellIndex, 6–9 row, and 10–11 the first two
		// encoded bytes of column. Bytes 12–13 stay zero, and byte 14 holds the flags: 0x01
		// always, plus 0x08 for tiles.
		byte[] buf = new byte[15];
		buf[0] = 0x3F;
		buf[1] = 13;
		System.arraycopy(ByteEncoder.toBytes(cellIndex), 0, buf, 2, 4);
		System.arraycopy(ByteEncoder.toBytes(cellData.row), 0, buf, 6, 4);
		System.arraycopy(ByteEncoder.toBytes(cellData.column), 0, buf, 10, 2);
		buf[14] = 0x01;
		if (cellData.isTile()) {
			buf[14] |= 0x08;
		}
		output.write(buf, 0, buf.length);
		BaseRecord.writeEmpty(529, output);
	}
	
}
