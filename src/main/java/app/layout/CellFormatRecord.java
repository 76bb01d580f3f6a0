/*
 * Serializes a custom view into a 64-byte record of type 426: a 16-byte GUID, then the tab id,
 * zoom, gridline color, active pane, a 32-bit option mask, the visible range, split offsets and
 * the pane's first column and row. writeFormat builds data anew on each call from the view's
 * getters.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class CellFormatRecord extends BiffRecord {

	public CellFormatRecord() {
		setType(426);
		setLength(64);
	}

	void writeFormat(CustomView cf) {
		// A fresh zeroed array, so the unwritten gaps (bytes 18-19, 22-23, 26-27 and 29-31) stay
		// zero.
		data = new byte[64];
		System.arraycopy(cf.guid.toByteArray(), 0, data, 0, 16);
		System.arraycopy(ByteEncoder.toBytes(cf.tabId), 0, data, 16, 2);
		System.arraycopy(ByteEncoder.toBytes(cf.getZoom()), 0, data, 20, 2);
		System.arraycopy(ByteEncoder.toBytes(cf.getGridlineColor()), 0, data, 24, 2);
		data[28] = cf.getPane().getActivePane();
		// Each flag sets its own bit, so page breaks plus gridlines shown gives 0x1 | 0x4 = 0x5.
		int options = cf.isShowPageBreaks() ? 0x1 : 0;
		options |= cf.isShowFormulas() ? 0x2 : 0;
		options |= cf.isShowGridlines() ? 0x4 : 0;
		options |= cf.isShowHeaders() ? 0x8 : 0;
		options |= cf.isShowOutline() ? 0x10 : 0;
		options |= cf.isShowZeros() ? 0x20 : 0;
		options |= cf.getPageSetup().isCenterHorizontally() ? 0x40 : 0;
		options |= cf.getPageSetup().isCenterVertically() ? 0x80 : 0;

		options |= cf.getPageSetup().isPrintHeadings() ? 0x100 : 0;
		options |= cf.getPageSetup().isPrintGridLines() ? 0x200 : 0;
		options |= cf.getPageSetup().isFitToPage() ? 0x400 :  0;

		options |= cf.hasPrintArea() ? 0x800 : 0;
		options |= cf.isOnePrintArea() ? 0x1000 : 0;
		options |= cf.isFilterMode() ? 0x2000 : 0;
		options |= cf.isAutoFilter() ? 0x4000 : 0;

		options |= cf.isFrozen() ? 0x8000 : 0;
		// Inverted: bit 0x10000 is set when the view is not frozen with a split.
		options |= cf.isFrozenWithSplit() ? 0 : 0x10000;

		options |= cf.isSplitVertical() ? 0x20000 : 0;
		options |= cf.isSplitHorizontal() ? 0x40000 : 0;
		options |= cf.hasHiddenRows() ? 0x80000 : 0;
		// Bit 0x100000 is never set here, and neither are 0x400000 to 0x1000000 or 0x10000000.
		options |= cf.hasHiddenColumns() ? 0x200000 : 0;
		options |= cf.isUniqueFilter() ? 0x2000000 : 0;
		// View type 1 sets 0x4000000 and type 2 sets 0x8000000; any other type sets neither bit.
		switch (cf.getViewType()) {
		case 1:
			options |= 0x4000000;
			break;
		case 2:
			options |= 0x8000000;
			break;
		}
		// Bit 0x20000000 needs both a shown ruler and view type 1.
		int eBorderLeft = (cf.isRulerShown() && cf.getViewType() == 1) ? 0x20000000 : 0;
		options |= eBorderLeft;
		System.arraycopy(ByteEncoder.toBytes(options), 0, data, 32, 4);
		System.arraycopy(ByteEncoder.toBytes(cf.visibleRange.firstRow), 0, data, 36, 2);
		System.arraycopy(ByteEncoder.toBytes(cf.visibleRange.lastRow), 0, data, 38, 2);
		System.arraycopy(ByteEncoder.toBytes(cf.visibleRange.firstColumn), 0, data, 40, 2);
		System.arraycopy(ByteEncoder.toBytes(cf.visibleRange.lastColumn), 0, data, 42, 2);
		// Each split offset fills 8 bytes, at 44 and 52, and stays zero unless it is positive.
		if (cf.splitX > 0) {
			System.arraycopy(ByteEncoder.toBytes(cf.splitX), 0, data, 44, 8);
		}
		if (cf.splitY > 0) {
			System.arraycopy(ByteEncoder.toBytes(cf.splitY), 0, data, 52, 8);
		}
		// Without a split, bytes 60-63 are all 0xFF in place of the pane's first column and row.
		if (!cf.hasSplit) {
			data[63] = (byte) - 1;
			data[62] = (byte) - 1;
			data[61] = (byte) - 1;
			data[60] = (byte) - 1;
		} else {
			System.arraycopy(ByteEncoder.toBytes(cf.getPane().getFirstColumn()), 0, data, 60, 2);
			System.arraycopy(ByteEncoder.toBytes(cf.getPane().getFirstRow()), 0, data, 62, 2);
		}
	}
}
