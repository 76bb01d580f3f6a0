/*
 * Packs a SheetModel into a record with id 314 made of nine 4-byte values: seven row and column
 * positions, then two page-layout values.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class SheetInfoRecord2 extends BaseRecord {
	SheetInfoRecord2(SheetModel cf) {
		sid = 314;
		data = new byte[36];
		System.arraycopy(ByteEncoder.toBytes(cf.firstRow), 0, data, 0, 4);
		System.arraycopy(ByteEncoder.toBytes(cf.lastRow), 0, data, 4, 4);
		System.arraycopy(ByteEncoder.toBytes(cf.firstCol), 0, data, 8, 4);
		System.arraycopy(ByteEncoder.toBytes(cf.lastCol), 0, data, 12, 4);
		System.arraycopy(ByteEncoder.toBytes(cf.labelRow), 0, data, 16, 4);
		System.arraycopy(ByteEncoder.toBytes(cf.dataFirstRow), 0, data, 20, 4);
		System.arraycopy(ByteEncoder.toBytes(cf.dataFirstCol), 0, data, 24, 4);
		// With no page fields the last eight bytes stay zero. Otherwise the stored page rows and
		// columns are used only when both are positive, else the field count and 1; for example,
		// three fields with pageRows 0 give 3 and 1.
		if (cf.getPageFields().getCount() > 0) {
			if (cf.pageRows > 0 && cf.pageColumns > 0) {
				System.arraycopy(ByteEncoder.toBytes(cf.pageRows), 0, data, 28, 4);
				System.arraycopy(ByteEncoder.toBytes(cf.pageColumns), 0, data, 32, 4);
			} else {
				System.arraycopy(ByteEncoder.toBytes(cf.getPageFields().getCount()), 0, data, 28, 4);
				System.arraycopy(ByteEncoder.toBytes(1), 0, data, 32, 4);
			}
		}
	}
}
