package app.layout;

import app.text.codec.ByteEncoder;

class SheetInfoRecord2 extends BaseRecord {
	/**
	 * Fills a fixed 36-byte payload from cf. Offsets 28 and 32 stay zero when cf has no items.
	 */
	SheetInfoRecord2(CellStyle cf) {
		sid = 314;
		data = new byte[36];
		System.arraycopy(ByteEncoder.toBytes(cf.originX), 0, data, 0, 4);
		System.arraycopy(ByteEncoder.toBytes(cf.originY), 0, data, 4, 4);
		System.arraycopy(ByteEncoder.toBytes(cf.extentX), 0, data, 8, 4);
		System.arraycopy(ByteEncoder.toBytes(cf.extentY), 0, data, 12, 4);
		System.arraycopy(ByteEncoder.toBytes(cf.scrollX), 0, data, 16, 4);
		System.arraycopy(ByteEncoder.toBytes(cf.scrollY), 0, data, 20, 4);
		System.arraycopy(ByteEncoder.toBytes(cf.scale), 0, data, 24, 4);
		if (cf.getItems().getCount() > 0) {
			// The stored count and start are used only when both are set. Otherwise the item count
			// and a start of 1 are written.
			if (cf.itemCount != -1 && cf.itemStart != -1) {
				System.arraycopy(ByteEncoder.toBytes(cf.itemCount), 0, data, 28, 4);
				System.arraycopy(ByteEncoder.toBytes(cf.itemStart), 0, data, 32, 4);
			} else {
				System.arraycopy(ByteEncoder.toBytes(cf.getItems().getCount()), 0, data, 28, 4);
				System.arraycopy(ByteEncoder.toBytes(1), 0, data, 32, 4);
			}
		}
	}
}
